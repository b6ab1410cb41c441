/*
 * Sets the AIR activity's screen mode from a string argument: "1" forces landscape, "2" forces
 * portrait, and any other value asks for no title bar and sets the full-screen window flag. When
 * the argument cannot be read, the default "0" applies, which selects the full-screen branch. call
 * always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.pm.ActivityInfo;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 设置横竖屏
 */
public class adaSceenMode implements FREFunction{
	private FREContext context;
	private String TAG = "adaSceenMode";
	public FREObject call(FREContext context, FREObject[] args) {

		this.context = context;
		// Default used when args[0] is missing or not a string, which sends the call to the
		// full-screen branch.
		String sMode = "0";
		
		try {
			sMode = args[0].getAsString();
		} catch (Exception e) {
			Log.i(TAG, "" + e.getMessage());
		}
		
		if("1".equals(sMode))
			 context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if("2".equals(sMode))
			 context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else{
			// requestWindowFeature only takes effect before content is set; on a running
			// activity it throws, and full screen is still set.
			try {
				context.getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (AndroidRuntimeException e) {
				Log.i(TAG, "" + e.getMessage());
			}
			// Passing FLAG_FULLSCREEN as both value and mask turns on that one bit and leaves the
			// window's other flags alone.
			context.getActivity().getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return null;
	}
	
}
