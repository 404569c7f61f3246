/*
 * Rebuilds a TranskeyParams from a Parcel by reading its fields one at a time. A Parcel carries no
 * field names, so the reads must match the writer's order and types exactly. Any shift misreads
 * every later field.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {

	@Override
	public TranskeyParams createFromParcel(Parcel parcel) {
		TranskeyParams params = new TranskeyParams();
		params.keypadType = parcel.readInt();
		params.inputType = parcel.readInt();
		params.nameLabel = parcel.readString();
		params.inputMaxLength = parcel.readInt();
		params.inputMinLength = parcel.readInt();
		// Each boolean arrives as its own boolean array and only the first element is kept. An
		// empty array would throw on index 0.
		params.disableSymbol = parcel.createBooleanArray()[0];
		params.disableSpace = parcel.createBooleanArray()[0];
		params.disableSymbolMessage = parcel.readString();
		params.hint = parcel.readString();
		params.maxLengthMessage = parcel.readString();
		params.minLengthMessage = parcel.readString();
		params.cancelBtnOption = parcel.readInt();
		params.completeBtnOption = parcel.readInt();
		params.popupTitle = parcel.readString();
		return params;
	}

	@Override
	public TranskeyParams[] newArray(int size) {
		return new TranskeyParams[size];
	}
}
