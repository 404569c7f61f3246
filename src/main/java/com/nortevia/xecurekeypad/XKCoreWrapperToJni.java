/*
 * Loads the native crypto and keypad libraries and declares native methods that take and return
 * index strings, session IDs and data. initializeLibrary must run before any native method is
 * used. It loads the crypto library and then the JNI library from the app's native library
 * directory, then initializes the native object with the crypto library path. releaseLibrary calls
 * the native release.
 */
package com.nortevia.xecurekeypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

public class XKCoreWrapperToJni {
	@SuppressLint("NewApi")
	public static void initializeLibrary(Activity pActivity) {
		String libraryPath;
		String cmvpPath;
		
		// On API 9 and below, the path is built from dataDir plus /lib.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			libraryPath	= pActivity.getApplicationInfo().nativeLibraryDir;	
		} else {
			libraryPath = pActivity.getApplicationInfo().dataDir + "/lib";
		}

		cmvpPath = libraryPath + "/libXecureCrypto.so";
		
		System.load(cmvpPath);
		System.load(libraryPath + "/libXKCore_jni.so");	
		
		initializeObject(cmvpPath);
	}
	
	public static void releaseLibrary() {
		releaseObject();
	}
	
	private static native void initializeObject(String pCryptoLibraryPath);
	private static native void releaseObject();
	
	public native void putIndex(String pIndex);
	public native String getIndex(String pIndexText);
	public native String getIndexText(String pIndexText);
	public native String makeIndexE2E(String pSessionID, String pKeypadType);
	public native String getIndexE2E(String pIndexText);
	public native String makeIndex(String pSessionID, String pKeypadType);
	public native String getUnpackedData(String pIndex, String pSessionID);
	public native String getEncryptedData(String pIndex, String pSessionID, byte[] pRandomValue);
	public native int getLastErrorCode();
	public native String getLastErrorMessage();
}
