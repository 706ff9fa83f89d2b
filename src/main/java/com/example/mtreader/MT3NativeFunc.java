/*
 * Declares static native entry points into three JNI libraries, which a static initializer loads
 * once. The entry points cover opening a device, beeping, searching for a card, authenticating a
 * key, reading a block and converting between hex and ASCII. Loading stops at the first library
 * that fails, and libLoaded records the outcome. No method in this class reads that flag.
 */
package com.example.mtreader;

import android.util.Log;

/** Native methods for MT332
 */
public class MT3NativeFunc {
	private static String TAG = "NativeFunc";
	
	private static boolean libLoaded;
	
	static {
		// Catches Throwable rather than Exception because a library that cannot be loaded raises
		// UnsatisfiedLinkError, which is an Error.
		try { 
			System.loadLibrary("modcommex");
			System.loadLibrary("stdcommex");
			System.loadLibrary("mt332ex");
			Log.d(TAG, "loadLibrary libmt332 succeed!");
			libLoaded = true;
		} catch (Throwable e) { 
			String error = e.toString(); 
			Log.e(TAG, error); 
			libLoaded = false;
		}
	}

	/**
	 * get lib version 
	 */
	public static native String getversion();
	
	public static native int devbeep(int fd, int msec, int hz);

	public static native int opendevicefdpath(String devpath, int baudRate);
	
	public static native int opendevicefd(int port);

    /** 
     * RF read data.
     */
    public static native int rfread(byte blocknumber, byte[] data);

    /** 
     * Check read password.
     */
    public static native int rfauthkey(byte TypeA_B, char blocknumber, byte[] data);

    /** 
     * Search card.
     */
    public static native int rfcard(byte[] data);
    
	public static native int hex2asc(byte[] hizbuf, byte[] asczbuf, int zbuflen);

	public static native int asc2hex(byte[] asczbuf, byte[] hizbuf, int uiInz);

}
