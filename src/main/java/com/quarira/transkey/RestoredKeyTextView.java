/*
 * A TextView built from the context; the dialog argument is not kept.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

class RestoredKeyTextView extends TextView {
	RestoredKeyTextView(TransKeyDialog dialog, Context context) {
		super(context);
	}
}
