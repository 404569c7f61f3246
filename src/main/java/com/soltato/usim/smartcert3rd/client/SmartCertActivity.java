package com.soltato.usim.smartcert3rd.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 스마트인증 앱의 화면 호출 (PIN 변경, 인증서 관리).
 * 호출한 앱의 패키지 이름을 함께 보내며, Activity 에서 부르면 requestCode 로 결과를 돌려받는다.
 */
public class SmartCertActivity {

	public static final String ACTION_CHANGE_PIN = "com.soltato.usim.smartcert3rd.action.CHANGE_PIN";
	public static final String ACTION_MANAGE_CERT = "com.soltato.usim.smartcert3rd.action.MANAGE_CERT";
	public static final String EXTRA_CALLER_PACKAGE = "caller_package";

	private Context mContext = null;

	public SmartCertActivity(Context context) {
		mContext = context;
	}

	/** 스마트인증 PIN 변경 화면 */
	public void startChangePIN(int requestCode) {
		start(ACTION_CHANGE_PIN, requestCode);
	}

	/** 스마트인증 인증서 관리 화면 (PIN 초기화 포함) */
	public void startManageCert(int requestCode) {
		start(ACTION_MANAGE_CERT, requestCode);
	}

	private void start(String action, int requestCode) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_CALLER_PACKAGE, mContext.getPackageName());
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
