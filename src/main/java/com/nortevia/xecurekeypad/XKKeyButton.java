/*
 * A keypad button that carries three key indexes, for normal, shift and symbol mode, and reports
 * the one matching its current mode. It also holds an optional popup that it can show below
 * itself.
 */
package com.nortevia.xecurekeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.PopupWindow;

public class XKKeyButton extends Button {
	private int mIndex;
	private int mIndexShiftOff;
	private int mIndexSymbol;
	private int mClickedImageID;
	private boolean mShiftMode = false;
	private boolean mSymbolMode = false;
	private int mPopupPositionX;
	private int mPopupPositionY;
	private PopupWindow mPopupWindow = null;

	
	public XKKeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mIndex = 0;
		mIndexShiftOff = 0;
		mIndexSymbol = 0;
		mClickedImageID = 0;
		mPopupPositionX= 0;
		mPopupPositionY = 0;
	}
	
	/**
	 * This constructor does not zero the fields, but Java's default of 0 leaves them the same as
	 * with the two-argument constructor.
	 */
	public XKKeyButton(Context context) {
		super(context);
	}
	
    public void initKeyButton() {
        mIndex = -1;
        mIndexShiftOff = -1;
        mIndexSymbol = -1;
    }
    
    /**
     * Symbol mode wins over shift mode. With indexes 5, 6 and 7, symbol on gives 7 whatever the
     * shift state, shift alone gives 6, and neither gives 5.
     */
    public int getIndex() {
    	int aReturnIndex = mIndex;
    	
    	if (mSymbolMode) {
    		aReturnIndex = mIndexSymbol;
    	} else if (mShiftMode) {
    		aReturnIndex = mIndexShiftOff;
    	}
    	
        return aReturnIndex;
    }
    
    /**
     * Sets only the normal index; the shift and symbol indexes keep their previous values, so
     * getIndex in those modes still returns them.
     */
    public void setIndex(int pIndex) {
        mIndex = pIndex;
    }
    
    public void setIndex(int pIndex, int pIndexShifOff, int pIndexSymbol) {
        mIndex = pIndex;
        mIndexShiftOff = pIndexShifOff;
        mIndexSymbol = pIndexSymbol;
    }
    
    public void setShiftMode(boolean pShiftMode) {
        mShiftMode = pShiftMode;
    }
    
    public void setSymbolMode(boolean pSymbolMode) {
        mSymbolMode = pSymbolMode;  
    }
    
    public void setClickedImageID(int pClickedImageID) {
        mClickedImageID = pClickedImageID;
    }
    
    public int getClickedImageID() {
    	return mClickedImageID;
    }

    public void setPopupWindow(PopupWindow pPopupWindow, int pPopupPositionX, int pPopupPositionY) {
        mPopupWindow = pPopupWindow;
        mPopupPositionX = pPopupPositionX;
        mPopupPositionY = pPopupPositionY;
    }
    
    /**
     * The popup is anchored below this button, offset by the stored x and y; nothing happens if no
     * popup was set.
     */
    public void showPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(this, mPopupPositionX, mPopupPositionY);
        }
    }
    
    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
