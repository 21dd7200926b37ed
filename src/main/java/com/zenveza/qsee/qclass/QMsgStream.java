/*
 * Stream request body: a channel number plus four reserved bytes.
 */
package com.zenveza.qsee.qclass;

public class QMsgStream {
    public int    channel;
    public byte[] reserve = new byte[4];
}
