/*
 * Shows the live video of one device, picked from DevicesManager by the "position" extra, and
 * gives the user controls for mute, talk, snapshot, recording and PTZ camera movement. onCreate
 * looks up the Device, wires views and listeners, registers with EventBus and starts the stream
 * once RECORD_AUDIO is held, and surfaceCreated hands the drawing surface to the device. Clicks
 * and press-and-hold touches become Device calls, while swipes on the video become direction
 * commands with a PTZ_STOP 300 ms later. Replies come back as bus messages handled in
 * onEventMainThread. The state that ties the PTZ panel together is __ptz_start, __cur_ptz_icon_id
 * and __ptz_status.
 */
package com.zenveza.qsee;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveza.qsee.extendui.QIconEditText;
import com.zenveza.qsee.extendui.QSurfaceView;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;
import com.zenveza.qsee.qclass.AppPermission;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.DevicesManager;
import com.zenveza.qsee.qclass.FileManager;
import com.zenveza.qsee.qclass.QAnimator;
import com.zenveza.qsee.qclass.QDimanConvertion;
import com.zenveza.qsee.qclass.QPTZControl;
import com.zenveza.qsee.qclass.QSurfacePlayer;
import com.zenveza.qsee.qclass.ShareMethod;

import de.greenrobot.event.EventBus;

/**
 * 视频直播
 */
public class LiveActivity extends BaseActivity implements SurfaceHolder.Callback, QSurfaceView.ISlidEvent {
    /**
     * __iv_buffer animates from onCreate and is hidden by MSG_STREAM_NORMAL or MSG_TOBACKGROUND,
     * then shown again by MSG_TOFOREGROUND or MSG_CONFIGING. __iv_talk_buffer animates only while
     * speech is live, and __iv_loading sits inside __relative_loading during a snapshot.
     */
    private ImageView __iv_buffer, __iv_talk_buffer, __iv_loading;
    private LinearLayout __linear_ptz_control;
    /**
     * Indexed by CONSTANT.UI_LIVE_BUTTON and filled by findView, so findView must run before
     * setListener reads it. Portrait buttons and their _LAND twins are always updated together, so
     * whichever bar is on screen shows the same mute and PTZ state.
     */
    private Button[] __btn = new Button[CONSTANT.UI_LIVE_BUTTON.BTN_COUNT];
    private ImageButton __cfgBtn;
    private Button __btn_snapshot, __btn_record;
    private RelativeLayout __relative_land;
    /**
     * Only one direction icon is shown at a time. __cur_ptzdirection_id names the visible one, and
     * onSlidEvent hides the old one before it shows a new one.
     */
    private ImageView[] __iv_ptz_direction = new ImageView[CONSTANT.UI_LIVE_IMAGEVIEW.IV_COUNT];//上下左右角度图标
    private ImageView[] __iv_ptz_icon = new ImageView[CONSTANT.UI_PTZ_IMAGEVIEW.IV_COUNT]; //zoom aux aperture...icon
    /**
     * Indexed by CONSTANT.UI_LIVE_RELATIVE and used by uiUpdateOrientation. RELATIVE_LIVE is the
     * video area whose height changes, and the files, title and operator slots are the bars hidden
     * in landscape.
     */
    private RelativeLayout[] __rl_module = new RelativeLayout[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_COUNT];
    /**
     * BOX_1 serves zoom, aperture and focus with plus/minus buttons held down. BOX_2 serves preset
     * and aux with a three-digit index and set/delete/call buttons.
     */
    private RelativeLayout[] __rl_ptz_box = new RelativeLayout[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_COUNT]; //0--包含第一种ptz控制功能的容器   1--包含第二种ptz控制功能的容器
    private TextView __tv_photos_count, __tv_record_count;
    private RelativeLayout __relative_loading;
    private SurfaceHolder __surfaceholder;
    private QSurfaceView __surfaceview;
    /**
     * Starts false, so the first press mutes. It is flipped only after setMute has been called and
     * both button icons are updated, so it always matches the last setMute value.
     */
    private boolean __mute = false; //是否静音
    /**
     * -1 means no direction icon has been shown yet, so the first swipe has nothing to hide.
     */
    private int __cur_ptzdirection_id = -1;  //当前PTZ方向序号
    /**
     * uiUpdateBox sets this only when a box opens and never resets it to -1. Closing a box leaves
     * the last opened function here, and hidePTZBoxBefore and ExcuteMotionDown read that value.
     */
    private int __cur_ptz_icon_id = -1; //当前功能图标序号
    /**
     * Built with no arguments while the activity is constructed on the main thread, so the
     * runnables it posts (the delayed stream start and the swipe stop) run on the UI thread.
     */
    private Handler __handler = new Handler();
    /**
     * True while the PTZ panel is open. onSlidEvent ignores every swipe while it is false.
     */
    private boolean __ptz_start = false;
    private Device __device;
    private AppPermission __permission;
    /**
     * Index into DevicesManager, 0 if the extra is missing. It is passed on unchanged to
     * ConfigActivity.
     */
    private int __dev_pos = 0;
    /**
     * setListener clears every entry. Because opening a function first calls hidePTZBoxBefore, at
     * most one entry is true, and only the one named by __cur_ptz_icon_id.
     */
    private boolean[] __ptz_status = new boolean[CONSTANT.UI_PTZ_IMAGEVIEW.IV_COUNT]; //PTZ功能的状态（打开或关闭）  ZOOM/APERTURE/FOCUS/PRESET/AUX

