package com.soltato.usim.smartcert3rd.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartUsimInstallFunc;

/**
 * 스마트인증 앱 설치 완료 감지.
 * installSmartCert 가 설치 화면을 띄우기 전에 등록되어, 설치 대기 중(SmartUsimInstallFunc.isAPKInstall)에
 * 패키지가 설치되면 리스너에 onSmartCertIntalled(0) 을 한 번 알리고 등록을 해제한다.
 * 대기 시간이 지나면 SmartUsimInstallFunc 의 타임아웃 핸들러가 isAPKInstall 을 내려 알리지 않는다.
 */
public class SmartCertInstalledListener extends BroadcastReceiver {

	private SmartCertListener mListener = null;
	private Context mContext = null;

	public void setUSimInstallCallback(SmartCertListener listener, Context context) {
		unregister();
		mListener = listener;
		mContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		mContext.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SmartUsimInstallFunc.isAPKInstall)
			return;
		SmartUsimInstallFunc.isAPKInstall = false;
		SmartCertListener listener = mListener;
		unregister();
		if (listener != null)
			listener.onSmartCertIntalled(new SmartCertResult("", 0));
	}

	private void unregister() {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
			mContext = null;
		}
		mListener = null;
	}
}
