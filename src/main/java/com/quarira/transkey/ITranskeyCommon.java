/*
 * Builds text labels for keypad keys and a hex string derived from the device. decodeLabel looks
 * up a key code for a keyboard type and key index, decodes it with DEC_WORD and picks a label
 * prefix and number by the character's class. deviceKeyHash mixes the SIM serial number and device
 * id into a 20-byte key and returns it in hex.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.quarira.transkey.crypto.Pbkdf2;

public class ITranskeyCommon 
{
	static String[] labelPrefixes = { 
		Pbkdf2.decode(""), DisplayInfo.decode(""), Pbkdf2.decode(""), DisplayInfo.decode(""), Pbkdf2.decode("")
		};
	static String placeholder = "";
	
	/**
	 * Keyboard 4 to 9 selects the key-code array; any other value leaves the code 0, and an index
	 * outside the chosen array throws.
	 */
	public static String decodeLabel(int keyboard, int index) 
	{
	    if(index == -4) 
	    {
		    return Pbkdf2.decode("");
	    }
	    
	    int encoded_char = 0;
	    switch(keyboard) 
	    {
	    case 4: encoded_char = KeypadView.NUMBER_KEY_CODES[index]; break;
	    case 5: encoded_char = KeypadView.ROW_KEY_CODES[index]; break;
	    case 6: encoded_char = KeypadView.TEXT_KEY_CODES[index]; break;
	    case 7: encoded_char = KeypadView.SYMBOL_KEY_CODES[index]; break;
	    case 8: encoded_char = KeypadView.FULL_KEY_CODES[index]; break;
	    case 9: encoded_char = KeypadView.SPECIAL_KEY_CODES[index]; break;
	    default: break;
	    }
	    
	    char decoded = (char)TransKeyCipher.DEC_WORD(encoded_char);
	    
	    if(Character.isLowerCase(decoded)) 
	    {
	    	// Letters are numbered from zero within their case: 'c' gives prefix 0 with 2, 'C'
	    	// gives prefix 1 with 2; digits use the key index, not the digit's value.
	    	return labelPrefixes[0] + (decoded - 'a');
	    } 
	    else if(Character.isUpperCase(decoded)) 
	    {
	    	return labelPrefixes[1] + (decoded - 'A');
	    } 
	    else if(Character.isDigit(decoded)) 
	    {
	    	return labelPrefixes[2] + index;
	    }    
	    else if(Character.isSpace(decoded)) 
	    {
	    	return DisplayInfo.decode("");
	    } 
	    else if(index >= 10 && index < 21) 
	    {
	    	return labelPrefixes[2] + index;
	    } 
	    else 
	    {
	        int hashIndex = 0;
	        // Indexes of 21 and above are shifted down by 11, so index 23 gives 12; indexes below
	        // 10 keep their value, so 5 gives 5.
	        if(index >= 21) 
	        {
	              hashIndex = index - 11;
	        } 
	        else 
	        {
	             hashIndex = index;
	        }
	    	return labelPrefixes[3] + hashIndex;
	    }
	}

	/**
     * IMEI 와 IMSI 등을 이용하여 변환된 값을 리턴
     */
    public static String deviceKeyHash(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(DisplayInfo.decode(""));
        String imsi = telephonyManager.getSimSerialNumber();
        String imei = telephonyManager.getDeviceId();
        
        // Without either identifier no key is built and the result is empty.
        if(imsi == null) return "";
        if(imei == null) return "";
        
        final int minLen = 20;
        
        final int length = 20;
        // seed buffers are at least 20 bytes long
        final byte[] seed1 = new byte[minLen >= imsi.length() ? minLen : imsi.length()];
        final byte[] seed2 = new byte[minLen >= imei.length() ? minLen : imei.length()];
        System.arraycopy(imsi.getBytes(), 0, seed1, 0, imsi.length());
        System.arraycopy(imei.getBytes(), 0, seed2, 0, imei.length());

        
        byte[] key = new byte[length];
        ByteMixer.mix(key, seed1, seed2, length);
        
        return new String(TransKeyCipher.asHexString(key));
    }

}
