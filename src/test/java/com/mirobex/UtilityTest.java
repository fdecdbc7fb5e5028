/*
 * Pins down the input checks and the MD5 helper in Utility with boundary cases.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirobex.tools.Utility;

import org.junit.Test;

/** The e-mail and password rules and the MD5 that signs requests. */
public class UtilityTest {

    @Test
    public void emailNeedsANameAnAtAndADomain() {
        assertTrue(Utility.isEmail("first.last+tag@mail.example.com"));
        // Rejected: no at sign, no dot in the domain, an empty name, and null.
        assertFalse(Utility.isEmail("first.last.mail.example"));
        assertFalse(Utility.isEmail("first@localhost"));
        assertFalse(Utility.isEmail("@mail.example"));
        assertFalse(Utility.isEmail(null));
    }

    @Test
    public void passwordHasSixToTwentyLettersOrDigits() {
        assertTrue(Utility.checkPwd("abc123"));
        // Twenty characters pass while five and twenty-one fail, so both ends of the range are
        // inclusive.
        assertTrue(Utility.checkPwd("a1234567890123456789"));
        assertFalse(Utility.checkPwd("abc12"));
        assertFalse(Utility.checkPwd("a12345678901234567890"));
        assertFalse(Utility.checkPwd("abc 123"));
        assertTrue(Utility.isEmpty("   "));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utility.encodeMD5("abc"));
        // The hash of "a" starts with 0, proving leading zeros are kept; this call also covers the
        // byte-array form.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utility.encodeMD5("a".getBytes()));
    }
}
