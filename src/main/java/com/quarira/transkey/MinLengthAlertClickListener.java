/*
 * Dismisses the alert it is attached to when any button is tapped; the dialog passed to the
 * constructor is not stored.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

class MinLengthAlertClickListener implements DialogInterface.OnClickListener {
	MinLengthAlertClickListener(TransKeyDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface alert, int which) {
		alert.dismiss();
	}
}
