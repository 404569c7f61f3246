/*
 * An ImageView that accepts a dialog argument but never stores it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

class RestoredKeyImageView extends ImageView {
	RestoredKeyImageView(TransKeyDialog dialog, Context context) {
		super(context);
	}
}
