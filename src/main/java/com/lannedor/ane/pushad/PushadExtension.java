package com.lannedor.ane.pushad;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushadExtension implements FREExtension {

	@Override
	public FREContext createContext(String type) {
		return new PushadContext();
	}

	@Override
	public void dispose() {
		
	}
	@Override
	public void initialize() {
		
	}
}
