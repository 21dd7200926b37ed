/*
 * Packs a QFrameInfo into a new FRAME_INFO_SIZE byte array: codec_id little-endian in bytes 0 and
 * 1, flags in byte 2, any other bytes left zero.
 */
package com.zenveza.qsee.qclass;

public class HandleNetData {
    public static byte[] QFrameInfo2ByteArr(QFrameInfo frameInfo)
    {
        byte[] byteFrameInfo = new byte[CONSTANT.FRAME_INFO_SIZE];
        byte[] byteCodecId = ShareMethod.shortToByte(frameInfo.codec_id);
        System.arraycopy(byteCodecId,0,byteFrameInfo,0,byteCodecId.length);
        byteFrameInfo[2] = frameInfo.flags;
        return byteFrameInfo;
    }
}
