package com.lannedor.ane.pushad;

import com.lannedor.ane.pushad.fun.StartAlarmReceiver;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PushadContext extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// "startAlarmReceiver" is the only name callable through this context; the caller's string
		// must match exactly.
		functionMap.put("startAlarmReceiver", new StartAlarmReceiver());
		return functionMap;
	}
}
