/*
 * Gives the primary external storage directory from Environment as a plain path string.
 */
package com.zenveza.qsee.qclass;

import android.os.Environment;

import java.io.File;

public class QSDCard {
    public static String getSDCardPath()
    {
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.toString();
    }
}
