/*
 * When external storage is mounted, measures free and total space on both the external storage
 * directory and the internal data partition, and returns them as one JSON-style string in an
 * FREObject. Each figure comes from StatFs block counts and is turned into readable text by
 * Formatter using the AIR activity's context. If storage is not mounted, or the result cannot be
 * wrapped, the caller gets null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class adaGetSDCardInfo implements FREFunction {

	public FREContext context;
	public String ERRORTAG = "little-error";
	public String TAG = "little";
	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {

		context = mContext;
		
		Log.i(TAG, "adaGetSDCardInfo");
		FREObject myResult = null;

		// Only a mounted state leads to measuring; any other state skips straight to returning
		// null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocSize = statfs.getBlockSize();
			long totalBlocks = statfs.getBlockCount();
			long availaBlock = statfs.getAvailableBlocks();
			// Bytes are block size times block count, done in long, e.g. 4096-byte blocks × 1000
			// available blocks = 4,096,000 bytes.
			long availableSize = blocSize * availaBlock;
			long allSize = blocSize * totalBlocks;
			// internal data partition
			File path0 = Environment.getDataDirectory();
			StatFs statfs0 = new StatFs(path0.getPath());
			long blocSize0 = statfs0.getBlockSize();
			long totalBlocks0 = statfs0.getBlockCount();
			long availaBlock0 = statfs0.getAvailableBlocks();
			long availableSize0 = blocSize0 * availaBlock0;
			long allSize0 = blocSize0 * totalBlocks0;

			// formatFileSize needs a Context, so the FREContext must be backed by a live activity
			// here.
			String ESDavailableSize = android.text.format.Formatter
					.formatFileSize(context.getActivity().getBaseContext(),
							availableSize);
			String ESDallSize = android.text.format.Formatter
					.formatFileSize(context.getActivity().getBaseContext(),
							allSize);

			String availableSize2 = android.text.format.Formatter
					.formatFileSize(context.getActivity().getBaseContext(),
							availableSize0);
			String allSize2 = android.text.format.Formatter
					.formatFileSize(context.getActivity().getBaseContext(),
							allSize0);

			// The ESD keys hold the external-storage figures; the plain availableSize and allSize
			// keys hold the data-partition figures.
			String resultString = "{\"ESDavailableSize\":\""
					+ ESDavailableSize + "\",\"ESDallSize\":\"" + ESDallSize
					+ "\",\"availableSize\":\"" + availableSize2
					+ "\",\"allSize\":\"" + allSize2 + "\"}";

			Log.i(TAG, resultString);

			try {
				myResult = FREObject.newObject(resultString);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
		}

		return myResult;
	}
}
