/*
 * Wraps one native GKPlayer handle that renders pushed frames to a Surface. create, destroy,
 * push_frame, closeRrecord and clear_frames run under __lock, and the last three do nothing while
 * the handle is 0, as before create and after destroy; push_frame then returns 0.
 */
package com.zenveza.qsee.qclass;

import Player.GKFrameHead;
import Player.GKPlayer;

import android.util.Log;
import android.view.Surface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QSurfacePlayer {
    private long     __hPlayer = 0;
    private Lock     __lock = new ReentrantLock();

    public void create(Surface surface, int mode,int width, int height)
    {
        __lock.lock();
        // Width and height come before mode in the native call, unlike this method's parameters.
        __hPlayer= GKPlayer.SGKS_Create(surface, width,height,mode);
        Log.i("player","player handle:" + __hPlayer );
        __lock.unlock();
    }

    public void destroy()
    {
        __lock.lock();
        if (__hPlayer != 0) GKPlayer.SGKS_Destroy(__hPlayer);
        // The freed player is not used again.
        __hPlayer = 0;
        __lock.unlock();
    }

    public int push_frame(byte[] frame,GKFrameHead frameHead,int play,byte[] path)
    {
        int result = 0;
        __lock.lock();

        if (__hPlayer == 0)
        {
            // The lock is released on this early path too, since no finally block does it.
            __lock.unlock();
            return result;
        }
        result= GKPlayer.SGKS_PushStream(__hPlayer, frame, frameHead,play,path);
        __lock.unlock();

        return result;
    }

    public void closeRrecord()
    {
        __lock.lock();
        if (__hPlayer != 0)
        {
            GKPlayer.SGKS_CloseRecord(__hPlayer);
        }
        __lock.unlock();
    }

    public void clear_frames()
    {
        __lock.lock();
        if (__hPlayer != 0)
        {
            GKPlayer.SGKS_ClearFrames(__hPlayer);
        }
        __lock.unlock();
    }

    /**
     * getResolution and generateJPG use neither the handle nor the lock.
     */
    public int[] getResolution(byte[] dat, int length)
    {
        return GKPlayer.SGKS_GetResolution(dat, length);
    }

    public void generateJPG(byte[] frame, Object frameInfo, byte[] path)
    {
        GKPlayer.SGKS_Data2JPG(frame, frameInfo, path);
    }

    public int getRemainRecordFrame() {
        return GKPlayer.SGKS_GetFrameSize(__hPlayer);
    }
}
