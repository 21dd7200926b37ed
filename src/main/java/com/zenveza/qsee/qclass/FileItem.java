/*
 * One list row holding up to two thumbnails: left filled first, then right.
 */
package com.zenveza.qsee.qclass;

import android.graphics.Bitmap;

public class FileItem {
    public int mode;
    public int type;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    public String left_name;
    public String right_name;
}
