/*
 * An ImageView that accepts a dialog argument but does not keep it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

class KeyImageView extends ImageView {
	KeyImageView(TransKeyDialog dialog, Context context) {
		super(context);
	}
}
