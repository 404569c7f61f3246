package com.quarira.transkey;

import android.content.DialogInterface;

class MinLengthAlertClickListener implements DialogInterface.OnClickListener {
	private final TransKeyDialog dialog;

	MinLengthAlertClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface alert, int which) {
		alert.dismiss();
	}
}
