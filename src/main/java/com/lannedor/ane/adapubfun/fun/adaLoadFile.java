/*
 * Reads the file whose path is in args[0] fully into memory, in chunks of args[1] bytes, and logs
 * how long that took. The bytes are only printed to standard output, and call returns null on both
 * success and failure.
 */
package com.lannedor.ane.adapubfun.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

public class adaLoadFile implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i("LITTLE", "adaLoadFile");

		try {
			long start_time = new Date().getTime();
			// 文件名
			String fileName = args[0].getAsString();
			// 传输块大小
			int file_tran_size = args[1].getAsInt();
			Log.i("LITTLE", fileName);
			// 组装输入流
			File f = new File(fileName);
			Log.i("LITTLE", (f.exists() ? "true" : "false"));

			InputStream in = new FileInputStream(f);

			// The chunk size only sets how much each read takes; the collected total is the whole
			// file whatever its value.
			byte[] buff = new byte[file_tran_size];

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			int len;
			try {
				while ((len = in.read(buff)) != -1) {
					bao.write(buff, 0, len);
				}
			} finally {
				in.close();
			}
			byte[] sendmsg = bao.toByteArray();

			long end_time = new Date().getTime();
			long total_time = (end_time - start_time);
			Log.i("LITTLE", "OK");
			System.out.println(total_time);
			System.out.println(sendmsg);

		} catch (Exception e) {

			// A missing file, unreadable arguments or a bad chunk size all end here and are only
			// logged.
			Log.i("LITTLE-ERROR", "" + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
}
