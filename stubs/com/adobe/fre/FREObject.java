// Stand-in for the AIR runtime's com.adobe.fre.FREObject: an ActionScript value that is either a
// String or an int here. Reading it as the other type throws, as the runtime does.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FREWrongThreadException {
		if (value != null && !(value instanceof String)) {
			// Mismatch throws IllegalStateException here; AIR throws FRETypeMismatchException.
			throw new IllegalStateException("type mismatch: not a String: " + value);
		}
		return (String) value;
	}

	public int getAsInt() throws FREWrongThreadException {
		if (!(value instanceof Integer)) {
			throw new IllegalStateException("type mismatch: not an int: " + value);
		}
		return (Integer) value;
	}
}
