// Stand-in for the P2P SDK's session layer (com.tutk.IOTC.IOTCAPIs), written from the calls in
// the app's P2P_Tutk. Sessions live in memory and reach a StandInCamera by UID; no network.
package com.tutk.IOTC;

import com.tutk.IOTC.StandInCamera.Session;

public class IOTCAPIs {
    static final int ER_INVALID_SID = -14;          // unknown, closed or lost session
    static final int ER_DEVICE_OFFLINE = -90;       // no camera with that UID is switched on

    public static void IOTC_Get_Version(int[] version) {
        version[0] = 1;
    }

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static void IOTC_DeInitialize() {
    }

    public static int IOTC_Get_SessionID() {
        synchronized (StandInCamera.LOCK) {
            int sid = StandInCamera.nextSessionId++;
            StandInCamera.sessions.put(sid, new Session(sid));
            return sid;
        }
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.get(sid);
            if (s == null || !s.open) {
                return ER_INVALID_SID;
            }
            StandInCamera cam = StandInCamera.cameras.get(uid);
            if (cam == null || !cam.on) {
                return ER_DEVICE_OFFLINE;
            }
            s.camera = cam;
            return sid;
        }
    }

    public static void IOTC_Connect_Stop_BySID(int sid) {
        IOTC_Session_Close(sid);
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.remove(sid);
            if (s != null) {
                s.open = false;
                StandInCamera.LOCK.notifyAll();
            }
        }
    }

    /** 0 while the session is open and its camera on; the info argument is not filled. */
    public static int IOTC_Session_Check(int sid, Object info) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.get(sid);
            if (s == null || !s.open || s.camera == null || !s.camera.on) {
                return ER_INVALID_SID;
            }
            return 0;
        }
    }

    /** The lowest channel number from 1 up that no talk stream of this session holds. */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.get(sid);
            if (s == null || !s.open) {
                return ER_INVALID_SID;
            }
            int ch = 1;
            while (s.talkChannels.contains(ch)) {
                ch++;
            }
            return ch;
        }
    }
}
