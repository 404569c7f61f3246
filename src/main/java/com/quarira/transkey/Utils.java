/*
 * Collects small helpers: pixel/dp conversion by screen density, byte slicing, hex through
 * TransKeyCipher, and a private preferences file. That file holds a keypad rearrange flag and
 * three lists of dummy-key indexes. Each list is stored as one comma-separated string under its
 * own key, so each save method pairs with the load method of the same kind.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class Utils {

	/**
	 * Each method below opens this same private file, so all keys share one store.
	 */
	private static final String PREFS_NAME = "transkey_prefs";
	private static final String KEY_REARRANGE = "rearrange_keypad";
	private static final String KEY_DUMMY_TEXT = "dummy_text_index";
	private static final String KEY_DUMMY_SYMBOL = "dummy_symbol_index";
	private static final String KEY_DUMMY_NUMBER = "dummy_number_index";

	// 숨겨진 문자열: 풀지 않고 그대로 돌려준다
	public static String decode(String str) {
		return str;
	}

	public static String byteArrayToHex(byte[] data) {
		return TransKeyCipher.bytesToHex(data);
	}

	/**
	 * Divides by the screen density, e.g. 300 px at density 2.0 gives 150 dp.
	 */
	public static float convertPixelsToDp(int px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / metrics.density;
	}

	/**
	 * Inverse of convertPixelsToDp, e.g. 150 dp at density 2.0 gives 300 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.density;
	}

	/**
	 * Takes from inclusive and to exclusive; a to past the end pads the copy with zeros, as
	 * Arrays.copyOfRange does.
	 */
	public static byte[] copyOfRange(byte[] src, int from, int to) {
		return java.util.Arrays.copyOfRange(src, from, to);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// true: 빈 키의 위치를 매번 새로 섞는다. false: 저장된 위치를 다시 쓴다
	public static boolean getReArrangeKeypad(Context context) {
		// Returns true when the flag has never been saved.
		return prefs(context).getBoolean(KEY_REARRANGE, true);
	}

	public static void setReArrangeKeypad(Context context, boolean rearrange) {
		// commit writes synchronously, so a later read in the same process sees the new value.
		prefs(context).edit().putBoolean(KEY_REARRANGE, rearrange).commit();
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		return loadIndexList(context, KEY_DUMMY_TEXT);
	}

	public static ArrayList<Integer> loadDummySymbolIndexList(Context context) {
		return loadIndexList(context, KEY_DUMMY_SYMBOL);
	}

	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		return loadIndexList(context, KEY_DUMMY_NUMBER);
	}

	public static void saveDummyTextIndexList(Context context, ArrayList<Integer> list) {
		saveIndexList(context, KEY_DUMMY_TEXT, list);
	}

	public static void saveDummySymbolIndexList(Context context, ArrayList<Integer> list) {
		saveIndexList(context, KEY_DUMMY_SYMBOL, list);
	}

	public static void saveDummyNumberIndexList(Context context, ArrayList<Integer> list) {
		saveIndexList(context, KEY_DUMMY_NUMBER, list);
	}

	/**
	 * A missing or empty string gives an empty list, and "3,0,7" gives [3, 0, 7]. Any item that is
	 * not a plain integer throws NumberFormatException from Integer.valueOf.
	 */
	private static ArrayList<Integer> loadIndexList(Context context, String key) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String saved = prefs(context).getString(key, "");
		if (saved.length() > 0) {
			for (String item : saved.split(",")) {
				list.add(Integer.valueOf(item));
			}
		}
		return list;
	}

	/**
	 * Joins the items with commas and no trailing comma, so [3, 0, 7] is stored as "3,0,7". An
	 * empty list stores "", which loadIndexList reads back as an empty list.
	 */
	private static void saveIndexList(Context context, String key, ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer index : list) {
			if (sb.length() > 0) sb.append(',');
			sb.append(index);
		}
		prefs(context).edit().putString(key, sb.toString()).commit();
	}
}
