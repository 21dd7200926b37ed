// Stand-in for the P2P SDK's audio/video layer (com.tutk.IOTC.AVAPIs), written from the calls in
// the app's P2P_Tutk. AV channels live in memory on top of IOTCAPIs' sessions; commands, replies,
// frames and talk audio go to and come from the StandInCamera behind the session.
package com.tutk.IOTC;

import com.tutk.IOTC.StandInCamera.Channel;
import com.tutk.IOTC.StandInCamera.Session;

public class AVAPIs {
    static final int ER_WRONG_ACCOUNT_OR_PASSWORD = -20009;
    static final int ER_CHANNEL_CLOSED = -20010;    // channel or session closed, camera off
    static final int ER_TIMEOUT = -20011;           // no reply in time; talk channel not armed
    static final int ER_NO_DATA_YET = -20012;
    static final int ER_BUFFER_TOO_SMALL = -20013;

    /**
     * Always 1 here, unlike the SDK, which reports the version of the library actually loaded.
     */
    public static int avGetAVApiVer() {
        return 1;
    }

    /**
     * maxChannels is ignored and nothing is set up, unlike the SDK, which initializes its AV
     * module and caps the channel count; here the channel map has no limit.
     */
    public static void avInitialize(int maxChannels) {
    }

    public static void avDeInitialize() {
    }

