/*
 * Integer command codes, written partly in decimal and partly in hex; they are plain ints, so the
 * notation makes no difference to their values.
 */
package com.zenveza.qsee.qclass;

public class QCommand {
    /**
     * Video, audio and speaker start and stop codes are separate values, not pairs one apart.
     */
    public static final int CMD_VIDEO_START = 511;
    public static final int CMD_VIDEO_STOP = 767;
    public static final int CMD_AUDIO_START = 768;
    public static final int CMD_AUDIO_STOP = 769;
    /**
     * Each _REQ code here and below has its _RESP code exactly one higher.
     */
    public static final int CMD_WIFI_SETQUELITY_REQ = 800;
    public static final int CMD_WIFI_SETQUELITY_RESP = 801;
    public static final int CMD_WIFI_GETQUELITY_REQ = 802;
    public static final int CMD_WIFI_GETQUELITY_RESP = 803;

    public static final int CMD_SETPASSWORD_REQ = 0x0332;
    public static final int CMD_SETPASSWORD_RESP = 0x0333;

    public static final int CMD__LISTWIFIAP_REQ = 0x0340;
    public static final int CMD__LISTWIFIAP_RESP = 0x0341;
    public static final int CMD__SETWIFI_REQ = 0x0342;
    public static final int CMD__SETWIFI_RESP = 0x0343;

    public static final int CMD_WIFI_SET_ENVIRONMENT_REQ = 0x0360;
    public static final int CMD_WIFI_SET_ENVIRONMENT_RESP = 0x0361;

    public static final int CMD_WIFI_GET_ENVIRONMENT_REQ = 0x0362;
    public static final int CMD_WIFI_GET_ENVIRONMENT_RESP = 0x0363;

    public static final int CMD_SPEAKER_START = 848;
    public static final int CMD_SPEAKER_STOP = 849;

    /**
     * No response code is listed for this command.
     */
    public static final int CMD_PTZ_CONTROL = 4097;


}
