/*
 * Sends the task holding the AIR activity to the background; passing true to moveTaskToBack moves
 * it even when this activity is not the task's root, and call always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaMoveToBack implements FREFunction {

	public String ERRORTAG = "little-error";
	public String TAG = "little";
	public FREContext context;
	
	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {
		
		Log.i(TAG, "adaMoveToBack");
		
		context = mContext;
		context.getActivity().moveTaskToBack(true);
		
		return null;
	}

	
}
