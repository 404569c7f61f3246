/*
 * Rebuilds a TranskeyResultData from a Parcel, reading the cipher strings, key bytes, length,
 * error text and codes in one fixed order. The writer must use the same order and types, because
 * nothing in the parcel names the fields.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

class TranskeyResultDataCreator implements Parcelable.Creator<TranskeyResultData> {

	@Override
	public TranskeyResultData createFromParcel(Parcel parcel) {
		TranskeyResultData data = new TranskeyResultData();
		data.cipherData = parcel.readString();
		data.cipherDataEx = parcel.readString();
		data.cipherDataExWithPadding = parcel.readString();
		data.cipherDataPBKDF = parcel.readString();
		data.dummyData = parcel.readString();
		// Read as a length-prefixed byte array, unlike the string fields around it.
		data.secureKey = parcel.createByteArray();
		data.dataLength = parcel.readInt();
		data.secureData = parcel.readString();
		data.secureDataEx = parcel.readString();
		data.errorMessage = parcel.readString();
		data.error = parcel.readInt();
		data.resultCode = parcel.readInt();
		return data;
	}

	@Override
	public TranskeyResultData[] newArray(int size) {
		return new TranskeyResultData[size];
	}
}
