/*
 * Defines a Binder IPC contract for a certificate and key store service, with a server-side base
 * class and a client-side proxy. Stub.onTransact takes each incoming transaction code and reads
 * the arguments in a fixed order. It calls the matching interface method and writes an exception
 * header, then the result. Proxy does the reverse: it writes an interface token and the arguments,
 * calls transact with the same code and reads the reply. The two sides only work together while
 * every method keeps the same code and the same order and encoding of values. Both sides build the
 * interface token at run time from their own byte table, through a private decodeString. Callers
 * obtain an instance through Stub.asInterface, which returns the object itself within one process
 * and a Proxy across processes.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method is one synchronous Binder call, because each Proxy method passes flag 0 to
 * transact. RemoteException covers a failed transport, and also an exception that the service side
 * reported and readException rethrows. Parcelable parameters and results may be null, since both
 * directions send a presence int of 1 or 0 before the object body.
 */
public interface SmartCertAidlService extends IInterface
{
    /**
     * Transaction 38 sends a string and then a byte array. The reply holds only the exception
     * header, so there is no return value to read.
     */
    void addUnSignedAttribute(final String p0, final byte[] p1) throws RemoteException;
    
    /**
     * Transaction 39 sends one byte array and returns one. A null array travels as null in both
     * directions, because writeByteArray(null) writes a length of -1 and createByteArray turns -1
     * back into null.
     */
    byte[] addUnSignedAttributeWithSignedData(final byte[] p0) throws RemoteException;
    
    /**
     * Transaction 40 is a string in and a string out, with no extra framing beyond the exception
     * header.
     */
    String addUnSignedAttributeWithSignedDataBase64(final String p0) throws RemoteException;
    
