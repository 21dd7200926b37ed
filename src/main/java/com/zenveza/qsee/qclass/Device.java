/*
 * Models one saved camera: uuid, nickname, password, last snapshot bitmap and online status, with
 * its own P2P_Tutk session doing the transfers. startHeart runs a background loop that every 15
 * seconds either connects when the device is not online or checks the heartbeat when it is,
 * updating __online_status and posting bus events for the UI. Most command methods read that
 * status first and post MSG_ERR_CONNECT instead of calling the session when it is not ONLINE.
 */
package com.zenveza.qsee.qclass;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenveza.qsee.qbus.BUS_MESSAGE;

import java.util.List;

public class Device extends BaseObject{
    public String __uuid;
    public String __nickname;
    /**
     * Default password, used until setPassword or a loaded value replaces it.
     */
    public String __password="888888";
    public Bitmap __last_bitmap;
    public int __online_status;
    /**
     * Each device has its own session object.
     */
    private P2P_Tutk __p2p=new P2P_Tutk();
    /**
     * Per device, so stopHeart on one ends only its own loop.
     */
    private boolean __isconnect=true;
    public void setPassword(String password) {
        // Copies the string; a null argument throws NullPointerException in the String
        // constructor.
        __password=new String(password);
    }

    public void setUUID(String uuid) {
        __uuid =new String(uuid);

    }

    public void startHeart(){
        // The loop thread is created with the object, and a Thread starts only once, so a second
        // startHeart throws IllegalThreadStateException, even after stopHeart.
        __thread.start();

    }

    public void stopHeart(){

        // The loop sees this only at its next check, so a running connect attempt and the current
        // 15 second sleep finish first; the session is then disconnected.
        __isconnect=false;
    }
    private Thread __thread=new Thread(new Runnable() {
        @Override
        public void run() {
            boolean isConnected=false;
            Log.i("p2p", "enter thread");
            // Because the flag is set here, a stopHeart made before the thread starts running is
            // reset; stopping works once the loop has begun.
            __isconnect=true;
            // A null uuid ends the loop at once, followed by the disconnect below.
            while(__isconnect && __uuid != null) {
                // Both OFFLINE and CONNECTING lead into a connect attempt; a new device at 0 goes
                // to CONNECTING, then to ONLINE or OFFLINE, posting MSG_UPDATE_DEVICES at each
                // change.
                if (__online_status != CONSTANT.ONLINE_STATUS.ONLINE){
                    Log.i("p2p",__uuid + ":begin connect!");
                    __online_status=CONSTANT.ONLINE_STATUS.CONNECTING;
                    notifyBusMessage(BUS_MESSAGE.MSG_UPDATE_DEVICES);
                    Log.i("password","pwd:***");
                    // The user name is fixed as admin; the loop waits here until the connect call
                    // returns.
                    isConnected = __p2p.connect(__uuid, "admin", __password);
                    if (isConnected) {
                        __online_status = CONSTANT.ONLINE_STATUS.ONLINE;
                        notifyBusMessage(BUS_MESSAGE.MSG_CONNECT_OK);
                    } else {
                        __online_status = CONSTANT.ONLINE_STATUS.OFFLINE;
                    }
                    notifyBusMessage(BUS_MESSAGE.MSG_UPDATE_DEVICES);
                    Log.i("p2p",__uuid + " end connect:" + isConnected);
                }else{
                    int errcode=__p2p.checkHeart();
                    // A nonzero code means the heartbeat failed. The status is OFFLINE before
                    // MSG_DISCONNECT_OK is posted, so a subscriber reading it right away sees it.
                    if (errcode!=0){
                        __online_status=CONSTANT.ONLINE_STATUS.OFFLINE;
                        notifyBusMessage(BUS_MESSAGE.MSG_DISCONNECT_OK);
                        __p2p.disconnect();
                        notifyBusMessage(BUS_MESSAGE.MSG_UPDATE_DEVICES);
                        Log.i("p2p","CheckHearBeat check err");
                    }else {
                        Log.i("p2p","CheckHearBeat check ok");
                    }
                }

                try {
                    // One pass every 15000 ms; an interrupt is only logged and the loop goes on.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Runs once the loop ends, whether through stopHeart or a null uuid.
            __p2p.disconnect();
        }
    });

    public void setSurface(SurfaceHolder surface){
        __p2p.setSurfaceHolder(surface);
    }

    public void startLiveStream(){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.startLive();
        }

    }

    public void stopLiveStream(){
        // Not gated on status, so it can be called while offline.
        __p2p.stopLive();
    }

    public void setMute(boolean isMute){
        __p2p.setMute(isMute);
    }

    public void setPTZControl(QPTZControl qc){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.setPTZControl(qc);
        }
    }

    public void getNetWorkMode(){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.getNetWorkMode();
        }
    }

    public void setNetWorkMode(int mode){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.setNetWorkMode(mode);
        }
    }

    public int getCurrentRecordStatus(){
        return __p2p.getCurrentRecordStatus();
    }
    public void setRecordMP4(String fileName,String path){
        // The status check applies only when fileName is not null, so a null fileName reaches the
        // session whatever the status; with a name and no connection, MSG_ERR_CONNECT is posted.
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE&&fileName!=null){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.setRecordMP4(fileName,path);
        }
    }

    public void getQuelity(){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.getCurrentQuelity();
        }
    }
    public void setQuelity(int quelity){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.setQuelity(quelity);
        }
    }

    public void startSpeaker(){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.startSpeaker();
        }
    }

    public void ForceDeviceDisconnect(){
        // Only the status changes and the session is left as it is, so the loop's next pass starts
        // a fresh connect attempt.
        __online_status=CONSTANT.ONLINE_STATUS.OFFLINE;
    }

    public void getWIFIList(List<String> qwifilist){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.getWIFIList(qwifilist);
        }
    }

    public void setWIFIList(String wifiSSID,String wifiPassword ){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
        }else {
            __p2p.setWIFIList(wifiSSID,wifiPassword);
        }
    }

    public void setPassword(String oldPassword,final String newPassword){

        // Stored, and saved, only once the camera has taken it.
        __p2p.setPassword(oldPassword,newPassword,new Runnable() {
            @Override
            public void run() {
                __password=new String(newPassword);
                DevicesManager.getInstance().update(Device.this);
            }
        });
    }

    public void stopSpeaker(){

        __p2p.stopSpeaker();
    }
    public void speaking(){
        if (__online_status!=CONSTANT.ONLINE_STATUS.ONLINE){
            notifyBusMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
            // While offline the error is posted and the speaker is stopped as well.
            stopSpeaker();
        }else {

            __p2p.speaking();
        }
    }

    public void updateICon() {
        // The icon path is the temp path plus uuid plus .jpg, so uuid ABC gives the temp path
        // followed by ABC.jpg, decoded with a requested size of 100 by 100.
        String path=FileManager.getTEMPPath()+__uuid+".jpg";
        __last_bitmap= BitmapUtils.decodeSampledBitmapFromFd(path,100,100);
    }

    public void setSnapshot(){
        // Unlike most commands, this is not gated on the online status.
        __p2p.setSnapshot();
    }
}
