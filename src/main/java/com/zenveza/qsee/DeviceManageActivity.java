/*
 * Main screen listing the saved devices. onCreate starts the player and P2P libraries, then loads
 * the device list from DevicesManager into a ListViewAdapter if storage permission is held;
 * otherwise it requests permission and onRequestPermissionsResult repeats the load. A mode button
 * toggles between opening a device's edit screen and opening its live view. EventBus messages
 * posted by this and other screens arrive in onEventMainThread, which turns each code into a toast
 * and refreshes the list when the data changed. onDestroy clears heartbeats and releases the
 * player and P2P libraries. Back must be pressed twice within three seconds to exit.
 */
package com.zenveza.qsee;

import Player.GKPlayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveza.qsee.adapter.ListViewAdapter;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;
import com.zenveza.qsee.qclass.AppPermission;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.DevicesManager;
import com.zenveza.qsee.qclass.FileManager;
import com.zenveza.qsee.qclass.P2P_Tutk;
import com.zenveza.qsee.qclass.QSDCard;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DeviceManageActivity extends BaseActivity {

    private Button __btn_addnewdevice;
    private Button __btn_mode;
    private RelativeLayout __relative_nodevice;
    private RelativeLayout __relative_havedevice;
    private TextView __tv_tip;
    private ListView __listview;

    /**
     * Picks where an item tap goes: true opens the edit screen, false opens the live view.
     */
    private boolean __isEditMode = false;
    /**
     * Index of the device last opened in the live view; MSG_UPDATE_ICON refreshes only this entry.
     */
    private int __curPosition = 0;

    // 数据列表
    private List<Device> __list;
    // 适配器
    private ListViewAdapter __listViewAdapter;
    // 权限
    private AppPermission __permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        __permission = new AppPermission(this);
        findView();
        setListener();

        // The player and P2P libraries are set up before any device is loaded, and onDestroy
        // releases them in the same order.
        GKPlayer.SGKS_Init();
        P2P_Tutk.init();

        if(__permission.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 先判断有没有SDcard，创建app根文件夹
            FileManager.createRootDirectory(QSDCard.getSDCardPath());
            // 初始化数据列表，读出app data文件夹中的列表
            DevicesManager.getInstance().init(this);
            // 获得已经添加的设备
            __list = DevicesManager.getInstance().getDevicesList();
            Log.i("list", "----------count:" + __list.size());
            // 设置适配器
            __listViewAdapter = new ListViewAdapter(this, __list);
            // The adapter wraps the list returned by DevicesManager, so row positions are the same
            // indices that DeviceInfomationActivity and LiveActivity pass back to
            // DevicesManager.get.
            __listview.setAdapter(__listViewAdapter);
            // 是否显示无设备无描页面
            updateUI();
        } else {
            __permission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, CONSTANT.CALL_SDCARD_READ_REQUEST_PERMISSION);
        }
        // A placeholder toast, so the cancel in onKeyDown always has an object before any tip has
        // been made.
        __toast = new Toast(this);

        // Registered until onDestroy, so messages posted while another screen started from here is
        // on top still reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    // 查找View
    private void findView() {
        __btn_addnewdevice = (Button)findViewById(R.id.btn_add);
        __btn_mode = (Button)findViewById(R.id.btn_mode);
        __relative_havedevice = (RelativeLayout)findViewById(R.id.realtive_havedevice);
        __relative_nodevice = (RelativeLayout)findViewById(R.id.relative_nodevice);
        __listview = (ListView)findViewById(R.id.listview_devices);
        __tv_tip = (TextView)findViewById(R.id.textview_tip);
    }

    // 设置监听
    private void setListener() {
        __btn_addnewdevice.setOnClickListener(mClickListener);
        __btn_mode.setOnClickListener(mClickListener);
        __listview.setOnItemClickListener(mItemClickListener);
    }

    // item 选中处理
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(__isEditMode) { // 编辑状态，进入编辑设置页面
                if(position >= 0) {
                    // The edit screen receives only the row index and looks the device up itself,
                    // which relies on the adapter and DevicesManager sharing one order.
                    Intent i = new Intent(DeviceManageActivity.this, DeviceInfomationActivity.class);
                    i.putExtra("type", CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_EDIT);
                    i.putExtra("position", position);
                    DeviceManageActivity.this.startActivity(i);
                }
            } else {    // 进入查看页面      判断设备是否在线，在线进入
                if(position >= 0) {
                    // Only ONLINE devices open the live view.
                    if(DevicesManager.getInstance().get(position).__online_status != CONSTANT.ONLINE_STATUS.ONLINE) {
                        __toast = Toast.makeText(DeviceManageActivity.this, getString(R.string.tip_offline), Toast.LENGTH_SHORT);
                        __toast.show();
                    } else {
                        // Remembered so MSG_UPDATE_ICON can refresh this device's icon after the
                        // live view.
                        __curPosition = position;
                        Intent i = new Intent(DeviceManageActivity.this, LiveActivity.class);
                        i.putExtra("position", position);
                        DeviceManageActivity.this.startActivity(i);
                    }
                }
            }
        }
    };

    // 按钮点击响应
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_mode:
                    // Each tap flips the mode and sets the matching button label, hint text and
                    // toast. Example: the first tap sets true and shows the manage_mode label with
                    // the tip_select_edit hint.
                    __isEditMode = !__isEditMode;
                    if(__isEditMode) {
                        __btn_mode.setText(getString(R.string.manage_mode));
                        __tv_tip.setText(getString(R.string.tip_select_edit));
                        __toast = Toast.makeText(DeviceManageActivity.this, getString(R.string.tip_edit_mode), Toast.LENGTH_SHORT);
                    } else {
                        __btn_mode.setText(getString(R.string.edit_mode));
                        __tv_tip.setText(getString(R.string.tip_select_use));
                        __toast = Toast.makeText(DeviceManageActivity.this, getString(R.string.tip_manage_mode), Toast.LENGTH_SHORT);
                    }
                    __toast.show();
                    break;
                case R.id.btn_add:
                    // No "position" is sent for add; DeviceInfomationActivity reads the index only
                    // in edit mode.
                    Intent i = new Intent(DeviceManageActivity.this, DeviceInfomationActivity.class);
                    i.putExtra("type", CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_ADD);
                    DeviceManageActivity.this.startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    // 更新UI
    private void updateUI() {
        // With zero devices the empty page is shown and the mode button hidden, so the mode cannot
        // be toggled when there is nothing to edit.
        int count = __list.size();
        if(count == 0) { // 没有数据，显示无描页面
            __relative_nodevice.setVisibility(View.VISIBLE);
            __btn_mode.setVisibility(View.INVISIBLE);
            __relative_havedevice.setVisibility(View.INVISIBLE);
        } else { // 显示设备列表
            __relative_nodevice.setVisibility(View.INVISIBLE);
            __btn_mode.setVisibility(View.VISIBLE);
            __relative_havedevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same setup as onCreate for this request, plus a refresh of the new adapter.
        if(requestCode == CONSTANT.CALL_SDCARD_READ_REQUEST_PERMISSION) { // 获取sdcard读权限
            // Only one permission is requested, so its answer is at index 0; an interrupted
            // request returns an empty array and counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // OK
                // 先判断有没有SDcard，创建app根文件夹
                FileManager.createRootDirectory(QSDCard.getSDCardPath());
                // 初始化数据列表，读出app data文件夹中的列表
                DevicesManager.getInstance().init(this);
                // 获得已经添加的设备
                __list = DevicesManager.getInstance().getDevicesList();
                Log.i("list", "----------count:" + __list.size());
                // 设置适配器
                __listViewAdapter = new ListViewAdapter(this, __list);
                __listview.setAdapter(__listViewAdapter);
                // 是否显示无设备无描页面
                updateUI();
                // Called on the adapter that was just attached.
                __listViewAdapter.notifyDataSetChanged();
            } else { // 提示并重新请求权限
                __toast = Toast.makeText(this, getString(R.string.tip_sdcard_permission), Toast.LENGTH_SHORT);
                __toast.show();
                // On denial it shows a tip and asks again, unless the user chose not to be asked
                // again or the request was cut short with no answer: asking then would be answered
                // at once, and loop.
                if(grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    __permission.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, CONSTANT.CALL_SDCARD_READ_REQUEST_PERMISSION);
            }
        }
    }

    // 响应消息
    public void onEventMainThread(Message2MainEventBus msg) {
        // Cancelling first makes a new tip replace the one on screen instead of queuing behind it.
        if(__toast != null)
            __toast.cancel();
        // Only a toast made for this message is shown; the cancelled one stays cancelled.
        Toast last = __toast;
        // Each code selects the tip to show. MSG_ADD_OK, MSG_EDIT_OK, MSG_UPDATE_DEVICES and
        // MSG_UPDATE_ICON also refresh the list.
        switch (msg.what) {
            case BUS_MESSAGE.MSG_NICKNAME_EMPTY:
                __toast = Toast.makeText(this, getString(R.string.tip_nickname_empty), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_UUID_EMPTY:
                __toast = Toast.makeText(this, getString(R.string.tip_uuid_empty), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_PASSWORD_EMPTY:
                __toast = Toast.makeText(this, getString(R.string.tip_password_empty), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_SAME_NAME:
                __toast = Toast.makeText(this, getString(R.string.tip_nickname_exist), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_UUID_EXIST:
                __toast = Toast.makeText(this, getString(R.string.tip_uuid_exist), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_UUID_LENGTH:
                __toast = Toast.makeText(this, getString(R.string.tip_uuid_err), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_ADD_OK:
                // The device is added to DevicesManager before MSG_ADD_OK is posted, so this
                // refresh sees the new row. updateUI then swaps the empty page for the list when
                // this is the first device.
                __listViewAdapter.notifyDataSetChanged();
                updateUI();
                __toast = Toast.makeText(this, getString(R.string.tip_add_ok), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_UPDATE_DEVICES:
                __listViewAdapter.notifyDataSetChanged();
                updateUI();
                break;
            case BUS_MESSAGE.MSG_EDIT_OK: // 编辑ok后刷新列表
                __listViewAdapter.notifyDataSetChanged();
                // "1" marks a delete, which can leave zero devices, so only that case re-runs
                // updateUI; an edit ("0") keeps the count unchanged.
                if(msg.object == "1") {
                    __toast = Toast.makeText(this, getString(R.string.tip_delete_ok), Toast.LENGTH_SHORT);
                    updateUI();
                } else {
                    __toast = Toast.makeText(this, getString(R.string.tip_edit_ok), Toast.LENGTH_SHORT);
                }
                break;
            case BUS_MESSAGE.MSG_CUR_NETWORK_ERR:
                __toast = Toast.makeText(this, getString(R.string.pwd_err), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_ERR_CONNECT:
                __toast = Toast.makeText(this, getString(R.string.tip_offline), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_NORIGHT_EDITPWD:
                __toast = Toast.makeText(this, getString(R.string.tip_noright_editpwd), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_WAIT:
                __toast = Toast.makeText(this, getString(R.string.tip_wait), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_CAMERA_PERMISSION_ERR:
                __toast = Toast.makeText(this, getString(R.string.tip_camera_permission), Toast.LENGTH_SHORT);
                break;

            // ---------- 云台控制
            case BUS_MESSAGE.MSG_PTZ_CMD_OK:
                __toast = Toast.makeText(this, getString(R.string.tip_ptz_ok), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_PTZ_CMD_ERR:
                __toast = Toast.makeText(this, getString(R.string.tip_ptz_err), Toast.LENGTH_SHORT);
                break;

            case BUS_MESSAGE.MSG_WIFILIST_OK:
                __toast = Toast.makeText(this, getString(R.string.refresh_ok), Toast.LENGTH_SHORT);
                break;

            // --------对讲
            case BUS_MESSAGE.MSG_AUDIO_PERMISSION_ERR:
                __toast = Toast.makeText(this, getString(R.string.tip_audio_permission), Toast.LENGTH_SHORT);
                break;

            case BUS_MESSAGE.MSG_MUTE:
                __toast = Toast.makeText(this, getString(R.string.mute), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_UNMUTE:
                __toast = Toast.makeText(this, getString(R.string.unmute), Toast.LENGTH_SHORT);
                break;
            // index
            case BUS_MESSAGE.MSG_INDEX_EMPTY:
                __toast = Toast.makeText(this, getString(R.string.index), Toast.LENGTH_SHORT);

                break;
            case BUS_MESSAGE.MSG_PTZ_OPEN:
                __toast = Toast.makeText(this, getString(R.string.ptz_open), Toast.LENGTH_SHORT);
                break;
            case BUS_MESSAGE.MSG_PTZ_CLOSE:
                __toast = Toast.makeText(this, getString(R.string.ptz_close), Toast.LENGTH_SHORT);
                break;

            case BUS_MESSAGE.MSG_UPDATE_ICON: // 刷新当前设备的ICon
                // Skips the refresh when the list has shrunk and __curPosition no longer indexes
                // an entry.
                if(__list.size() > __curPosition) {
                    __list.get(__curPosition).updateICon();
                    __listViewAdapter.notifyDataSetChanged();
                }
                break;

            case BUS_MESSAGE.MSG_CLOSE_RECORD_FIRST: // 开启录像需要首先停止当前回放
                __toast = Toast.makeText(this, getString(R.string.close_record_first), Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
        // Compared by reference: a code that made no toast leaves __toast equal to last, and the
        // cancelled toast is not shown again.
        if(__toast != last)
            __toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除心跳包客户端
        DevicesManager.getInstance().clearHeart();
        // 清除guster播放器
        GKPlayer.SGKS_Unit();
        // 清除tutk
        P2P_Tutk.uint();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by the first back press and cleared by __handle three seconds later.
     */
    private boolean __isExit = false;
    private Toast __toast;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: back at 0 s shows the hint, posts the delayed reset and returns true, so the
        // key is consumed. A second back at 2 s finds the flag set, cancels any tip and finishes.
        // At 4 s the flag has been reset, so that press counts as a first one again. After finish,
        // the key still falls through to super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(!__isExit) { // 提示
                __isExit = true;
                Toast.makeText(this, getString(R.string.click_exit_app), Toast.LENGTH_SHORT).show();
                __handle.sendEmptyMessageDelayed(0, 3000); // 延时3秒后会将 __isExit 设置 false
                return true;
            } else {
                __toast.cancel();
                finish();// 直接退出
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any message clears the flag; the only one sent is the delayed what=0 from onKeyDown.
     */
    private Handler __handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            __isExit = false;
        }
    };
}
