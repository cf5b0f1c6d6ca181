/*
 * Declares the native entry point that receives attribution data as a JSON string.
 */
package com.evdania;

public class KochavaBridge
{
	public static native void handleAttribution(String json);
}
