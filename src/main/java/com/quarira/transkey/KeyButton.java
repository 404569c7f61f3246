package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * 키패드의 키 하나. 필드는 두 가지 이름으로 읽힌다 (KeypadView: keyCode/keyValue/keyLeft...,
 * KeypadViewDialog: code/id/left...); 두 이름은 늘 같은 값을 가진다.
 */
public class KeyButton extends ImageButton {

	// 키 인덱스(0 이상) 또는 기능 키 코드(음수)
	public int keyCode;
	public int code;
	// 키의 문자 값
	public int keyValue;
	public int id;
	public int keyLeft;
	public int left;
	public int keyTop;
	public int top;
	public int keyRight;
	public int right;
	public int keyBottom;
	public int bottom;
	public int rowIndex;
	public int row;
	public int columnIndex;
	public int column;
	// 확대 풍선 위치
	public int centerX;
	public int y;

	public KeyButton(Context context, int code) {
		super(context);
		this.keyCode = code;
		this.code = code;
	}

	public void setInfo(int value, int left, int top, int width, int height, int row, int column) {
		this.keyValue = this.id = value;
		this.keyLeft = this.left = left;
		this.keyTop = this.top = top;
		this.keyRight = this.right = left + width;
		this.keyBottom = this.bottom = top + height;
		this.rowIndex = this.row = row;
		this.columnIndex = this.column = column;
	}

	public void setBallonPos(int x, int y) {
		this.centerX = x;
		this.y = y;
	}
}
