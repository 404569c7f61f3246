package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * One library job run by WorkerPoolExecutor on its background thread. A worker holds the caller's
 * keys and identity and reports to its listener (the component that started it): progress through
 * onDispatchFromWorker, and exactly one onTerminateFromWorker with the result when it ends.
 */
public abstract class AbstractWorker implements Runnable {

	protected Context m_oContext = null;
	protected String m_strAppKey = null;
	protected String m_strNopKey = null;
	protected String m_strICCID = null;
	protected String m_strPkgName = null;
	protected String m_strCompId = null;
	protected OnWorkerListener m_onListener = null;

	public AbstractWorker(Context oContext, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, OnWorkerListener onListener) {
		m_oContext = oContext;
		m_strAppKey = strAppKey;
		m_strNopKey = strNopKey;
		m_strICCID = strICCID;
		m_strPkgName = strPkgName;
		m_strCompId = strCompId;
		m_onListener = onListener;
	}

	public interface OnWorkerListener {

		/**
		 * The job ended with result; data is its payload (null after a failure).
		 */
		public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object data);

		/**
		 * Progress of a running OTA job.
		 */
		public void onDispatchFromWorker(APITypeCode api, String status, String message);
	}
}
