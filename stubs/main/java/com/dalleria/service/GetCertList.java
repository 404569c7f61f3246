package com.dalleria.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the certificate list of the vendor-1 USIM token app (its AIDL contract, which no
 * Maven registry serves). It travels as a value of the service's result maps ("ret", "cert").
 * Parcel form: the entries as a typed list.
 */
public class GetCertList implements Parcelable {

	public List<GetCertList_Parcel> certlist = new ArrayList<GetCertList_Parcel>();

	public GetCertList() {
	}

	private GetCertList(Parcel in) {
		certlist = in.createTypedArrayList(GetCertList_Parcel.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(certlist);
	}

	public static final Parcelable.Creator<GetCertList> CREATOR = new Parcelable.Creator<GetCertList>() {
		public GetCertList createFromParcel(Parcel in) {
			return new GetCertList(in);
		}

		public GetCertList[] newArray(int size) {
			return new GetCertList[size];
		}
	};
}
