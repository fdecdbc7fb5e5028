package com.mirobex.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /** Appends the text, one line, to a file on the device's storage: it keeps orders the server did not confirm. */
    public static void saveFile(String text) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "shazam_orders.txt");
            FileOutputStream out = new FileOutputStream(file, true);
            out.write((text + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("FileUtils", "saveFile failed: " + e);
        }
    }
}
