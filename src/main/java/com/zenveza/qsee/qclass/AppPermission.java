/*
 * Checks and requests runtime permissions for one activity. Below API level 23 every check reports
 * granted and requestPermission returns without asking, since checkSelfPermission and
 * requestPermissions exist only from that level. requestPermission widens some requests into pairs
 * and passes the caller's request code on to the activity's permission result callback, while
 * requestAllPermission collects the missing ones into a single request.
 */
package com.zenveza.qsee.qclass;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AppPermission {
    private Activity __activity;

    public AppPermission(Activity ac) {
        __activity = ac;
    }

    public boolean checkPermission(String strPermission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {

            // Only PERMISSION_GRANTED counts; a denied permission returns false.
            if (__activity.checkSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }

    }



    public void requestPermission(String strPermission,int per_id) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        } else {
            // Audio also asks for MODIFY_AUDIO_SETTINGS, and read storage also asks for write
            // storage, so one prompt covers each pair; for example RECORD_AUDIO with code 203
            // sends both names under 203.
            if (strPermission.equals( Manifest.permission.RECORD_AUDIO)) {
                String[] permission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                __activity.requestPermissions(permission, per_id);


            }else if (strPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                __activity.requestPermissions(permission, per_id);
            }else {
                // Any other permission is requested alone.
                String[] permission=new String[]{strPermission};
                __activity.requestPermissions(permission,per_id);
            }
        }
    }

    /**
     * The missing permissions go in one request, code 112, which comes back in the activity's
     * permission result callback: a request made while another is pending is cancelled.
     */
    public void requestAllPermission(){
        List<String> missing = new ArrayList<String>();
        // The checks run in a fixed order, which sets the order of names in the request array.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS"))
            missing.add("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        if (!checkPermission(Manifest.permission.RECORD_AUDIO))
            missing.add(Manifest.permission.RECORD_AUDIO);
        if (!checkPermission(Manifest.permission.VIBRATE))
            missing.add(Manifest.permission.VIBRATE);
        if (!checkPermission(Manifest.permission.CAMERA))
            missing.add(Manifest.permission.CAMERA);
        // With all six already granted nothing is requested, so the activity never gets an empty
        // request.
        if (!missing.isEmpty())
            __activity.requestPermissions(missing.toArray(new String[0]), 112);
    }
}
