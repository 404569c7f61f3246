/*
 * A TextView that ignores its dialog argument and keeps only the context.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

class KeyTextView extends TextView {
	KeyTextView(TransKeyDialog dialog, Context context) {
		super(context);
	}
}
