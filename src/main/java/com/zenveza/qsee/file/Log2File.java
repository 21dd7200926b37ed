package com.zenveza.qsee.file;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Log2File {

    /**
     * Appends cbufferLength bytes from cbuffer to <external storage>/<filePath>/<fileName>. It
     * returns false only when storage is not mounted or the file could not be opened.
     */
    public static boolean write(byte[] cbuffer, int cbufferLength, String filePath, String fileName) {

        // When external storage is not mounted, nothing touches the disk.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File file = new File(Environment.getExternalStorageDirectory()
                    .toString() + File.separator + filePath + File.separator
                    + fileName);

            // The result of mkdirs is not checked; a failure shows up as the open exception below.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            PrintStream out = null;
            try {
                // If the file already exists, bytes will be written to the end
                // of the file rather than the beginning.
                out = new PrintStream(new FileOutputStream(file, true));
                out.write(cbuffer, 0, cbufferLength);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // once the stream was opened, the call counts as done
                if (out != null) {
                    out.close();
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

}
