package com.soltato.usim.smartcert3rd.client;

import android.content.Context;

import com.soltato.usim.smartcert3rd.SmartUsimInstallFunc;

/**
 * 스마트인증 서비스 가입 조회와 앱 설치. 클라이언트 쪽 이름이며 구현은 SmartUsimInstallFunc 이다.
 */
public class SmartCertInstall extends SmartUsimInstallFunc {
	public SmartCertInstall(Context context, SmartCertListener listener) {
		super(context, listener);
	}
}
