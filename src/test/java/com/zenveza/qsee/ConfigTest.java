/*
 * Robolectric tests of the settings screen for one online camera: video quality, network mode,
 * Wi-Fi network choice and the device password. Each change is made through ConfigActivity's views
 * and then checked on the camera object cam, on device(0) and, for the password, after the device
 * list is rebuilt. The settings test reopens ConfigActivity from the live view for each step,
 * while passwordRefused opens it straight from the list by position.
 */
package com.zenveza.qsee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.tutk.IOTC.StandInCamera;
import com.zenveza.qsee.qclass.DevicesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigTest extends Host {
    private static final String UID = "ABCDEFGHIJ0123456789";
    private DeviceManageActivity list;
    private StandInCamera cam;

    /**
     * Opens the live view of a newly added online camera "door" and returns once iv_buffer is
     * hidden; it also sets the list and cam fields the tests use afterwards.
     */
    private LiveActivity live() {
        list = startList();
        cam = addOnlineCamera(list, "door", UID);
        tapRow((ListView) list.findViewById(R.id.listview_devices), 0);
        LiveActivity live = next(list, LiveActivity.class);
        waitFor("video", () -> !shown(live, R.id.iv_buffer));
        return live;
    }

    /**
     * Waits until the settings have been read: btn_network shows the expected label (R.string.wifi
     * before the switch to 4G, R.string.yd4g after it) and btn_quality is no longer empty.
     */
    private ConfigActivity config(LiveActivity live, int network) {
        click(live, R.id.btn_config);
        ConfigActivity c = next(live, ConfigActivity.class);
        waitFor("settings read", () -> text(c, R.id.btn_network).equals(string(network))
                && !text(c, R.id.btn_quality).isEmpty());
        return c;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles so the work that click posts has run
     * before the caller checks.
     */
    private static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    // settings
    @Test
    public void settings() {
        LiveActivity live = live();
        ConfigActivity c = config(live, R.string.wifi);
        assertFalse(c.findViewById(R.id.btn_wifi).isEnabled());
        assertEquals(string(R.string.middle), text(c, R.id.btn_quality));
        assertTrue(((RadioButton) c.findViewById(R.id.rb_middle)).isChecked());
        // Picking a quality closes settings at once and drops the device to status 0 with the
        // buffer shown, before the camera reports quality 2 and the device comes back online.
        click(c, R.id.rb_good);
        assertTrue(c.isFinishing());
        assertTrue(shown(live, R.id.iv_buffer));
        assertEquals(0, device(0).__online_status);
        waitFor("quality 2", () -> cam.quality == 2);
        waitFor("reconnected", () -> device(0).__online_status == 1);

        ConfigActivity n = config(live, R.string.wifi);
        click(n, R.id.rl_network);
        assertTrue(shown(n, R.id.rl_nerwork_item));
        click(n, R.id.btn_4g);
        waitFor("4G", () -> cam.networkMode == 2);
        waitFor("online", () -> device(0).__online_status == 1);

        // The network list is read when settings open, so "old" fills et_ssid; the new list only
        // shows after btn_refresh.
        cam.setNetworks("old");
        ConfigActivity w = config(live, R.string.yd4g);
        waitFor("wifi list", () -> text(w, R.id.et_ssid).equals("old"));
        cam.setNetworks("home", "caf\u00e9");
        click(w, R.id.rl_wifilist);
        click(w, R.id.btn_refresh);
        waitFor("wifi list", () -> text(w, R.id.et_ssid).equals("home"));
        click(w, R.id.ib_droplist);
        // Two SSIDs are in the popup; tapping row 1 puts "café" in et_ssid and closes it, and the
        // non-ASCII SSID and password must reach the camera unchanged.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView ssids = popup.getContentView().findViewById(R.id.listview_wifi);
        assertEquals(2, ssids.getAdapter().getCount());
        tapRow(ssids, 1);
        assertFalse(popup.isShowing());
        assertEquals("caf\u00e9", text(w, R.id.et_ssid));
        type(w, R.id.edit_password, "cl\u00e9 wifi");
        click(w, R.id.btn_confirm);
        waitFor("wifi set", () -> "caf\u00e9".equals(cam.ssid) && "cl\u00e9 wifi".equals(cam.wifiPassword));

        ConfigActivity p = config(live, R.string.yd4g);
        click(p, R.id.rl_wifi_password_edit);
        type(p, R.id.edit_old_password, "passdoor");
        type(p, R.id.edit_new_password, "s\u00e9same");
        click(p, R.id.btn_ok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        waitFor("password changed", () -> "s\u00e9same".equals(cam.password));
        waitFor("password kept", () -> "s\u00e9same".equals(device(0).__password));
        // Destroying the list and nulling the manager's instance makes startList load the devices
        // again, so coming online proves the new password was stored.
        controllerOf(list).pause().stop().destroy();
        DevicesManager.__devicesManager = null;
        startList();
        waitFor("online with the new password", () -> device(0) != null && device(0).__online_status == 1);
        assertEquals("s\u00e9same", device(0).__password);
    }

    // settings: the old-password check and the dialog's cancel
    @Test
    public void passwordRefused() {
        list = startList();
        cam = addOnlineCamera(list, "door", UID);
        ConfigActivity c = start(ConfigActivity.class, new Intent(list, ConfigActivity.class).putExtra("position", 0));
        // A wrong old password, and then an empty new one, are each refused with a toast before
        // any confirmation dialog appears.
        type(c, R.id.edit_old_password, "wrong");
        type(c, R.id.edit_new_password, "newpass");
        click(c, R.id.btn_ok);
        assertEquals(string(R.string.old_password_err), lastToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(c, R.id.edit_old_password, "passdoor");
        type(c, R.id.edit_new_password, "");
        click(c, R.id.btn_ok);
        assertEquals(string(R.string.cant_null_password), lastToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(c, R.id.edit_new_password, "newpass");
        click(c, R.id.btn_ok);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancelling leaves settings open and the password unchanged on the device and on the
        // camera.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(c.isFinishing());
        assertEquals("passdoor", device(0).__password);
        assertEquals(1, device(0).__online_status);
        assertEquals("passdoor", cam.password);
        // longer than the camera's 32 bytes, or refused by the camera: the password stays
        String[] news = {"0123456789abcdef0123456789abcdef0", "newpass"};
        // The first password has 33 characters. Toasts are reset each time so that the second pass
        // waits for its own pwd_err toast rather than the first pass's.
        for (String n : news) {
            // The camera's password no longer matches "passdoor", so the camera refuses the
            // change.
            if (n.equals("newpass")) cam.password = "changed elsewhere";
            ShadowToast.reset();
            ConfigActivity d = start(ConfigActivity.class, new Intent(list, ConfigActivity.class).putExtra("position", 0));
            type(d, R.id.edit_old_password, "passdoor");
            type(d, R.id.edit_new_password, n);
            click(d, R.id.btn_ok);
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor("refused", () -> string(R.string.pwd_err).equals(lastToast()));
            assertEquals("passdoor", device(0).__password);
        }
    }
}
