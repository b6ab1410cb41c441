package com.miridor;

import air.com.ada.xiaoyangbiexiaozhang.R;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.miridor.utils.ImageLoader;
import com.miridor.utils.MD5;
import com.miridor.utils.ServerRequest;
import com.adobe.fre.FREContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	private final static int DOWNLOAD_BUFFER_SIZE = 1024;
	private final static String APP_DOWNLOAD_DIRECTORY = "downloads";
	private final static String ACTION_GET_PUSH_DATA = "com.miridor.get_push_data";

	private final static String TYPE_WEB = "web";
	private final static String TYPE_APK = "apk";
	private final static String TYPE_APP = "app";

	private static PushManager sInstance = null;
	private static int sNextNotificationId = 0;
	private static int CHECK_TIME = 10 * 60 * 1000;
	
	private String mAppId = "4";
	private String mAppPackage;
	private String mAppVersion;
	private String mDeviceId;
	DisplayMetrics mDisplayMetrics;
	public static FREContext freContext;

	/**
	 * 會回派到 AS 的 PushManager
	 * @param msg
	 */
	private static void dispatchMsg(String msg) {
		Log.i("PushManager", msg);
		if(freContext != null){
			freContext.dispatchStatusEventAsync("PushManager", msg);
		}
	}

	public static PushManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushManager();
			
			sInstance.mAppId = getAppid(context);

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String myDeviceId = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = wifi.getConnectionInfo();
			String myMac = myWifiInfo.getMacAddress();

			sInstance.mDeviceId = MD5.encode(myDeviceId + myMac);

			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				sInstance.mAppPackage = info.packageName;
				sInstance.mAppVersion = String.valueOf(info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			sInstance.mDisplayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(sInstance.mDisplayMetrics);
		}

		return sInstance;
	}
	
	private void setCheckTime(int value, Context context) {
		if (value != getCheckTime(context)) {
			SharedPreferences sharedata = context.getSharedPreferences(
					"push_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedata.edit();
			editor.putInt("check_time", value);
			editor.commit();
		}
	}
	
	private int getCheckTime(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences("push_data", Context.MODE_PRIVATE);
		return sharedata.getInt("check_time", CHECK_TIME);
	}
	
	public static void setAppid(String value, Context context) {
		if (!value.equals(getAppid(context))) {
			SharedPreferences sharedata = context.getSharedPreferences(
					"push_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedata.edit();
			editor.putString("mAppId", value);
			editor.commit();
		}
		if (sInstance != null) {
			sInstance.mAppId = value;
		}
	}
	
	private static String getAppid(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences("push_data", Context.MODE_PRIVATE);
		return sharedata.getString("mAppId","4");
	}

	/**
	 * 啟動排程
	 * @param context
	 */
	public void startAlarmReceiver(Context context) {
		dispatchMsg("0012");
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);

		dispatchMsg("0013");
		alarmIntent.setAction(ACTION_GET_PUSH_DATA);

		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				alarmIntent, 0);

		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// 依 check_time 設定的間隔重複啟動
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, getCheckTime(context), sender);

		firstStart = true;
	}

	private boolean firstStart;
	
	/**
	 * 取得推播資訊
	 * @param context
	 */
	public void getPushData(final Context context) {
		if(firstStart){
			firstStart = false;
		}
		ServerRequest sr = new ServerRequest("get_push_data");
		sr.addGetParam("app_id", mAppId);
		sr.addGetParam("device_id", mDeviceId);
		sr.addGetParam("app_package", mAppPackage);
		sr.addGetParam("app_version", mAppVersion);
		sr.addGetParam("os_version", String.valueOf(Build.VERSION.SDK_INT));
		sr.addGetParam("resolution_width", String.valueOf(mDisplayMetrics.widthPixels));
		sr.addGetParam("resolution_height", String.valueOf(mDisplayMetrics.heightPixels));
		
		sr.execute(new ServerRequest.OnRequestCompleteListener() {

			@Override
			public void onNetworkUnavailable() {
			}

			@Override
			public void onError(int errorCode, String errorType,
					String errorMessage) {
			}
			@Override
			public void onSuccess(Object data) {
				try {
					JSONObject pushData = (JSONObject)data;
					
					if(pushData.has("check_time")){
						setCheckTime(pushData.getInt("check_time") * 1000, context);
					}
					
					if(!pushData.getBoolean("flag")
							|| !pushData.has("ticker")
							|| !pushData.has("sound")
							|| !pushData.has("title")
							|| !pushData.has("content")
							|| !pushData.has("action_type")
							|| !pushData.has("action_data"))
					{
						return;
					}
					
					String icon = null;
					if(pushData.has("icon")){
						icon = pushData.getString("icon");
					}
					
					final String ticker = pushData.getString("ticker");
					final boolean sound = pushData.getBoolean("sound");
					final String title = pushData.getString("title");
					final String content = pushData.getString("content");
					final String actionType = pushData.getString("action_type");
					final String actionData = pushData.getString("action_data");
					
					if(icon == null){
						pushMessage(context, ticker, sound, null, title, content, actionType, actionData);
					}else{
						ImageLoader.init();
						ImageLoader imageLoader = new ImageLoader();
						imageLoader.loadImage(context, icon, 0, new ImageLoader.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(Drawable result) {
								pushMessage(context, ticker, sound, result, title, content, actionType, actionData);
							}

							@Override
							public void onError() {
								pushMessage(context, ticker, sound, null, title, content, actionType, actionData);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 下載推播檔案
	 * @param context
	 * @param url
	 * @return
	 */
	private synchronized String downloadApk(Context context, String url) {
		Log.d("TAG","DOWNLOAD");
		//downloads only while the device's external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// The app's private folder, where no other app can replace the file before it is
			// installed.
			File downloadDirectory = context.getDir(APP_DOWNLOAD_DIRECTORY, Context.MODE_PRIVATE);
			if (!downloadDirectory.exists()) {
				downloadDirectory.mkdirs();
			}

			try {

				String ext = MimeTypeMap.getFileExtensionFromUrl(url);

				URL myFileUrl = new URL(url);

				HttpURLConnection connection = (HttpURLConnection) myFileUrl
						.openConnection();

				String tFilename = MD5.encode(url) + ".tmp";
				String filename = MD5.encode(url) + "." + ext;

				File tFile = new File(downloadDirectory, tFilename);
				File file = new File(downloadDirectory, filename);

				int downloadedSize = 0;

				connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
				connection.setDoInput(true);
				BufferedInputStream bufin = new BufferedInputStream(
						connection.getInputStream());
				FileOutputStream fos = new FileOutputStream(tFile);
				BufferedOutputStream bWriter = new BufferedOutputStream(fos,
						DOWNLOAD_BUFFER_SIZE);

				byte readBytes[] = new byte[DOWNLOAD_BUFFER_SIZE];

				while (true) {

					int count = bufin.read(readBytes, 0, DOWNLOAD_BUFFER_SIZE);
					if (count < 0) {
						bWriter.close();
						fos.close();
						bufin.close();
						tFile.renameTo(file);
						// Readable to the package installer, which opens it by its path.
						file.setReadable(true, false);

						return file.getAbsolutePath();
					} else {
						downloadedSize += count;
						bWriter.write(readBytes, 0, count);
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return null;
	}
	private static int getResourceId(Context context, String resourceName, String resourceType) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        int result = 0;  

        try {  
        	result = pm.getResourcesForApplication(packageName). 
        			getIdentifier(resourceName, resourceType, packageName);  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
            result = R.drawable.air_72px_mobile_eula;
        }  
        return result;  
    }  
	/**
	 * 推播訊息
	 * @param context
	 * @param content
	 */
	private void pushMessage(final Context context,
			String ticker,
			boolean sound,
			Drawable icon,
			String title,
			String content,
			String actionType,
			String actionData
			) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		
		builder.setTicker(ticker);
		dispatchMsg("pushMessage0");
		builder.setSmallIcon(getResourceId(context, "pushico", "drawable"));
		dispatchMsg("pushMessage1");
		if (icon != null) {
			builder.setLargeIcon(((BitmapDrawable) icon).getBitmap());
		}
		builder.setContentTitle(title);
		builder.setContentText(content);

		
		Intent intent = null;

		if (actionType.equals(TYPE_WEB)) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri contentUrl = Uri.parse(actionData);
			intent.setData(contentUrl);
			
		} else if (actionType.equals(TYPE_APK)) {
			String pkg = null;
			String url = null;
			try {
				JSONObject data = new JSONObject(actionData);
				pkg = data.getString("package");
				url = data.getString("url");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (pkg == null || url == null) {
				return;
			}

			try {
				PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkg, 0);
				if(pkgInfo != null){
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			final String downloadUrl = url;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String filePath = downloadApk(context, downloadUrl);
					if (filePath != null) {
						File apkfile = new File(filePath);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
						
						showNotification(context, builder, intent,  sound);
					}
				}
			};

			new Thread(runnable).start();
		} else if (actionType.equals(TYPE_APP)) {
			intent = context.getPackageManager()
			        .getLaunchIntentForPackage(actionData);
		}

		if(intent != null){
			showNotification(context, builder, intent,  sound);
		}
	}

	/**
	 * 顯示推播訊息
	 * @param context
	 * @param builder
	 * @param intent
	 */
	private synchronized void showNotification(Context context, NotificationCompat.Builder builder, Intent intent, boolean sound) {

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		
		Notification notification = builder.build();
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (sNextNotificationId > 0) {
			mNotificationManager.cancelAll();
		}
		
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		mNotificationManager.notify(sNextNotificationId, notification);

		sNextNotificationId++;
	}
}
