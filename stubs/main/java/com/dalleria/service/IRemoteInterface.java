/*
 * Defines a binder interface whose Stub.onTransact checks the interface token, reads each call's
 * arguments from the parcel as ints or strings in declaration order, calls the matching method,
 * and then writes a no-exception header followed by the result map. Proxy.call writes the token
 * and arguments in the same order and transacts with flags 0, so the call blocks. readException
 * then rethrows any exception the remote side reported, and the reply map is read with this
 * interface's class loader.
 */
package com.dalleria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the binder interface of the vendor-1 USIM token app ("com.dalleria.Usim_Mobile.SERVICE"),
 * whose AIDL no Maven registry serves. Written by hand in the form aidl generates: a Stub that a
 * service implements and a Proxy that marshals each call. Every call answers a map: "code" (Integer,
 * 1 = OK, -206 wrong PIN with "pwd_cnt" 1001..1010), "ret_msg", "err_msg" and the call's own keys
 * ("user_yn", "check_version", "cert_count", "ret"/"cert" (GetCertList), "empty_room_count", "roomnum",
 * "vidrandom", "signed", "ret_verifyvid"). Arguments travel in declaration order (String / int), the
 * answer as a map after the exception header.
 */
public interface IRemoteInterface extends IInterface {
	Map Check_User() throws RemoteException;
	Map Check_App_Version() throws RemoteException;
	Map check_pin_map(String pin) throws RemoteException;
	Map getCertCount_map() throws RemoteException;
	Map getCertList_map() throws RemoteException;
	Map getCertList_SD_map() throws RemoteException;
	Map getCertList_Filter_map(String serial, String issuerDn, String subjectDn) throws RemoteException;
	Map getCertList_Filter_SubjectDn(String subjectDn) throws RemoteException;
	Map getCertList_Filter_Serial(String serial) throws RemoteException;
	Map getCertList_Filter_Oid(String oid) throws RemoteException;
	Map getEmptyRoom_map() throws RemoteException;
	Map Usim_Issue_Cert_map(int ca, String ip, int port, String ref, String authcode, String pin) throws RemoteException;
	Map putcert_map(String cert, String prvKey, String certPwd, String pin) throws RemoteException;
	Map putcert_filepath_map(String certPath, String certPwd, String pin) throws RemoteException;
	Map getCert_map(int roomnum) throws RemoteException;
	Map getVidRandom_map(int roomnum) throws RemoteException;
	Map Usim_Sign_map(String plain, int roomnum, String pin) throws RemoteException;
	Map Usim_Sign_P1_map(String plainHex, int roomnum, String pin) throws RemoteException;
	Map Usim_Sign_P7_map(String plainHex, int roomnum, String pin) throws RemoteException;
	Map Usim_Sign_P7_Koscom(String plainHex, int roomnum, String pin) throws RemoteException;
	Map Usim_Sign_P1_Koscom_Simple(String plainHex, int roomnum, String pin) throws RemoteException;
	Map Usim_Sign_P7_addTime_map(String plainHex, int roomnum, String pin, String time) throws RemoteException;
	Map addUnAuthAttributesWithSignedDataBase64(String signedData, String oid, String value) throws RemoteException;
	Map Delete_Cert_map(int roomnum, String pin) throws RemoteException;
	Map Verify_VID(int roomnum, String pin, String idn) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteInterface {
		private static final String DESCRIPTOR = "com.dalleria.service.IRemoteInterface";

		static final int TRANSACTION_Check_User = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_Check_App_Version = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_check_pin_map = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getCertCount_map = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getCertList_map = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getCertList_SD_map = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getCertList_Filter_map = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getCertList_Filter_SubjectDn = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getCertList_Filter_Serial = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getCertList_Filter_Oid = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getEmptyRoom_map = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_Usim_Issue_Cert_map = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_putcert_map = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_putcert_filepath_map = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_getCert_map = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_getVidRandom_map = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_Usim_Sign_map = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_Usim_Sign_P1_map = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_Usim_Sign_P7_map = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_Usim_Sign_P7_Koscom = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_Usim_Sign_P1_Koscom_Simple = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_Usim_Sign_P7_addTime_map = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_addUnAuthAttributesWithSignedDataBase64 = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_Delete_Cert_map = (IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_Verify_VID = (IBinder.FIRST_CALL_TRANSACTION + 24);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteInterface, generating a proxy if needed.
		 */
		public static IRemoteInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IRemoteInterface)) {
				return (IRemoteInterface) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			Map result;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_Check_User:
				data.enforceInterface(DESCRIPTOR);
				result = this.Check_User();
				break;
			case TRANSACTION_Check_App_Version:
				data.enforceInterface(DESCRIPTOR);
				result = this.Check_App_Version();
				break;
			case TRANSACTION_check_pin_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.check_pin_map(data.readString());
				break;
			case TRANSACTION_getCertCount_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertCount_map();
				break;
			case TRANSACTION_getCertList_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_map();
				break;
			case TRANSACTION_getCertList_SD_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_SD_map();
				break;
			case TRANSACTION_getCertList_Filter_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_Filter_map(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_getCertList_Filter_SubjectDn:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_Filter_SubjectDn(data.readString());
				break;
			case TRANSACTION_getCertList_Filter_Serial:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_Filter_Serial(data.readString());
				break;
			case TRANSACTION_getCertList_Filter_Oid:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCertList_Filter_Oid(data.readString());
				break;
			case TRANSACTION_getEmptyRoom_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getEmptyRoom_map();
				break;
			case TRANSACTION_Usim_Issue_Cert_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Issue_Cert_map(data.readInt(), data.readString(), data.readInt(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_putcert_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.putcert_map(data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_putcert_filepath_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.putcert_filepath_map(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_getCert_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getCert_map(data.readInt());
				break;
			case TRANSACTION_getVidRandom_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.getVidRandom_map(data.readInt());
				break;
			case TRANSACTION_Usim_Sign_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_map(data.readString(), data.readInt(), data.readString());
				break;
			case TRANSACTION_Usim_Sign_P1_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_P1_map(data.readString(), data.readInt(), data.readString());
				break;
			case TRANSACTION_Usim_Sign_P7_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_P7_map(data.readString(), data.readInt(), data.readString());
				break;
			case TRANSACTION_Usim_Sign_P7_Koscom:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_P7_Koscom(data.readString(), data.readInt(), data.readString());
				break;
			case TRANSACTION_Usim_Sign_P1_Koscom_Simple:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_P1_Koscom_Simple(data.readString(), data.readInt(), data.readString());
				break;
			case TRANSACTION_Usim_Sign_P7_addTime_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Usim_Sign_P7_addTime_map(data.readString(), data.readInt(), data.readString(), data.readString());
				break;
			case TRANSACTION_addUnAuthAttributesWithSignedDataBase64:
				data.enforceInterface(DESCRIPTOR);
				result = this.addUnAuthAttributesWithSignedDataBase64(data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_Delete_Cert_map:
				data.enforceInterface(DESCRIPTOR);
				result = this.Delete_Cert_map(data.readInt(), data.readString());
				break;
			case TRANSACTION_Verify_VID:
				data.enforceInterface(DESCRIPTOR);
				result = this.Verify_VID(data.readInt(), data.readString(), data.readString());
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}

		private static class Proxy implements IRemoteInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/** One blocking call: interface token, the arguments in order, then the answer map. */
			private Map call(int code, Object... args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						if (arg instanceof Integer)
							_data.writeInt((Integer) arg);
						else
							_data.writeString((String) arg);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readHashMap(IRemoteInterface.class.getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Map Check_User() throws RemoteException {
				return call(Stub.TRANSACTION_Check_User);
			}

			@Override
			public Map Check_App_Version() throws RemoteException {
				return call(Stub.TRANSACTION_Check_App_Version);
			}

			@Override
			public Map check_pin_map(String pin) throws RemoteException {
				return call(Stub.TRANSACTION_check_pin_map, pin);
			}

			@Override
			public Map getCertCount_map() throws RemoteException {
				return call(Stub.TRANSACTION_getCertCount_map);
			}

			@Override
			public Map getCertList_map() throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_map);
			}

			@Override
			public Map getCertList_SD_map() throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_SD_map);
			}

			@Override
			public Map getCertList_Filter_map(String serial, String issuerDn, String subjectDn) throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_Filter_map, serial, issuerDn, subjectDn);
			}

			@Override
			public Map getCertList_Filter_SubjectDn(String subjectDn) throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_Filter_SubjectDn, subjectDn);
			}

