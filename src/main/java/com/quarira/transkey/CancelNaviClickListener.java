/*
 * When the navigation bar's cancel button is tapped, calls finishTransKey(false) to close the
 * keypad dialog without completing input.
 */
package com.quarira.transkey;

import android.view.View;

// 내비게이션 바의 취소 버튼
class CancelNaviClickListener implements View.OnClickListener {
	private final TransKeyDialog dialog;

	CancelNaviClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.finishTransKey(false);
	}
}
