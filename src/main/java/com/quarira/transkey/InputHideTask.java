/*
 * When run, asks the dialog to mask the last character typed into the field.
 */
package com.quarira.transkey;

// 마지막 입력 문자를 가린다
class InputHideTask implements Runnable {
	private final TransKeyDialog dialog;

	InputHideTask(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.maskLastCharacter();
	}
}
