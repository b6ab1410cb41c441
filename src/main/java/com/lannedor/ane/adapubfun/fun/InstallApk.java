/*
 * Opens the system package installer for an APK file whose path arrives as the first argument, by
 * starting an ACTION_VIEW intent with the APK MIME type from the host activity. Any failure, such
 * as a missing argument or no activity to handle the intent, becomes a status event whose level
 * text starts with "error:".
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class InstallApk implements FREFunction 
{
	/**
	 * Overwritten on each call; callBack relies on call having set it first.
	 */
	private FREContext _context;
	private String TAG = "InstallApk";
	private String filePath = "";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		try 
		{
			filePath = args[0].getAsString();
			openFile(filePath);
		}
		catch (Exception error) 
		{
			callBack("error:" + error.getMessage());
		}
		return null;

	}
	
	private void openFile(String path) 
	{  
        File file = new File(path);  
        Log.e("OpenFile", file.getName());  
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(Intent.ACTION_VIEW);  
        String type = "application/vnd.android.package-archive";  
        intent.setDataAndType(Uri.fromFile(file), type);  
        _context.getActivity().startActivity(intent);  
    } 


	public void callBack(String txt) 
	{
		Log.d(TAG, "InstallApk:" + txt);
		_context.dispatchStatusEventAsync(TAG, txt);
	}

}
