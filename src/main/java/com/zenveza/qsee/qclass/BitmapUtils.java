package com.zenveza.qsee.qclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Decodes the image at path through its file descriptor, scaled down by a power of two so it
     * is still at least reqWidth x reqHeight. For example, 1280x720 asked at 200x200 is read with
     * inSampleSize 2 (640x360). Returns null when the file is missing or is not an image.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size.
        options.inJustDecodeBounds = true;
        decodeFd(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }

        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth)
        {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return decodeFd(path, options);
    }

    /**
     * Each pass opens the file anew, so it starts at the first byte whatever the last pass did
     * with the descriptor.
     */
    private static Bitmap decodeFd(String path, BitmapFactory.Options options)
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
            return BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
