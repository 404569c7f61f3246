/*
 * Sends its constant's name through a Parcel and turns it back into a constant with valueOf. Both
 * sides therefore need matching constant names. An unrecognised string throws
 * IllegalArgumentException rather than yielding a default.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * getSignature 의 서명 알고리즘.
 * Parcel 형식: 상수 이름(String).
 */
public enum SmartCertSignAlg implements Parcelable {
	SHA1_WITH_RSA,
	SHA256_WITH_RSA;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Parcelable.Creator<SmartCertSignAlg> CREATOR = new Parcelable.Creator<SmartCertSignAlg>() {
		public SmartCertSignAlg createFromParcel(Parcel in) {
			return SmartCertSignAlg.valueOf(in.readString());
		}

		public SmartCertSignAlg[] newArray(int size) {
			return new SmartCertSignAlg[size];
		}
	};
}