    /**
     * Transaction 32 sends an int, then a string. The result comes back behind a presence flag, so
     * a 0 flag yields null on the client.
     */
    SmartCertResult deleteCertAndPriKey(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 47 sends one string and returns a SmartCertResult behind a presence flag.
     */
    SmartCertResult deleteSDMemoryCert(final String p0) throws RemoteException;
    
    /**
     * Transaction 43 sends four strings in parameter order and returns the int the service writes.
     * No range check happens on either side of the call.
     */
    int findCertIndex(final String p0, final String p1, final String p2, final String p3) throws RemoteException;
    
    /**
     * Transaction 28 sends the parameter as flag plus body, or as a single 0 int when it is null.
     * It returns a byte array.
     */
    byte[] genKeyPair(final SmartCertKeyPairAlg p0) throws RemoteException;
    
    /**
     * Transaction 6 sends one string and returns an int.
     */
    int getCertCount(final String p0) throws RemoteException;
    
    /**
     * Transaction 11 sends the int first and the string second, and the service reads them in that
     * order. It returns a byte array, which may be null.
     */
    byte[] getCertificate(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 18 sends the boolean as an int, 1 for true and 0 for false, between the leading
     * int and the trailing string.
     */
    String getCertificatePolicy(final int p0, final boolean p1, final String p2) throws RemoteException;
    
    /**
     * Transaction 12 sends two strings and returns one string.
     */
    String getDNAttributeValue(final String p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 13 sends two strings and returns a string array built by createStringArray, so a
     * null array from the service arrives as null.
     */
    String[] getDNAttributeValues(final String p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 16 sends an int and a string and returns a string.
     */
    String getExpiredDate(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 36 takes no arguments beyond the interface token. Its result is flagged, so it
     * may be null.
     */
    SmartCertResult getIsServiceValidState() throws RemoteException;
    
    /**
     * Transaction 14 sends an int and a string and returns a string.
     */
    String getIssuerDN(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 3 takes no arguments and returns a string.
     */
    String getLastExceptions() throws RemoteException;
    
    /**
     * Transaction 5 takes no arguments and returns an int.
     */
    int getMaxCertCount() throws RemoteException;
    
    /**
     * Transaction 7 takes no arguments and returns an int.
     */
    int getMaxPinLen() throws RemoteException;
    
    /**
     * Transaction 8 takes no arguments and returns an int.
     */
    int getMinPinLen() throws RemoteException;
    
    /**
     * Transaction 29 sends one byte array and returns one byte array.
     */
    byte[] getPublicKey(final byte[] p0) throws RemoteException;
    
    /**
     * Transaction 33 takes no arguments and returns an int. The method name is part of the Java
     * contract, so renaming it breaks every implementation and caller.
     */
    int getRegisterSessionTimout() throws RemoteException;
    
    /**
     * Transaction 34 takes no arguments and returns a string.
     */
    String getRegisterURL() throws RemoteException;
    
    /**
     * Transaction 2 takes no arguments and returns a flagged SmartCertResult.
     */
    SmartCertResult getResultCode() throws RemoteException;
    
    /**
     * Transaction 9 takes no arguments and returns an int.
     */
    int getRetryPinCount() throws RemoteException;
    
    /**
     * Transaction 42 sends an int and a string and returns a string.
     */
    String getSerialNumber(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 30 sends, in this order, the first byte array, the flagged algorithm and the
     * second byte array. It returns a byte array.
     */
    byte[] getSignature(final byte[] p0, final SmartCertSignAlg p1, final byte[] p2) throws RemoteException;
    
    /**
     * Transaction 24 sends the int, the flagged sign type, the flagged sign option, the byte array
     * and then both strings. Either Parcelable may be null.
     */
    byte[] getSignedData(final int p0, final SmartCertSignType p1, final SmartCertSignOption p2, final byte[] p3, final String p4, final String p5) throws RemoteException;
    
    /**
     * Transaction 25 uses exactly the same argument layout as transaction 24, but the reply
     * carries a string instead of a byte array.
     */
    String getSignedDataBase64(final int p0, final SmartCertSignType p1, final SmartCertSignOption p2, final byte[] p3, final String p4, final String p5) throws RemoteException;
    
    /**
     * Transaction 41 sends an int and a string and returns a string.
     */
    String getSubjectAltName(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 15 sends an int and a string and returns a string.
     */
    String getSubjectDN(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 45 sends the info type as flag plus body and returns a string.
     */
    String getTokenInfo(final SmartCertInfoType p0) throws RemoteException;
    
    /**
     * Transaction 37 takes no arguments and returns an int.
     */
    int getUpdateState() throws RemoteException;
    
    /**
     * Transaction 35 takes no arguments and returns a string.
     */
    String getUpdateURL() throws RemoteException;
    
    /**
     * Transaction 21 sends an int and a string and returns a byte array.
     */
    byte[] getVIDRandom(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 22 uses the same arguments as transaction 21 but reads back a string.
     */
    String getVIDRandomBase64(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 17 sends an int and a string and returns a string.
     */
    String getValidStartDate(final int p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 44 returns a boolean carried as an int, where any nonzero value reads as true.
     */
    boolean isInitPin() throws RemoteException;
    
    /**
     * Transaction 10 returns a boolean carried as an int, where any nonzero value reads as true.
     */
    boolean isPinLocked() throws RemoteException;
    
    /**
     * Transaction 1 sends the boolean as 1 or 0, then two strings, then the int. The result is
     * flagged, so it may be null.
     */
    SmartCertResult isServiceValid(final boolean p0, final String p1, final String p2, final int p3) throws RemoteException;
    
    /**
     * Transaction 19 sends one byte array and returns a flagged SmartCertResult.
     */
    SmartCertResult login(final byte[] p0) throws RemoteException;
    
    /**
     * Transaction 20 takes no arguments and returns only the exception header.
     */
    void logout() throws RemoteException;
    
    /**
     * Transaction 27 returns a boolean carried as an int.
     */
    boolean possibleKeyGen() throws RemoteException;
    
    /**
     * Transaction 46 sends one string. The result is a SmartCertBag behind a presence flag, so it
     * may be null.
     */
    SmartCertBag readCertFromSD(final String p0) throws RemoteException;
    
    /**
     * Transaction 48 sends the flagged filter type and then two strings. There is no return value.
     */
    void setFilter(final SmartCertFilterType p0, final String p1, final String p2) throws RemoteException;
    
    /**
     * Transaction 4 sends two strings and has no return value.
     */
    void setOIDPolicy(final String p0, final String p1) throws RemoteException;
    
    /**
     * Transaction 23 sends an int, a byte array and a string, in that order, and returns a boolean
     * carried as an int.
     */
    boolean verifyID(final int p0, final byte[] p1, final String p2) throws RemoteException;
    
    /**
     * Transaction 26 sends three byte arrays and then a string, and returns a flagged
     * SmartCertResult.
     */
    SmartCertResult writeCertAndPriKey(final byte[] p0, final byte[] p1, final byte[] p2, final String p3) throws RemoteException;
    
    /**
     * Transaction 31 sends two byte arrays and then a string, and returns a flagged
     * SmartCertResult.
     */
    SmartCertResult writeCertificate(final byte[] p0, final byte[] p1, final String p2) throws RemoteException;
    
    /**
     * Server-side base: a service subclasses Stub and implements the interface methods. Binder
     * then delivers each incoming call to onTransact, which unpacks it into one of those methods.
     */
    public abstract static class Stub extends Binder implements SmartCertAidlService
    {
        private static final String DESCRIPTOR = "com.soltato.usim.smartcert3rd.SmartCertAidlService";
        /**
         * These constants record each method's code, but onTransact and Proxy use the literal
         * numbers directly. A changed code must therefore be updated in the constant, in the
         * switch case and in the Proxy transact call together.
         */
        static final int TRANSACTION_addUnSignedAttribute = 38;
        static final int TRANSACTION_addUnSignedAttributeWithSignedData = 39;
        static final int TRANSACTION_addUnSignedAttributeWithSignedDataBase64 = 40;
        static final int TRANSACTION_deleteCertAndPriKey = 32;
        static final int TRANSACTION_deleteSDMemoryCert = 47;
        static final int TRANSACTION_findCertIndex = 43;
        static final int TRANSACTION_genKeyPair = 28;
        static final int TRANSACTION_getCertCount = 6;
        static final int TRANSACTION_getCertificate = 11;
        static final int TRANSACTION_getCertificatePolicy = 18;
        static final int TRANSACTION_getDNAttributeValue = 12;
        static final int TRANSACTION_getDNAttributeValues = 13;
        static final int TRANSACTION_getExpiredDate = 16;
        static final int TRANSACTION_getIsServiceValidState = 36;
        static final int TRANSACTION_getIssuerDN = 14;
        static final int TRANSACTION_getLastExceptions = 3;
        static final int TRANSACTION_getMaxCertCount = 5;
        static final int TRANSACTION_getMaxPinLen = 7;
        static final int TRANSACTION_getMinPinLen = 8;
        static final int TRANSACTION_getPublicKey = 29;
        static final int TRANSACTION_getRegisterSessionTimout = 33;
        static final int TRANSACTION_getRegisterURL = 34;
        static final int TRANSACTION_getResultCode = 2;
        static final int TRANSACTION_getRetryPinCount = 9;
        static final int TRANSACTION_getSerialNumber = 42;
        static final int TRANSACTION_getSignature = 30;
        static final int TRANSACTION_getSignedData = 24;
        static final int TRANSACTION_getSignedDataBase64 = 25;
        static final int TRANSACTION_getSubjectAltName = 41;
        static final int TRANSACTION_getSubjectDN = 15;
        static final int TRANSACTION_getTokenInfo = 45;
        static final int TRANSACTION_getUpdateState = 37;
        static final int TRANSACTION_getUpdateURL = 35;
        static final int TRANSACTION_getVIDRandom = 21;
        static final int TRANSACTION_getVIDRandomBase64 = 22;
        static final int TRANSACTION_getValidStartDate = 17;
        static final int TRANSACTION_isInitPin = 44;
        static final int TRANSACTION_isPinLocked = 10;
        static final int TRANSACTION_isServiceValid = 1;
        static final int TRANSACTION_login = 19;
        static final int TRANSACTION_logout = 20;
        static final int TRANSACTION_possibleKeyGen = 27;
        static final int TRANSACTION_readCertFromSD = 46;
        static final int TRANSACTION_setFilter = 48;
        static final int TRANSACTION_setOIDPolicy = 4;
        static final int TRANSACTION_verifyID = 23;
        static final int TRANSACTION_writeCertAndPriKey = 26;
        static final int TRANSACTION_writeCertificate = 31;
        /**
         * Source bytes for Stub.decodeString. Each output byte depends on every earlier table
         * entry read, so changing one entry changes every later character of the decoded token.
         */
        private static final byte[] stringTable = {71, 18, 117, -67, 14, 0, -61, 56, 16, -11, -2, 14, 8, -12, 0, 20, -1, -7, 13, 7, -73, 73, 0, -8, 6, -61, 71, -4, -10, 19, 4, -15, 4, 15, 4, -63, 65, -12, -52, 39, 28, -10, 19, 4, -47, 36, 15, 4, -49, 42, -3, 10, -23, 20, 15, 6, -11, -4, 4 };
        private static int stringSeed = 172;
        
        public Stub() {
            // Registers this object as the local implementation under the decoded token.
            // queryLocalInterface in the same process can then return it directly instead of
            // building a Proxy.
            this.attachInterface((IInterface)this, decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
        }
        
        /**
         * Returns null for a null binder. It returns the binder's own local object when one is
         * registered under the token and implements this interface. Otherwise it wraps the binder
         * in a new Proxy.
         */
        public static SmartCertAidlService asInterface(final IBinder binder) {
            SmartCertAidlService smartCertAidlService;
            if (binder == null) {
                smartCertAidlService = null;
            }
            else {
                // The token passed here must equal the one given to attachInterface in the
                // constructor, or a same-process call would needlessly go through a Proxy. Both
                // come from the same decodeString arguments.
                final IInterface queryLocalInterface = ((IBinder)binder).queryLocalInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                // The instanceof check guards against a local object registered under the same
                // token that does not implement this interface. In that case the code falls back
                // to a Proxy rather than failing the cast.
                if (queryLocalInterface != null && queryLocalInterface instanceof SmartCertAidlService) {
                    smartCertAidlService = (SmartCertAidlService)queryLocalInterface;
                }
                else {
                    smartCertAidlService = new Proxy(binder);
                }
            }
            return smartCertAidlService;
        }
        
        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so handing this object to another process sends the
            // object itself.
            return (IBinder)this;
        }
        
        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    // Codes outside 1 to 48 and the interface query go to Binder's own handling,
                    // which decides the return value.
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Answers a descriptor query with the decoded token. No enforceInterface is done
                // first, because this query carries no token.
                case IBinder.INTERFACE_TRANSACTION: {
                    parcel2.writeString(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    break;
                }
                case 1: {
                    // enforceInterface reads the token the Proxy wrote first and checks it against
                    // the decoded one. Every case does this before reading any argument so that
                    // the read position lines up with the arguments.
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Java evaluates call arguments left to right, so the reads here happen in the
                    // same order the Proxy wrote boolean, string, string, int. Reordering the
                    // parameters silently misaligns every value.
                    final SmartCertResult serviceValid = this.isServiceValid(parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readInt());
                    // writeNoException must come before the result because the Proxy calls
                    // readException before reading any value. If the method throws, this line is
                    // never reached.
                    parcel2.writeNoException();
                    if (serviceValid != null) {
                        // Presence flag: 1 means a SmartCertResult body follows, 0 means null. The
                        // Proxy reads this int before deciding whether to call the creator.
                        parcel2.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value rather than an argument.
                        serviceValid.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 2: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // No arguments follow the token, so the call happens straight after
                    // enforceInterface.
                    final SmartCertResult resultCode = this.getResultCode();
                    parcel2.writeNoException();
                    if (resultCode != null) {
                        parcel2.writeInt(1);
                        resultCode.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 3: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // A null string from the service is written as null, and the Proxy's
                    // readString returns null.
                    final String lastExceptions = this.getLastExceptions();
                    parcel2.writeNoException();
                    parcel2.writeString(lastExceptions);
                    break;
                }
                case 4: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The two strings are read in parameter order. The method returns nothing, so
                    // only the exception header goes into the reply.
                    this.setOIDPolicy(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    break;
                }
                case 5: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final int maxCertCount = this.getMaxCertCount();
                    parcel2.writeNoException();
                    // Plain ints need no presence flag, because the Proxy reads exactly one int
                    // after readException.
                    parcel2.writeInt(maxCertCount);
                    break;
                }
                case 6: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // One string argument, read after the token.
                    final int certCount = this.getCertCount(parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeInt(certCount);
                    break;
                }
                case 7: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final int maxPinLen = this.getMaxPinLen();
                    parcel2.writeNoException();
                    parcel2.writeInt(maxPinLen);
                    break;
                }
                case 8: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final int minPinLen = this.getMinPinLen();
                    parcel2.writeNoException();
                    parcel2.writeInt(minPinLen);
                    break;
                }
                case 9: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final int retryPinCount = this.getRetryPinCount();
                    parcel2.writeNoException();
                    parcel2.writeInt(retryPinCount);
                    break;
                }
                case 10: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final boolean pinLocked = this.isPinLocked();
                    parcel2.writeNoException();
                    // Booleans go out as 1 or 0. The Proxy turns any nonzero int into true.
                    parcel2.writeInt((int)(pinLocked ? 1 : 0));
                    break;
                }
                case 11: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The int is read before the string, which matches Proxy.getCertificate
                    // writing n and then s.
                    final byte[] certificate = this.getCertificate(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    // writeByteArray writes a length and then the bytes, or -1 for null, and the
                    // Proxy's createByteArray reverses this.
                    parcel2.writeByteArray(certificate);
                    break;
                }
                case 12: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String dnAttributeValue = this.getDNAttributeValue(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(dnAttributeValue);
                    break;
                }
                case 13: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String[] dnAttributeValues = this.getDNAttributeValues(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    // writeStringArray writes a count and then each string. The Proxy reads it
                    // back with createStringArray.
                    parcel2.writeStringArray(dnAttributeValues);
                    break;
                }
                case 14: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String issuerDN = this.getIssuerDN(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(issuerDN);
                    break;
                }
                case 15: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String subjectDN = this.getSubjectDN(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(subjectDN);
                    break;
                }
                case 16: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String expiredDate = this.getExpiredDate(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(expiredDate);
                    break;
                }
                case 17: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String validStartDate = this.getValidStartDate(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(validStartDate);
                    break;
                }
                case 18: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The second readInt is turned into a boolean by comparing with zero. Any
                    // nonzero value the caller sends therefore counts as true.
                    final String certificatePolicy = this.getCertificatePolicy(parcel.readInt(), parcel.readInt() != 0, parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(certificatePolicy);
                    break;
                }
                case 19: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // createByteArray allocates a new array from the request. The method therefore
                    // gets a byte array rather than a view into the Parcel.
                    final SmartCertResult login = this.login(parcel.createByteArray());
                    parcel2.writeNoException();
                    if (login != null) {
                        parcel2.writeInt(1);
                        login.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 20: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // No arguments and no result; only the exception header is written back.
                    this.logout();
                    parcel2.writeNoException();
                    break;
                }
                case 21: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final byte[] vidRandom = this.getVIDRandom(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeByteArray(vidRandom);
                    break;
                }
                case 22: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String vidRandomBase64 = this.getVIDRandomBase64(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(vidRandomBase64);
                    break;
                }
                case 23: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The reads run int, byte array, string, matching Proxy.verifyID. The boolean
                    // result is then written as 1 or 0.
                    final boolean verifyID = this.verifyID(parcel.readInt(), parcel.createByteArray(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeInt((int)(verifyID ? 1 : 0));
                    break;
                }
                case 24: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Each nullable Parcelable is read as a flag int and then, only when the flag
                    // is nonzero, a body from its CREATOR. Left-to-right evaluation keeps each
                    // flag immediately before its own body, ahead of the byte array and the two
                    // strings.
                    final byte[] signedData = this.getSignedData(parcel.readInt(), (parcel.readInt() != 0) ? SmartCertSignType.CREATOR.createFromParcel(parcel) : null, (parcel.readInt() != 0) ? SmartCertSignOption.CREATOR.createFromParcel(parcel) : null, parcel.createByteArray(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeByteArray(signedData);
                    break;
                }
                case 25: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Uses the same argument layout as case 24, read the same way, but the result
                    // is written as a string.
                    final String signedDataBase64 = this.getSignedDataBase64(parcel.readInt(), (parcel.readInt() != 0) ? SmartCertSignType.CREATOR.createFromParcel(parcel) : null, (parcel.readInt() != 0) ? SmartCertSignOption.CREATOR.createFromParcel(parcel) : null, parcel.createByteArray(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(signedDataBase64);
                    break;
                }
                case 26: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The three byte arrays are read in parameter order before the trailing
                    // string.
                    final SmartCertResult writeCertAndPriKey = this.writeCertAndPriKey(parcel.createByteArray(), parcel.createByteArray(), parcel.createByteArray(), parcel.readString());
                    parcel2.writeNoException();
                    if (writeCertAndPriKey != null) {
                        parcel2.writeInt(1);
                        writeCertAndPriKey.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 27: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final boolean possibleKeyGen = this.possibleKeyGen();
                    parcel2.writeNoException();
                    parcel2.writeInt((int)(possibleKeyGen ? 1 : 0));
                    break;
                }
                case 28: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // A 0 flag passes null to genKeyPair without reading any Parcelable body.
                    final byte[] genKeyPair = this.genKeyPair((parcel.readInt() != 0) ? SmartCertKeyPairAlg.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    parcel2.writeByteArray(genKeyPair);
                    break;
                }
                case 29: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final byte[] publicKey = this.getPublicKey(parcel.createByteArray());
                    parcel2.writeNoException();
                    parcel2.writeByteArray(publicKey);
                    break;
                }
                case 30: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The algorithm flag sits between the two byte arrays, so it must be read
                    // after the first createByteArray and before the second.
                    final byte[] signature = this.getSignature(parcel.createByteArray(), (parcel.readInt() != 0) ? SmartCertSignAlg.CREATOR.createFromParcel(parcel) : null, parcel.createByteArray());
                    parcel2.writeNoException();
                    parcel2.writeByteArray(signature);
                    break;
                }
                case 31: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Reads two byte arrays and then a string. The result uses the same 1/0
                    // presence framing as the other SmartCertResult cases.
                    final SmartCertResult writeCertificate = this.writeCertificate(parcel.createByteArray(), parcel.createByteArray(), parcel.readString());
                    parcel2.writeNoException();
                    if (writeCertificate != null) {
                        parcel2.writeInt(1);
                        writeCertificate.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 32: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Reads an int and then a string, matching the Proxy's write order.
                    final SmartCertResult deleteCertAndPriKey = this.deleteCertAndPriKey(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    if (deleteCertAndPriKey != null) {
                        parcel2.writeInt(1);
                        deleteCertAndPriKey.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 33: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // No arguments; the int result is written straight after the exception header.
                    final int registerSessionTimout = this.getRegisterSessionTimout();
                    parcel2.writeNoException();
                    parcel2.writeInt(registerSessionTimout);
                    break;
                }
                case 34: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String registerURL = this.getRegisterURL();
                    parcel2.writeNoException();
                    parcel2.writeString(registerURL);
                    break;
                }
                case 35: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String updateURL = this.getUpdateURL();
                    parcel2.writeNoException();
                    parcel2.writeString(updateURL);
                    break;
                }
                case 36: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // No arguments. The result may be null, which is signalled by writing 0
                    // instead of a body.
                    final SmartCertResult isServiceValidState = this.getIsServiceValidState();
                    parcel2.writeNoException();
                    if (isServiceValidState != null) {
                        parcel2.writeInt(1);
                        isServiceValidState.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 37: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final int updateState = this.getUpdateState();
                    parcel2.writeNoException();
                    parcel2.writeInt(updateState);
                    break;
                }
                case 38: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Reads the string first and the byte array second. There is no return value.
                    this.addUnSignedAttribute(parcel.readString(), parcel.createByteArray());
                    parcel2.writeNoException();
                    break;
                }
                case 39: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // One byte array in; the returned array, possibly null, goes out with
                    // writeByteArray.
                    final byte[] signedData2 = this.addUnSignedAttributeWithSignedData(parcel.createByteArray());
                    parcel2.writeNoException();
                    parcel2.writeByteArray(signedData2);
                    break;
                }
                case 40: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // One string in, one string out.
                    final String addUnSignedAttributeWithSignedDataBase64 = this.addUnSignedAttributeWithSignedDataBase64(parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(addUnSignedAttributeWithSignedDataBase64);
                    break;
                }
                case 41: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String subjectAltName = this.getSubjectAltName(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(subjectAltName);
                    break;
                }
                case 42: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final String serialNumber = this.getSerialNumber(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(serialNumber);
                    break;
                }
                case 43: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // Reads all four strings in parameter order before the call.
                    final int certIndex = this.findCertIndex(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeInt(certIndex);
                    break;
                }
                case 44: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final boolean initPin = this.isInitPin();
                    parcel2.writeNoException();
                    parcel2.writeInt((int)(initPin ? 1 : 0));
                    break;
                }
                case 45: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // A flag of 0 passes null, and a nonzero flag reads a SmartCertInfoType body.
                    final String tokenInfo = this.getTokenInfo((parcel.readInt() != 0) ? SmartCertInfoType.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    parcel2.writeString(tokenInfo);
                    break;
                }
                case 46: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The SmartCertBag result uses the same 1/0 presence framing as the
                    // SmartCertResult cases.
                    final SmartCertBag readCertFromSD = this.readCertFromSD(parcel.readString());
                    parcel2.writeNoException();
                    if (readCertFromSD != null) {
                        parcel2.writeInt(1);
                        // Written with the return-value flag, the same as the other Parcelable
                        // results.
                        readCertFromSD.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 47: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    final SmartCertResult deleteSDMemoryCert = this.deleteSDMemoryCert(parcel.readString());
                    parcel2.writeNoException();
                    if (deleteSDMemoryCert != null) {
                        parcel2.writeInt(1);
                        deleteSDMemoryCert.writeToParcel(parcel2, 1);
                        break;
                    }
                    parcel2.writeInt(0);
                    break;
                }
                case 48: {
                    parcel.enforceInterface(decodeString(stringTable[5], stringTable[16], stringTable[5]).intern());
                    // The filter type flag and body come first, then the two strings.
                    this.setFilter((parcel.readInt() != 0) ? SmartCertFilterType.CREATOR.createFromParcel(parcel) : null, parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    break;
                }
            }
            return b;
        }
        
        // Builds a string from the byte table, each byte a delta to the previous char.
        private static String decodeString(final int n, final int n2, final int n3) {
            // n4 holds the byte about to be written. It starts at 99 minus twice n3, so n3 = 0
            // gives 99 and n3 = 1 gives 97.
            int n4 = 99 - n3 * 2;
            // n5 is the table cursor. It is incremented before each read, so the first entry read
            // is n2 + 5; for example, n2 = 2 reads index 7 first.
            int n5 = n2 + 4;
            // Output length grows by 3 per unit of n. For example, n = 0 gives 56 bytes and n = 1
            // gives 59. The highest table index read is n2 + length + 3, which must stay below
            // stringTable.length.
            final int length = n * 3 + 56;
            final byte[] table = Stub.stringTable;
            final byte[] value = new byte[length];
            final int last = length - 1;
            int n6;
            if (table == null) {
                n4 = last + n5 - 2;
                n6 = 0;
            }
            else {
                n6 = 0;
            }
            while (true) {
                // The cast keeps only the low 8 bits of the running value. Sums that drift past
                // the byte range therefore wrap instead of failing.
                value[n6] = (byte)n4;
                final int next = n6 + 1;
                // The check comes after the write, so the loop fills indexes 0 through last and
                // reads the table exactly last times.
                if (n6 == last) {
                    // String(byte[], int hibyte) builds each char as (hibyte << 8) | (b & 0xff).
                    // With 0, every byte becomes one char from 0 to 255, and no charset is
                    // involved.
                    return new String(value, 0);
                }
                ++n5;
                // Each next byte is the table entry plus the previous byte minus 2. For example, a
                // previous byte of 99 and an entry of 5 give 102.
                n4 = table[n5] + n4 - 2;
                n6 = next;
            }
        }
        
        /**
         * Client side: each call packs its arguments into a fresh request Parcel and sends them
         * through the remote binder. It then unpacks the reply in the order that Stub.onTransact
         * writes it.
         */
        private static final class Proxy implements SmartCertAidlService
        {
            private static final byte[] stringTable = { 4, 45, 97, -42, -14, 0, 61, -56, -16, 11, 2, -14, -8, 12, 0, -20, 1, 7, -13, -7, 73, -73, 0, 8, -6, 61, -71, 4, 10, -19, -4, 15, -4, -15, -4, 63, -65, 12, 52, -39, -28, 10, -19, -4, 47, -36, -15, -4, 49, -42, 3, -10, 23, -20, -15, -6, 11, 4, -4 };
            private static int stringSeed = 111;
            /**
             * The binder given to asInterface. Every call goes through it and it is never
             * replaced.
             */
            private IBinder remote;
            
            Proxy(final IBinder remote) {
                super();
                this.remote = remote;
            }
            
            // Builds a string from the byte table, each byte a negated delta to the previous char.
            private static String decodeString(final int n, final int n2, final int n3) {
                // n4 is the table cursor and is incremented after each write. The first entry read
                // is therefore 4 minus twice n3; for example, n3 = 0 reads index 4 first.
                int n4 = 3 - n3 * 2;
                // The first byte is 99 minus four times n, so n = 0 gives 99 and n = 1 gives 95.
                int n5 = 99 - n * 4;
                // Output length grows by 2 per unit of n2. For example, n2 = 0 gives 56 bytes and
                // n2 = 1 gives 58. The highest index read is length + 2 - 2 * n3, which must stay
                // inside the table.
                final int length = n2 * 2 + 56;
                final byte[] table = Proxy.stringTable;
                final byte[] value = new byte[length];
                int n6;
                if (table == null) {
                    n5 = -n5 + n4 - 2;
                    n6 = 0;
                }
                else {
                    n6 = 0;
                }
                while (true) {
                    final int next = n6 + 1;
                    value[n6] = (byte)n5;
                    ++n4;
                    // Returns once the byte at index length - 1 is written. The cursor advance on
                    // that pass is never followed by a read.
                    if (next == length) {
                        // Same single-byte-to-char construction as the Stub decoder, so each byte
                        // maps to a char from 0 to 255.
                        return new String(value, 0);
                    }
                    // Subtracts the table entry instead of adding it. For example, a previous byte
                    // of 99 and an entry of -5 give 102.
                    n5 = -table[n4] + n5 - 2;
                    n6 = next;
                }
            }
            
            @Override
            public final IBinder asBinder() {
                // Returns the wrapped binder, so passing this proxy back into Binder calls hands
                // over the remote object rather than the wrapper.
                return this.remote;
            }
            
            @Override
            public final void addUnSignedAttribute(final String s, final byte[] array) throws RemoteException {
                // The request and reply Parcels come from the pool and are returned in the finally
                // block. This happens whether transact, readException or the result read succeeds
                // or throws.
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    // The token goes first, because Stub's enforceInterface reads it before any
                    // argument and rejects a mismatch.
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeString(s);
                    obtain.writeByteArray(array);
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // the reply.
                    this.remote.transact(38, obtain, obtain2, 0);
                    // readException rethrows an exception the service side reported. With no
                    // return value, nothing more is read.
                    obtain2.readException();
                }
                finally {
                    // The reply is recycled before the request. Neither Parcel may be touched
                    // after this point.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] addUnSignedAttributeWithSignedData(final byte[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeByteArray(array);
                    this.remote.transact(39, obtain, obtain2, 0);
                    obtain2.readException();
                    // The array is copied out of the reply before finally recycles it, so the
                    // caller keeps a valid array.
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String addUnSignedAttributeWithSignedDataBase64(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeString(s);
                    this.remote.transact(40, obtain, obtain2, 0);
                    obtain2.readException();
                    // readString is read before the reply Parcel is recycled in finally.
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult deleteCertAndPriKey(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    // The int is written before the string, which is the order case 32 reads them.
                    this.remote.transact(32, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Reads the presence flag first. Only a nonzero flag is followed by a
                    // SmartCertResult body, and 0 returns null without reading further.
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult deleteSDMemoryCert(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeString(s);
                    this.remote.transact(47, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Same presence-flag handling as deleteCertAndPriKey.
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int findCertIndex(final String s, final String s2, final String s3, final String s4) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // All four strings are written in parameter order, which must match case 43's
                    // four reads.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    obtain.writeString(s3);
                    obtain.writeString(s4);
                    this.remote.transact(43, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] genKeyPair(final SmartCertKeyPairAlg smartCertKeyPairAlg) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // A null algorithm is sent as a single 0 int, so the service's flag check
                    // skips the body read.
                    if (smartCertKeyPairAlg != null) {
                        obtain.writeInt(1);
                        // Flag 0 marks the object as an argument rather than a return value.
                        smartCertKeyPairAlg.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(28, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getCertCount(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // One string after the token.
                    obtain.writeString(s);
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] getCertificate(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int goes before the string, to match case 11.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(11, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getCertificatePolicy(final int n, final boolean b, final String s) throws RemoteException {
                // The loop body runs once: it always either returns the reply string or throws out
                // of the try, so it never repeats.
                while (true) {
                    int n2 = 0;
                    final Parcel obtain = Parcel.obtain();
                    final Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(decodeString(Proxy.stringTable[5], Proxy.stringTable[5], Proxy.stringTable[5]).intern());
                        obtain.writeInt(n);
                        if (b) {
                            // n2 becomes 1 for true and stays 0 for false, and the service turns
                            // it back into a boolean with != 0.
                            ++n2;
                        }
                        obtain.writeInt(n2);
                        obtain.writeString(s);
                        this.remote.transact(18, obtain, obtain2, 0);
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                }
            }
            
            @Override
            public final String getDNAttributeValue(final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The two strings are written in parameter order.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(12, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String[] getDNAttributeValues(final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(13, obtain, obtain2, 0);
                    obtain2.readException();
                    // createStringArray returns null when the service wrote a null array.
                    return obtain2.createStringArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getExpiredDate(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 16.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(16, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult getIsServiceValidState() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    this.remote.transact(36, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Reads the flag and builds a SmartCertResult only when it is nonzero.
                    if (obtain2.readInt() != 0) {
                        valueOf = (SmartCertResult)SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getIssuerDN(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 14.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(14, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getLastExceptions() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // No arguments; only the token precedes the transact.
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getMaxCertCount() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getMaxPinLen() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getMinPinLen() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] getPublicKey(final byte[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // One byte array; a null array is sent as length -1.
                    obtain.writeByteArray(array);
                    this.remote.transact(29, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getRegisterSessionTimout() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(33, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getRegisterURL() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one string.
                    this.remote.transact(34, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult getResultCode() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Presence flag first, then an optional SmartCertResult body.
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getRetryPinCount() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(9, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getSerialNumber(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 42.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(42, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] getSignature(final byte[] array, final SmartCertSignAlg smartCertSignAlg, final byte[] array2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeByteArray(array);
                    // The algorithm flag and body sit between the two byte arrays, matching case
                    // 30's read order.
                    if (smartCertSignAlg != null) {
                        obtain.writeInt(1);
                        smartCertSignAlg.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    obtain.writeByteArray(array2);
                    this.remote.transact(30, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] getSignedData(final int n, final SmartCertSignType smartCertSignType, final SmartCertSignOption smartCertSignOption, final byte[] array, final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeInt(n);
                    // Each nullable Parcelable gets its own flag immediately before its body. Case
                    // 24 reads them in this exact sequence.
                    if (smartCertSignType != null) {
                        obtain.writeInt(1);
                        smartCertSignType.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    if (smartCertSignOption != null) {
                        obtain.writeInt(1);
                        smartCertSignOption.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    // The byte array and both strings follow the two Parcelables.
                    obtain.writeByteArray(array);
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(24, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getSignedDataBase64(final int n, final SmartCertSignType smartCertSignType, final SmartCertSignOption smartCertSignOption, final byte[] array, final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeInt(n);
                    // Same layout as getSignedData; only the transaction code and the reply type
                    // differ.
                    if (smartCertSignType != null) {
                        obtain.writeInt(1);
                        smartCertSignType.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    if (smartCertSignOption != null) {
                        obtain.writeInt(1);
                        smartCertSignOption.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    obtain.writeByteArray(array);
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(25, obtain, obtain2, 0);
                    obtain2.readException();
                    // The result is read as a string rather than a byte array.
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getSubjectAltName(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 41.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(41, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getSubjectDN(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 15.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(15, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getTokenInfo(final SmartCertInfoType smartCertInfoType) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // A null info type is sent as a single 0 int.
                    if (smartCertInfoType != null) {
                        obtain.writeInt(1);
                        smartCertInfoType.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(45, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final int getUpdateState() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one int.
                    this.remote.transact(37, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getUpdateURL() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The reply is the exception header followed by one string.
                    this.remote.transact(35, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final byte[] getVIDRandom(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 21.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(21, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getVIDRandomBase64(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // Same arguments as getVIDRandom, sent under code 22.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(22, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final String getValidStartDate(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The int is written, then the string, matching case 17.
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    this.remote.transact(17, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final boolean isInitPin() throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    this.remote.transact(44, obtain, obtain2, 0);
                    obtain2.readException();
                    // Any nonzero int counts as true; b stays false otherwise.
                    if (obtain2.readInt() != 0) {
                        b = true;
                    }
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final boolean isPinLocked() throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    this.remote.transact(10, obtain, obtain2, 0);
                    obtain2.readException();
                    // Any nonzero int counts as true; b stays false otherwise.
                    if (obtain2.readInt() != 0) {
                        b = true;
                    }
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult isServiceValid(final boolean b, final String s, final String s2, final int n) throws RemoteException {
                // n2 starts at 1 and is cleared when b is false, so the boolean is sent as 1 or 0.
                int n2 = 1;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    if (!b) {
                        n2 = 0;
                    }
                    obtain.writeInt(n2);
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    // The int goes last, after both strings, which matches the read order in case
                    // 1.
                    obtain.writeInt(n);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Presence flag first; only a nonzero flag is followed by a SmartCertResult
                    // body.
                    if (obtain2.readInt() != 0) {
                        valueOf = (SmartCertResult)SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult login(final byte[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // One byte array after the token.
                    obtain.writeByteArray(array);
                    this.remote.transact(19, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final void logout() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // No arguments, and the reply holds only the exception header.
                    this.remote.transact(20, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final boolean possibleKeyGen() throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    this.remote.transact(27, obtain, obtain2, 0);
                    obtain2.readException();
                    // Any nonzero int counts as true.
                    if (obtain2.readInt() != 0) {
                        b = true;
                    }
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertBag readCertFromSD(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    obtain.writeString(s);
                    this.remote.transact(46, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertBag valueOf;
                    // A nonzero flag means a SmartCertBag body follows, and 0 returns null.
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertBag.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final void setFilter(final SmartCertFilterType smartCertFilterType, final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // A null filter type is sent as a single 0 int before the two strings.
                    if (smartCertFilterType != null) {
                        obtain.writeInt(1);
                        smartCertFilterType.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(48, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final void setOIDPolicy(final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The two strings are written in parameter order, matching case 4.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final boolean verifyID(final int n, final byte[] array, final String s) throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // Int, byte array, then string, matching case 23's reads.
                    obtain.writeInt(n);
                    obtain.writeByteArray(array);
                    obtain.writeString(s);
                    this.remote.transact(23, obtain, obtain2, 0);
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        b = true;
                    }
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult writeCertAndPriKey(final byte[] array, final byte[] array2, final byte[] array3, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // The three byte arrays go in parameter order, then the string, matching case
                    // 26.
                    obtain.writeByteArray(array);
                    obtain.writeByteArray(array2);
                    obtain.writeByteArray(array3);
                    obtain.writeString(s);
                    this.remote.transact(26, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public final SmartCertResult writeCertificate(final byte[] array, final byte[] array2, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decodeString(stringTable[5], stringTable[5], stringTable[5]).intern());
                    // Two byte arrays then a string, matching case 31.
                    obtain.writeByteArray(array);
                    obtain.writeByteArray(array2);
                    obtain.writeString(s);
                    this.remote.transact(31, obtain, obtain2, 0);
                    obtain2.readException();
                    SmartCertResult valueOf;
                    // Presence flag first; 0 returns null without reading further.
                    if (obtain2.readInt() != 0) {
                        valueOf = SmartCertResult.CREATOR.createFromParcel(obtain2);
                    }
                    else {
                        valueOf = null;
                    }
                    return valueOf;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
