package com.cysanix.seio.aidl;

/**
 * Callback binder that a client hands to the SEIO agent through ISEIOAgentService.registerCallback
 * and unregisterCallback. It carries no call of its own; the agent only keeps the binder to know
 * which client is registered.
 */
public interface ISEIOConnection extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.cysanix.seio.aidl.ISEIOConnection {
		private static final java.lang.String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOConnection";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.cysanix.seio.aidl.ISEIOConnection interface,
		 * generating a proxy if needed.
		 */
		public static com.cysanix.seio.aidl.ISEIOConnection asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.cysanix.seio.aidl.ISEIOConnection))) {
				return ((com.cysanix.seio.aidl.ISEIOConnection) iin);
			}
			return new com.cysanix.seio.aidl.ISEIOConnection.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.cysanix.seio.aidl.ISEIOConnection {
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
		}
	}
}
