/*
 * Describes the keypad a caller asks for: type, input type and length limits, disabled keys,
 * messages, hint, title and button options, with defaults such as keypad type 5 and a maximum of
 * 16 characters. writeToParcel sends them in a fixed order that TranskeyParamsCreator must read
 * back the same way.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {
    public static final Parcelable.Creator<TranskeyParams> CREATOR = new TranskeyParamsCreator();
    public int cancelBtnOption = 0;
    public int completeBtnOption = 0;
    public boolean disableSpace = false;
    public String disableSymbolMessage;
    public boolean disableSymbol = false;
    public String hint;
    public int inputMaxLength = 16;
    public int inputMinLength = 0;
    public int inputType = 0;
    public int keypadType = 5;
    public String maxLengthMessage;
    public String minLengthMessage;
    public String nameLabel;
    public String popupTitle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.keypadType);
        parcel.writeInt(this.inputType);
        parcel.writeString(this.nameLabel);
        parcel.writeInt(this.inputMaxLength);
        parcel.writeInt(this.inputMinLength);
        parcel.writeBooleanArray(new boolean[]{this.disableSymbol});
        parcel.writeBooleanArray(new boolean[]{this.disableSpace});
        parcel.writeString(this.disableSymbolMessage);
        parcel.writeString(this.hint);
        parcel.writeString(this.maxLengthMessage);
        parcel.writeString(this.minLengthMessage);
        parcel.writeInt(this.cancelBtnOption);
        parcel.writeInt(this.completeBtnOption);
        parcel.writeString(this.popupTitle);
    }
}
