package com.zenveza.qsee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.DevicesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: storage mounted, permissions granted as a user would, activities
 * started the way the app starts them, a valid Surface handed to surfaceCreated, and bounded waits
 * for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void hostUp() throws Exception {
        // One bus per test, as one per app process: a message a past test left undelivered must not
        // hold up this one's.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StandInCamera.reset();
        DevicesManager.__devicesManager = null;
    }

    @After
    public void hostDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        DevicesManager.getInstance().clearHeart();
        DevicesManager.__devicesManager = null;
    }

    /** Starts an activity through its whole start, as the system would for this intent. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        c.setup();
        idle();
        return c.get();
    }

    /** The live view: the host calls surfaceCreated with a holder whose Surface is valid. */
    protected LiveActivity startLive(Intent intent) {
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, intent);
        controllers.add(c);
        ValidHolder holder = new ValidHolder();
        c.create();
        c.get().surfaceCreated(holder);
        c.start().postCreate(null).resume().visible();
        idle();
        return c.get();
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> c : controllers) if (c.get() == activity) return c;
        throw new AssertionError("not started here: " + activity);
    }

    protected DeviceManageActivity startList() {
        return start(DeviceManageActivity.class, new Intent());
    }

    /** The next activity the given one started, started in turn. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        if (!cls.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent() + ", not " + cls);
        return cls == LiveActivity.class ? cls.cast(startLive(intent)) : start(cls, intent);
    }

    /** Add a camera the way the user does: "add", fill the form, confirm. */
    protected DeviceInfomationActivity addCamera(DeviceManageActivity list, String nickname, String uid, String password) {
        click(list, R.id.btn_add);
        DeviceInfomationActivity form = next(list, DeviceInfomationActivity.class);
        type(form, R.id.edit_nickname, nickname);
        type(form, R.id.edit_uuid, uid);
        type(form, R.id.edit_password, password);
        click(form, R.id.btn_ok);
        return form;
    }

    /** A camera switched on and added through the form, waited for until the list shows it online. */
    protected StandInCamera addOnlineCamera(DeviceManageActivity list, String nickname, String uid) {
        StandInCamera camera = StandInCamera.switchOn(uid, "pass" + nickname);
        addCamera(list, nickname, uid, "pass" + nickname);
        final int position = DevicesManager.getInstance().getDevicesList().size() - 1;
        waitFor("online", () -> device(position).__online_status == 1);
        return camera;
    }

    protected static Device device(int position) {
        return DevicesManager.getInstance().get(position);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** A touch DOWN then UP on a view, as a finger pressing and releasing it. */
    protected static void press(View view, boolean down) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** The user's answer to the activity's last permission request, handed back as the system does. */
    protected static void answer(Activity a, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the main looper run what is due (bus messages from the app's threads). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a condition the app's background threads bring about, 40 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A holder whose Surface is valid, as a real window gives the live view. */
    static class ValidHolder implements SurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override public Surface getSurface() { return surface; }
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { return new Rect(); }
    }
}