			@Override
			public Map getCertList_Filter_Serial(String serial) throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_Filter_Serial, serial);
			}

			@Override
			public Map getCertList_Filter_Oid(String oid) throws RemoteException {
				return call(Stub.TRANSACTION_getCertList_Filter_Oid, oid);
			}

			@Override
			public Map getEmptyRoom_map() throws RemoteException {
				return call(Stub.TRANSACTION_getEmptyRoom_map);
			}

			@Override
			public Map Usim_Issue_Cert_map(int ca, String ip, int port, String ref, String authcode, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Issue_Cert_map, ca, ip, port, ref, authcode, pin);
			}

			@Override
			public Map putcert_map(String cert, String prvKey, String certPwd, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_putcert_map, cert, prvKey, certPwd, pin);
			}

			@Override
			public Map putcert_filepath_map(String certPath, String certPwd, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_putcert_filepath_map, certPath, certPwd, pin);
			}

			@Override
			public Map getCert_map(int roomnum) throws RemoteException {
				return call(Stub.TRANSACTION_getCert_map, roomnum);
			}

			@Override
			public Map getVidRandom_map(int roomnum) throws RemoteException {
				return call(Stub.TRANSACTION_getVidRandom_map, roomnum);
			}

			@Override
			public Map Usim_Sign_map(String plain, int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_map, plain, roomnum, pin);
			}

			@Override
			public Map Usim_Sign_P1_map(String plainHex, int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_P1_map, plainHex, roomnum, pin);
			}

			@Override
			public Map Usim_Sign_P7_map(String plainHex, int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_P7_map, plainHex, roomnum, pin);
			}

			@Override
			public Map Usim_Sign_P7_Koscom(String plainHex, int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_P7_Koscom, plainHex, roomnum, pin);
			}

			@Override
			public Map Usim_Sign_P1_Koscom_Simple(String plainHex, int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_P1_Koscom_Simple, plainHex, roomnum, pin);
			}

			@Override
			public Map Usim_Sign_P7_addTime_map(String plainHex, int roomnum, String pin, String time) throws RemoteException {
				return call(Stub.TRANSACTION_Usim_Sign_P7_addTime_map, plainHex, roomnum, pin, time);
			}

			@Override
			public Map addUnAuthAttributesWithSignedDataBase64(String signedData, String oid, String value) throws RemoteException {
				return call(Stub.TRANSACTION_addUnAuthAttributesWithSignedDataBase64, signedData, oid, value);
			}

			@Override
			public Map Delete_Cert_map(int roomnum, String pin) throws RemoteException {
				return call(Stub.TRANSACTION_Delete_Cert_map, roomnum, pin);
			}

			@Override
			public Map Verify_VID(int roomnum, String pin, String idn) throws RemoteException {
				return call(Stub.TRANSACTION_Verify_VID, roomnum, pin, idn);
			}
		}
	}
}
