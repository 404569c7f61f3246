/*
 * Dismisses its alert on any button tap, and the constructor's dialog argument is not stored.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

class SymbolAlertClickListener implements DialogInterface.OnClickListener {
	SymbolAlertClickListener(TransKeyDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface alert, int which) {
		alert.dismiss();
	}
}
