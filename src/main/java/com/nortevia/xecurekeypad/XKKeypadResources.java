/*
 * Resolves, once at construction, the drawable resource IDs for every keypad key image. It builds
 * resource names such as number_3 or qwerty_c_l_12 and looks each one up by name in the host
 * Activity's package. IDs are stored in fixed-size arrays (10 digits, 26 letters in each case, 32
 * symbols) and in single fields for function keys and magnifier images, and most keys have a
 * pressed variant. Array getters return copies made by getCopyArray, so callers cannot alter the
 * stored tables, while scalar getters return the stored ints. A name that is absent from the
 * package resolves to 0, which is what Resources.getIdentifier returns when nothing matches.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;

public class XKKeypadResources {
	/**
	 * Supplies the package name and Resources for every lookup, and is read only during
	 * construction.
	 */
	private Activity mActivity = null;
	
	/**
	 * Each array's length drives the loop that fills it, so changing a length changes how many
	 * resource names are looked up.
	 */
	private int[] mNumberImageIDs = new int[10];		
	private int[] mNumberQwertyImageIDs = new int[10];
	
	private int[] mLowerQwertyImageIDs = new int[26];
	private int[] mUpperQwertyImageIDs = new int[26];
	private int[] mSymbolImageIDs = new int[32];

	private int[] mClickedNumberImageIDs = new int[10];
	private int[] mClickedNumberQwertyImageIDs = new int[10];
	private int[] mClickedLowerQwertyImageIDs = new int[26];
	private int[] mClickedUpperQwertyImageIDs = new int[26];
	private int[] mClickedSymbolImageIDs = new int[32];
	
	/**
	 * A single-key ID stays 0 if the matching drawable is not in the package.
	 */
	private int mClickedSpaceImageID = 0;
	private int mClickedBlankImageID = 0;
	
	private int mBlankImageID = 0;
	private int mSpaceImageID = 0;
	private int mRefreshImageID = 0;
	private int mDeleteImageID = 0;
	private int mCloseImageID = 0;

	private int mShiftImageID = 0;
	private int mSymbolImageID = 0;
	
	private int mNumberRefreshImageID = 0;
	private int mNumberDeleteImageID = 0;
	private int mNumberCloseImageID = 0;
	private int mNumberBlankImageID = 0;
	
	private int mQwertyCenterMagImageID = 0;
	private int mQwertyRightMagImageID = 0;
	private int mQwertyLeftMagImageID = 0;
	
	/**
	 * Lookups run immediately, so aActivity must be non-null and its resources must be available
	 * when the object is created.
	 */
	public XKKeypadResources(Activity aActivity){
		mActivity = aActivity;
		initKeypadImageResources();
	}

	/**
	 * Every lookup uses the resource type drawable and the Activity's own package name.
	 */
	private void initKeypadImageResources(){
		String aPackageName = mActivity.getPackageName();
		String aResourceName = null;
		
		// One pass fills four digit tables from the same index.
		for(int aNumberImageCount = 0; aNumberImageCount < mNumberImageIDs.length; aNumberImageCount++){
			aResourceName = "number_" + aNumberImageCount;
			mNumberImageIDs[aNumberImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			aResourceName = "qwerty_n_" + aNumberImageCount;
			mNumberQwertyImageIDs[aNumberImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			aResourceName = "qwerty_c_n_" + aNumberImageCount;
			mClickedNumberQwertyImageIDs[aNumberImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			// The pressed digit image comes from the previous index and wraps around. Index 0 uses
			// qwerty_c_n_9 and index 4 uses qwerty_c_n_3, whereas every other table here uses its
			// own index.
			if(aNumberImageCount == 0){
				aResourceName = "qwerty_c_n_" + (mNumberImageIDs.length - 1);
			}else {				
				aResourceName = "qwerty_c_n_" + (aNumberImageCount - 1);
			}
			mClickedNumberImageIDs[aNumberImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
		}
		
		// The four letter tables share index i, so position i refers to the same slot in each of
		// them.
		for(int aQwertyImageCount = 0; aQwertyImageCount < mLowerQwertyImageIDs.length; aQwertyImageCount++){
			aResourceName = "qwerty_l_" + aQwertyImageCount;
			mLowerQwertyImageIDs[aQwertyImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			aResourceName = "qwerty_c_l_" + aQwertyImageCount;
			mClickedLowerQwertyImageIDs[aQwertyImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			aResourceName = "qwerty_u_" + aQwertyImageCount;
			mUpperQwertyImageIDs[aQwertyImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
			
			aResourceName = "qwerty_c_u_" + aQwertyImageCount;
			mClickedUpperQwertyImageIDs[aQwertyImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
		}
		
		// Symbols use indices 0 to 31, and each has a pressed variant under the qwerty_c_s_
		// prefix.
		for(int aSymbolImageCount = 0; aSymbolImageCount < mSymbolImageIDs.length; aSymbolImageCount++){
			aResourceName = "qwerty_s_" + aSymbolImageCount;
			mSymbolImageIDs[aSymbolImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);

			aResourceName = "qwerty_c_s_" + aSymbolImageCount;
			mClickedSymbolImageIDs[aSymbolImageCount] = mActivity.getResources().getIdentifier(aResourceName, "drawable", aPackageName);
		}
		
		mClickedSpaceImageID = mActivity.getResources().getIdentifier("qwerty_c_space", "drawable", aPackageName);
		mClickedBlankImageID = mActivity.getResources().getIdentifier("qwerty_c_blank", "drawable", aPackageName);
		mBlankImageID = mActivity.getResources().getIdentifier("qwerty_blank", "drawable", aPackageName);
		
		mSpaceImageID = mActivity.getResources().getIdentifier("qwerty_space", "drawable", aPackageName);
		mRefreshImageID= mActivity.getResources().getIdentifier("qwerty_refresh", "drawable", aPackageName);
		mDeleteImageID = mActivity.getResources().getIdentifier("qwerty_delete", "drawable", aPackageName);
		// The close key ID comes from the drawable named qwerty_ok, and the number pad's close key
		// likewise comes from number_ok.
		mCloseImageID = mActivity.getResources().getIdentifier("qwerty_ok", "drawable", aPackageName);
		
		mShiftImageID = mActivity.getResources().getIdentifier("qwerty_shift", "drawable", aPackageName);
		mSymbolImageID = mActivity.getResources().getIdentifier("qwerty_symbol", "drawable", aPackageName);
				
		mNumberRefreshImageID = mActivity.getResources().getIdentifier("number_refresh", "drawable", aPackageName);
		mNumberDeleteImageID = mActivity.getResources().getIdentifier("number_delete", "drawable", aPackageName);
		mNumberCloseImageID = mActivity.getResources().getIdentifier("number_ok", "drawable", aPackageName);
		mNumberBlankImageID = mActivity.getResources().getIdentifier("number_blank", "drawable", aPackageName);
		
		// Magnifier images 1, 2 and 3 map to left, center and right, and they are assigned in a
		// different order from the field declarations.
		mQwertyLeftMagImageID = mActivity.getResources().getIdentifier("qwerty_mag_1", "drawable", aPackageName);
		mQwertyCenterMagImageID = mActivity.getResources().getIdentifier("qwerty_mag_2", "drawable", aPackageName);
		mQwertyRightMagImageID = mActivity.getResources().getIdentifier("qwerty_mag_3", "drawable", aPackageName);
	}
	
	/**
	 * Copies element by element into a new array of the same length. A null source throws
	 * NullPointerException, and an empty source returns an empty array.
	 */
	public int[] getCopyArray(int[] aSourceArray){
		int aLength = aSourceArray.length;
		int[] aCopyArray = new int[aLength];
		
		for(int i=0; i<aLength; i++){
			aCopyArray[i] = aSourceArray[i];
		}
		
		return aCopyArray;
	}
	
	/**
	 * Each array getter returns a fresh copy, so a caller's writes never reach the stored IDs, and
	 * every call allocates a new array.
	 */
	public int[] getNumberImageIDs(){		
		return getCopyArray(mNumberImageIDs);
	}
	
	public int[] getNumberQwertyImageIDs(){
		return getCopyArray(mNumberQwertyImageIDs);
	}
	
	public int[] getLowerQwertyImageIDs(){
		return getCopyArray(mLowerQwertyImageIDs);
	}
	
	public int[] getUpperQwertyImageIDs(){
		return getCopyArray(mUpperQwertyImageIDs);
	}
	
	public int[] getSymbolImageIDs(){
		return getCopyArray(mSymbolImageIDs);
	}

	public int[] getClickedNumberImageIDs(){
		return getCopyArray(mClickedNumberImageIDs);
	}
	
	public int[] getClickedNumberQwertyImageIDs(){
		return getCopyArray(mClickedNumberQwertyImageIDs);
	}
	
	public int[] getClickedLowerQwertyImageIDs(){
		return getCopyArray(mClickedLowerQwertyImageIDs);
	}
	
	public int[] getClickedUpperQwertyImageIDs(){
		return getCopyArray(mClickedUpperQwertyImageIDs);
	}
	
	public int[] getClickedSymbolImageIDs(){
		return getCopyArray(mClickedSymbolImageIDs);
	}
	
	/**
	 * Scalar getters return the stored ID directly, and 0 means the lookup found nothing.
	 */
	public int getClickedSpaceImageID(){
		return mClickedSpaceImageID;
	}
	
	public int getClickedBlankImageID(){
		return mClickedBlankImageID;
	}
	
	public int getBlankImageID(){
		return mBlankImageID;
	}
	
	public int getSpaceImageID(){
		return mSpaceImageID;
	}
	
	public int getRefreshImageID(){
		return mRefreshImageID;
	}
	
	public int getDeleteImageID(){
		return mDeleteImageID;
	}
	
	public int getCloseImageID(){
		return mCloseImageID;
	}

	public int getShiftImageID(){
		return mShiftImageID;
	}
	
	public int getSymbolImageID(){
		return mSymbolImageID;
	}
	
	public int getNumberRefreshImageID(){
		return mNumberRefreshImageID;
	}
	
	public int getNumberDeleteImageID(){
		return mNumberDeleteImageID;
	}
	
	public int getNumberCloseImageID(){
		return mNumberCloseImageID;
	}
	
	public int getNumberBlankImageID(){
		return mNumberBlankImageID;
	}
	
	public int getQwertyLeftMagImageID(){
		return mQwertyLeftMagImageID;
	}
	
	public int getQwertyCenterMagImageID(){
		return mQwertyCenterMagImageID;
	}
	
	public int getQwertyRightMagImageID(){
		return mQwertyRightMagImageID;
	}
}
