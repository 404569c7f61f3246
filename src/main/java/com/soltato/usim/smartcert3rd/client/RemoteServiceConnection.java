package com.soltato.usim.smartcert3rd.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltato.usim.smartcert3rd.SmartCertAidlService;
import com.soltato.usim.smartcert3rd.SmartCertResult;

/**
 * 스마트인증 서비스 연결 상태를 처리한다. 연결되면 서비스 인터페이스를 mUSimCertAidlService 에 두고
 * 리스너에 연결 결과를 알리며, 끊기면 null 로 되돌린다 (SmartCertAidl 의 각 호출은 null 이면 RemoteException).
 */
public class RemoteServiceConnection implements ServiceConnection {

	public SmartCertAidlService mUSimCertAidlService = null;
	private SmartCertListener mListener = null;

	public RemoteServiceConnection(SmartCertListener listener) {
		mListener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mUSimCertAidlService = SmartCertAidlService.Stub.asInterface(service);
		if (mListener != null) {
			if (mUSimCertAidlService != null)
				mListener.onSmartCertBind(new SmartCertResult("", 0));
			else
				mListener.onSmartCertBind(new SmartCertResult("", 9002));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mUSimCertAidlService = null;
	}
}
