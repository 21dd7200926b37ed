/*
 * Exercises the live view end to end: each test adds an online camera through the device list
 * form, opens its row and waits for the first key frame before acting. Sound, talk audio and PTZ
 * commands are seen from outside, through the shadow player's audio frame counter and the
 * StandInCamera's record of what it received. Since app threads drive those counts, most checks
 * wait on them rather than assert at once. The list and the camera are kept in fields, so a test
 * can reopen the live view from the same list.
 */
package com.zenveza.qsee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.DevicesManager;
import com.zenveza.qsee.qclass.FileManager;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import stubs.ShadowGKPlayer;

public class LiveTest extends Host {
    private static final String UID = "LIVECAM0123456789ABC";
    /**
     * Four digits and five underscore-joined two-digit fields, then the dot; each test appends the
     * extension.
     */
    private static final String NAME = "\\d{4}(_\\d\\d){5}\\.";
    private DeviceManageActivity list;
    private StandInCamera cam;

    private LiveActivity live() {
        if (list == null) list = startList();
        // Each call adds another camera, so the new one is the list's last row.
        cam = addOnlineCamera(list, "door", UID);
        return open(DevicesManager.getInstance().getDevicesList().size() - 1);
    }

    private LiveActivity open(int row) {
        tapRow((ListView) list.findViewById(R.id.listview_devices), row);
        LiveActivity a = next(list, LiveActivity.class);
        waitFor("first key frame", () -> vis(a, R.id.iv_buffer) != View.VISIBLE);
        return a;
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static int icon(Activity a, int id) {
        // Index 1 of the compound drawables is the top one; the resource it came from tells which
        // mute state the button shows.
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static void soundFlows(String what) {
        int n = ShadowGKPlayer.__audioFrames;
        // Passes once more than five frames beyond the count at the call reach the player, so
        // sound is flowing now, not just earlier.
        waitFor(what, () -> ShadowGKPlayer.__audioFrames > n + 5);
    }

    private static void stops(String what, IntSupplier count) {
        // Two reads of the count around a 600 ms pause must agree, meaning it has stopped growing;
        // waitFor repeats this until they do or time runs out.
        waitFor(what, () -> {
            int n = count.getAsInt();
            SystemClock.sleep(600);
            return count.getAsInt() == n;
        });
    }

    private byte[] ptz(int n, int cmd, int index) {
        // Waits until command n exists, then checks its first byte and its third byte read
        // unsigned.
        waitFor("PTZ command " + n, () -> cam.ptzCommands.size() > n);
        byte[] c = cam.ptzCommands.get(n);
        assertEquals(cmd, c[0]);
        assertEquals(index, c[2] & 0xFF);
        return c;
    }

    private static void touch(View v, int action, long down, long at, float x) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, 100, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, long after) {
        // DOWN and UP are 30 ms apart, both shifted by after, so two calls 100 ms apart form the
        // double tap fullScreen uses.
        long t = SystemClock.uptimeMillis() + after;
        touch(v, MotionEvent.ACTION_DOWN, t, t, 100);
        touch(v, MotionEvent.ACTION_UP, t, t + 30, 100);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock and runs what falls due, reaching delayed UI changes
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // live view
    @Test
    public void liveView() throws Exception {
        list = startList();
        // No StandInCamera is switched on for this uid, so the device stays offline and opening
        // its row is refused with a toast.
        addCamera(list, "yard", "LIVEOFF0123456789ABC", "pw");
        tapRow((ListView) list.findViewById(R.id.listview_devices), 0);
        assertEquals(string(R.string.tip_offline), lastToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // live() adds the online camera after the offline one, so it is device 1.
        live();
        int sound = ShadowGKPlayer.__audioFrames, toasts = ShadowToast.shownToastCount();
        waitFor("list icon", () -> device(1).__last_bitmap != null);
        // The list icon is also saved as a JPEG in the temp folder, at the stream's 320 by 240
        // size.
        BufferedImage icon = ImageIO.read(new File(FileManager.getTEMPPath() + UID + ".jpg"));
        assertEquals(320, icon.getWidth());
        assertEquals(240, icon.getHeight());
        waitFor("sound", () -> ShadowGKPlayer.__audioFrames > sound + 60);
        assertEquals("toasts while the video plays", toasts, ShadowToast.shownToastCount());
    }

    // live view: the microphone permission refused for good
    @Test
    public void microphoneRefused() {
        list = startList();
        addOnlineCamera(list, "door", UID);
        // Denied after the camera is added and before the live view opens, so the request comes
        // from the live view.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tapRow((ListView) list.findViewById(R.id.listview_devices), 0);
        LiveActivity a = next(list, LiveActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(CONSTANT.CALL_RECORD_AUDIO_REQUEST_PERMISSION, asked.requestCode);
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(string(R.string.tip_audio_permission), lastToast());
        // The same request object means the refusal raised no second request.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }

    // mute
    @Test
    public void mute() {
        LiveActivity a = live();
        soundFlows("sound");
        click(a, R.id.btn_audio_mute);
        assertEquals(string(R.string.mute), lastToast());
        // The portrait and landscape mute buttons switch icon together.
        assertEquals(R.drawable.selector_mute, icon(a, R.id.btn_audio_mute));
        assertEquals(R.drawable.selector_mute, icon(a, R.id.btn_audio_mute_land));
        stops("sound stops", () -> ShadowGKPlayer.__audioFrames);
        click(a, R.id.btn_audio_mute);
        assertEquals(string(R.string.unmute), lastToast());
        assertEquals(R.drawable.selector_unmute, icon(a, R.id.btn_audio_mute));
        assertEquals(R.drawable.selector_unmute, icon(a, R.id.btn_audio_mute_land));
        soundFlows("sound again");
    }

    // snapshot
    @Test
    public void snapshot() throws Exception {
        LiveActivity a = live();
        click(a, R.id.btn_snapshot);
        waitFor("photo count", () -> "1".equals(text(a, R.id.tv_photoes)));
        assertEquals(string(R.string.snap_ok), lastToast());
        File[] photos = new File(FileManager.getIMAGESPath(UID)).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName(), photos[0].getName().matches(NAME + "jpg"));
        BufferedImage image = ImageIO.read(photos[0]);
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
    }

    // record
    @Test
    public void record() throws Exception {
        LiveActivity a = live();
        click(a, R.id.btn_record);
        // The first click starts recording and the counter reaching 1 shows the file exists; the
        // second click stops it.
        waitFor("record count", () -> "1".equals(text(a, R.id.tv_remotevideos)));
        click(a, R.id.btn_record);
        File[] videos = new File(FileManager.getVIDEOSPath(UID)).listFiles();
        assertEquals(1, videos.length);
        String name = videos[0].getName();
        assertTrue(name, name.matches(NAME + "mp4"));
        // A thumbnail of the same name goes to the icons folder as a JPEG.
        assertEquals(320, ImageIO.read(new File(FileManager.getICONSPath(UID), name)).getWidth());
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTrack().getMeta();
        assertEquals(320, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(240, meta.getVideoCodecMeta().getSize().getHeight());
        assertTrue(meta.getTotalFrames() > 1);
    }

    // talk
    @Test
    public void talk() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInByteArray(byte[] pcm, int offset, int size, boolean blocking) {
                // Fills only the second byte of each two-byte sample and leaves the first as the
                // buffer had it. Every two samples share a level that climbs by 0x10 and wraps
                // after 16 levels, with n carried across reads.
                for (int i = 0; i < size; i += 2, n++) pcm[offset + i + 1] = (byte) (n / 2 % 16 << 4);
                return size;
            }
        });
        LiveActivity a = live();
        View talk = a.findViewById(R.id.btn_talk);
        press(talk, true);
        waitFor("speaker on", () -> vis(a, R.id.iv_talk_buffer) == View.VISIBLE);
        waitFor("talk audio", () -> cam.getTalkAudio().length > 400);
        press(talk, false);
        // The indicator hides at once; the talk audio is checked only after its length stops
        // growing.
        assertEquals(View.INVISIBLE, vis(a, R.id.iv_talk_buffer));
        stops("talk stops", () -> cam.getTalkAudio().length);
        byte[] sent = cam.getTalkAudio();
        // Byte k must be (k mod 16) times 0x11: byte 1 is 0x11, byte 15 is 0xFF, then it repeats.
        for (int k = 0; k < sent.length; k++) assertEquals("talk byte " + k, k % 16 * 0x11, sent[k] & 0xFF);
    }

    // PTZ
    @Test
    public void ptz() {
        LiveActivity a = live();
        click(a, R.id.btn_ptz);
        assertEquals(View.VISIBLE, vis(a, R.id.linear_ptz_control));
        assertEquals(string(R.string.ptz_open), lastToast());
        View video = a.findViewById(R.id.surfaceview_live);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe across the video, from x 300 to 150.
        touch(video, MotionEvent.ACTION_DOWN, t, t, 300);
        touch(video, MotionEvent.ACTION_MOVE, t, t + 10, 250);
        touch(video, MotionEvent.ACTION_MOVE, t, t + 20, 200);
        touch(video, MotionEvent.ACTION_UP, t, t + 30, 150);
        idle();
        // The swipe sends 0x03 with second byte 0x3F and index 0, and shows the left arrow.
        assertEquals(0x3F, ptz(0, 0x03, 0)[1]);
        assertEquals(View.VISIBLE, vis(a, R.id.iv_left));
        // After 300 ms of looper time, the stop command 0x00 follows and the arrow hides.
        idleFor(300);
        ptz(1, 0x00, 0);
        assertEquals(View.INVISIBLE, vis(a, R.id.iv_left));
        click(a, R.id.iv_zoom);
        assertEquals(View.VISIBLE, vis(a, R.id.relative_ptz_box_1));
        View plus = a.findViewById(R.id.btn_plus);
        press(plus, true);
        // Holding plus sends 0x18; releasing it sends 0x00.
        ptz(2, 0x18, 0);
        press(plus, false);
        ptz(3, 0x00, 0);
        click(a, R.id.iv_preset);
        assertEquals(View.VISIBLE, vis(a, R.id.relative_ptz_box_2));
        type(a, R.id.et_hundred, "1");
        type(a, R.id.et_ten, "2");
        // The three fields give hundreds, tens and units, so 1, 2 and 7 make index 127.
        type(a, R.id.et_individual, "7");
        View set = a.findViewById(R.id.btn_set), call = a.findViewById(R.id.btn_call);
        press(set, true);
        press(set, false);
        // Set sends 0x0A and call sends 0x0C, both carrying the index.
        ptz(4, 0x0A, 127);
        press(call, true);
        press(call, false);
        ptz(5, 0x0C, 127);
        click(a, R.id.iv_aux);
        // The aux tab relabels the set button, which then sends 0x21.
        assertEquals(string(R.string.open), text(a, R.id.btn_set));
        press(set, true);
        press(set, false);
        ptz(6, 0x21, 127);
    }

    // full screen
    @Test
    public void fullScreen() {
        LiveActivity a = live();
        View video = a.findViewById(R.id.surfaceview_live);
        tap(video, 0);
        // Two taps 100 ms apart on the video request landscape.
        tap(video, 100);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The rotation the request asks for is played out by hand: landscape qualifiers first,
        // then a configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        controllerOf(a).configurationChange();
        for (int id : new int[] {R.id.relative_title, R.id.relative_files, R.id.relative_operator})
            assertEquals(View.GONE, vis(a, id));
        assertEquals(View.VISIBLE, vis(a, R.id.relative_land_operator));
        tap(video, 0);
        // A single tap toggles the landscape controls; 400 ms of looper time lets the toggle
        // complete.
        idleFor(400);
        assertEquals(View.INVISIBLE, vis(a, R.id.relative_land_operator));
        tap(video, 0);
        idleFor(400);
        assertEquals(View.VISIBLE, vis(a, R.id.relative_land_operator));
        View talk = a.findViewById(R.id.btn_talk_land);
        press(talk, true);
        waitFor("talk audio in landscape", () -> cam.getTalkAudio().length > 400);
        press(talk, false);
        stops("landscape talk stops", () -> cam.getTalkAudio().length);
        // In full screen, back returns to portrait instead of closing the screen.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    // error paths: an empty PTZ digit, a second live view
    @Test
    public void emptyDigitAndSecondLiveView() {
        LiveActivity a = live();
        click(a, R.id.btn_ptz);
        click(a, R.id.iv_preset);
        type(a, R.id.et_hundred, "1");
        type(a, R.id.et_individual, "7");
        View set = a.findViewById(R.id.btn_set);
        press(set, true);
        press(set, false);
        // The tens field is empty, so set gives the index toast.
        assertEquals(string(R.string.index), lastToast());
        soundFlows("sound");
        click(a, R.id.btn_disconnet);
        assertTrue(a.isFinishing());
        // The controller runs the rest of the teardown, after which sound must stop.
        controllerOf(a).pause().stop().destroy();
        stops("sound stops", () -> ShadowGKPlayer.__audioFrames);
        // Only one camera exists, so row 0 reopens it.
        open(0);
        soundFlows("sound in the second live view");
        // The empty digit sent no PTZ command at all.
        assertTrue(cam.ptzCommands.isEmpty());
    }
}
