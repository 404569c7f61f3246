package com.nortevia.xecurekeypad;

import android.content.Context;

/**
 * 키패드를 쓰는 앱이 구현하는 콜백. E2E 세션 시간이 끝나면 XKKeypadTopLayout 이 부른다.
 */
public interface XKKeypadCustomInterface {
	void onFinishSessionTime(Context context);
}
