package com.soltato.usim.smartcert3rd.client;

import com.soltato.usim.smartcert3rd.SmartCertResult;

/**
 * 스마트인증 서비스 이벤트 리스너.
 * onSmartCertBind: 서비스 연결 결과 (0 = 연결됨), onSmartCertIntalled: 서비스 앱 설치 결과 (0 = 설치됨).
 */
public interface SmartCertListener {
	void onSmartCertBind(SmartCertResult result);

	void onSmartCertIntalled(SmartCertResult result);
}
