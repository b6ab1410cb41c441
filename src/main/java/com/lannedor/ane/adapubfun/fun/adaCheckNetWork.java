/*
 * Classifies the active network and returns one of three strings: NotReachable, ReachableViaWWAN
 * or ReachableViaWiFi. The value starts as NotReachable and changes only when an active network is
 * available and its type is mobile or Wi-Fi. An available network of any other type therefore also
 * reports NotReachable. If the return object cannot be created on this thread, the call returns
 * null instead of a string.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class adaCheckNetWork implements FREFunction 
{
	public String TAG = "little";
	public String ERRORTAG = "little-error";
	
	public FREContext context;
	
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		
		context = specifiedContext;
		
		FREObject frereturn = null;
		String nettype = "NotReachable";
		Log.i(TAG, "adaCheckNetWork");
		
		Log.i(TAG, nettype);
		ConnectivityManager connMgr = (ConnectivityManager) context.getActivity()
        .getSystemService(Context.CONNECTIVITY_SERVICE); 
		Log.i(TAG, "connectivity");
		// Null when the device has no default network at all.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		Log.i(TAG, "networkInfo");
		
		if(networkInfo == null)
		{
		    nettype = "NotReachable";
		    Log.i(TAG,"NotReachable");
		}
		else if(networkInfo.isAvailable())
		{
		    int nType = networkInfo.getType();
            if(nType == ConnectivityManager.TYPE_MOBILE)
            {
                nettype = "ReachableViaWWAN";
                Log.i(TAG,"GPRS ReachableViaWWAN");
            }
            else if(nType == ConnectivityManager.TYPE_WIFI)
            {
                nettype = "ReachableViaWiFi";
                Log.i(TAG,"WIFI ReachableViaWiFi");
            }
		}
		else
		{
            nettype = "NotReachable";
            Log.i(TAG,"NotReachable");            
		}
		
		try 
        {
			 frereturn = FREObject.newObject(nettype);
        }
        catch (FREWrongThreadException e) 
        {
            e.printStackTrace();
        }
		
		return frereturn;
	}
}
