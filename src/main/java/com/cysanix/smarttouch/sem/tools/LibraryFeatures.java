/*
 * Gathers the constants of SEMConstants, AppletFeatures and NetworkFeatures under one interface
 * and adds two boolean flags, both set true.
 */
package com.cysanix.smarttouch.sem.tools;

import com.cysanix.smarttouch.sem.SEMConstants;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface LibraryFeatures extends  SEMConstants, AppletFeatures, NetworkFeatures {
	
	public boolean IS_REAL_SERVER = true;
	public boolean IS_RELEASE = true;

}
