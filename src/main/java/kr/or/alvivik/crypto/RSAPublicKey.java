/*
 * Parses a raw RSA public key blob and keeps the parts in fields for the getters. Byte 0 must be
 * 1, byte 1 gives the modulus length, then the modulus and a 4-byte exponent follow.
 */
package kr.or.alvivik.crypto;

import kr.or.alvivik.mobiletoken_lib.util.LibLog;

/**
 * RSA 공개키
 * 
 */
public class RSAPublicKey
{   
	static final String TAG = RSAPublicKey.class.getSimpleName();
	
    private int			keyLength = 0;
	private byte[]		modulus = null;
	private byte[] 		exponent = null;

    public RSAPublicKey(byte[] pubKeyData) throws HSMCryptException
    {
    	try
    	{
	        if (pubKeyData == null)
	        	throw new HSMCryptException("'pubKeyData' can't be null", HSMCryptException.HSMCRYPT_BAD_PARAMS);
	        
	        if (pubKeyData[0] != 1)
	        	throw new HSMCryptException("Invalid key type field", HSMCryptException.HSMCRYPT_BAD_PARAMS);
	        
	        switch (pubKeyData[1]) 
	        {
			case (short) 0x20:	// 32
			case (short) 0x40:	// 64
				// The length byte counts 4-byte units, so 0x20 gives a 128-byte modulus and 0x40 a
				// 256-byte one.
				keyLength = pubKeyData[1] * 4;
				break;
			default:
	        	throw new HSMCryptException("Invalid key length field", HSMCryptException.HSMCRYPT_BAD_PARAMS);
			}
			// The blob needs 2 header bytes, the modulus and 4 exponent bytes, e.g. 262 bytes for
			// 0x40; any bytes past that are ignored.
			if (pubKeyData.length < (pubKeyData[1] * 4) + (1 + 1) + (4/* public exponent */))
			{
	        	throw new HSMCryptException("Invalid key length", HSMCryptException.HSMCRYPT_BAD_PARAMS);
			}
			modulus = new byte[keyLength];
			System.arraycopy(pubKeyData, 1 + 1, modulus, 0, keyLength);
			exponent = new byte[4];
			// The exponent is taken from the 4 bytes right after the modulus, e.g. offsets 258 to
			// 261 for a 256-byte key.
			System.arraycopy(pubKeyData, (1 + 1) + keyLength, exponent, 0, 4);
    	}
    	catch (HSMCryptException e)
    	{
    		// Every validation failure reaches callers as HSMCRYPT_INTERNAL_ERROR, so the specific
    		// BAD_PARAMS message appears only in the log and stack trace output.
    		LibLog.e(TAG, "!! RSAPublicKey Constructor Exception");
    		e.printStackTrace();

    		// throw new exception
    		throw new HSMCryptException("Internal error", HSMCryptException.HSMCRYPT_INTERNAL_ERROR);
    	}

    }
    
	public int getKeyLength() { 	return keyLength; }

	public byte[] getModulus() { 	return modulus; }

	public byte[] getExponent() { 	return exponent; }

}
