package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 인증서 목록 필터 종류 (해제, 정책 OID, 지정 필터 문자열 "subject=..." / "serial=...").
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertFilterType implements Parcelable {
	FILTER_OFF,
	OID,
	SPECIFIC;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertFilterType> CREATOR = new Parcelable.Creator<SmartCertFilterType>() {
		public SmartCertFilterType createFromParcel(Parcel in) {
			return SmartCertFilterType.valueOf(in.readString());
		}

		public SmartCertFilterType[] newArray(int size) {
			return new SmartCertFilterType[size];
		}
	};
}
