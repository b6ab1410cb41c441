package com.lannedor.ane.pushad.fun;

import com.miridor.PushManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StartAlarmReceiver implements FREFunction {

	private String appid;
	private String TAG = "StartAlarmReceiver";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		PushManager.freContext = context;
		try {
			appid = args[0].getAsString();
		} catch (Exception e) {
			context.dispatchStatusEventAsync(TAG, "\u9352\u6fc6\ue750\u9356\u6827\u6d16\u748b\ufffd"+e.toString());
			return null;
		}

		PushManager.setAppid(appid, context.getActivity());

		PushManager.getInstance(context.getActivity()).startAlarmReceiver(
				context.getActivity());

		return null;
	}
}
