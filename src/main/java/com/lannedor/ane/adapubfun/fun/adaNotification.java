/*
 * Posts a local status-bar notification from six ActionScript arguments: ticker text, title, body,
 * notification id, a clear-mode string and an icon resource id. call reads them in that order and
 * passes them to showNotification, which builds a Notification, sets its flags, lights and sound,
 * and posts it through NotificationManager. showNotification reads the context field, so call must
 * store it first. Any failure, from a missing argument to posting, is logged and call returns
 * null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 本地通知
 * 
 */
public class adaNotification implements FREFunction {

	/**
	 * Set on each call; showNotification depends on it being assigned before it runs.
	 */
	public FREContext context;
	public String ERRORTAG = "little-error";
	public String TAG = "little";

	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {

		Log.i(TAG, "adaNotification");

		context = mContext;

		try {
			String notify = args[0].getAsString();
			String title = args[1].getAsString();
			String content = args[2].getAsString();
			int notifyId = args[3].getAsInt();
			String auto_cancle = args[4].getAsString();
			int icon = args[5].getAsInt();

			Log.i(TAG, title + "  " + content + "  " + notifyId + "  "
					+ auto_cancle + "  " + icon);

			showNotification(notify, title, content, notifyId, auto_cancle,
					icon);

		} catch (Exception e) {

			Log.i(ERRORTAG, "" + e.getMessage());

		}

		return null;
	}

	/**
	 * 
	 * 显示通知
	 * 
	 */
	public void showNotification(String _notify, String _title, String _content, int _notifyId,
			String _autoCancle, int _icon) {

		NotificationManager notificationManager = (NotificationManager) context
				.getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE);

		// icon:通知栏的小图标 tickerText:通知到来时在状态栏上显示的文本
		// when:通知条目后面显示的时间

		Notification notification = new Notification(_icon, _notify,
				System.currentTimeMillis());

		// Only the exact string FLAG_NO_CLEAR makes the notification ongoing and not clearable;
		// any other value, null included, makes it cancel itself when tapped.
		if ("FLAG_NO_CLEAR".equals(_autoCancle)) {
			Log.i(TAG, "FLAG_NO_CLEAR");
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			Log.i(TAG, "FLAG_AUTO_CANCEL");
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		// FLAG_SHOW_LIGHTS, together with the blue ledARGB and 5000 ms ledOnMS below, drives the
		// device LED where it has one.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		// This replaces the constructor's timestamp with a time 10000 ms in the future, which is
		// the time shown beside the entry.
		notification.when = System.currentTimeMillis() + 10000;

		CharSequence contentTitle = _title; // 通知栏标题
		CharSequence contentText = _content; // 通知栏内容
		Log.i(TAG, _title + ":" + _content);
		// Tapping the entry reopens the activity with the intent that launched it; request code 0
		// and flags 0 are used.
		Intent notificationIntent = context.getActivity().getIntent();
		PendingIntent contentItent = PendingIntent
				.getActivity(context.getActivity(), 0, notificationIntent, 0);
		notification.setLatestEventInfo(context.getActivity(), contentTitle,
				contentText, contentItent);
		// Posting again with the same id replaces the earlier notification rather than adding a
		// second one.
		notificationManager.notify(_notifyId, notification);

		Log.i(TAG, "notify");
	}

}
