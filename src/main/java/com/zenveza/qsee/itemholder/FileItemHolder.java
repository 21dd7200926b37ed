package com.zenveza.qsee.itemholder;

import android.widget.ImageView;

/**
 * Holds one file row's left and right image views, each side with an icon, a play icon and a
 * delete image.
 */
public class FileItemHolder {
    public ImageView iv_left_icon;//左头像
    public ImageView iv_left_play_icon;//左播放头像
    public ImageView iv_left_delete;//左删除文件
    public ImageView iv_right_icon;//右头像
    public ImageView iv_right_play_icon;//右播放图标
    public ImageView iv_right_delete;//右删除文件
}
