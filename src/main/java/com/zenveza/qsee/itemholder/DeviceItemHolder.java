package com.zenveza.qsee.itemholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Bundles the four views of one device row so list code can keep them together.
 */
public class DeviceItemHolder {
    public ImageView __iv_icon;//头像
    public TextView __tv_nickname;//昵称
    public TextView __tv_uuid;//UUID
    public TextView __tv_online_status;//在线状态
}
