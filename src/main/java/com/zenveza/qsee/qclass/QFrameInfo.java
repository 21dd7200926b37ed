/*
 * Frame header fields; HandleNetData writes only codec_id and flags into bytes.
 */
package com.zenveza.qsee.qclass;

public class QFrameInfo {
    public short   codec_id;
    public byte    flags;
    public byte[]  reserve1 = new byte[3];
    public int     timestamp;
    public int     reserve;

    public byte    onlineNum;
    public byte    cam_index;
}
