// Stand-in for the AIR runtime's com.adobe.fre.FREWrongThreadException, which the runtime throws
// when an FRE call is made off the thread that called the function.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException() {
	}
}
