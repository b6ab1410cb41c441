package com.lannedor.ane.androidevaluate;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class evaluateContext extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// "evaluateFun" is the only name the ActionScript side can call through this context.
		functionMap.put("evaluateFun", new evaluateFun());
		return functionMap;
	}
}
