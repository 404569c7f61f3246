/*
 * Rebuilds a TransKeyViewDataParcel from a Parcel by reading thirty-five fields in a fixed
 * sequence. The sequence mixes ints, strings, a string array, a byte array and single-element
 * boolean arrays. Whatever writes the parcel must emit the same types in the same order. Inserting
 * or removing one field shifts every read after it.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

class ViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {

	@Override
	public TransKeyViewDataParcel createFromParcel(Parcel parcel) {
		TransKeyViewDataParcel data = new TransKeyViewDataParcel();
		data.keypadType = parcel.readInt();
		data.inputMaxLength = parcel.readInt();
		data.inputMinLength = parcel.readInt();
		data.inputType = parcel.readInt();
		data.keyLabel = parcel.readString();
		// Read as a length-prefixed array of strings, so it must be written as one array, not as
		// separate strings.
		data.buttonLabels = parcel.createStringArray();
		data.nameLabel = parcel.readString();
		data.encryptedData = parcel.createByteArray();
		data.width = parcel.readInt();
		data.height = parcel.readInt();
		data.pageOffset = parcel.readInt();
		// Each boolean travels as its own one-element array and only element 0 is kept. An empty
		// array here would throw.
		data.disableSymbol = parcel.createBooleanArray()[0];
		data.disableSpace = parcel.createBooleanArray()[0];
		data.rememberKey = parcel.createBooleanArray()[0];
		data.titleText = parcel.readString();
		data.hintText = parcel.readString();
		data.errorText = parcel.readString();
		data.completeBtnOption = parcel.readInt();
		data.result = parcel.readInt();
		data.error = parcel.readInt();
		data.dataLength = parcel.readInt();
		data.retryCount = parcel.readInt();
		data.secureEnabled = parcel.createBooleanArray()[0];
		data.paddingEnabled = parcel.createBooleanArray()[0];
		data.secureDataText = parcel.readString();
		data.cancelOption = parcel.readInt();
		data.shuffleKeys = parcel.createBooleanArray()[0];
		data.timeout = parcel.readInt();
		data.maxLength = parcel.readInt();
		data.vibrate = parcel.createBooleanArray()[0];
		data.landscape = parcel.createBooleanArray()[0];
		data.cached = parcel.createBooleanArray()[0];
		data.alpha = parcel.readInt();
		data.visible = parcel.createBooleanArray()[0];
		data.fieldTag = parcel.readString();
		return data;
	}

	@Override
	public TransKeyViewDataParcel[] newArray(int size) {
		return new TransKeyViewDataParcel[size];
	}
}
