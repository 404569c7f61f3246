/*
 * An ImageView built from the context alone; the dialog argument is unused.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

class MaskImageView extends ImageView {
	MaskImageView(TransKeyDialog dialog, Context context) {
		super(context);
	}
}
