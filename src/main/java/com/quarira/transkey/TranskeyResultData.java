/*
 * Returns the outcome of keypad input: the ciphertext in several forms, the secure key, the input
 * length, dummy data, and error and result codes. writeToParcel fixes the field order that
 * TranskeyResultDataCreator has to read back.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {
    public static final Parcelable.Creator<TranskeyResultData> CREATOR = new TranskeyResultDataCreator();
    public String cipherData;
    public String cipherDataEx;
    public String cipherDataExWithPadding;
    public String cipherDataPBKDF;
    public int dataLength;
    public String dummyData;
    public int error;
    public String errorMessage;
    public int resultCode;
    public String secureData;
    public String secureDataEx;
    public byte[] secureKey;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.cipherData);
        parcel.writeString(this.cipherDataEx);
        parcel.writeString(this.cipherDataExWithPadding);
        parcel.writeString(this.cipherDataPBKDF);
        parcel.writeString(this.dummyData);
        parcel.writeByteArray(this.secureKey);
        parcel.writeInt(this.dataLength);
        parcel.writeString(this.secureData);
        parcel.writeString(this.secureDataEx);
        parcel.writeString(this.errorMessage);
        parcel.writeInt(this.error);
        parcel.writeInt(this.resultCode);
    }
}
