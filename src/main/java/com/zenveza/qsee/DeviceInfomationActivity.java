/*
 * Screen that either adds a new device or edits and deletes an existing one, chosen by the "type"
 * intent extra, with "position" picking the device from the DevicesManager singleton. It fills its
 * fields from that device in edit mode. On the main button it validates through DevicesManager,
 * then stores the change and reports it to the list screen through NotifyMessage or
 * NotifyEmptyMessage before finishing. The scan icon on the UUID field opens CaptureActivity,
 * first asking for camera permission if needed. The scanned UUID returns as an MSG_QRCODE_OK
 * EventBus event and is written into the UUID field.
 */
package com.zenveza.qsee;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenveza.qsee.extendui.QIconEditText;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;
import com.zenveza.qsee.qclass.AppPermission;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.DevicesManager;
import com.zenveza.qsee.qclass.FileManager;
import com.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

public class DeviceInfomationActivity extends BaseActivity implements QIconEditText.CALLBACK{

    private RelativeLayout __relative_title;
    private QIconEditText __edit_nickname;
    private QIconEditText __edit_uuid;
    private QIconEditText __edit_password;
    private TextView __tv_uuid_value;
    private Button __btn_operator;
    private Button __btn_delete;
    private ImageButton __btn_back;
    /**
     * Defaults to edit mode; onCreate overwrites it from the "type" extra, so a caller that omits
     * the extra gets the edit layout.
     */
    private int __uitype = CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_EDIT;
    /**
     * Looked up by position even in add mode, where it is never read; only the edit and delete
     * paths use it.
     */
    private Device __device; // 设备
    private AppPermission __permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_infomation);
        // findView must run before setListener and updateUI, because both use the view fields it
        // assigns.
        findView();
        setListener();
        __permission = new AppPermission(this);
        __uitype = getIntent().getIntExtra("type", CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_EDIT);
        // Add mode sends no "position", so this falls back to 0; the add branch ignores the device
        // found there. Example: the list opening edit for its third row sends 2, and the device at
        // index 2 is loaded.
        int position = getIntent().getIntExtra("position", 0);
        __device = DevicesManager.getInstance().get(position);
        updateUI(__uitype);
        // Stays registered until onDestroy, so the MSG_QRCODE_OK scan result posted while the
        // scanner is on top still fills the UUID field.
        EventBus.getDefault().register(this);
    }

    /**
     * Branches on the __uitype field. Add mode shows the editable UUID field and hides delete;
     * edit mode shows the UUID as fixed text and prefills the other fields. Any other type leaves
     * the layout as inflated.
     */
    private void updateUI(int type) {
        if(__uitype == CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_ADD) {
            __relative_title.setBackgroundResource(R.mipmap.pic_add_bg);
            __btn_operator.setText(getString(R.string.confirm_add));
            __tv_uuid_value.setVisibility(View.INVISIBLE);
            __edit_uuid.setVisibility(View.VISIBLE);
            __btn_delete.setVisibility(View.GONE);
        } else if(__uitype == CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_EDIT) {
            __relative_title.setBackgroundResource(R.mipmap.pic_edit_bg);
            __btn_operator.setText(getString(R.string.complete_edit));
            __tv_uuid_value.setVisibility(View.VISIBLE);
            __edit_uuid.setVisibility(View.INVISIBLE);
            __btn_delete.setVisibility(View.VISIBLE);
            if(__device != null) {
                __tv_uuid_value.setText(__device.__uuid);
                __edit_nickname.setText(__device.__nickname);
                __edit_password.setText(__device.__password);
                // While the device is online its password cannot be changed. MSG_NORIGHT_EDITPWD
                // maps to the no-right-to-edit-password tip in DeviceManageActivity's event
                // handler.
                if(__device.__online_status == CONSTANT.ONLINE_STATUS.ONLINE) {
                    __edit_password.setEnabled(false);
                    NotifyEmptyMessage(BUS_MESSAGE.MSG_NORIGHT_EDITPWD);
                }
            } else {
                // No device at this position: there is nothing to edit or delete.
                finish();
            }
        }
    }

    /**
     * Each field gets an icon type and this activity as callback; cb_onclickListener acts only on
     * the SCAN type.
     */
    private void findView() {
        __edit_nickname = (QIconEditText)findViewById(R.id.edit_nickname);
        __edit_nickname.setCallBack(QIconEditText.TYPE_ICON.DELETE, this);
        __edit_uuid = (QIconEditText)findViewById(R.id.edit_uuid);
        __edit_uuid.setCallBack(QIconEditText.TYPE_ICON.SCAN, this);
        __edit_password = (QIconEditText)findViewById(R.id.edit_password);
        __edit_password.setCallBack(QIconEditText.TYPE_ICON.DELETE, this);

        __relative_title = (RelativeLayout)findViewById(R.id.relative_title);
        __tv_uuid_value = (TextView)findViewById(R.id.tv_uuid_value);
        __btn_operator = (Button)findViewById(R.id.btn_ok);
        __btn_back = (ImageButton)findViewById(R.id.btn_back);
        __btn_delete = (Button)findViewById(R.id.btn_delete);
    }

    private void setListener() {
        __btn_operator.setOnClickListener(mListener);
        __btn_back.setOnClickListener(mListener);
        __btn_delete.setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    // All three values are trimmed, so input that is only spaces reaches
                    // validation as an empty string. The UUID field is read in edit mode too, but
                    // only the add branch uses it.
                    String nickname = __edit_nickname.getText().toString().trim();
                    String uuid = __edit_uuid.getText().toString().trim();
                    String password = __edit_password.getText().toString().trim();
                    if(__uitype == CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_EDIT) { // 编辑设置
                        // Any code other than RESULT_OK leaves the screen open and the device
                        // unchanged, because its fields are assigned only after this check passes.
                        int ret = DevicesManager.getInstance().isLegalUpdate(nickname, password, __device);
                        if(ret == CONSTANT.ERROR_CODE.RESULT_OK) { // 没有错误
                            // 更新列表   密码
                            __device.__nickname = nickname;
                            __device.__password = password;
                            // 保存到文件
                            DevicesManager.getInstance().update(__device);
                            // 回到列表页
                            NotifyMessage(BUS_MESSAGE.MSG_EDIT_OK, "0");
                            DeviceInfomationActivity.this.finish();
                        }
                    } else if(__uitype == CONSTANT.ACTIVITY_OPERATOR_TYPE.TYPE_ADD) {   // 添加设备
                        // A new Device is built only to be validated. Nothing is created on disk,
                        // started or added unless isLegalDevice returns RESULT_OK.
                        Device device = new Device();
                        device.__nickname = nickname;
                        device.__uuid = uuid;
                        device.__password = password;
                        int ret = DevicesManager.getInstance().isLegalDevice(device);
                        if(ret == CONSTANT.ERROR_CODE.RESULT_OK) { // 没有错误
                            // 创建设备文件夹
                            FileManager.createDeviceDirectory(uuid);
                            // 开始心跳包
                            device.startHeart();
                            // 添加到列表
                            DevicesManager.getInstance().add(device);
                            // MSG_ADD_OK makes the list page refresh its adapter and empty view and
                            // show the added tip.
                            NotifyEmptyMessage(BUS_MESSAGE.MSG_ADD_OK);
                            // Finishing only on success keeps the form and its input for another
                            // try after a rejection.
                            DeviceInfomationActivity.this.finish();
                        }
                    }

                    break;
                case R.id.btn_delete: // 删除设备
                    // 停止心跳
                    __device.stopHeart();
                    // 删除设备对应的文件夹，拍照或录像记录文件
                    FileManager.DestroyDeviceDirectory(__device.__uuid);
                    // 删除data文件夹中列表
                    DevicesManager.getInstance().delete(__device);
                    NotifyMessage(BUS_MESSAGE.MSG_EDIT_OK, "1");
                    DeviceInfomationActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so events stop arriving once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

    // 响应消息
    public void onEventMainThread(Message2MainEventBus msg) {
        switch (msg.what) { // 扫描获得的二维码中获取uuid
            case BUS_MESSAGE.MSG_QRCODE_OK:
                // MSG_QRCODE_OK carries the scanned UUID as a String.
                __edit_uuid.setText((String) msg.object);
                break;
        }
    }

    // 点击相机
    @Override
    public void cb_onclickListener(int type) {
        // Only the SCAN icon, which sits on the UUID field, is handled; DELETE icon taps do
        // nothing here.
        if (type == QIconEditText.TYPE_ICON.SCAN) {
            // Opens the scanner at once if camera permission is held. Otherwise it asks, and the
            // answer arrives in onRequestPermissionsResult.
            if(__permission.checkPermission(Manifest.permission.CAMERA)) {
                Intent i = new Intent(DeviceInfomationActivity.this, CaptureActivity.class);
                startActivity(i);
            } else {
                __permission.requestPermission(Manifest.permission.CAMERA, CONSTANT.CALL_CAMERA_REQUEST_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == CONSTANT.CALL_CAMERA_REQUEST_PERMISSION) {
            // Only one permission was requested, so its result is at index 0; an interrupted request
            // has none. On denial, MSG_CAMERA_PERMISSION_ERR shows the camera-permission tip.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 开启二维码扫描
                Log.i("permission", "request camera ok");
                Intent i = new Intent(DeviceInfomationActivity.this, CaptureActivity.class);
                startActivity(i);
            } else { // 提示没有权限
                Log.i("permission", "request camera err");
                NotifyEmptyMessage(BUS_MESSAGE.MSG_CAMERA_PERMISSION_ERR);
            }
        }else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
