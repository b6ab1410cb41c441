package com.miridor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored; comparing from the constant also copes with an intent that
		// has no action.
		if ("com.miridor.get_push_data".equals(intent.getAction())) {
			PushManager.getInstance(context).getPushData(context);
		}
	}
}
