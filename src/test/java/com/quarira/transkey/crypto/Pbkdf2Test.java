/*
 * Checks Pbkdf2.pbkdf2 with HmacSHA1 against two fixed outputs, compared as hex text from
 * Utils.byteArrayToHex.
 */
package com.quarira.transkey.crypto;

import static org.junit.Assert.assertEquals;

import com.quarira.transkey.Utils;

import org.junit.Test;

public class Pbkdf2Test {

    // PBKDF2-HMAC-SHA1 (RFC 6070)
    @Test
    public void matchesPublishedVectors() throws Exception {
        byte[] password = "password".getBytes("US-ASCII");
        byte[] salt = "salt".getBytes("US-ASCII");
        // One iteration with 20 bytes is exactly one SHA-1 output block. The second case asks for
        // 25 bytes after 4096 iterations, so a second block is made and cut to its first 5 bytes.
        assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6",
                Utils.byteArrayToHex(Pbkdf2.pbkdf2("HmacSHA1", password, salt, 1, 20)));
        // a length that ends inside a block
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                Utils.byteArrayToHex(Pbkdf2.pbkdf2("HmacSHA1", "passwordPASSWORDpassword".getBytes("US-ASCII"),
                        "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes("US-ASCII"), 4096, 25)));
    }
}
