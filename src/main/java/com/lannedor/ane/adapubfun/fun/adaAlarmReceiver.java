/*
 * Turns an alarm broadcast from adaAlarmNotify into a status-bar notification. onReceive copies
 * the intent's string extras into the public fields, parsing notifyId and icon to integers. Only
 * when a title is present does it call showNotification with them. showNotification builds a
 * notification with lights and sound, and the clear-mode string makes it either persistent or
 * auto-cancelling. Its click opens the AIR app's entry activity, and it is posted under notifyId,
 * so a later notification with the same id replaces it.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

public class adaAlarmReceiver extends BroadcastReceiver
{
	public String ERRORTAG = "little-error";
	public String TAG = "little";
	
	public Context context;
	public String notify = "";
	public String title = "";
	public String content = "";
    public int notifyId = 0;
    public String auto_cancle = "FLAG_AUTO_CANCEL";
    public int icon = 0;
    
    public String appId = "";
	
    @Override
	public void onReceive(Context receivecontext, Intent intent) 
	{
		Log.i(TAG,"adaAlarmReceiver");
		context = receivecontext;
		notify = intent.getStringExtra("notify");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		// Both parses run outside the try, so a missing or non-numeric notifyId or icon extra
		// throws NumberFormatException out of onReceive.
		notifyId = Integer.parseInt(intent.getStringExtra("notifyId"));
		auto_cancle = intent.getStringExtra("auto_cancle");
		icon = Integer.parseInt(intent.getStringExtra("icon"));
		
		appId = intent.getStringExtra("appId");

		// With no title extra, the broadcast is dropped without a notification.
		if (title != null) 
		{
			try
			{
				showNotification(notify,title,content,notifyId,appId,auto_cancle,icon);
			}
			catch(Exception e)
			{
			    Log.i(ERRORTAG, e.getMessage());
			}
		}
	}
    
    private void showNotification(String _notify, String _title, String _content,int _notifyId,String _appId,String _autoCancle,int _icon) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(_icon, _notify, System.currentTimeMillis());

		// Only the exact string FLAG_NO_CLEAR makes the notification ongoing and not clearable.
		// Any other value, null included, makes it auto-cancel when tapped.
		if ("FLAG_NO_CLEAR".equals(_autoCancle)) 
		{
			Log.i(TAG, "FLAG_NO_CLEAR");
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			Log.i(TAG, "FLAG_AUTO_CANCEL");
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS |
				Notification.DEFAULT_SOUND;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; //闪光时间，毫秒
		// when is set ten seconds ahead, so the time shown with the notification is 10000 ms after
		// posting.
		notification.when = System.currentTimeMillis() + 10000;

		CharSequence contentTitle = _title; // 通知栏标题
		
		CharSequence contentText = _content; // 通知栏内容
		
		Log.i(TAG, _title+"   "+_content);

		Intent notificationIntent = new Intent(); // 点击该通知后要跳转的Activity
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// For appId my.game the click launches class air.my.game.AppEntry in package air.my.game.
		String appPackage = "air."+_appId;	
		String appGameId = appPackage+".AppEntry";
	    Log.i(TAG,"notify  "+appPackage+"  "+appGameId);
	    notificationIntent.setClassName(appPackage,appGameId);
		
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0); // 绑定通知的点击后的intent
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentItent); // 绑定通知信息
		notificationManager.notify(_notifyId, notification); // 发送通知，ID可以用来更新、删除等
		
		Log.i(TAG, "notify  ");
	}

}
