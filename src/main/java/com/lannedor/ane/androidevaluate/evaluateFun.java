package com.lannedor.ane.androidevaluate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class evaluateFun implements FREFunction {
	private FREContext fContext;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this.fContext = context;
		Uri uri = Uri.parse("market://details?id=" + fContext.getActivity().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			fContext.getActivity().startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {

		}
		return null;
	}
}
