/*
 * Posts Message2MainEventBus events on the default EventBus for its subclasses. The overloads
 * differ only in payload: none, any object, or an int sent as its decimal string, so a subscriber
 * must parse that payload back.
 */
package com.zenveza.qsee.qclass;

import com.zenveza.qsee.qbus.Message2MainEventBus;

import de.greenrobot.event.EventBus;

public class BaseObject {
    public void notifyBusMessage(int msg){
        Message2MainEventBus mb=new Message2MainEventBus();
        mb.what=msg;
        EventBus.getDefault().post(mb);

    }

    public void notifyBusMessage(int msg,Object object){
        Message2MainEventBus mb=new Message2MainEventBus();
        mb.what=msg;
        mb.object=object;
        EventBus.getDefault().post(mb);
    }

    public void notifyBusMessage(int msg,int data){
        Message2MainEventBus mb=new Message2MainEventBus();
        mb.what=msg;
        mb.object=""+data;
        EventBus.getDefault().post(mb);
    }
}
