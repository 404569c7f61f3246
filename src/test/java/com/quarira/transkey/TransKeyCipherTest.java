/*
 * Checks parts of the TransKey cipher against fixed values. It runs a SEED block through
 * TransKeyCipher and ByteMixer and checks the 20-byte MAC from DataCipher.computeMac. It also
 * checks the key generateSecureKey makes in module mode when the module engine returns no seed
 * key. The module test swaps CMVP_Wrapper's private engine field by reflection and sets
 * Global.useModule; it restores both in a finally block because both are static state shared with
 * other tests.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.cmvp.TransKeyCMVP;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class TransKeyCipherTest {

    /**
     * Returns n bytes counting up from 0; values past 127 wrap negative through the byte cast.
     */
    private static byte[] seq(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    // SEED (RFC 4269 appendix B): one block through the keypad's cipher, and back
    @Test
    public void seedBlockMatchesPublishedVector() {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(new byte[16]);
        byte[] encrypted = cipher.encryptData(seq(16), 16);
        assertArrayEquals(TransKeyCipher.toByteArray("5ebac6e0054e166819aff1cc6d346cdb"), encrypted);
        // Decrypting the cipher block with the same key must return the plain block.
        assertArrayEquals(seq(16), cipher.decryptData(encrypted, 16));

        // blocks in a row, as the PBKDF2 re-encryption uses them
        ByteMixer mixer = new ByteMixer();
        mixer.setKey(new byte[16]);
        byte[] two = new byte[32];
        System.arraycopy(seq(16), 0, two, 0, 16);
        System.arraycopy(seq(16), 0, two, 16, 16);
        byte[] out = new byte[32];
        mixer.encryptBlocks(new byte[0], two, 32, out);
        // Identical plain blocks give identical cipher blocks, so no chaining links the two blocks
        // here.
        assertArrayEquals(Arrays.copyOf(out, 16), Arrays.copyOfRange(out, 16, 32));
        // Each block in the row must also match the single-block result from TransKeyCipher.
        assertArrayEquals(encrypted, Arrays.copyOf(out, 16));
    }

    // the input MAC put before the cipher text: 20 bytes, keyed, over the text
    @Test
    public void macIsTwentyBytesAndDependsOnKeyAndText() {
        byte[] key = seq(16);
        // The text is passed as a String, together with the key and a length of 16.
        byte[] mac = DataCipher.computeMac("00112233", key, 16);
        assertEquals(20, mac.length);
        // Changing only the last hex digit of the text must change the MAC.
        assertFalse(Arrays.equals(mac, DataCipher.computeMac("00112234", key, 16)));
        byte[] otherKey = seq(16);
        // seq(16) ends in 15, so setting it to 0 changes only the key's last byte.
        otherKey[15] = 0;
        assertFalse(Arrays.equals(mac, DataCipher.computeMac("00112233", otherKey, 16)));
    }

    // module mode: when the module's key generator gives nothing, the key is made from the
    // module's random numbers, one whole byte each
    @Test
    public void moduleFallbackKeyUsesWholeRandomBytes() throws Exception {
        Field engine = CMVP_Wrapper.class.getDeclaredField("engine");
        engine.setAccessible(true);
        // Keeps the current engine so the finally block can put it back.
        Object given = engine.get(CMVP_Wrapper.getInstance());
        engine.set(CMVP_Wrapper.getInstance(), new TransKeyCMVP() {
            @Override
            public byte[] GenerateSeedKey() {
                return null;
            }
        });
        Global.useModule = 1;
        try {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.generateSecureKey();
            byte[] key = cipher.getSecureKey();
            assertEquals(16, key.length);
            // Bytes limited to 0 and -128 would come from keeping only each value's top bit; one
            // other value is enough to pass.
            boolean otherThanZeroOrMinus128 = false;
            for (byte b : key) {
                if (b != 0 && b != -128) otherThanZeroOrMinus128 = true;
            }
            assertTrue(otherThanZeroOrMinus128);
        } finally {
            Global.useModule = 0;
            engine.set(CMVP_Wrapper.getInstance(), given);
        }
    }
}
