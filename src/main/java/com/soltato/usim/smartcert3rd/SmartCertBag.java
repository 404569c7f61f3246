/*
 * Carries a certificate and a private key as two byte arrays across a Parcel. writeToParcel and
 * the private constructor both handle the certificate first. The only constructor is private, so
 * instances come only from CREATOR reading a parcel.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * readCertFromSD 가 돌려주는 인증서 묶음: 인증서와 (암호화된) 개인키.
 * Parcel 형식: 인증서(byte[]), 개인키(byte[]).
 */
public class SmartCertBag implements Parcelable {

	private byte[] certificate;
	private byte[] privateKey;

	private SmartCertBag(Parcel in) {
		certificate = in.createByteArray();
		privateKey = in.createByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(certificate);
		dest.writeByteArray(privateKey);
	}

	public static final Parcelable.Creator<SmartCertBag> CREATOR = new Parcelable.Creator<SmartCertBag>() {
		public SmartCertBag createFromParcel(Parcel in) {
			return new SmartCertBag(in);
		}

		public SmartCertBag[] newArray(int size) {
			return new SmartCertBag[size];
		}
	};
}
