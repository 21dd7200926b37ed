/*
 * Day header entry in SearchLocalFile's list; month counts from one.
 */
package com.zenveza.qsee.qclass;

public class FileDate {
    public int year;
    public int month;
    public int day;
}
