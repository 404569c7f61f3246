package com.dalleria.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for one entry of the certificate list of the vendor-1 USIM token app (its AIDL
 * contract, which no Maven registry serves): the certificate (DER) and the USIM room that holds
 * it, as a decimal string. Parcel form: cert (byte[]), certpath (String).
 */
public class GetCertList_Parcel implements Parcelable {

	public byte[] cert;
	public String certpath;

	public GetCertList_Parcel() {
	}

	private GetCertList_Parcel(Parcel in) {
		cert = in.createByteArray();
		certpath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(cert);
		dest.writeString(certpath);
	}

	public static final Parcelable.Creator<GetCertList_Parcel> CREATOR = new Parcelable.Creator<GetCertList_Parcel>() {
		public GetCertList_Parcel createFromParcel(Parcel in) {
			return new GetCertList_Parcel(in);
		}

		public GetCertList_Parcel[] newArray(int size) {
			return new GetCertList_Parcel[size];
		}
	};
}
