/*
 * Pairs a message with an integer result code and moves both across a Parcel, message first, then
 * code. writeToParcel and the private parcel constructor keep that order. Only the code has a
 * getter, so the message leaves an instance only through parcelling.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 스마트인증 서비스 호출 결과 (메시지와 결과코드, 0 = 성공).
 * 서비스와 주고받을 때의 Parcel 형식: 메시지(String), 결과코드(int).
 */
public class SmartCertResult implements Parcelable {

	private String resultMessage;
	private int resultCode;

	public SmartCertResult(String msg, int code) {
		resultMessage = msg;
		resultCode = code;
	}

	private SmartCertResult(Parcel in) {
		resultMessage = in.readString();
		resultCode = in.readInt();
	}

	public int getResultCode() {
		return resultCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resultMessage);
		dest.writeInt(resultCode);
	}

	public static final Parcelable.Creator<SmartCertResult> CREATOR = new Parcelable.Creator<SmartCertResult>() {
		public SmartCertResult createFromParcel(Parcel in) {
			return new SmartCertResult(in);
		}

		public SmartCertResult[] newArray(int size) {
			return new SmartCertResult[size];
		}
	};
}
