/*
 * Returns one device identifier as a string, chosen by the integer in args[0]: 0 gives the
 * Settings.Secure ANDROID_ID, 1 the Wi-Fi MAC address from the current connection info, 2 the
 * ro.serialno system property and 3 the telephony device id. Each helper reads services through
 * the _context stored by call, so call must store it before dispatching. An unreadable argument or
 * any exception thrown by a helper is printed, and call then returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.lang.reflect.Method;

public class getAndroidID implements FREFunction {
	/**
	 * Assigned at the start of call; each helper dereferences it.
	 */
	private FREContext _context;
	private String TAG = "getAndroidID";
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		_context = context;
		FREObject result = null;
		try {
			String id = null;
			int type = args[0].getAsInt();
			switch (type) {
			// Any other type leaves id null, which is then passed to newObject.
			case 0:
				id = getID();
				break;
			case 1:
				id = getLocalMacAddress();
				break;
			case 2:
				id = getSerialNum();
				break;
			case 3:
				id = getDeviceId();
			}
			result = FREObject.newObject(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null here means the argument could not be read, an exception was thrown, or newObject
		// could not wrap the value.
		return result;

	}

	private String getID() {
		String androidId = Settings.Secure.getString(_context.getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i("ADA" + "androidId", androidId);
		return androidId;
	}

	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) _context.getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Log.i("ADA" + "getMacAddress", info.getMacAddress());
		return info.getMacAddress();
	}

	private String getSerialNum() {
		String serialnum = null;
		try {
			// SystemProperties is not in the public SDK, so it is reached by reflection; get is
			// static, so the receiver passed to invoke is ignored.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// "unknown" comes back when the property is unset; any reflection failure is swallowed
			// and leaves serialnum null.
			serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {
		}

		Log.i("ADA" + "serialnum", serialnum);

		return serialnum;
	}

	private String getDeviceId() {
		TelephonyManager telephonyManager = ((TelephonyManager) _context.getActivity().getSystemService(
				Context.TELEPHONY_SERVICE));
		// Reading the device id needs phone-state permission; a SecurityException reaches call's
		// catch and yields null.
		return telephonyManager.getDeviceId();// 获取device id
	}

}
