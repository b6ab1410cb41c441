package com.lannedor.ane.androidevaluate;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class evaluateExtension implements FREExtension {

	@Override
	public FREContext createContext(String type) {
		return new evaluateContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}
}
