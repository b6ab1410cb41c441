package com.lannedor.ane.adapubfun.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Returns the device's network address: the first non-loopback IPv4 address of its network
 * interfaces, or null when there is none.
 */
public class NetWorkInfo implements FREFunction {

	public String ERRORTAG = "little-error";
	public String TAG = "little";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(TAG, "getAndroidAddress");
		try {
			// The first non-loopback IPv4 address, in the order the interfaces and their addresses
			// are listed, is returned; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						Log.i(TAG, address.getHostAddress());
						return FREObject.newObject(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one from newObject, is only logged and ends in the same null
			// as finding no address.
			Log.i(ERRORTAG, "" + e.getMessage());
		}
		return null;
	}
}
