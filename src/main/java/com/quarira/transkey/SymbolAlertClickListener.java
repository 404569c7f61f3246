package com.quarira.transkey;

import android.content.DialogInterface;

class SymbolAlertClickListener implements DialogInterface.OnClickListener {
	private final TransKeyDialog dialog;

	SymbolAlertClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface alert, int which) {
		alert.dismiss();
	}
}
