/*
 * Checks the codes returned by the old and new password format rules, each through its String and
 * byte-array forms, and how a common name is pulled from a distinguished name.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XUtilTest {

    /**
     * Runs the chosen rule on the String and on its US-ASCII bytes, so both overloads must return
     * the same code; the password is the failure message.
     */
    private static void assertRule(int aExpected, boolean aNewRule, String aPassword) {
        byte[] aBytes = aPassword.getBytes(StandardCharsets.US_ASCII);
        assertEquals(aPassword, aExpected, aNewRule ? XUtil.newCheckPasswordFormat(aPassword) : XUtil.checkPasswordFormat(aPassword));
        assertEquals(aPassword, aExpected, aNewRule ? XUtil.newCheckPasswordFormat(aBytes) : XUtil.checkPasswordFormat(aBytes));
    }

    @Test
    public void changeRuleCodes() {
        // Under the old rule, eight letters and digits give 0, seven characters give 1, and
        // letters only, digits only or a space give 2.
        assertRule(0, false, "abcd1234");
        assertRule(1, false, "abc1234");
        assertRule(2, false, "abcdefgh");
        assertRule(2, false, "12345678");
        assertRule(2, false, "abcd 1234");
    }

    @Test
    public void issueRuleCodes() {
        // Under the new rule, ten mixed characters give 0, nine give 3, a missing class (no
        // symbols or no digits) gives 4, and a quote or three repeated letters give 5.
        assertRule(0, true, "abcd1234!@");
        assertRule(3, true, "abc123!@#");
        assertRule(4, true, "abcde12345");
        assertRule(4, true, "abcde!@#$%");
        assertRule(5, true, "abcd123'!@");
        assertRule(5, true, "abccc123!@");
    }

    @Test
    public void getCNFromRDN() {
        // The CN value is found in any case and position, with the space after a comma trimmed;
        // without a CN the input comes back unchanged, and null gives an empty string.
        assertEquals("홍길동()0012345", XUtil.getCNFromRDN("cn=홍길동()0012345,ou=bank,o=yessign,c=kr"));
        assertEquals("Test User", XUtil.getCNFromRDN("C=KR, O=Test, CN=Test User"));
        assertEquals("o=NoCN,c=kr", XUtil.getCNFromRDN("o=NoCN,c=kr"));
        assertEquals("", XUtil.getCNFromRDN(null));
    }
}
