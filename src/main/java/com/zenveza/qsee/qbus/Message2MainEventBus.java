package com.zenveza.qsee.qbus;

/**
 * Event posted on the bus: a message code plus an optional payload object.
 */
public class Message2MainEventBus {
    public int what;
    public Object object;
}
