/*
 * Passes keypad inputs to XKKeypadView through static fields instead of parcel contents. The
 * constructor stores its arguments statically and registers itself; writeToParcel writes nothing
 * and CREATOR returns the registered instance. Only one set of inputs exists at a time, and each
 * new construction replaces it for every instance.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class XKParcelableParams implements Parcelable
{
	/**
	 * Static, so every instance and every getter share the last values given to the constructor.
	 */
	private static XKCoreWrapper mXKCoreWrapper 				= null;
	private static XKEditText mXKEditText 						= null;
	private static Activity	mActivity 							= null;    	
	private static Drawable mBlankLogoImage						= null;
	static XKParcelableParams mXKParcelableParams 				= null;
	
	XKParcelableParams( XKCoreWrapper aXKCoreWrapper, XKEditText aXKEditText, Activity aActivity, Drawable aBlankLogoImage)
	{
		mXKCoreWrapper = aXKCoreWrapper;
		mXKEditText    = aXKEditText;
		mActivity      = aActivity;
		mBlankLogoImage	= aBlankLogoImage;
		mXKParcelableParams = this;
	}
	
	public XKCoreWrapper getXKCoreWrapper()
	{
		return mXKCoreWrapper;
	}
	public XKEditText getXKEditText()
	{
		return mXKEditText;
	}
	
	public Activity getActivity()
	{
		return mActivity;
	}
	
	public Drawable getBlankLogoImage()
	{
		return mBlankLogoImage;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel aParamParcel, int aParamInt)
	{
	}
	
	// Parameters are shared through the static instance, not through the parcel
	public static final Parcelable.Creator<XKParcelableParams> CREATOR = new Creator<XKParcelableParams>()
	{
		@Override
		public XKParcelableParams createFromParcel(Parcel aParamParcel)
		{
			// Ignores the parcel and returns the registered instance, or null if none was ever
			// constructed.
			return mXKParcelableParams;
		}
		
		@Override
		public XKParcelableParams[] newArray(int aParamInt)
		{
			return new XKParcelableParams[aParamInt];
		}
	};
	
}
