// Stand-in for the AIR runtime's com.adobe.fre.FREFunction: the host calls it when the
// ActionScript side calls its key in the context's getFunctions() map.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
