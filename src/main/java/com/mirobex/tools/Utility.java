/*
 * Static text helpers: MD5 hex digests, a blank check, and email and password format checks
 * against precompiled patterns. The format checks return false on null rather than throwing.
 */
package com.mirobex.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utility {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /** The rule that nnsdk_editnewpwd_reg states: 6 to 20 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static String encodeMD5(String str) {
        try {
            return encodeMD5(str.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 as lower-case hex. */
    public static String encodeMD5(byte[] bytes) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xFF makes a negative byte such as -1 print as "ff" rather than a
                // sign-extended value, so each byte gives two characters and the MD5 result is 32.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(String str) {
        // trim makes a string of only spaces count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean checkPwd(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }
}
