package com.nortevia.xecurecertshare.client;

/**
 * Stand-in for the start-up class of the certificate-share client library (libXCSAndroid.so and
 * its Java part, not served by any Maven registry). The real initializeLibrary loads the native
 * library for the given package; the stand-in has no native part and only records the package the
 * library was initialised for.
 */
public class XCSInitialize {

	private static String sPackageName;
	private String mPackageName;

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void initializeLibrary() {
		sPackageName = mPackageName;
	}
}
