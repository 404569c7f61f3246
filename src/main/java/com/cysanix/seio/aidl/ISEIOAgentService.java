/*
 * Binder glue for a remote service with five calls: version query, bind, unbind, and registering
 * or unregistering a connection listener. Stub receives parcels in the service process, checks the
 * interface token, calls the matching abstract method and writes the reply. Proxy does the reverse
 * on the client side, writing arguments in the same order the Stub reads them. asInterface picks
 * between the local object and a Proxy, so callers use either through the same interface.
 */
package com.cysanix.seio.aidl;

import android.os.IBinder;

public interface ISEIOAgentService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.cysanix.seio.aidl.ISEIOAgentService {
		/**
		 * Proxy writes this token first in every request and the Stub checks it with
		 * enforceInterface, so both sides must hold the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOAgentService";

		/**
		 * Stub and Proxy share these codes, so renumbering or reordering them breaks calls between
		 * peers that use different values.
		 */
		static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_bindToSEIO = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unBindToSEIO = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so callers in
			// the same process get it directly instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.cysanix.seio.aidl.ISEIOAgentService
		 * interface, generating a proxy if needed.
		 */
		public static com.cysanix.seio.aidl.ISEIOAgentService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process, and calls can skip
			// parcelling.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.cysanix.seio.aidl.ISEIOAgentService))) {
				return ((com.cysanix.seio.aidl.ISEIOAgentService) iin);
			}
			// A remote binder is wrapped so that each call becomes a transact.
			return new com.cysanix.seio.aidl.ISEIOAgentService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				// Descriptor queries are answered without checking a token, since they carry none.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getVersion: {
					// enforceInterface throws SecurityException when the token in the parcel
					// differs from DESCRIPTOR, so nothing runs for a foreign request.
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _result = this.getVersion();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_bindToSEIO: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.bindToSEIO();
					reply.writeNoException();
					// The boolean goes over the wire as 1 or 0, and Proxy reads any nonzero int as
					// true.
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_unBindToSEIO: {
					data.enforceInterface(DESCRIPTOR);
					this.unBindToSEIO();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					com.cysanix.seio.aidl.ISEIOConnection _arg0;
					// The listener arrives as a strong binder and is wrapped back into an
					// ISEIOConnection before being handed on.
					_arg0 = com.cysanix.seio.aidl.ISEIOConnection.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					com.cysanix.seio.aidl.ISEIOConnection _arg0;
					_arg0 = com.cysanix.seio.aidl.ISEIOConnection.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Holds only the remote binder, with no other state.
		 */
		private static class Proxy implements com.cysanix.seio.aidl.ISEIOAgentService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public java.lang.String getVersion() throws android.os.RemoteException {
				// Each call follows the same steps: obtain two parcels, write the token and then
				// any arguments, transact with flags 0 so it waits for the reply, let
				// readException rethrow a remote failure, then read the result. The finally block
				// recycles both parcels even when the transact throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean bindToSEIO() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_bindToSEIO, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void unBindToSEIO() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_unBindToSEIO, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(com.cysanix.seio.aidl.ISEIOConnection listener) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder rather than throwing here.
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(com.cysanix.seio.aidl.ISEIOConnection listener) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public boolean bindToSEIO() throws android.os.RemoteException;

	public void unBindToSEIO() throws android.os.RemoteException;

	public void registerCallback(com.cysanix.seio.aidl.ISEIOConnection listener) throws android.os.RemoteException;

	public void unregisterCallback(com.cysanix.seio.aidl.ISEIOConnection listener) throws android.os.RemoteException;

	public java.lang.String getVersion() throws android.os.RemoteException;
}
