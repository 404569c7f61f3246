/*
 * Single-constant enum that crosses a Parcel as its constant name. The reader maps the name back
 * with valueOf, so renaming the constant breaks parcels from a side still using the old name. An
 * unknown name throws IllegalArgumentException.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * getTokenInfo 로 조회할 토큰 정보 종류.
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertInfoType implements Parcelable {
	INFO_USIM_ICCID;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertInfoType> CREATOR = new Parcelable.Creator<SmartCertInfoType>() {
		public SmartCertInfoType createFromParcel(Parcel in) {
			return SmartCertInfoType.valueOf(in.readString());
		}

		public SmartCertInfoType[] newArray(int size) {
			return new SmartCertInfoType[size];
		}
	};
}
