/*
 * Turns hex-encoded keypad ciphertext back into key values, and can re-encrypt those values under
 * the same key. Each 32-hex-char block is decrypted to 16 bytes, by the ByteMixer when
 * Global.useModule is 0 or by CMVP_Wrapper when it is 1. The first two bytes, each minus one, pick
 * a KeypadView key-code table (4 to 9) and an entry in it, and DEC_WORD unshuffles that code into
 * one output value. The Ex methods first compare a 40-char hex prefix with KeyDerivation.deriveKey
 * of the remaining text under the secure key. The PBKDF2 methods collect values in the static
 * decodedBuffer, pad the count to a multiple of 16 and encrypt them again with the mixer,
 * returning hex.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.crypto.Pbkdf2;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

@SuppressLint("NewApi")
public class TransKeyCipher {
    public static final String emptyString = "";
    /**
     * Passed as the first argument of each ByteMixer call here; the key the mixer works with is
     * installed through setKey.
     */
    private static byte[] emptyKey = {};
    /**
     * Null until setSecureKey, generateSecureKey or the Serializable constructor runs, so module-0
     * decryption needs one of them first.
     */
    ByteMixer mixer;
    /**
     * Holds the algorithm name and the secure key; the Serializable constructor stores the given
     * holder itself rather than a copy.
     */
    KeyHolder keyHolder;

    /**
     * Only records the algorithm; no key or mixer exists until one is set or generated.
     */
    public TransKeyCipher() {
        this.keyHolder = new KeyHolder();
        this.keyHolder.algorithm = "SEED";
    }

    public TransKeyCipher(String algo) {
        this.keyHolder = new KeyHolder();
        this.keyHolder.algorithm = algo;
    }

    /**
     * Accepts only a KeyHolder and builds the mixer from its secureKey at once; any other type
     * throws with a message from Pbkdf2.decode.
     */
    public TransKeyCipher(Serializable keyholder) throws Exception {
        if (keyholder instanceof KeyHolder) {
            this.keyHolder = ((KeyHolder) keyholder);
            this.mixer = new ByteMixer();
            this.mixer.setKey(this.keyHolder.secureKey);
        } else {
            throw new Exception(Pbkdf2.decode(""));
        }
    }

    public byte[] getSecureKey() {
        return this.keyHolder.secureKey;
    }

    /**
     * Stores the caller's array reference and rebuilds the mixer, so this must be called again
     * after any change to the key bytes.
     */
    public void setSecureKey(byte[] secureKey) {
        this.keyHolder.secureKey = secureKey;
        this.mixer = new ByteMixer();
        this.mixer.setKey(this.keyHolder.secureKey);
    }

    /**
     * Two hex digits make one byte, high digit first, e.g. "1f" gives (1 << 4) + 15 = 31; an odd
     * length throws on charAt(k + 1).
     */
    public static byte[] toByteArray(String hexString) {
        int len = hexString.length();
        byte[] ret = new byte[len / 2];
        for (int k = 0; k < len; k += 2) {
            ret[(k / 2)] = ((byte) ((Character.digit(hexString.charAt(k), 16) << 4) + Character.digit(hexString.charAt(k + 1), 16)));
        }
        return ret;
    }

    public String getDecryptCipherDataOld(String cipherData) {
        // Input must be whole blocks of 32 hex chars (16 bytes each); anything else yields the
        // empty result.
        if ((cipherData == null) || (cipherData.length() < 32) || (cipherData.length() % 32 != 0)) {
            return emptyString;
        }
        String srcTxt = emptyString;
        byte[] cipherBytes = toByteArray(cipherData);

        byte[] srcBlock = new byte[16];

        // One block per output character, e.g. 64 chars give 2 blocks.
        int transLength = cipherData.length() / 32;
        for (int blk = 0; blk < transLength; blk++) {
            try {
                System.arraycopy(cipherBytes, blk * 16, srcBlock, 0, 16);
                byte[] decryText = new byte[16];
                if (Global.useModule == 0) {
                    this.mixer.decryptBlock(emptyKey, srcBlock, 16, decryText);
                } else if (Global.useModule == 1) {
                    decryText = CMVP_Wrapper.getInstance().decryptData(srcBlock, 16, this.keyHolder.secureKey);
                }

                // Bytes are signed, so values above 127 become negative; e.g. bytes 5 and 3 give
                // high 4, low 2, which selects NUMBER_KEY_CODES[2].
                int high = decryText[0] - 1;
                int low = decryText[1] - 1;
                int data = 0;
                // A high outside 4 to 9 leaves data at 0, so a block whose first two bytes are
                // both zero adds the character DEC_WORD(0) = 0 instead of ending the text.
                switch (high) {
                    case 4:
                        data = KeypadView.NUMBER_KEY_CODES[low];
                        break;
                    case 5:
                        data = KeypadView.ROW_KEY_CODES[low];
                        break;
                    case 6:
                        data = KeypadView.TEXT_KEY_CODES[low];
                        break;
                    case 7:
                        data = KeypadView.SYMBOL_KEY_CODES[low];
                        break;
                    case 8:
                        data = KeypadView.FULL_KEY_CODES[low];
                        break;
                    case 9:
                        data = KeypadView.SPECIAL_KEY_CODES[low];
                }

                int value = DEC_WORD(data);
                char ch = (char) value;
                srcTxt = srcTxt + String.valueOf(ch);
            } catch (Exception ex) {
                return emptyString;
            }
        }
        return srcTxt;
    }

    public boolean getDecryptCipherDataEx(String cipherData, byte[] outputArray) {
        boolean result = false;
        // The length must be at least 72 and leave 8 over modulo 32: 40 chars of MAC plus whole
        // 32-char blocks, e.g. 104 = 40 + 2 blocks.
        if ((cipherData != null) && (cipherData.length() >= 72) && ((cipherData.length() % 32) == 8)) {
            String macValue = cipherData.substring(0, 40);
            cipherData = cipherData.substring(40);
            // The MAC covers the lowercased block text, so upper- and lowercase hex input check
            // the same.
            byte[] hashDigest = KeyDerivation.deriveKey(cipherData.toLowerCase(), this.keyHolder.secureKey, 16);
            String hashHex = asHexString(hashDigest);
            if (hashHex.equalsIgnoreCase(macValue)) {
                result = getDecryptCipherData(cipherData, outputArray);
            }
        }
        return result;
    }

    /**
     * The len argument is passed through to the cipher; when Global.useModule is neither 0 nor 1,
     * the freshly zeroed 16-byte array is returned.
     */
    public byte[] encryptData(byte[] srcBlock, int len) throws NullPointerException {
        byte[] encryText = new byte[16];
        if (Global.useModule == 0) {
            this.mixer.encryptBlock(emptyKey, srcBlock, len, encryText);
        } else if (Global.useModule == 1) {
            encryText = CMVP_Wrapper.getInstance().encryptData(srcBlock, len, this.keyHolder.secureKey);
        }
        return encryText;
    }

    public byte[] decryptData(byte[] srcBlock, int len) {
        byte[] decryText = new byte[16];
        if (Global.useModule == 0) {
            this.mixer.decryptBlock(emptyKey, srcBlock, len, decryText);
        } else if (Global.useModule == 1) {
            decryText = CMVP_Wrapper.getInstance().decryptData(srcBlock, len, this.keyHolder.secureKey);
        }
        return decryText;
    }

    /**
     * Writes one byte per block at the block's index, so outputArray needs at least one slot per
     * block; an index error is caught and returns false, leaving earlier bytes written.
     */
    public boolean getDecryptCipherData(String cipherData, byte[] outputArray) {
        int i = 0;
        if ((cipherData == null) || (cipherData.length() < 32) || (cipherData.length() % 32 != 0)) {
            return false;
        }
        byte[] bArr = toByteArray(cipherData);
        byte[] dataBlock = new byte[16];
        int k = cipherData.length() / 32;
        while (i < k) {
            // Never set to true, so every exception path returns false.
            boolean result = false;
            try {
                System.arraycopy(bArr, i * 16, dataBlock, 0, 16);
                byte[] decryText = new byte[16];
                if (Global.useModule == 0) {
                    this.mixer.decryptBlock(emptyKey, dataBlock, 16, decryText);
                } else if (Global.useModule == 1) {
                    decryText = CMVP_Wrapper.getInstance().decryptData(dataBlock, 16, this.keyHolder.secureKey);
                }

                int high = decryText[0] - 1;
                int low = decryText[1] - 1;
                // both index bytes zero marks the end of the input
                if ((high == -1) && (low == -1)) {
                    return true;
                }
                int data = 0;
                switch (high) {
                    case 4:
                        data = KeypadView.NUMBER_KEY_CODES[low];
                        break;
                    case 5:
                        data = KeypadView.ROW_KEY_CODES[low];
                        break;
                    case 6:
                        data = KeypadView.TEXT_KEY_CODES[low];
                        break;
                    case 7:
                        data = KeypadView.SYMBOL_KEY_CODES[low];
                        break;
                    case 8:
                        data = KeypadView.FULL_KEY_CODES[low];
                        break;
                    case 9:
                        data = KeypadView.SPECIAL_KEY_CODES[low];
                }

                int value = DEC_WORD(data);
                outputArray[i] = ((byte) value);
                // Plain values are wiped from both working blocks before the next block reuses
                // dataBlock.
                decryText[0] = 0;
                decryText[1] = 0;
                Arrays.fill(decryText, (byte) 0);
                Arrays.fill(dataBlock, (byte) 0);
                i = i + 1;
            } catch (Exception ex) {
                return result;
            }
        }
        return true;
    }

    public boolean getDecryptCipherDataExWithPadding(String cipherData, byte[] outputArray) {
        boolean result = false;
        // Same MAC check and delegation as getDecryptCipherDataEx.
        if ((cipherData != null) && (cipherData.length() >= 72) && (cipherData.length() % 32 == 8)) {
            String str = cipherData.substring(0, 40);
            String str2 = cipherData.substring(40);
            byte[] hash = KeyDerivation.deriveKey(str2.toLowerCase(), this.keyHolder.secureKey, 16);
            String macValue = asHexString(hash);
            if (macValue.equalsIgnoreCase(str)) {
                result = getDecryptCipherData(str2, outputArray);
            }
        }
        return result;
    }

    public static String decryptSecureData(String secureData) {
        // Only the minimum length is tested; the 8-char header and 32-char key below need at least
        // 40 chars.
        if ((secureData == null) || (secureData.length() < 32)) {
            return emptyString;
        }
        // The first 4 bytes, read as text in the platform charset, must match
        // DisplayInfo.decodeString's result ignoring case.
        byte[] byteData = toByteArray(secureData.substring(0, 8));
        String str2 = new String(byteData);
        if (!str2.equalsIgnoreCase(DisplayInfo.decodeString(""))) {
            System.out.println(Pbkdf2.decode(""));
            return emptyString;
        }
        // Chars 8 to 40 hold the 16-byte key; the rest is decrypted with getDecryptCipherDataOld
        // by a fresh SEED cipher.
        byte[] secureKey = toByteArray(secureData.substring(8, 40));
        String actualData = secureData.substring(40);
        TransKeyCipher transKeyCipher = new TransKeyCipher("SEED");
        transKeyCipher.setSecureKey(secureKey);
        String clearKey = transKeyCipher.getDecryptCipherDataOld(actualData);
        return clearKey;
    }

    public String getPBKDF2DataEncryptCipherData(String bufferData) {
        if ((bufferData == null) || (bufferData.length() < 32) || (bufferData.length() % 32 != 0)) {
            return null;
        }
        byte[] decTextHex = toByteArray(bufferData);
        // decodedBuffer is static and shared by all instances; it is cleared here so padding bytes
        // are zero.
        Arrays.fill(decodedBuffer, (byte) 0);
        byte[] dataBlock = new byte[16];
        int dataLen = bufferData.length() / 32;
        try {
            for (int i = 0; i < dataLen; i++) {
                System.arraycopy(decTextHex, i * 16, dataBlock, 0, 16);
                byte[] decryText = new byte[16];
                if (Global.useModule == 0) {
                    this.mixer.decryptBlock(emptyKey, dataBlock, 16, decryText);
                } else if (Global.useModule == 1) {
                    decryText = CMVP_Wrapper.getInstance().decryptData(dataBlock, 16, this.keyHolder.secureKey);
                }

                int high = decryText[0] - 1;
                int low = decryText[1] - 1;
                // Here the end marker makes the whole call return null.
                if ((high == -1) && (low == -1)) {
                    return null;
                }
                int data = 0;
                switch (high) {
                    case 4:
                        data = KeypadView.NUMBER_KEY_CODES[low];
                        break;
                    case 5:
                        data = KeypadView.ROW_KEY_CODES[low];
                        break;
                    case 6:
                        data = KeypadView.TEXT_KEY_CODES[low];
                        break;
                    case 7:
                        data = KeypadView.SYMBOL_KEY_CODES[low];
                        break;
                    case 8:
                        data = KeypadView.FULL_KEY_CODES[low];
                        break;
                    case 9:
                        data = KeypadView.SPECIAL_KEY_CODES[low];
                }

                data = DEC_WORD(data);
                decodedBuffer[i] = ((byte) data);
                decryText[0] = 0;
                decryText[1] = 0;
            }
        } catch (Exception ex) {
            return null;
        }
        // Rounds up to whole 16-byte blocks, e.g. 5 values give 16 and 20 give 32; 16 stays 16.
        if (dataLen % 16 != 0) {
            dataLen = dataLen / 16 * 16 + 16;
        }
        byte[] encryText2 = new byte[dataLen];
        // Re-encryption always uses the mixer, whatever Global.useModule says.
        this.mixer.setKey(getSecureKey());
        byte[] srcBuff2 = new byte[0 + dataLen];
        System.arraycopy(decodedBuffer, 0, srcBuff2, 0, dataLen);
        // Encrypts straight from decodedBuffer; the zero padding comes from the clearing at the
        // top.
        this.mixer.encryptBlocks(emptyKey, decodedBuffer, dataLen, encryText2);

        Arrays.fill(srcBuff2, (byte) 0);
        Arrays.fill(decodedBuffer, (byte) 0);
        return bytesToHex(encryText2);
    }

    public String getPBKDF2DataEncryptCipherDataEx(String cipherData) {
        // Same format check and MAC test as getDecryptCipherDataEx; a mismatch or bad format gives
        // null.
        if ((cipherData != null) && (cipherData.length() >= 72) && (cipherData.length() % 32 == 8)) {
            String macValue = cipherData.substring(0, 40);
            cipherData = cipherData.substring(40);
            byte[] hashDigest = KeyDerivation.deriveKey(cipherData.toLowerCase(), this.keyHolder.secureKey, 16);
            String hashHex = asHexString(hashDigest);
            if (hashHex.equalsIgnoreCase(macValue)) {
                Arrays.fill(decodedBuffer, (byte) 0);

                byte[] cipherBytes = toByteArray(cipherData);
                byte[] srcBlock = new byte[16];

                // decodedBuffer has 256 slots, so more than 256 blocks throw inside the try and
                // return null.
                int count = cipherData.length() / 32;
                int buffPos = 0;
                try {
                    for (int idx = 0; idx < count; idx++) {
                        System.arraycopy(cipherBytes, idx * 16, srcBlock, 0, 16);
                        byte[] encryText = new byte[16];
                        if (Global.useModule == 0) {
                            this.mixer.decryptBlock(emptyKey, srcBlock, 16, encryText);
                        } else if (Global.useModule == 1) {
                            encryText = CMVP_Wrapper.getInstance().decryptData(srcBlock, 16, this.keyHolder.secureKey);
                        }

                        int high = encryText[0] - 1;
                        int low = encryText[1] - 1;
                        if ((high == -1) && (low == -1)) {
                            return null;
                        }
                        int data = 0;
                        switch (high) {
                            case 4:
                                data = KeypadView.NUMBER_KEY_CODES[low];
                                break;
                            case 5:
                                data = KeypadView.ROW_KEY_CODES[low];
                                break;
                            case 6:
                                data = KeypadView.TEXT_KEY_CODES[low];
                                break;
                            case 7:
                                data = KeypadView.SYMBOL_KEY_CODES[low];
                                break;
                            case 8:
                                data = KeypadView.FULL_KEY_CODES[low];
                                break;
                            case 9:
                                data = KeypadView.SPECIAL_KEY_CODES[low];
                        }

                        data = DEC_WORD(data);
                        decodedBuffer[buffPos] = ((byte) data);
                        encryText[0] = 0;
                        encryText[1] = 0;
                        buffPos++;
                    }
                } catch (Exception ex) {
                    return null;
                }

                // Padding uses the block count, since every block must decode for this method to
                // reach here.
                int blockSize = count;
                if (blockSize % 16 != 0) {
                    blockSize = blockSize / 16 * 16 + 16;
                }
                byte[] encryText2 = new byte[blockSize];
                this.mixer.setKey(getSecureKey());
                byte[] srcBuffer = new byte[0 + blockSize];
                System.arraycopy(decodedBuffer, 0, srcBuffer, 0, blockSize);
                this.mixer.encryptBlocks(emptyKey, decodedBuffer, blockSize, encryText2);
                Arrays.fill(srcBuffer, (byte) 0);
                Arrays.fill(decodedBuffer, (byte) 0);
                Arrays.fill(decodedBuffer, (byte) 0);
                return bytesToHex(encryText2);
            }

        }
        return null;
    }

    /**
     * Like getPBKDF2DataEncryptCipherDataEx, but an end marker truncates the input instead of
     * failing.
     */
    public String getPBKDF2DataEncryptCipherDataExWithPadding(String cipherData) {
        if ((cipherData != null) && (cipherData.length() >= 72) && (cipherData.length() % 32 == 8)) {
            String macValue = cipherData.substring(0, 40);
            cipherData = cipherData.substring(40);
            byte[] hashDigest = KeyDerivation.deriveKey(cipherData.toLowerCase(), this.keyHolder.secureKey, 16);
            String hashHex = asHexString(hashDigest);
            if (hashHex.equalsIgnoreCase(macValue)) {
                Arrays.fill(decodedBuffer, (byte) 0);

                byte[] cipherBytes = toByteArray(cipherData);
                byte[] srcBlock = new byte[16];

                int count = cipherData.length() / 32;
                int buffPos = 0;
                try {
                    for (int idx = 0; idx < count; idx++) {
                        System.arraycopy(cipherBytes, idx * 16, srcBlock, 0, 16);
                        byte[] encryText = new byte[16];
                        if (Global.useModule == 0) {
                            this.mixer.decryptBlock(emptyKey, srcBlock, 16, encryText);
                        } else if (Global.useModule == 1) {
                            encryText = CMVP_Wrapper.getInstance().decryptData(srcBlock, 16, this.keyHolder.secureKey);
                        }

                        int high = encryText[0] - 1;
                        int low = encryText[1] - 1;
                        // end marker: only the blocks read so far are used
                        if ((high == -1) && (low == -1)) {
                            break;
                        }
                        int data = 0;
                        switch (high) {
                            case 4:
                                data = KeypadView.NUMBER_KEY_CODES[low];
                                break;
                            case 5:
                                data = KeypadView.ROW_KEY_CODES[low];
                                break;
                            case 6:
                                data = KeypadView.TEXT_KEY_CODES[low];
                                break;
                            case 7:
                                data = KeypadView.SYMBOL_KEY_CODES[low];
                                break;
                            case 8:
                                data = KeypadView.FULL_KEY_CODES[low];
                                break;
                            case 9:
                                data = KeypadView.SPECIAL_KEY_CODES[low];
                        }

                        data = DEC_WORD(data);
                        decodedBuffer[buffPos] = ((byte) data);
                        encryText[0] = 0;
                        encryText[1] = 0;
                        buffPos++;
                    }
                } catch (Exception ex) {
                    return null;
                }

                // Pads the number of values actually decoded, e.g. 3 values before the marker give
                // 16 bytes; a marker in the first block leaves zero bytes to encrypt.
                int blockSize = buffPos;
                if (blockSize % 16 != 0) {
                    blockSize = blockSize / 16 * 16 + 16;
                }
                byte[] encryText2 = new byte[blockSize];
                this.mixer.setKey(getSecureKey());
                byte[] srcBuffer = new byte[0 + blockSize];
                System.arraycopy(decodedBuffer, 0, srcBuffer, 0, blockSize);
                this.mixer.encryptBlocks(emptyKey, decodedBuffer, blockSize, encryText2);
                Arrays.fill(srcBuffer, (byte) 0);
                Arrays.fill(decodedBuffer, (byte) 0);

                return bytesToHex(encryText2);
            }

        }
        return null;
    }

    /**
     * Always two lowercase digits; >>> works on the sign-extended int, but the mask keeps only the
     * high nibble, e.g. (byte) -1 gives "ff".
     */
    private static String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        hexDigits[0] = Character.forDigit((num >>> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit(num & 0xF, 16);
        return new String(hexDigits);
    }

    /**
     * Concatenates two chars per byte, e.g. 16 bytes give 32 chars.
     */
    static String bytesToHex(byte[] byteArray) {
        String hexValue = emptyString;
        int i = 0;
        while (i < byteArray.length) {
            byte j = byteArray[i];
            hexValue = new StringBuilder(String.valueOf(hexValue)).append(byteToHex(j)).toString();
            i++;
        }
        return hexValue;
    }

    /**
     * Replaces the key with a new 16-byte array and always rebuilds the mixer at the end, so
     * decryption works after this call.
     */
    public void generateSecureKey() {
        this.keyHolder.secureKey = new byte[16];
        int i = 0;
        if (Global.useModule == 0) {
            try {
                // The algorithm name comes from DisplayInfo.decodeString; only the generateSeed
                // output becomes the key.
                SecureRandom secureRanmdom = SecureRandom.getInstance(DisplayInfo.decodeString(""));
                byte[] bBuff = new byte[16];
                secureRanmdom.nextBytes(bBuff);
                byte[] secureKey = secureRanmdom.generateSeed(16);
                System.arraycopy(secureKey, 0, this.keyHolder.secureKey, 0, 16);
            } catch (NoSuchAlgorithmException e) {
                // fall back to the platform's default secure generator
                new SecureRandom().nextBytes(this.keyHolder.secureKey);
            }
        } else if (Global.useModule == 1) {
            try {
                // Copies the first 16 bytes the module returns; a null result falls to the
                // byte-by-byte path below.
                System.arraycopy(CMVP_Wrapper.getInstance().GenerateSecureKey(), 0, this.keyHolder.secureKey, 0, 16);
            } catch (NullPointerException e) {
                while (i < 16) {
                    // Each byte comes from getRandomIntData(256) and is cast to a byte.
                    this.keyHolder.secureKey[i] = (byte) CMVP_Wrapper.getInstance().getRandomIntData(256);
                    i++;
                }
            }
        }
        this.mixer = new ByteMixer();
        this.mixer.setKey(this.keyHolder.secureKey);
    }

    /**
     * Byte values below 16 get a prefix from Pbkdf2.decode before their digit, since Long.toString
     * gives them only one digit.
     */
    public static String asHexString(byte[] srcBuffer) {
        StringBuffer strHex = new StringBuffer(2 * srcBuffer.length);
        for (int i = 0; i < srcBuffer.length; i++) {
            if ((srcBuffer[i] & 0xFF) < 16) {
                strHex.append(Pbkdf2.decode(""));
            }
            strHex.append(Long.toString(srcBuffer[i] & 0xFF, 16));
        }
        return strHex.toString();
    }

    // Reverses the order of the four nibbles of a 16-bit value
    static int reverseNibbles16(int value) {
        // e.g. 0x1234 gives 0x4321; applying it twice restores the value.
        return (((value & 0xf) << 12) | ((value & 0xf0) << 4) | ((value & 0xf00) >> 4) | ((0xf000 & value) >> 12)) & 0xffff;
    }

    /**
     * Moves bits 0-1 to 6-7, 2-3 to 4-5, 4-5 to 1-2, 6 to 3 and 7 to 0, e.g. 0x02 gives 0x80 and
     * 0x80 gives 0x01.
     */
    static int permuteByte(int value) {
        return (((value & 3) << 6) | ((value & 0xc) << 2) | ((value & 0x30) >> 3) | ((value & 0x40) >> 3) | ((value & 0x80) >> 7)) & 0xff;
    }

    /**
     * The new high byte is the low byte permuted twice, and the new low byte is the high byte
     * permuted twice.
     */
    static int permuteWord(int value) {
        return ((permuteByte(permuteByte(value)) << 8) | permuteByte(permuteByte(value >> 8))) & 0xffff;
    }

    /**
     * Forward shuffle: for any 16-bit v, DEC_WORD(permuteWordNibbles(v)) equals v.
     */
    static int permuteWordNibbles(int value) {
        return reverseNibbles16(permuteWord(value)) & 0xffff;
    }

    // Inverse of permuteByte
    static int inversePermuteByte(int value) {
        // Sends each bit back to where permuteByte took it from, e.g. 0x80 gives 0x02.
        return (((value & 0xc0) >> 6) | ((value & 0x30) >> 2) | ((value & 6) << 3) | ((value & 8) << 3) | ((value & 1) << 7)) & 0xff;
    }

    /**
     * Undoes permuteWord by swapping the bytes back and applying inversePermuteByte twice to each.
     */
    static int inversePermuteWord(int value) {
        return ((inversePermuteByte(inversePermuteByte(value)) << 8) | inversePermuteByte(inversePermuteByte(value >> 8))) & 0xffff;
    }

    public static int DEC_WORD(int value) {
        // Reverses the nibbles, then undoes permuteWord, e.g. 0x0040 gives 0x0400, then 0x0008.
        return inversePermuteWord(reverseNibbles16(value)) & 0xffff;
    }

    /**
     * Shared by every instance and every PBKDF2 call, so its contents are only meaningful within a
     * single call; it caps the decoded values at 256.
     */
    static byte[] decodedBuffer = new byte[256];
}
