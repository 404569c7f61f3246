/*
 * When the navigation bar's done button is tapped, calls finishTransKey(true) to end the keypad
 * dialog as completed.
 */
package com.quarira.transkey;

import android.view.View;

// 내비게이션 바의 완료 버튼
class CompleteNaviClickListener implements View.OnClickListener {
	private final TransKeyDialog dialog;

	CompleteNaviClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.finishTransKey(true);
	}
}
