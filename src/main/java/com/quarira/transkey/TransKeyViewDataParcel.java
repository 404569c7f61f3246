/*
 * Carries a keypad view's settings and outcome (lengths, labels, texts, flags, encrypted input,
 * result and error codes) between Android components as a Parcelable. writeToParcel writes each
 * field in a fixed order, and the CREATOR must read them back in exactly that order. Boolean
 * fields travel as one-element boolean arrays.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
    /**
     * Rebuilds instances from a Parcel; its reads must follow writeToParcel's sequence field for
     * field.
     */
    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new ViewDataParcelCreator();
    int alpha = 0;
    boolean cached = false;
    int dataLength = 0;
    boolean disableSpace;
    boolean disableSymbol;
    int error = 0;
    String errorText = "";
    String fieldTag;
    int height;
    String hintText = "";
    int inputMaxLength;
    int inputMinLength;
    int inputType;
    String keyLabel;
    String nameLabel = "";
    boolean rememberKey;
    int result = 0;
    boolean landscape = false;
    int maxLength = 0;
    int timeout = 0;
    int retryCount = 0;
    boolean secureEnabled = false;
    boolean paddingEnabled = false;
    boolean shuffleKeys = false;
    String secureDataText = "";
    int completeBtnOption;
    boolean vibrate = false;
    int cancelOption = 0;
    int keypadType;
    /**
     * Two label slots, written as a string array.
     */
    String[] buttonLabels = new String[2];
    /**
     * May stay null; Parcel.writeByteArray records a null array so it can be read back as null.
     */
    byte[] encryptedData;
    int width;
    int pageOffset;
    String titleText;
    boolean visible = false;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.keypadType);
        parcel.writeInt(this.inputMaxLength);
        parcel.writeInt(this.inputMinLength);
        parcel.writeInt(this.inputType);
        parcel.writeString(this.keyLabel);
        parcel.writeStringArray(this.buttonLabels);
        parcel.writeString(this.nameLabel);
        parcel.writeByteArray(this.encryptedData);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.pageOffset);
        // Each boolean goes as a one-element array, so the reader must use matching array reads.
        parcel.writeBooleanArray(new boolean[]{this.disableSymbol});
        parcel.writeBooleanArray(new boolean[]{this.disableSpace});
        parcel.writeBooleanArray(new boolean[]{this.rememberKey});
        parcel.writeString(this.titleText);
        parcel.writeString(this.hintText);
        parcel.writeString(this.errorText);
        parcel.writeInt(this.completeBtnOption);
        parcel.writeInt(this.result);
        parcel.writeInt(this.error);
        parcel.writeInt(this.dataLength);
        parcel.writeInt(this.retryCount);
        parcel.writeBooleanArray(new boolean[]{this.secureEnabled});
        parcel.writeBooleanArray(new boolean[]{this.paddingEnabled});
        parcel.writeString(this.secureDataText);
        parcel.writeInt(this.cancelOption);
        parcel.writeBooleanArray(new boolean[]{this.shuffleKeys});
        parcel.writeInt(this.timeout);
        parcel.writeInt(this.maxLength);
        parcel.writeBooleanArray(new boolean[]{this.vibrate});
        parcel.writeBooleanArray(new boolean[]{this.landscape});
        parcel.writeBooleanArray(new boolean[]{this.cached});
        parcel.writeInt(this.alpha);
        parcel.writeBooleanArray(new boolean[]{this.visible});
        parcel.writeString(this.fieldTag);
    }

    /**
     * Zero: nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
