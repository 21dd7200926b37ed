// Stand-in for the IP camera at the far end of the P2P link. It replaces no class of the SDK: it
// is the plain in-memory camera that IOTCAPIs and AVAPIs (the stand-in SDK) talk to. A run
// switches cameras on and off by UID and reads their state from the public fields.
package com.tutk.IOTC;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInCamera {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    public static final int FPS = 10;
    public static final int KEY_INTERVAL = 10;
    public static final int AUDIO_FRAME = 320;      // 20 ms of 8 kHz 16-bit mono
    public static final int AUDIO_BUFFER_CAP = 50;

    // One lock guards every camera, session and channel; avRecvIOCtrl waits on it.
    static final Object LOCK = new Object();
    static final Map<String, StandInCamera> cameras = new HashMap<>();
    static final Map<Integer, Session> sessions = new HashMap<>();
    static final Map<Integer, Channel> channels = new HashMap<>();
    static int nextSessionId = 0;
    static int nextChannelIndex = 0;

    public final String uid;
    public volatile boolean on;
    public volatile String password;
    public volatile int quality = 3;                // factory state: middle quality
    public volatile int networkMode = 0;            // factory state: Wi-Fi
    public volatile String ssid = "";
    public volatile String wifiPassword = "";
    public final List<String> networks = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> ptzCommands = Collections.synchronizedList(new ArrayList<byte[]>());
    public final ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();
    public volatile int audioFramesSent;

    private StandInCamera(String uid) {
        this.uid = uid;
    }

    /** Creates the camera if needed, switches it on and gives it this password. */
    public static StandInCamera switchOn(String uid, String password) {
        synchronized (LOCK) {
            StandInCamera cam = cameras.get(uid);
            if (cam == null) {
                cam = new StandInCamera(uid);
                cameras.put(uid, cam);
            }
            cam.password = password;
            cam.on = true;
            return cam;
        }
    }

    /** Switches the camera off; every session to it is lost. */
    public static void switchOff(String uid) {
        synchronized (LOCK) {
            StandInCamera cam = cameras.get(uid);
            if (cam == null) {
                return;
            }
            cam.on = false;
            for (Session s : sessions.values()) {
                if (s.camera == cam) {
                    s.open = false;
                }
            }
            LOCK.notifyAll();
        }
    }

    public static StandInCamera get(String uid) {
        synchronized (LOCK) {
            return cameras.get(uid);
        }
    }

    /** Forgets every camera, session and channel. */
    public static void reset() {
        synchronized (LOCK) {
            for (Session s : sessions.values()) {
                s.open = false;
            }
            cameras.clear();
            sessions.clear();
            channels.clear();
            LOCK.notifyAll();
        }
    }

    /** The Wi-Fi networks the camera sees, in the order it lists them. */
    public StandInCamera setNetworks(String... names) {
        synchronized (networks) {
            networks.clear();
            Collections.addAll(networks, names);
        }
        return this;
    }

    public byte[] getTalkAudio() {
        return talkAudio.toByteArray();
    }

    static class Session {
        final int id;
        StandInCamera camera;
        boolean open = true;
        final Set<Integer> talkChannels = new HashSet<>();   // armed by 848 or being served

        Session(int id) {
            this.id = id;
        }
    }

    static class Channel {
        final int index;
        final Session session;
        final int talkChannel;                  // -1 for the client (viewer) channel
        boolean open = true;
        final ArrayDeque<Object[]> replies = new ArrayDeque<>();   // {Integer type, byte[] payload}
        boolean video;
        long videoStart;
        int framesSent;
        H264Encoder encoder;
        boolean audio;
        long audioStart;
        long audioMade;
        int audioBuffered;

        Channel(int index, Session session, int talkChannel) {
            this.index = index;
            this.session = session;
            this.talkChannel = talkChannel;
        }

        boolean alive() {
            return open && session.open && session.camera != null && session.camera.on;
        }
    }

    // ---- the camera's side; all called with LOCK held ----

    void command(Channel ch, int type, byte[] data, int len) {
        byte[] d = new byte[Math.max(len, 0)];
        System.arraycopy(data, 0, d, 0, Math.min(d.length, data.length));
        byte[] resp = new byte[8];
        switch (type) {
            case 511:
                ch.video = true;
                ch.videoStart = System.currentTimeMillis();
                ch.framesSent = 0;
                ch.encoder = H264Encoder.createH264Encoder();
                ch.encoder.setKeyInterval(KEY_INTERVAL);
                return;
            case 767:
                ch.video = false;
                ch.encoder = null;
                return;
            case 768:
                ch.audio = true;
                ch.audioStart = System.currentTimeMillis();
                ch.audioMade = 0;
                ch.audioBuffered = 0;
                return;
            case 769:
                ch.audio = false;
                ch.audioBuffered = 0;
                return;
            case 848:
                ch.session.talkChannels.add(d[0] & 0xFF);
                return;
            case 849:
                int talk = d[0] & 0xFF;
                ch.session.talkChannels.remove(talk);
                for (Channel c : channels.values()) {
                    if (c.session == ch.session && c.talkChannel == talk) {
                        c.open = false;
                    }
                }
                return;
            case 4097:
                ptzCommands.add(d);
                return;
            case 800:
                if (d[4] >= 1 && d[4] <= 5) {
                    quality = d[4];
                } else {
                    resp[0] = 1;
                }
                resp[4] = (byte) quality;
                break;
            case 802:
                resp[4] = (byte) quality;
                break;
            case 864:
                if (d[4] >= 0 && d[4] <= 2) {
                    networkMode = d[4];
                } else {
                    resp[0] = 1;
                }
                resp[4] = (byte) networkMode;
                break;
            case 866:
                resp[4] = (byte) networkMode;
                break;
            case 818:
                String oldPwd = text(d, 0, 32);
                String newPwd = text(d, 32, 32);
                if (oldPwd.equals(password) && !newPwd.isEmpty()) {
                    password = newPwd;
                } else {
                    resp[0] = 1;
                }
                break;
            case 834:
                String newSsid = text(d, 0, 32);
                if (!newSsid.isEmpty()) {
                    ssid = newSsid;
                    wifiPassword = text(d, 32, 32);
                } else {
                    resp[0] = 1;
                }
                break;
            case 832:
                String[] seen = networks.toArray(new String[0]);
                resp = new byte[4 + seen.length * 36];
                resp[0] = (byte) seen.length;
                for (int i = 0; i < seen.length; i++) {
                    byte[] name = seen[i].getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, resp, 4 + i * 36, Math.min(name.length, 32));
                }
                break;
            default:
                return;                         // no reply for anything else
        }
        ch.replies.add(new Object[] {type + 1, resp});
        LOCK.notifyAll();
    }

    /** The next H.264 access unit if one is due by now (one frame time after the last), else null. */
    byte[] nextFrame(Channel ch) {
        if (!ch.video || (System.currentTimeMillis() - ch.videoStart) * FPS / 1000 <= ch.framesSent) {
            return null;
        }
        Picture pic = picture(ch.framesSent);
        ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
        ByteBuffer enc = ch.encoder.encodeFrame(pic, out).getData();
        byte[] frame = new byte[enc.remaining()];
        enc.get(frame);
        ch.framesSent++;
        return frame;
    }

    /** A grey gradient scrolling sideways with a coloured block moving across it. */
    private static Picture picture(int n) {
        Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        byte[] y = pic.getPlaneData(0);
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                y[row * WIDTH + col] = (byte) (((col + row + n * 8) & 0xFF) - 128);
            }
        }
        int bx = (n * 8) % (WIDTH / 2 - 16), by = HEIGHT / 4;
        for (int plane = 1; plane < 3; plane++) {
            byte[] c = pic.getPlaneData(plane);
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 16; col++) {
                    c[(by + row) * (WIDTH / 2) + bx + col] = (byte) (plane == 1 ? -100 : 100);
                }
            }
        }
        return pic;
    }

    /** Makes the audio frames due by now (one per 20 ms), keeping at most AUDIO_BUFFER_CAP. */
    static void fillAudio(Channel ch) {
        if (!ch.audio) {
            return;
        }
        long due = (System.currentTimeMillis() - ch.audioStart) / 20;
        ch.audioBuffered = (int) Math.min(AUDIO_BUFFER_CAP, ch.audioBuffered + due - ch.audioMade);
        ch.audioMade = due;
    }

    /** One 20 ms frame of a 500 Hz tone, 16-bit little-endian PCM. */
    void audioFrame(byte[] buf) {
        for (int i = 0; i < AUDIO_FRAME / 2 && 2 * i + 1 < buf.length; i++) {
            short s = (short) (Math.sin(2 * Math.PI * 500 * i / 8000.0) * 8000);
            buf[2 * i] = (byte) s;
            buf[2 * i + 1] = (byte) (s >> 8);
        }
        audioFramesSent++;
    }

    private static String text(byte[] d, int off, int max) {
        int n = 0;
        while (n < max && off + n < d.length && d[off + n] != 0) {
            n++;
        }
        return off < d.length ? new String(d, off, n, StandardCharsets.UTF_8) : "";
    }
}
