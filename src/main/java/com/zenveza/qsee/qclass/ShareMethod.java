/*
 * Static helpers for the package: a uuid length check, little-endian packing of shorts and ints
 * into bytes, and timestamp file names that FileManager later parses and sorts. Names use
 * yyyy_MM_dd_HH_mm_ss with zero-padded fields, so string order matches time order and the first
 * ten characters give the day.
 */
package com.zenveza.qsee.qclass;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShareMethod {
    /**
     * Holds the last list passed to setImagesList by reference; FileManager sets it to each
     * search's sorted images names.
     */
    public static List __list;

    public static boolean isLegalUUID(String uuid)
    {
        // Only the length is tested: any 20-character string passes.
        if (uuid.length() != 20) return false;
        return true;
    }

    // Little-endian: each short becomes two bytes
    public static byte[] shortArrToByteArr(short[] shorts, int len)
    {
        // len must not exceed shorts.length. Example: 0x1234 becomes 0x34, 0x12; -1 becomes 0xFF,
        // 0xFF.
        byte[] result_bytes = new byte[len * 2];
        for (int nr = 0; nr < len; nr++)
        {
            int temp = shorts[nr];
            for (int i = 0; i < 2; i++)
            {
                result_bytes[nr * 2 + i] = (byte) (temp & 0xff);
                temp >>= 8;
            }
        }
        return result_bytes;
    }

    public static byte[] intToByteArr(int number)
    {
        byte bytes[] = new byte[4];
        bytes[0] = (byte) (0xff & number);
        bytes[1] = (byte) ((0xff00 & number) >> 8);
        bytes[2] = (byte) ((0xff0000 & number) >> 16);
        // 0xff000000 is a negative int and >> keeps the sign, but the byte cast keeps only the low
        // eight bits, so this is still the top byte. Example: 0x01020304 gives 04, 03, 02, 01.
        bytes[3] = (byte) ((0xff000000 & number) >> 24);
        return bytes;
    }

    /**
     * Same two-byte little-endian layout as shortArrToByteArr, for one value.
     */
    public static byte[] shortToByte(short number)
    {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }

        return b;
    }

    public static String getCurrentSnapshotName()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowDate = formatter.format(curDate);
        return nowDate + ".jpg";
    }

    public static String getCurrentRecordName()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowDate = formatter.format(curDate);
        return nowDate + ".mp4";
    }

    public static Calendar parseString2Time(String file_name)
    {
        Calendar calandar = null;

        // Returns null when the name has no dot or the part before the last dot does not parse;
        // the ParseException is only printed.
        int pos = file_name.lastIndexOf(".");
        if (pos < 0) return calandar;

        Log.i("name","file name:" + file_name);

        String name_noext = file_name.substring(0, pos);
        SimpleDateFormat  fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date _date = null;

        try {
            _date = fmt.parse(name_noext);
        } catch(ParseException e)
        {
           e.printStackTrace();
        }

        if (_date == null) return calandar;

        calandar = Calendar.getInstance();
        calandar.setTime(_date);
        Log.i("name","parse:" + calandar.get(Calendar.YEAR) + "-" + (calandar.get(Calendar.MONTH)+1) + "-" + calandar.get(Calendar.DAY_OF_MONTH) + " "+calandar.get(Calendar.HOUR_OF_DAY)+":"+calandar.get(Calendar.MINUTE)+":"+calandar.get(Calendar.SECOND));
        return calandar;
    }

    public static void setImagesList(List list)
    {
        __list = list;
    }

}
