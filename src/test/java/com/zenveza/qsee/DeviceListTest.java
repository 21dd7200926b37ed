/*
 * Robolectric tests of the device list flow from launch: the welcome delay, the storage permission
 * request, adding a camera by hand or by QR scan, editing, deleting, online status, leaving with
 * the back key, and Log2File. Results are checked on screen, in the folders under CamViewer on
 * external storage, and in the devices table of devices.db, read with the private helpers at the
 * end. Cameras are turned on and off through switchOn and switchOff.
 */
package com.zenveza.qsee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.StandInCamera;
import com.zenveza.qsee.file.Log2File;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.DevicesManager;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DeviceListTest extends Host {
    /**
     * Both UIDs have 20 characters; UID2.substring(1), with 19, is the case refused with
     * tip_uuid_err.
     */
    static final String UID = "ABCDEFGHIJ0123456789", UID2 = "KLMNOPQRST0123456789";

    // start
    @Test
    public void start() {
        WelcomeActivity welcome = start(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Nothing has started after 2900 ms, but by 3000 ms the welcome screen has finished and
        // opened the list, which bounds the welcome delay.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        DeviceManageActivity list = next(welcome, DeviceManageActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_nodevice).getVisibility());
        assertNotEquals(View.VISIBLE, list.findViewById(R.id.btn_mode).getVisibility());
        assertTrue(ext("CamViewer/temp").isDirectory());
    }

    // start: storage permission asked when missing
    @Test
    public void storagePermission() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are denied, yet only WRITE_EXTERNAL_STORAGE is requested, with
        // the read request code, and the temp folder is not made until the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, storage[0]);
        DeviceManageActivity list = startList();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(CONSTANT.CALL_SDCARD_READ_REQUEST_PERMISSION, asked.requestCode);
        assertArrayEquals(storage, asked.requestedPermissions);
        assertFalse(ext("CamViewer/temp").exists());
        // denied: asked again, unless the user chose not to be asked again
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The rationale flag is set for READ_EXTERNAL_STORAGE. While it is true, a denial shows
        // the tip and requests again; once it is false, a denial requests nothing, so the last
        // request is still the same object.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        answer(list, PackageManager.PERMISSION_DENIED);
        assertEquals(string(R.string.tip_sdcard_permission), lastToast());
        ShadowActivity.PermissionsRequest again = shadowOf(list).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(CONSTANT.CALL_SDCARD_READ_REQUEST_PERMISSION, again.requestCode);
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(read, false);
        answer(list, PackageManager.PERMISSION_DENIED);
        assertSame(again, shadowOf(list).getLastRequestedPermission());
        // Granting shows the empty list and creates the temp folder.
        answer(list, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_nodevice).getVisibility());
        assertTrue(ext("CamViewer/temp").isDirectory());
    }

    // add a camera
    @Test
    public void add() {
        DeviceManageActivity list = startList();
        // The camera is switched on with the same password before adding, so the new row can reach
        // online.
        StandInCamera.switchOn(UID, "pw");
        DeviceInfomationActivity form = addCamera(list, "door", UID, "pw");
        assertTrue(form.isFinishing());
        assertEquals(string(R.string.tip_add_ok), lastToast());
        // Each added device gets images, videos and icons folders under its UID.
        for (String d : new String[] {"images", "videos", "icons"})
            assertTrue(d, ext("CamViewer/" + UID + "/" + d).isDirectory());
        assertArrayEquals(new String[] {"door", "pw"}, row(UID));
        assertEquals("door", rowText(list, 0, R.id.textview_nickname));
        waitFor("online", () -> string(R.string.online).equals(rowText(list, 0, R.id.textview_online_status)));
    }

    // scan a UID
    @Test
    public void scan() throws Exception {
        DeviceManageActivity list = startList();
        click(list, R.id.btn_add);
        DeviceInfomationActivity form = next(list, DeviceInfomationActivity.class);
        View uid = form.findViewById(R.id.edit_uuid);
        long now = SystemClock.uptimeMillis();
        // An UP event one pixel left of the right padding of edit_uuid, halfway down, is what
        // opens the QR scanner.
        uid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                uid.getWidth() - uid.getPaddingRight() - 1, uid.getHeight() / 2f, 0));
        CaptureActivity capture = next(form, CaptureActivity.class);
        SurfaceView surface = capture.findViewById(R.id.surfaceview_capture);
        // The fake holder's callbacks are called by hand, because CaptureActivity starts its
        // preview only once it has seen surfaceCreated.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        String code = "QRSCAN0123456789WXYZ";
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        // This is an NV21 frame for 640x480: 307200 luminance bytes plus half that again for
        // colour. It starts all white (255), and each dark module of the 400x400 code is set to 0
        // at column x+120 and row y+40, which centres it: (640-400)/2 = 120 and (480-400)/2 = 40.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) if (qr.get(x, y)) nv21[(y + 40) * 640 + x + 120] = 0;
        // The frame goes straight to onPreviewFrame, which decodes it within this call, so the
        // activity is already finishing afterwards.
        shadowOf((Camera) field(capture, "__camera")).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        // Idling delivers the MSG_QRCODE_OK text to the form, which puts it in edit_uuid.
        idle();
        assertEquals(code, text(form, R.id.edit_uuid));
    }

    // edit a camera
    @Test
    public void edit() {
        DeviceManageActivity list = startList();
        addCamera(list, "yard", UID2, "old");
        addOnlineCamera(list, "door", UID);
        // btn_mode switches the list into edit mode, where tapping a row opens
        // DeviceInfomationActivity instead of the live view.
        click(list, R.id.btn_mode);
        tapRow(lv(list), 0);
        DeviceInfomationActivity form = next(list, DeviceInfomationActivity.class);
        assertEquals("yard", text(form, R.id.edit_nickname));
        assertEquals(UID2, text(form, R.id.tv_uuid_value));
        // The password can be edited for "yard", added with addCamera, but not for the online
        // "door", whose form disables it and shows tip_noright_editpwd.
        assertTrue(form.findViewById(R.id.edit_password).isEnabled());
        type(form, R.id.edit_nickname, "gate");
        type(form, R.id.edit_password, "new");
        click(form, R.id.btn_ok);
        assertTrue(form.isFinishing());
        assertEquals(string(R.string.tip_edit_ok), lastToast());
        assertEquals("gate", rowText(list, 0, R.id.textview_nickname));
        assertArrayEquals(new String[] {"gate", "new"}, row(UID2));
        tapRow(lv(list), 1);
        form = next(list, DeviceInfomationActivity.class);
        assertEquals("door", text(form, R.id.edit_nickname));
        assertFalse(form.findViewById(R.id.edit_password).isEnabled());
        assertEquals(string(R.string.tip_noright_editpwd), lastToast());
    }

    // delete a camera
    @Test
    public void delete() throws Exception {
        DeviceManageActivity list = startList();
        addOnlineCamera(list, "door", UID);
        addOnlineCamera(list, "yard", UID2);
        // The heartbeat thread of the first device is taken before the delete, because afterwards
        // device(0) is the remaining camera.
        Thread beat = (Thread) field(device(0), "__thread");
        click(list, R.id.btn_mode);
        tapRow(lv(list), 0);
        click(next(list, DeviceInfomationActivity.class), R.id.btn_delete);
        assertEquals(string(R.string.tip_delete_ok), lastToast());
        // Deleting removes the device's folder, its table row and its list row, and only the
        // deleted camera's heartbeat must stop.
        assertFalse(ext("CamViewer/" + UID).exists());
        assertNull(row(UID));
        assertEquals(1, lv(list).getChildCount());
        assertEquals("yard", rowText(list, 0, R.id.textview_nickname));
        waitFor("deleted camera's heartbeat ends", () -> !beat.isAlive());
        assertEquals(string(R.string.online), rowText(list, 0, R.id.textview_online_status));
        // Edit mode is turned off again so that the tap opens the live view of the remaining
        // camera.
        click(list, R.id.btn_mode);
        tapRow(lv(list), 0);
        LiveActivity live = next(list, LiveActivity.class);
        waitFor("first key frame", () -> live.findViewById(R.id.iv_buffer).getVisibility() != View.VISIBLE);
    }

    // online state
    @Test
    public void onlineState() {
        DeviceManageActivity list = startList();
        addOnlineCamera(list, "door", UID);
        // door goes offline when switched off. yard is reachable but was added with the wrong
        // password, so it shows connecting and then offline.
        StandInCamera.switchOff(UID);
        StandInCamera.switchOn(UID2, "right");
        addCamera(list, "yard", UID2, "wrong");
        waitFor("connecting", () -> string(R.string.connecting).equals(rowText(list, 1, R.id.textview_online_status)));
        waitFor("wrong password", () -> string(R.string.offline).equals(rowText(list, 1, R.id.textview_online_status)));
        waitFor("lost link", () -> string(R.string.offline).equals(rowText(list, 0, R.id.textview_online_status)));
        // Switching door back on with its password brings it online again without any user action.
        StandInCamera.switchOn(UID, "passdoor");
        waitFor("reconnect", () -> string(R.string.online).equals(rowText(list, 0, R.id.textview_online_status)));
        tapRow(lv(list), 0);
        LiveActivity live = next(list, LiveActivity.class);
        waitFor("first key frame", () -> live.findViewById(R.id.iv_buffer).getVisibility() != View.VISIBLE);
    }

    // leave
    @Test
    public void leave() throws Exception {
        DeviceManageActivity list = startList();
        addOnlineCamera(list, "door", UID);
        Thread beat = (Thread) field(device(0), "__thread");
        // A single back press only shows the exit tip.
        back(list);
        assertEquals(string(R.string.click_exit_app), lastToast());
        assertFalse(list.isFinishing());
        // After 3 s the first press no longer counts, so the next press shows the tip again; the
        // toast is reset first so that this second tip is proven to be a new one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowToast.reset();
        back(list);
        assertEquals(string(R.string.click_exit_app), lastToast());
        assertFalse(list.isFinishing());
        back(list);
        assertTrue(list.isFinishing());
        // Driving the lifecycle to destroy must stop the device's heartbeat thread.
        controllerOf(list).pause().stop().destroy();
        waitFor("heartbeat ends", () -> !beat.isAlive());
    }

    // Log2File
    @Test
    public void log2File() throws Exception {
        // Only the given count of 2 bytes is written, and writes append: "ab" then "cdX" leave
        // "abcd".
        assertTrue(Log2File.write("ab".getBytes(), 2, "CamViewer/log", "t.txt"));
        assertTrue(Log2File.write("cdX".getBytes(), 2, "CamViewer/log", "t.txt"));
        File file = ext("CamViewer/log/t.txt");
        assertEquals("abcd", new String(Files.readAllBytes(file.toPath())));
        // With the storage removed, the write returns false and the file is left as it was.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(Log2File.write("ef".getBytes(), 2, "CamViewer/log", "t.txt"));
        assertEquals("abcd", new String(Files.readAllBytes(file.toPath())));
    }

    // add a camera: refusals
    @Test
    public void addRefused() {
        DeviceManageActivity list = startList();
        addCamera(list, "door", UID, "pw");
        // Each case pairs with the tip at the same index: empty nickname, empty UID, empty
        // password, a 19-character UID, the nickname "door" again, and UID again.
        String[][] cases = {{"", UID2, "pw"}, {"yard", "", "pw"}, {"yard", UID2, ""}, {"yard", UID2.substring(1), "pw"},
                {"door", UID2, "pw"}, {"yard", UID, "pw"}};
        int[] tips = {R.string.tip_nickname_empty, R.string.tip_uuid_empty, R.string.tip_password_empty,
                R.string.tip_uuid_err, R.string.tip_nickname_exist, R.string.tip_uuid_exist};
        for (int i = 0; i < tips.length; i++) {
            assertFalse(addCamera(list, cases[i][0], cases[i][1], cases[i][2]).isFinishing());
            assertEquals(string(tips[i]), lastToast());
        }
        // No refused case may leave a trace: one adapter row, one managed device, no UID2 folder
        // and one table row.
        assertEquals(1, lv(list).getAdapter().getCount());
        assertEquals(1, DevicesManager.getInstance().getDevicesList().size());
        assertFalse(ext("CamViewer/" + UID2).exists());
        try (SQLiteDatabase db = db()) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "devices"));
        }
    }

    // edit a camera: refusals
    @Test
    public void editRefused() {
        DeviceManageActivity list = startList();
        addCamera(list, "door", UID, "pw");
        addCamera(list, "yard", UID2, "pw");
        click(list, R.id.btn_mode);
        tapRow(lv(list), 1);
        DeviceInfomationActivity form = next(list, DeviceInfomationActivity.class);
        // Cases for row 1 ("yard"): empty nickname, empty password, and "door", the other device's
        // nickname; each keeps the form open.
        String[][] cases = {{"", "pw2"}, {"gate", ""}, {"door", "pw2"}};
        int[] tips = {R.string.tip_nickname_empty, R.string.tip_password_empty, R.string.tip_nickname_exist};
        for (int i = 0; i < tips.length; i++) {
            type(form, R.id.edit_nickname, cases[i][0]);
            type(form, R.id.edit_password, cases[i][1]);
            click(form, R.id.btn_ok);
            assertFalse(form.isFinishing());
            assertEquals(string(tips[i]), lastToast());
        }
        // The failed edits leave yard's row and stored values as before, and a form opened for
        // position 2, past the two devices, finishes at once.
        assertEquals("yard", rowText(list, 1, R.id.textview_nickname));
        assertArrayEquals(new String[] {"yard", "pw"}, row(UID2));
        // no device at that position: nothing to edit
        assertTrue(start(DeviceInfomationActivity.class, new Intent().putExtra("type", 0).putExtra("position", 2)).isFinishing());
    }

    /**
     * Sends a full DOWN then UP of the back key, as one press, then idles so anything it posts has
     * run.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static ListView lv(Activity list) {
        return list.findViewById(R.id.listview_devices);
    }

    /**
     * getChildAt counts visible rows, so position matches the adapter position only while the list
     * is scrolled to its top, as it is in these short lists.
     */
    private static String rowText(Activity list, int position, int id) {
        return ((TextView) lv(list).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("devices.db", 0, null);
    }

    /**
     * Returns the name and password of the first row with that uuid, or null when there is none.
     */
    private static String[] row(String uid) {
        try (SQLiteDatabase db = db();
             Cursor c = db.rawQuery("select name, password from devices where uuid = ?", new String[] {uid})) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }

    /**
     * getDeclaredField looks only in the object's own class, so the field must be declared there,
     * not in a superclass; it reads private fields such as __camera and __thread.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