    //第一种PTZ控制功能（即单个矩形框）
    private TextView __ptz_box1_text;
    private Button __ptz_box1_plus, __ptz_box1_minus;

    //第二种功能（AUX和PRESET都采用此模式）
    private QIconEditText __ptz_box2_ethandred, __ptz_box2_etten, __ptz_box2_etindividual;
    private Button __ptz_box2_delete, __ptz_box2_set, __ptz_box2_call;

    private QSurfacePlayer __player;
    /**
     * Holds the last toast shown so that onEventMainThread can cancel it before it handles the
     * next message, and messages do not queue up.
     */
    private Toast __toast;

    /**
     * Undoes whatever function __cur_ptz_icon_id names: its icon returns to normal, its status is
     * cleared and its box is hidden. With -1 no case matches and nothing changes. Zoom, aperture
     * and focus share BOX_1, and hiding it for any of them clears the box the next function will
     * relabel.
     */
    private void hidePTZBoxBefore() {
        Log.i("live activity", "---------hidePTZBoxBefore--------");
        switch (__cur_ptz_icon_id) {
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM://ZOOM
                __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM].setImageResource(R.drawable.selector_focal_normal);
                __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM] = false;

                __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE://APERTURE
                __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE].setImageResource(R.drawable.selector_aperture_normal);
                __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE] = false;

                __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS://FOCUS
                __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS].setImageResource(R.drawable.selector_focus_normal);
                __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS] = false;

                __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET://PRESET POINT
                __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET].setImageResource(R.drawable.selector_preset_normal);
                __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET] = false;
                __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.INVISIBLE);
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX://AUX
                __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX].setImageResource(R.drawable.selector_aux_normal);
                __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX] = false;
                __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * One click listener shared by all plain buttons and the PTZ function icons, dispatching on
     * view id. Most branches first check that the device is online and otherwise post
     * MSG_ERR_CONNECT and do nothing.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("live activity", "-----OnClickListener-------");
            switch (v.getId()) {
                // A non-zero getCurrentRecordStatus means a recording is running. Calling
                // setRecordMP4 with two nulls ends it before the screen closes, as onBackPressed
                // also does.
                case R.id.btn_disconnet:
                    /**如果正在录像，先停止录制**/
                    if (__device.getCurrentRecordStatus() != 0)
                        __device.setRecordMP4(null, null);

                    finish();
                    break;
                case R.id.btn_config:
                    /** 进入配置界面 传递设备序号**/
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }
                    // ConfigActivity receives the same "position" extra this activity was started
                    // with.
                    Intent inConfig = new Intent(LiveActivity.this, ConfigActivity.class);
                    inConfig.putExtra("position", __dev_pos);
                    startActivity(inConfig);
                    break;
                case R.id.btn_audio_mute_land:
                case R.id.btn_audio_mute:
                    /**声音开关**/
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }

                    // Both portrait and landscape mute buttons get the new icon, and the matching
                    // MSG_MUTE or MSG_UNMUTE is posted before __mute flips. Example: __mute false,
                    // press → setMute(true), mute icons, then __mute becomes true.
                    if (__mute) {
                        __device.setMute(false);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_unmute, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE_LAND].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_unmute, 0, 0);
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_UNMUTE);
                    } else {
                        __device.setMute(true);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_mute, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE_LAND].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_mute, 0, 0);
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_MUTE);
                    }
                    __mute = !__mute;
                    break;
                case R.id.btn_ptz_land:
                case R.id.btn_ptz:
                    // Closing needs no online check, but opening does. When opening is refused,
                    // the break skips the flip of __ptz_start at the end, so the panel stays
                    // closed and the state stays consistent.
                    if (__ptz_start) {
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_ptz, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ].setBackgroundResource(R.drawable.selector_bg_talk);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ_LAND].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_ptz, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ_LAND].setBackgroundResource(R.drawable.selector_bg_talk);

                        // Closing the panel also closes any open function box through
                        // hidePTZBoxBefore, so that reopening the panel starts with no function
                        // selected.
                        __linear_ptz_control.setVisibility(View.INVISIBLE);
                        //隐藏PTZ操作的几个矩形框
                        hidePTZBoxBefore();

                        NotifyEmptyMessage(BUS_MESSAGE.MSG_PTZ_CLOSE);
                    } else {
                        if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                            NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                            break;
                        }

                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_ptz_sel, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ].setBackgroundResource(R.drawable.selector_bg_sel);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ_LAND].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_ptz_sel, 0, 0);
                        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ_LAND].setBackgroundResource(R.drawable.selector_bg_sel);

                        __linear_ptz_control.setVisibility(View.VISIBLE);
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_PTZ_OPEN);
                    }
                    __ptz_start = !__ptz_start;
                    break;
                /**************功能图标********************/
                case R.id.iv_zoom:
                    // Pressing an open function closes it. Otherwise hidePTZBoxBefore runs first,
                    // while __cur_ptz_icon_id still names the previous function, and only then
                    // does uiUpdateBox overwrite it. Swapping these two calls would hide the box
                    // just opened.
                    if (__ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM]) {
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM].setImageResource(R.drawable.selector_focal_normal);
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM, false);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM] = false;
                    } else {
                        hidePTZBoxBefore();
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM, true);
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM].setImageResource(R.drawable.selector_focal_pressed);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM] = true;
                    }
                    break;
                // Same toggle pattern as zoom, showing BOX_1 with aperture labels and icons.
                case R.id.iv_aperture:
                    if (__ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE]) {
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE].setImageResource(R.drawable.selector_aperture_normal);
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE, false);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE] = false;
                    } else {
                        hidePTZBoxBefore();
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE, true);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE] = true;
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE].setImageResource(R.drawable.selector_aperture_pressed);
                    }
                    break;
                // Same toggle pattern as zoom, showing BOX_1 with focus labels and icons.
                case R.id.iv_focus:
                    if (__ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS]) {
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS].setImageResource(R.drawable.selector_focus_normal);
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS, false);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS] = false;
                    } else {
                        hidePTZBoxBefore();
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS, true);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS] = true;
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS].setImageResource(R.drawable.selector_focus_pressed);
                    }
                    break;
                // Preset mode needs all three BOX_2 actions, so call is made visible and the other
                // two buttons are labelled set and delete. In ExcuteMotionDown they send
                // PTZ_SET_POINT, PTZ_CLEAR_POINT and PTZ_GOTO_POINT.
                case R.id.iv_preset:
                    if (__ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET]) {
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET].setImageResource(R.drawable.selector_preset_normal);
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET, false);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET] = false;
                    } else {
                        hidePTZBoxBefore();
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET, true);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET] = true;
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET].setImageResource(R.drawable.selector_preset_pressed);

                        __ptz_box2_call.setVisibility(View.VISIBLE);
                        __ptz_box2_set.setText(getString(R.string.set));
                        __ptz_box2_delete.setText(getString(R.string.delete));
                    }
                    break;
                case R.id.iv_aux:
                    if (__ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX]) {
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX].setImageResource(R.drawable.selector_aux_normal);
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX, false);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX] = false;
                    } else {
                        // Aux mode removes the call button with GONE and labels the others open
                        // and close. In ExcuteMotionDown they send PTZ_SET_AUX and PTZ_CLEAR_AUX
                        // with the entered index.
                        __ptz_box2_call.setVisibility(View.GONE);
                        hidePTZBoxBefore();
                        uiUpdateBox(CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX, true);
                        __ptz_status[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX] = true;
                        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX].setImageResource(R.drawable.selector_aux_pressed);

                        __ptz_box2_set.setText(getString(R.string.open));
                        __ptz_box2_delete.setText(getString(R.string.close));
                    }
                    break;
                //远程录像
                case R.id.btn_remote_videos:
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }

                    // The remote video browser won't open while a recording runs
                    // (MSG_CLOSE_RECORD_FIRST). The photo browser has no such check.
                    if (__device.getCurrentRecordStatus() != 0) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_CLOSE_RECORD_FIRST);
                    } else {
                        // Started with request code 0. When it returns, onActivityResult recounts
                        // both file kinds, so deletions made there show up in the counters.
                        Intent inLocal = new Intent(LiveActivity.this, LocalFilesActivity.class);
                        inLocal.putExtra("type", CONSTANT.FILE_TYPE.TYPE_RECORD);
                        inLocal.putExtra("uuid", __device.__uuid);
                        startActivityForResult(inLocal, 0);
                    }
                    break;
                //本地照片
                case R.id.btn_photoes:
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }

                    // Opens the same file browser with TYPE_PHOTO for this device's uuid.
                    Intent inLocal = new Intent(LiveActivity.this, LocalFilesActivity.class);
                    inLocal.putExtra("type", CONSTANT.FILE_TYPE.TYPE_PHOTO);
                    inLocal.putExtra("uuid", __device.__uuid);
                    startActivityForResult(inLocal, 0);
                    break;
                case R.id.btn_record:
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }

                    //当按下录屏按钮时
                    String record_path = null;
                    // The name is taken on every press, but a path is built only when starting.
                    // Stopping passes a null path with the fresh name, so setRecordMP4 tells start
                    // from stop by the path. The button icon turns back to idle here or on
                    // MSG_RECORD_COMPLETE.
                    String _currentname = ShareMethod.getCurrentRecordName();
                    if (__device.getCurrentRecordStatus() == 0) {//现在没有录像，开始录屏
                        record_path = FileManager.getVIDEOSPath(__device.__uuid) + "/" + _currentname;
                        __btn_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_video_record_pressed, 0, 0);
                    } else {//结束录屏
                        __btn_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_videos, 0, 0);
                    }

                    __device.setRecordMP4(record_path, _currentname);
                    break;
                case R.id.btn_snapshot:
                    if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                        break;
                    }

                    //当按下本地拍照按钮
                    __relative_loading.setVisibility(View.VISIBLE);
                    __device.setSnapshot();
                    break;
            }
        }
    };

    /**
     * Handles the press-and-hold buttons: the plus/minus, set, delete and call buttons of the PTZ
     * boxes, and the two talk buttons. It returns false, so the button's own touch handling still
     * runs, keeps its pressed look and goes on receiving the gesture up to ACTION_UP. Events other
     * than down and up are ignored.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i("live activity", "---------OnTouchListener----------");
            //当前不是在线状态则返回
            if (__device.__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                NotifyEmptyMessage(BUS_MESSAGE.MSG_ERR_CONNECT);
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ExcuteMotionDown(v);
                    break;
                case MotionEvent.ACTION_UP:
                    ExcuteMotionUp(v);
                    break;
            }
            return false;
        }
    };


    //按下时触发
    private void ExcuteMotionDown(View v) {
        Log.i("live activity", "----ExcuteMotionDown---------");
        switch (v.getId()) {
            case R.id.btn_plus:
                QPTZControl control = new QPTZControl();
                if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE) { //aperture
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_APRTURE_OPEN;
                    Log.i("ptz", "-----plus aperture-------");
                } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS) { //focus
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_FOCAL_NEAR;
                    Log.i("ptz", "-----plus focus-------");
                } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM) { //zoom
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_ZOOM_IN;
                    Log.i("ptz", "-----plus zoom-------");
                }
                __device.setPTZControl(control);
                break;
            case R.id.btn_minus:
                control = new QPTZControl();
                if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE) { //aperture
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_APRTURE_CLOSE;
                    Log.i("ptz", "-----minus aperture-------");
                } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS) { //focus
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_FOCAL_FAR;
                    Log.i("ptz", "-----minus focus-------");
                } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM) { //zoom
                    control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_ZOOM_OUT;
                    Log.i("ptz", "-----minus zoom-------");
                }
                __device.setPTZControl(control);
                break;
            // getPTZUserIndex returns -1 when any digit field is empty, and anything above 255 is
            // refused because the index travels as one byte in ptz_data[2]. Example: 1,2,7 gives
            // 127 and is sent; 3,0,0 gives 300 and posts MSG_INDEX_EMPTY.
            case R.id.btn_set: {
                int id = getPTZUserIndex();
                if (id != -1 && id <= 255) {
                    control = new QPTZControl();
                    if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX) {
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_SET_AUX;
                    } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET) {
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_SET_POINT;
                    }
                    Log.i("ptz", "-----set button-------");
                    // The cast keeps the low eight bits, so 200 becomes the signed byte -56, which
                    // has the same 0xC8 bit pattern.
                    control.ptz_data[2] = (byte) id;
                    __device.setPTZControl(control);
                } else {
                    NotifyEmptyMessage(BUS_MESSAGE.MSG_INDEX_EMPTY);
                }
            }
            break;
            // Same index rules as set. It sends the clear command for aux or preset, depending on
            // the open function.
            case R.id.btn_delete:
                int id = getPTZUserIndex();
                if (id != -1 && id <= 255) {
                    control = new QPTZControl();
                    if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX) { //aux
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_CLEAR_AUX;
                    } else if (__cur_ptz_icon_id == CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET) { //preset
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_CLEAR_POINT;
                    }
                    Log.i("ptz", "-----delete button-------");
                    control.ptz_data[2] = (byte) id;
                    __device.setPTZControl(control);
                } else {
                    NotifyEmptyMessage(BUS_MESSAGE.MSG_INDEX_EMPTY);
                }
                break;
            // Always sends PTZ_GOTO_POINT, whatever the open function; the call button is visible
            // only in preset mode.
            case R.id.btn_call:
                id = getPTZUserIndex();
                if (id != -1 && id <= 255) {
                       Log.i("ptz", "-----call button-------");
                       control = new QPTZControl();
                       control.ptz_data[2] = (byte) id;
                       control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_GOTO_POINT;
                       __device.setPTZControl(control);
                } else {
                   NotifyEmptyMessage(BUS_MESSAGE.MSG_INDEX_EMPTY);
                }
                break;
            // Speech starts on press. The talk animation waits for MSG_START_SPEAKER_OK, and
            // releasing the button stops both.
            case R.id.btn_talk_land:
            case R.id.btn_talk: //持续发送语音
                __device.startSpeaker();
                Log.i("speaker", "-----start speak-------");
                break;
        }
    }

    //松开时触发
    private void ExcuteMotionUp(View v) {
        switch (v.getId()) {
            case R.id.btn_plus:
            case R.id.btn_minus: {
                // PTZ_STOP on release makes zoom, focus and aperture move only while the button is
                // held down.
                QPTZControl control = new QPTZControl();
                control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_STOP;
                __device.setPTZControl(control);
                Log.i("ptz", "-----stop-------");
            }
            break;
            case R.id.btn_talk_land:
            case R.id.btn_talk:
                __device.stopSpeaker();
                __iv_talk_buffer.setVisibility(View.INVISIBLE);
                QAnimator.stopBufferAnimator(__iv_talk_buffer);
                Log.i("speaker", "-----stop speak-------");
                break;
        }
    }

    /**
     * With value true, this records icon_id as the current function and shows its box; with false,
     * it only hides the box and leaves __cur_ptz_icon_id as it was. For BOX_1, it relabels the
     * title and puts the function's icons on the plus button (right side) and the minus button
     * (left side).
     */
    private void uiUpdateBox(int icon_id, boolean value) {
        Log.i("live activity", "-----uiUpdateBox---------");
        if (value) __cur_ptz_icon_id = icon_id;

        switch (icon_id) {
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM://ZOOM
                if (value) {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.VISIBLE);
                    __ptz_box1_text.setText(getString(R.string.zoom));
                    __ptz_box1_plus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_zoom_out, 0);
                    __ptz_box1_minus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_zoom_in, 0, 0, 0);
                } else {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                }
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE://APERTURE
                if (value) {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.VISIBLE);
                    __ptz_box1_text.setText(getString(R.string.aperture));
                    __ptz_box1_plus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_aperture_big, 0);
                    __ptz_box1_minus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_aperture_small, 0, 0, 0);
                } else {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                }
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS://FOCUS
                if (value) {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.VISIBLE);
                    __ptz_box1_text.setText(getString(R.string.focus));
                    __ptz_box1_plus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_focus_behind, 0);
                    __ptz_box1_minus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_focus_front, 0, 0, 0);
                } else {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1].setVisibility(View.INVISIBLE);
                }
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET://PRESET POINT
                if (value) {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.VISIBLE);
                } else {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.INVISIBLE);
                }
                break;
            case CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX://AUX
                if (value) {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.VISIBLE);
                } else {
                    __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2].setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("live activity", "-----onCreate---------");

        // The device is looked up before the layout is built, because the file counts, the
        // listeners and the stream start below all use __device.
        __dev_pos = getIntent().getIntExtra("position", 0);
        __device = DevicesManager.getInstance().get(__dev_pos);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // findView must come before setListener, which reads the views it fills.
        findView();
        setListener();

        // The photo counter counts FileManager.IMAGES, and the record counter counts
        // FileManager.ICONS for the same uuid. MSG_SNAPSHOT, MSG_RECORD and onActivityResult
        // repeat these same two counts.
        int count = FileManager.searchFileCounts(__device.__uuid, FileManager.IMAGES);
        __tv_photos_count.setText("" + count);
        count = FileManager.searchFileCounts(__device.__uuid, FileManager.ICONS);
        __tv_record_count.setText("" + count);

        __permission = new AppPermission(this);
        // Both animations started here are stopped in onDestroy.
        QAnimator.startBufferAnimator(8, "loading_large_", this, __iv_buffer, 100);
        QAnimator.startBufferAnimator(12, "ic_loading_white_", this, __iv_loading, 100);

        // Makes this activity the receiver of the surface view's swipe, single-click and
        // double-click callbacks.
        __surfaceview.setISlidEvent(this);

        __surfaceholder = __surfaceview.getHolder();
        // surfaceCreated, registered here, is where the device gets the surface to draw the video
        // on.
        __surfaceholder.addCallback(this);

        // From here on, onEventMainThread receives Message2MainEventBus posts on the main thread,
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The live stream starts only once RECORD_AUDIO is held. Otherwise it starts from
        // onRequestPermissionsResult under CALL_RECORD_AUDIO_REQUEST_PERMISSION.
        if (__permission.checkPermission("android.permission.RECORD_AUDIO")) {
            __device.startLiveStream();
            Log.i("sendp2p", "--------------startLiveStream------------");
        } else {
            __permission.requestPermission("android.permission.RECORD_AUDIO", CONSTANT.CALL_RECORD_AUDIO_REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("live activity", "--------onRequestPermissionsResult---------");
        switch (requestCode) {
            case CONSTANT.CALL_RECORD_AUDIO_REQUEST_PERMISSION:
                // A denial shows MSG_AUDIO_PERMISSION_ERR and asks again with the same code, so the
                // request repeats until it is granted, unless the user chose not to be asked again
                // or the request was cut short with no answer. The stream never starts while it is
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //延时后再请求连接
                    __handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Not once the screen is gone: onDestroy has stopped the stream.
                            if (isDestroyed()) return;
                            __device.startLiveStream();
                            Log.i("sendp2p", "-----------onRequestPermissionsResult--------");
                        }
                    }, 500);
                } else {
                    NotifyEmptyMessage(BUS_MESSAGE.MSG_AUDIO_PERMISSION_ERR);
                    if (grantResults.length > 0 && shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO"))
                        __permission.requestPermission("android.permission.RECORD_AUDIO", CONSTANT.CALL_RECORD_AUDIO_REQUEST_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    private void findView() {
        // Fills the __btn slots, the direction icons, the layout modules and the PTZ box parts
        // from the layout. relative_ptz_box_1 and _2 go into both __rl_module and __rl_ptz_box, so
        // both arrays point at the same views.
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_DISCONNECT] = (Button) findViewById(R.id.btn_disconnet);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE] = (Button) findViewById(R.id.btn_audio_mute);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PHOTOES] = (Button) findViewById(R.id.btn_photoes);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_REMOTE_VIDEOS] = (Button) findViewById(R.id.btn_remote_videos);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_TALK] = (Button) findViewById(R.id.btn_talk);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ] = (Button) findViewById(R.id.btn_ptz);

        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_TALK_LAND] = (Button) findViewById(R.id.btn_talk_land);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_AUDIO_MUTE_LAND] = (Button) findViewById(R.id.btn_audio_mute_land);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_PTZ_LAND] = (Button) findViewById(R.id.btn_ptz_land);

        __surfaceview = (QSurfaceView) findViewById(R.id.surfaceview_live);
        __cfgBtn = (ImageButton) findViewById(R.id.btn_config);
        __iv_buffer = (ImageView) findViewById(R.id.iv_buffer);

        //上下左右角度图标（即：点击方向时显示的图标）
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT] = (ImageView) findViewById(R.id.iv_left);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT] = (ImageView) findViewById(R.id.iv_right);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_UP] = (ImageView) findViewById(R.id.iv_up);
        // The layout id iv_bottom fills the IV_DOWN slot.
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_DOWN] = (ImageView) findViewById(R.id.iv_bottom);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT_UP] = (ImageView) findViewById(R.id.iv_left_top);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT_UP] = (ImageView) findViewById(R.id.iv_right_top);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT_BOTTOM] = (ImageView) findViewById(R.id.iv_left_bottom);
        __iv_ptz_direction[CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT_BOTTOM] = (ImageView) findViewById(R.id.iv_right_bottom);

        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_FILES] = (RelativeLayout) findViewById(R.id.relative_files);
        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_LIVE] = (RelativeLayout) findViewById(R.id.relative_live);
        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_TITLE] = (RelativeLayout) findViewById(R.id.relative_title);
        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_OPERATOR] = (RelativeLayout) findViewById(R.id.relative_operator);
        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_PTZ_BOX_2] = (RelativeLayout) findViewById(R.id.relative_ptz_box_2);
        __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_PTZ_BOX_1] = (RelativeLayout) findViewById(R.id.relative_ptz_box_1);

        __linear_ptz_control = (LinearLayout) findViewById(R.id.linear_ptz_control);
        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_ZOOM] = (ImageView) findViewById(R.id.iv_zoom);
        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_APERTURE] = (ImageView) findViewById(R.id.iv_aperture);
        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_AUX] = (ImageView) findViewById(R.id.iv_aux);
        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_FOCUS] = (ImageView) findViewById(R.id.iv_focus);
        __iv_ptz_icon[CONSTANT.UI_PTZ_IMAGEVIEW.IV_PRESET] = (ImageView) findViewById(R.id.iv_preset);

        __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_1] = (RelativeLayout) findViewById(R.id.relative_ptz_box_1);
        __rl_ptz_box[CONSTANT.UI_PTZ_BOX.RELATIVE_BOX_2] = (RelativeLayout) findViewById(R.id.relative_ptz_box_2);
        __ptz_box1_text = (TextView) findViewById(R.id.tv_item);
        __ptz_box1_plus = (Button) findViewById(R.id.btn_plus);
        __ptz_box1_minus = (Button) findViewById(R.id.btn_minus);

        __ptz_box2_ethandred = (QIconEditText) findViewById(R.id.et_hundred);
        __ptz_box2_etten = (QIconEditText) findViewById(R.id.et_ten);
        __ptz_box2_etindividual = (QIconEditText) findViewById(R.id.et_individual);
        __ptz_box2_set = (Button) findViewById(R.id.btn_set);
        __ptz_box2_delete = (Button) findViewById(R.id.btn_delete);
        __ptz_box2_call = (Button) findViewById(R.id.btn_call);

        //横屏时的控制栏
        __relative_land = (RelativeLayout) findViewById(R.id.relative_land_operator);

        //对讲动画
        __iv_talk_buffer = (ImageView) findViewById(R.id.iv_talk_buffer);
        //loading动画
        __iv_loading = (ImageView) findViewById(R.id.iv_loading);

        __btn_snapshot = (Button) findViewById(R.id.btn_snapshot);
        __btn_record = (Button) findViewById(R.id.btn_record);
        __relative_loading = (RelativeLayout) findViewById(R.id.relative_loading);

        __tv_photos_count = (TextView) findViewById(R.id.tv_photoes);
        __tv_record_count = (TextView) findViewById(R.id.tv_remotevideos);
    }

    private void setListener() {
        // Every __btn slot below BTN_COUNT gets the shared click listener, including both talk
        // buttons, which also get the touch listener below.
        for (int i = 0; i < CONSTANT.UI_LIVE_BUTTON.BTN_COUNT; i++) {
            __btn[i].setOnClickListener(mListener);
        }
        __cfgBtn.setOnClickListener(mListener);

        for (int i = 0; i < CONSTANT.UI_PTZ_IMAGEVIEW.IV_COUNT; i++) {
            __iv_ptz_icon[i].setOnClickListener(mListener);
            // All function states start closed, whatever the array held before.
            __ptz_status[i] = false;
        }

        //第一个框
        __ptz_box1_plus.setOnTouchListener(mTouchListener);
        __ptz_box1_minus.setOnTouchListener(mTouchListener);

        //第二个框
        __ptz_box2_set.setOnTouchListener(mTouchListener);
        __ptz_box2_delete.setOnTouchListener(mTouchListener);
        __ptz_box2_call.setOnTouchListener(mTouchListener);

        __btn_snapshot.setOnClickListener(mListener);
        __btn_record.setOnClickListener(mListener);

        // Both talk buttons (portrait and landscape) get a touch listener so speech runs only while
        // one is held: startSpeaker on DOWN, stopSpeaker on UP.
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_TALK].setOnTouchListener(mTouchListener);
        __btn[CONSTANT.UI_LIVE_BUTTON.BTN_TALK_LAND].setOnTouchListener(mTouchListener);
    }

    /**
     * open true is the portrait layout: the files, title and operator bars come back and the video
     * height is set to 230 dp in pixels. open false hides those bars and lets the video fill its
     * parent in both directions. Width is set only in the false branch, so after landscape it
     * stays MATCH_PARENT.
     */
    private void uiUpdateOrientation(boolean open) {
        Log.i("live activity", "------------uiUpdateOrientation---------");
        ViewGroup.LayoutParams params = __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_LIVE].getLayoutParams();

        if (open) {
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_FILES].setVisibility(View.VISIBLE);
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_TITLE].setVisibility(View.VISIBLE);
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_OPERATOR].setVisibility(View.VISIBLE);

            params.height = QDimanConvertion.dip2px(this, 230.0F);
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_LIVE].setLayoutParams(params);
        } else {
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_FILES].setVisibility(View.GONE);
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_TITLE].setVisibility(View.GONE);
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_OPERATOR].setVisibility(View.GONE);

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            __rl_module[CONSTANT.UI_LIVE_RELATIVE.RELATIVE_LIVE].setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the stream and unregistering here means no more bus messages reach this
        // activity after it is gone. The delayed stream start checks isDestroyed for the same
        // reason.
        super.onDestroy();
        Log.i("live activity", "-------onDestroy---------");

        QAnimator.stopBufferAnimator(__iv_buffer);
        QAnimator.stopBufferAnimator(__iv_loading);
        //停止直播
        __device.stopLiveStream();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Combines the three digit fields into one number by weights 100, 10 and 1, e.g. "0","4","2"
     * gives 42. Each field is parsed as a whole number, so "1","12","0" gives 100+120+0 = 220. It
     * returns -1 if any field is empty.
     */
    private int getPTZUserIndex() {
        Log.i("live activity", "------getPTZUserIndex---------");
        String shundred = __ptz_box2_ethandred.getText().toString();
        String sten = __ptz_box2_etten.getText().toString();
        String sindividual = __ptz_box2_etindividual.getText().toString();

        if ((!shundred.isEmpty()) &&
                (!sten.isEmpty()) &&
                (!sindividual.isEmpty())) {
            return Integer.parseInt(shundred) * 100 +
                    Integer.parseInt(sten) * 10 +
                    Integer.parseInt(sindividual);
        } else {
            return -1;
        }
    }

    /**
     * 处理总线消息并更新界面
     **/
    public void onEventMainThread(Message2MainEventBus event) {
        Log.i("live activity", "--------onEventMainThread--------:" + event.what);
        // Cancelling first lets only the newest toast stay on screen.
        if (__toast != null) __toast.cancel();

        switch (event.what) {
            // Once the stream reports normal, the buffering overlay is hidden.
            case BUS_MESSAGE.MSG_STREAM_NORMAL:
                __iv_buffer.setVisibility(View.INVISIBLE);
                break;
            case BUS_MESSAGE.MSG_TOBACKGROUND:
                __iv_buffer.setVisibility(View.INVISIBLE);
                break;
            case BUS_MESSAGE.MSG_TOFOREGROUND:
                __iv_buffer.setVisibility(View.VISIBLE);
                Log.i("sendp2p", "-----------BUS_MESSAGE.MSG_TOFOREGROUND--------");
                break;
            // Confirms the snapshot, removes the loading overlay shown when the snapshot was
            // requested, and after the pause refreshes the photo counter.
            case BUS_MESSAGE.MSG_SNAPSHOT:
                __toast = Toast.makeText(this, getString(R.string.snap_ok), Toast.LENGTH_SHORT);
                __toast.show();
                __relative_loading.setVisibility(View.INVISIBLE);

                //等待文件写完成 否则统计不准确
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int count = FileManager.searchFileCounts(__device.__uuid, FileManager.IMAGES);
                __tv_photos_count.setText("" + count);
                Log.i("iconclc", "snap count:" + count);
                break;
            // After the same 500 ms pause used for snapshots, the record counter is refreshed from
            // FileManager.ICONS.
            case BUS_MESSAGE.MSG_RECORD:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count = FileManager.searchFileCounts(__device.__uuid, FileManager.ICONS);
                __tv_record_count.setText("" + count);
                break;
            // A fresh connection restarts the live stream on the device.
            case BUS_MESSAGE.MSG_CONNECT_OK:
                __device.startLiveStream();
                break;
            // The buffering overlay is shown again before the device is made to disconnect.
            case BUS_MESSAGE.MSG_CONFIGING:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                __iv_buffer.setVisibility(View.VISIBLE);

                //断开连接
                __device.ForceDeviceDisconnect();
                break;
            case BUS_MESSAGE.MSG_START_SPEAKER_OK:
                __iv_talk_buffer.setVisibility(View.VISIBLE);
                // The talk animation starts only when MSG_START_SPEAKER_OK arrives, not when the
                // talk button is pressed. Releasing the button hides it again.
                QAnimator.startBufferAnimator(7, "talk_", this, __iv_talk_buffer, 100);
                // Device.speaking is called only after the start reply arrives, so the talk
                // animation and this call go together.
                __device.speaking();
                break;
            case BUS_MESSAGE.MSG_RECORD_COMPLETE:
                // Resets the record button to its idle icon, the same icon a manual stop sets in
                // the click listener.
                __btn_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_videos, 0, 0);
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only with a device does the surface get passed on. The holder is stored so that
        // __surfaceholder keeps pointing at the live surface.
        if (__device != null) {
            __surfaceholder = holder;
            __device.setSurface(holder);
        }

        Log.i("p2p", "create....surface");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("live activity", "----------surfaceChanged------");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("live activity", "---------surfaceDestroyed-----------");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("live activity", "--------onTouchEvent---------");
        // Touches that reach the activity unhandled go to the surface view, so its swipe and tap
        // detection also sees them.
        return __surfaceview.onTouchEvent(event);
    }

    @Override
    public void onSlidEvent(int index) {
        Log.i("live activity", "----------onSlidEvent----------");
        // Swipes are ignored while the PTZ panel is closed, and index values above EVENT_BOTTOM
        // are dropped. Each direction sends its command, with the second byte fixed at 0x3F, and
        // picks the icon slot and frame prefix for its animation.
        if (__ptz_start) {//发送方向命令 展示方向动画
            if (index <= QSurfaceView.EVENT_BOTTOM) {
                int _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_UP;
                String _ptzname = "ptz_up_";

                QPTZControl control = new QPTZControl();
                control.ptz_data[1] = 0x3F;

                switch (index) {
                    case QSurfaceView.EVENT_LEFT:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT;
                        _ptzname = "ptz_left_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_LEFT;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_TOP:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_UP;
                        _ptzname = "ptz_up_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_UP;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_RIGHT:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT;
                        _ptzname = "ptz_right_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_RIGHT;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_BOTTOM:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_DOWN;
                        _ptzname = "ptz_down_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_DOWN;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_LEFT_TOP:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT_UP;
                        _ptzname = "ptz_left_up_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_LEFT_UP;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_LEFT_BOTTOM:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_LEFT_BOTTOM;
                        _ptzname = "ptz_left_down_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_LEFT_DOWN;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_RIGHT_TOP:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT_UP;
                        _ptzname = "ptz_right_up_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_RIGHT_UP;
                        __device.setPTZControl(control);
                        break;
                    case QSurfaceView.EVENT_RIGHT_BOTTOM:
                        _id = CONSTANT.UI_LIVE_IMAGEVIEW.IV_RIGHT_BOTTOM;
                        _ptzname = "ptz_right_down_";
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_RIGHT_DOWN;
                        __device.setPTZControl(control);
                        break;
                }
                // Stops here if the icon slot is out of range for __iv_ptz_direction.
                if (_id < 0 || _id >= CONSTANT.UI_LIVE_IMAGEVIEW.IV_COUNT) return;
                // A different direction hides and stops the previous icon; repeating the same
                // direction just restarts it.
                if (__cur_ptzdirection_id != -1 && __cur_ptzdirection_id != _id) {
                    __iv_ptz_direction[__cur_ptzdirection_id].setVisibility(View.INVISIBLE);
                    QAnimator.stopBufferAnimator(__iv_ptz_direction[__cur_ptzdirection_id]);
                    Log.i("O_slid", "----- ptz icon-----");
                }

                __iv_ptz_direction[_id].setVisibility(View.VISIBLE);
                QAnimator.startBufferAnimator(3, _ptzname, this, __iv_ptz_direction[_id], 100);
                __cur_ptzdirection_id = _id;

                // 300 ms after each swipe, the animation stops and PTZ_STOP goes out, so one swipe
                // moves the camera only briefly. The runnable reads __cur_ptzdirection_id when it
                // runs, which is the most recent swipe's icon.
                __handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //停止动画
                        QAnimator.stopBufferAnimator(__iv_ptz_direction[__cur_ptzdirection_id]);
                        __iv_ptz_direction[__cur_ptzdirection_id].setVisibility(View.INVISIBLE);
                        //发送停止指令
                        QPTZControl control = new QPTZControl();
                        control.ptz_data[0] = CONSTANT.PTZ_CONTROL.PTZ_STOP;
                        __device.setPTZControl(control);   //设置PTZ
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onDoubleClickEvent() {
        Log.i("live activity", "---------onDoubleClickEvent---------");
        // Flips between portrait and landscape. The layout is then rearranged in
        // onConfigurationChanged when the change is delivered.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /*--------------------------------------------------------
    全屏状态下屏幕点击事件
     -------------------------------------------------------*/
    @Override
    public void onSingleClickEvent() {
        Log.i("live activity", "-----------onSingleClickEvent-----------");
        int orient = getResources().getConfiguration().orientation;
        // Taps matter only in landscape, where they show or hide the landscape control bar.
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            if (__relative_land.getVisibility() == View.VISIBLE) {
                __relative_land.setVisibility(View.INVISIBLE);
            } else {
                __relative_land.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.i("live activity", "--------onConfigurationChanged------");
        // The orientation is read from the resources, not from newConfig. Portrait restores the
        // full layout and hides the landscape bar; landscape enlarges the video and shows that
        // bar.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            uiUpdateOrientation(true);
            __relative_land.setVisibility(View.INVISIBLE);
        } else if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            uiUpdateOrientation(false);
            __relative_land.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        int orient = getResources().getConfiguration().orientation;
        // In landscape, back returns to portrait instead of leaving. In portrait, any running
        // recording is stopped before the activity closes.
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //退之前如果正在录像，先停止录制
            if (__device.getCurrentRecordStatus() != 0)
                __device.setRecordMP4(null, null);
            super.onBackPressed();
        }
    }

    /**
     * 从文件界面返回的时候会调用
     * 查询一下文件的数量 对截屏或者录屏进行更新
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code and recounts photos (IMAGES) and records (ICONS)
        // for this device.
        super.onActivityResult(requestCode, resultCode, data);
        int count = FileManager.searchFileCounts(__device.__uuid, FileManager.IMAGES);
        __tv_photos_count.setText("" + count);
        count = FileManager.searchFileCounts(__device.__uuid, FileManager.ICONS);
        __tv_record_count.setText("" + count);
    }
}
