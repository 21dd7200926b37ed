/*
 * A single fixed eight-byte ptz_data buffer, allocated with each instance.
 */
package com.zenveza.qsee.qclass;

public class QPTZControl {
    public byte[] ptz_data = new byte[8];
}
