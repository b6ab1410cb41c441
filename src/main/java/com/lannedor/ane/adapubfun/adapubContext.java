/*
 * Builds the name-to-function table the AIR runtime consults when ActionScript invokes a native
 * call on this extension context. Each string key is the exact name the ActionScript side must
 * pass, and each value is a new FREFunction instance. Every call to getFunctions therefore
 * produces a fresh map and fresh function objects, whose per-call fields are not shared with
 * earlier maps. dispose is empty, so the context releases nothing when the runtime tears it down.
 */
package com.lannedor.ane.adapubfun;

import com.lannedor.ane.adapubfun.fun.InstallApk;
import com.lannedor.ane.adapubfun.fun.NetWorkInfo;
import com.lannedor.ane.adapubfun.fun.UninstallApk;
import com.lannedor.ane.adapubfun.fun.adaAlarmNotify;
import com.lannedor.ane.adapubfun.fun.adaAlertDialog;
import com.lannedor.ane.adapubfun.fun.adaCheckNetWork;
import com.lannedor.ane.adapubfun.fun.adaClearAlarmNotify;
import com.lannedor.ane.adapubfun.fun.adaClearNotification;
import com.lannedor.ane.adapubfun.fun.adaGetCpuInfo;
import com.lannedor.ane.adapubfun.fun.adaGetSDCardInfo;
import com.lannedor.ane.adapubfun.fun.adaGetSystemMemory;
import com.lannedor.ane.adapubfun.fun.adaLoadFile;
import com.lannedor.ane.adapubfun.fun.adaMoveToBack;
import com.lannedor.ane.adapubfun.fun.adaNetworkChange;
import com.lannedor.ane.adapubfun.fun.adaNotification;
import com.lannedor.ane.adapubfun.fun.adaSceenMode;
import com.lannedor.ane.adapubfun.fun.adaShowGame;
import com.lannedor.ane.adapubfun.fun.getAndroidID;
import com.lannedor.ane.adapubfun.fun.gotoGooglePlay;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class adapubContext extends FREContext 
{
	
	@Override
	public void dispose() 
	{

	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// HashMap keys are unique, so a repeated put would silently replace the earlier function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		// Keys do not always match the class name: adaShowNotification maps to adaNotification,
		// adaSetSceenMode to adaSceenMode, showAlertDialog to adaAlertDialog and
		// adaNetworkChangeInit to adaNetworkChange. Renaming a key breaks the ActionScript caller,
		// not the Java class.
		functionMap.put("adaMoveToBack", new adaMoveToBack());
		functionMap.put("adaShowGame", new adaShowGame());
		functionMap.put("adaLoadFile", new adaLoadFile());
		functionMap.put("adaShowNotification", new adaNotification());
		functionMap.put("adaClearNotification", new adaClearNotification());
		functionMap.put("adaAlarmNotify", new adaAlarmNotify());
		functionMap.put("adaClearAlarmNotify", new adaClearAlarmNotify());
		functionMap.put("adaCheckNetWork", new adaCheckNetWork());
		functionMap.put("adaGetCpuInfo", new adaGetCpuInfo());
		functionMap.put("adaGetSystemMemory", new adaGetSystemMemory());
		functionMap.put("adaGetSDCardInfo", new adaGetSDCardInfo());
		functionMap.put("adaSetSceenMode", new adaSceenMode());
		functionMap.put("showAlertDialog", new adaAlertDialog());
		functionMap.put("adaNetworkChangeInit", new adaNetworkChange());

		functionMap.put("installApk", new InstallApk());
		functionMap.put("unInstallApk", new UninstallApk());
		functionMap.put("getAndroidAddress", new NetWorkInfo());

		functionMap.put("gotoGooglePlay", new gotoGooglePlay());

		functionMap.put("getAndroidID", new getAndroidID());

		return functionMap;
	}

}
