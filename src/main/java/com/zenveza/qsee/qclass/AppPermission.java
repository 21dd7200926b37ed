package com.zenveza.qsee.qclass;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppPermission {
    private Activity __activity;

    public AppPermission(Activity ac) {
        __activity = ac;
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without checking.
     */
    public boolean checkPermission(String strPermission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {

            if (__activity.checkSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }

    }



    /**
     * RECORD_AUDIO also asks for MODIFY_AUDIO_SETTINGS, and READ_EXTERNAL_STORAGE also asks for
     * WRITE_EXTERNAL_STORAGE. Any other string is requested alone. Below API 23 nothing happens.
     */
    public void requestPermission(String strPermission,int per_id) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        } else {
            if (strPermission.equals( Manifest.permission.RECORD_AUDIO)) {
                String[] permission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                __activity.requestPermissions(permission, per_id);


            }else if (strPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                __activity.requestPermissions(permission, per_id);
            }else {
                String[] permission=new String[]{strPermission};
                __activity.requestPermissions(permission,per_id);
            }
        }
    }

    /**
     * Each missing permission gets its own request with its own request code, which comes back in
     * the activity's permission result callback.
     */
    public void requestAllPermission(){
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,112);

        // The READ request also includes WRITE, so a missing WRITE permission is asked for twice.
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,113);
        if (!checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS"))
            requestPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS",114);
        if (!checkPermission(Manifest.permission.RECORD_AUDIO))
            requestPermission(Manifest.permission.RECORD_AUDIO,116);
        if (!checkPermission(Manifest.permission.VIBRATE))
            requestPermission(Manifest.permission.VIBRATE,111);
        if (!checkPermission(Manifest.permission.CAMERA))
            requestPermission(Manifest.permission.CAMERA,117);
    }
}
