/*
 * Stores the calling context in NetworkReceiver.freContext, then dispatches a status event with
 * code adaNetworkChange and level NetworkReceiver; it returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaNetworkChange implements FREFunction {

	@Override
	
	/**
	 * 网络变化监听
	 */
	public FREObject call(FREContext context, FREObject[] args) {

		 NetworkReceiver.freContext = context; 
		 context.dispatchStatusEventAsync("adaNetworkChange", "NetworkReceiver");
		
		return null;
	}
}
