package com.mirobex.tools;

public class DeleteSpaceUitl {

    /** Drops the spaces from a request string. */
    public static String getDeleteSpaceString(String str) {
        return str.replace(" ", "");
    }
}
