// Stand-in for the AIR runtime's com.adobe.fre.FREExtension (no registry serves the runtime):
// the interface an extension's initializer class implements; the host calls initialize(),
// then createContext(type) for each context it needs, and dispose() at the end.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String type);

	void dispose();
}
