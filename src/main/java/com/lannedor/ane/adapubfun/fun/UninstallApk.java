/*
 * Asks the system to uninstall the package whose id is the first argument, by starting an
 * ACTION_DELETE intent on a package: URI from the host activity, which shows the uninstall
 * confirmation. Failures are reported as a status event with code "UninstallApk" and level
 * "error:" plus the message.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UninstallApk implements FREFunction 
{
	private FREContext _context;
	private String TAG = "UninstallApk";
	private String appStr = "";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		try 
		{
			appStr = args[0].getAsString();
			uninstallApk(appStr);
		}
		catch (Exception error) 
		{
			callBack("error:" + error.getMessage());
		}
		return null;

	}

	private void uninstallApk(String appId) 
	{
		// For id my.app the URI is "package:my.app".
		String appURI = "package:"+appId;
		Uri packageURI = Uri.parse(appURI);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI); 
		_context.getActivity().startActivity(uninstallIntent);

	}

	public void callBack(String txt) 
	{
		Log.d(TAG, "InstallApk:" + txt);
		_context.dispatchStatusEventAsync(TAG, txt);
	}

}
