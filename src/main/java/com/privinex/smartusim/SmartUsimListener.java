package com.privinex.smartusim;

/**
 * SmartUsim 이벤트 리스너.
 * requestType: 1 서비스 연결(bind) 결과, 2 가입 완료, 3 조회서비스 앱 설치 결과, 4 가입 요청 거절.
 * 결과는 SmartUsim 이 가진 SmartUsimResultCode 객체 그대로 전달된다.
 */
public interface SmartUsimListener {
	void onSmartUsimResult(int requestType, SmartUsimResultCode resultCode);
}
