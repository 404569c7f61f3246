/*
 * Four-constant enum written to a Parcel as its name and read back with valueOf. The constant's
 * position is never sent, so adding or reordering constants leaves existing names readable.
 * Renaming a constant makes parcels carrying the old name throw IllegalArgumentException.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 전자서명 형식 (SmartUsim.sign 의 signType 1: CMS, 2: PKCS#7, 3: 코스콤, 4: 일반 서명).
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertSignType implements Parcelable {
	SIGNEDDATA_CMS,
	SIGNEDDATA_PKCS7,
	SIGNEDDATA_KOSCOM,
	SIGNATURE;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertSignType> CREATOR = new Parcelable.Creator<SmartCertSignType>() {
		public SmartCertSignType createFromParcel(Parcel in) {
			return SmartCertSignType.valueOf(in.readString());
		}

		public SmartCertSignType[] newArray(int size) {
			return new SmartCertSignType[size];
		}
	};
}
