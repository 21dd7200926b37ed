/*
 * Command message: cmd code, payload length, fixed 1024-byte data buffer.
 */
package com.zenveza.qsee.qclass;

public class QMessage {
    public int      cmd;
    public int      length;
    public byte[]   msg_data = new byte[1024];     
}
