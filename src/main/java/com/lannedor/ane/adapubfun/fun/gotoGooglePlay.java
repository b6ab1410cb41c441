/*
 * Opens a store URL from args[0], preferring the Google Play app when its package is installed. If
 * getPackageInfo finds the Play package, the URL is sent to its AssetBrowserActivity as a new
 * task. Otherwise, including when getPackageInfo throws because the package is missing or that
 * activity cannot start, the URL goes out as a plain ACTION_VIEW intent for any handler. call
 * always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 跳转Google Play
 * 
 */
public class gotoGooglePlay implements FREFunction {
	public FREContext context;
	public String ERRORTAG = "little-error";
	public String TAG = "little";

	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {
		Log.i(TAG, "gotoGooglePlay");
		context = mContext;
		// Stays empty when args[0] cannot be read, so the later intents then carry an empty URI.
		String url = "";
		try {

			url = args[0].getAsString();

		} catch (Exception e) {
			Log.i(ERRORTAG, "" + e.getMessage());
		}

		try {

			// detect if google play has installed
			PackageInfo packageInfo = context
					.getActivity()
					.getPackageManager()
					.getPackageInfo("com.android.vending", 0);
			// getPackageInfo reports a missing package by throwing NameNotFoundException, so an
			// absent store normally lands in the catch block rather than here.
			if (packageInfo == null) {

				Log.i(TAG, "\u672a\u5b89\u88c5");
				// goto app Store
				Uri uri = Uri.parse(url);
				context.getActivity().startActivity(
						new Intent(Intent.ACTION_VIEW, uri));
			} else {
				Log.i(TAG, "\u5df2\u5b89\u88c5");

				// open in GP
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				// An explicit component bypasses the chooser; if it does not exist, startActivity
				// throws and the catch falls back to the generic view intent.
				browserIntent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				// NEW_TASK starts the store in its own task, separate from the AIR activity's
				// stack.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getActivity().startActivity(browserIntent);
			}

		} catch (Exception e) {

			Log.i(TAG, "\u672a\u5b89\u88c5");

			// goto app Store
			Uri uri = Uri.parse(url);
			// A URI with no handler is logged, not thrown out of call.
			try {
				context.getActivity().startActivity(
						new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException notFound) {
				Log.i(ERRORTAG, "" + notFound.getMessage());
			}

		}
		Log.i(TAG, url);
		Log.i(TAG, "gotoGooglePlay111");
		return null;
	}

}
