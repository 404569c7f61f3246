/*
 * Enum with the single constant OPTION_NONE, written to a Parcel as its name and read back with
 * valueOf. Any other name arriving in the parcel throws IllegalArgumentException.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 전자서명 출력 옵션.
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertSignOption implements Parcelable {
	OPTION_NONE;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertSignOption> CREATOR = new Parcelable.Creator<SmartCertSignOption>() {
		public SmartCertSignOption createFromParcel(Parcel in) {
			return SmartCertSignOption.valueOf(in.readString());
		}

		public SmartCertSignOption[] newArray(int size) {
			return new SmartCertSignOption[size];
		}
	};
}
