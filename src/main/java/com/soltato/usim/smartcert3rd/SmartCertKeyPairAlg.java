/*
 * Two-constant enum sent over a Parcel by name and restored with valueOf. The name, not the
 * ordinal, is sent, so reordering constants changes nothing on the wire. A name the reader does
 * not know throws IllegalArgumentException.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * genKeyPair 의 키 쌍 알고리즘.
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertKeyPairAlg implements Parcelable {
	RSA_1024,
	RSA_2048;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertKeyPairAlg> CREATOR = new Parcelable.Creator<SmartCertKeyPairAlg>() {
		public SmartCertKeyPairAlg createFromParcel(Parcel in) {
			return SmartCertKeyPairAlg.valueOf(in.readString());
		}

		public SmartCertKeyPairAlg[] newArray(int size) {
			return new SmartCertKeyPairAlg[size];
		}
	};
}
