package com.zenveza.qsee.itemholder;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holds one network row's SSID label and its add button.
 */
public class WIFIItemHolder {
    public TextView tv_ssid;//无线信号名
    public Button btn_add;
}