    /** Opens the viewer channel when the user is admin and the password is the camera's. */
    public static int avClientStart2(int sid, String user, String password, int timeoutSec,
                                     int[] servType, int channel, int[] resend) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.get(sid);
            if (s == null || !s.open || s.camera == null || !s.camera.on) {
                return ER_CHANNEL_CLOSED;
            }
            if (!"admin".equals(user) || !s.camera.password.equals(password)) {
                return ER_WRONG_ACCOUNT_OR_PASSWORD;
            }
            // Only servType is filled, and timeoutSec, channel and resend are ignored, whereas the
            // SDK waits up to the timeout, uses the given channel and reports in resend whether
            // resend is on.
            servType[0] = 0;
            return open(s, -1).index;
        }
    }

    /** Ends the viewer channels of that session. */
    public static void avClientExit(int sid, int channel) {
        synchronized (StandInCamera.LOCK) {
            for (Channel c : StandInCamera.channels.values()) {
                if (c.session.id == sid && c.talkChannel < 0) {
                    c.open = false;
                }
            }
            StandInCamera.LOCK.notifyAll();
        }
    }

    public static void avClientStop(int index) {
        close(index);
    }

    public static void avSendIOCtrlExit(int index) {
        close(index);
    }

    /** The camera makes frames when they are due, so there is no buffered video to drop. */
    public static void avClientCleanVideoBuf(int index) {
    }

    /**
     * Empty body, so nothing is dropped, unlike the SDK, which discards the frames it holds in the
     * local video buffer for this channel.
     */
    public static void avClientCleanLocalVideoBuf(int index) {
    }

    public static int avSendIOCtrl(int index, int type, byte[] data, int length) {
        synchronized (StandInCamera.LOCK) {
            Channel c = alive(index);
            if (c == null) {
                return ER_CHANNEL_CLOSED;
            }
            c.session.camera.command(c, type, data, length);
            return 0;
        }
    }

    /** The camera's next reply on this channel, waiting up to timeoutMs for it. */
    public static int avRecvIOCtrl(int index, int[] type, byte[] buf, int length, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (StandInCamera.LOCK) {
            while (true) {
                Channel c = alive(index);
                if (c == null) {
                    return ER_CHANNEL_CLOSED;
                }
                Object[] reply = c.replies.poll();
                if (reply != null) {
                    byte[] payload = (byte[]) reply[1];
                    int n = Math.min(Math.min(length, buf.length), payload.length);
                    type[0] = (Integer) reply[0];
                    System.arraycopy(payload, 0, buf, 0, n);
                    return n;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return ER_TIMEOUT;
                }
                try {
                    StandInCamera.LOCK.wait(left);
                } catch (InterruptedException e) {
                    return ER_TIMEOUT;
                }
            }
        }
    }

    public static int avRecvFrameData2(int index, byte[] buf, int bufSize, int[] outBufSize,
                                       int[] outFrmSize, byte[] frameInfo, int frameInfoSize,
                                       int[] outFrmInfoSize, int[] frameNo) {
        synchronized (StandInCamera.LOCK) {
            Channel c = alive(index);
            if (c == null) {
                return ER_CHANNEL_CLOSED;
            }
            int n = c.framesSent;
            byte[] frame = c.session.camera.nextFrame(c);
            if (frame == null) {
                return ER_NO_DATA_YET;
            }
            frameNo[0] = n;
            if (frame.length > Math.min(bufSize, buf.length)) {
                return ER_BUFFER_TOO_SMALL;
            }
            System.arraycopy(frame, 0, buf, 0, frame.length);
            outBufSize[0] = frame.length;
            outFrmSize[0] = frame.length;
            int info = Math.min(frameInfoSize, frameInfo.length);
            // frameInfo comes back all zeros, unlike the SDK, which copies in the frame-info
            // header the device sent with the frame.
            java.util.Arrays.fill(frameInfo, 0, info, (byte) 0);
            outFrmInfoSize[0] = info;
            return frame.length;
        }
    }

    /** How many audio frames are waiting on this channel. */
    public static int avCheckAudioBuf(int index) {
        synchronized (StandInCamera.LOCK) {
            Channel c = alive(index);
            if (c == null) {
                return ER_CHANNEL_CLOSED;
            }
            StandInCamera.fillAudio(c);
            return c.audioBuffered;
        }
    }

    public static int avRecvAudioData(int index, byte[] buf, int bufSize, byte[] frameInfo,
                                      int frameInfoSize, int[] frameNo) {
        synchronized (StandInCamera.LOCK) {
            Channel c = alive(index);
            if (c == null) {
                return ER_CHANNEL_CLOSED;
            }
            StandInCamera.fillAudio(c);
            if (c.audioBuffered == 0) {
                return ER_NO_DATA_YET;
            }
            if (Math.min(bufSize, buf.length) < StandInCamera.AUDIO_FRAME) {
                return ER_BUFFER_TOO_SMALL;
            }
            c.audioBuffered--;
            frameNo[0] = c.session.camera.audioFramesSent;
            c.session.camera.audioFrame(buf);
            return StandInCamera.AUDIO_FRAME;
        }
    }

    /** Opens the talk channel that an 848 command armed on this session. */
    public static int avServStart(int sid, byte[] account, byte[] password, int timeoutSec,
                                  int servType, int channel) {
        synchronized (StandInCamera.LOCK) {
            Session s = StandInCamera.sessions.get(sid);
            if (s == null || !s.open || s.camera == null || !s.camera.on) {
                return ER_CHANNEL_CLOSED;
            }
            if (!s.talkChannels.contains(channel)) {
                return ER_TIMEOUT;
            }
            return open(s, channel).index;
        }
    }

    public static void avServStop(int index) {
        synchronized (StandInCamera.LOCK) {
            Channel c = StandInCamera.channels.get(index);
            if (c != null && c.talkChannel >= 0) {
                c.session.talkChannels.remove(c.talkChannel);
            }
            close(index);
        }
    }

    /** Hands the encoded talk audio to the camera. */
    public static int avSendAudioData(int index, byte[] data, int length, byte[] frameInfo,
                                      int frameInfoSize) {
        synchronized (StandInCamera.LOCK) {
            Channel c = alive(index);
            if (c == null || c.talkChannel < 0) {
                return ER_CHANNEL_CLOSED;
            }
            c.session.camera.talkAudio.write(data, 0, length);
            return 0;
        }
    }

    private static Channel open(Session s, int talkChannel) {
        Channel c = new Channel(StandInCamera.nextChannelIndex++, s, talkChannel);
        StandInCamera.channels.put(c.index, c);
        return c;
    }

    private static Channel alive(int index) {
        Channel c = StandInCamera.channels.get(index);
        return c != null && c.alive() ? c : null;
    }

    private static void close(int index) {
        synchronized (StandInCamera.LOCK) {
            Channel c = StandInCamera.channels.remove(index);
            if (c != null) {
                c.open = false;
                StandInCamera.LOCK.notifyAll();
            }
        }
    }
}
