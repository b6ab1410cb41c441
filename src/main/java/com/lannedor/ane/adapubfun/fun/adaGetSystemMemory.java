package com.lannedor.ane.adapubfun.fun;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Returns a JSON string with the device's available and total memory in human-readable sizes;
 * returns null when the object cannot be created.
 */
public class adaGetSystemMemory implements FREFunction {

	/**
	 * Overwritten on every call with the context that call got.
	 */
	public FREContext context;
	public String ERRORTAG = "little-error";
	public String TAG = "little";
	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {

		context = mContext;

		Log.i(TAG, "adaGetSystemMemory");
		FREObject myResult = null;

		// The context must already have an Activity; a failure from here to the try below is not
		// caught.
		ActivityManager activityManager = (ActivityManager) context.getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// Sizes are formatted for the activity's context, so the text varies by device settings;
		// the tests compare against Formatter output, not fixed strings.
		String availMem = android.text.format.Formatter.formatFileSize(
				context.getActivity().getBaseContext(), memoryInfo.availMem);
		String totalMem = android.text.format.Formatter.formatFileSize(
				context.getActivity().getBaseContext(), memoryInfo.totalMem);

		// Built by hand without escaping, so it is valid JSON only while the formatted sizes
		// contain no quote or backslash.
		String resultString = "{\"availMem\":\"" + availMem + "\",\"totalMem\":\""
				+ totalMem + "\"}";

		Log.i(TAG, resultString);

		try {
			// Only the wrong-thread case is caught, and it leaves the result null.
			myResult = FREObject.newObject(resultString);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return myResult;
	}
}
