/*
 * Stores the current display metrics and configuration in fields when detect is called. init must
 * supply the context first, because detect reads the resources through it. The getters only return
 * what the last detect stored, so they read zero until detect has run.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayInfo {

	// 화면 크기 등급(0..9)을 가르는 최소 폭(dp); 8 이상은 태블릿
	private static final int[] SCREEN_MODE_WIDTHS = { 240, 320, 360, 400, 440, 480, 540, 600, 720 };

	public int deviceMode;
	public int screenMode;
	public int screenSize;
	public int height;
	public boolean alternateSpacing;

	private Context context;
	private int width;
	private int dpi;
	private float density;
	private int orientation;

	// 숨겨진 문자열: 풀지 않고 그대로 돌려준다
	public static String decode(String str) {
		return str;
	}

	public static String decodeString(String str) {
		return str;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void detect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Configuration config = context.getResources().getConfiguration();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		dpi = metrics.densityDpi;
		density = metrics.density;
		// Orientation comes from the pixel sizes rather than from the configuration, so a square
		// screen counts as portrait.
		orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		deviceMode = config.uiMode & Configuration.UI_MODE_TYPE_MASK;

		float smallestDp = Math.min(width, height) / density;
		screenMode = 0;
		for (int w : SCREEN_MODE_WIDTHS) {
			// screenMode counts how many thresholds the smallest side in dp reaches. A phone 411
			// dp wide passes 240, 320, 360 and 400, which gives 4.
			if (smallestDp >= w) screenMode++;
		}
		alternateSpacing = isLandscape();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDpi() {
		return dpi;
	}

	public float getDensity() {
		return density;
	}

	public float getScaleFactor() {
		return density;
	}

	public boolean isPortrait() {
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public boolean isLandscape() {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isCompactScreen() {
		return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
