/*
 * Draws a 2-pixel black bar over the view's full height and toggles it every 500 ms while the view
 * is attached to a window.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 입력란의 깜빡이는 커서 (폭 2px).
 */
public class CursorView extends View {

	private static final long BLINK_MS = 500;

	private final Paint paint = new Paint();
	private boolean visible = true;

	private final Runnable blink = new Runnable() {
		@Override
		public void run() {
			visible = !visible;
			invalidate();
			// The runnable reposts itself, so blinking continues until onDetachedFromWindow
			// removes it. Without that removal it would keep running after the view leaves the
			// window.
			postDelayed(this, BLINK_MS);
		}
	};

	public CursorView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(blink, BLINK_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(blink);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (visible) {
			canvas.drawRect(0, 0, 2, getHeight(), paint);
		}
	}
}
