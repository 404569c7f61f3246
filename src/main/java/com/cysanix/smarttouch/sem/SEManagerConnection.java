package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

/**
 * What the app implements to use a component: the component becomes usable (state 50) or not
 * (a negative SEMConstants state, or 0 after finalize), each API's result, and OTA progress.
 * Every call arrives on the component's handler thread.
 */
public interface SEManagerConnection {

	public void onServiceConnected(String compId);

	public void onServiceDisconnected(String compId, int state);

	public void onResultAPI(SEMResultData result);

	public void onDispatchAPI(SEMDispatchData dispatch);
}
