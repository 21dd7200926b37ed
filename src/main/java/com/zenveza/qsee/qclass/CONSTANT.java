/*
 * Gathers the app's integer codes: buffer sizes, UI element indexes, device and PTZ command
 * values, file and search modes and permission request codes. Each nested class only holds static
 * final ints read as CONSTANT.X.Y, as Device does with ONLINE_STATUS. Where a class ends in a
 * COUNT entry, its named indexes lie below that count, so the count can size an array.
 */
package com.zenveza.qsee.qclass;

public class CONSTANT{
    /**
     * 1024 times 500 gives 512000.
     */
    public static final int MAX_VIDEO_BUFFER=1024*500;
    public static final int MAX_AUDIO_BUFFER=320;
    public static final int FRAME_INFO_SIZE=16;
    public class ACTIVITY_OPERATOR_TYPE {
        public static final int TYPE_EDIT=0;//编辑
        public static final int TYPE_ADD=1;//添加
    }

    /**
     * RESULT_OK is 0 and each failure has its own positive code, so a caller can test a result
     * against RESULT_OK alone.
     */
    public class ERROR_CODE {
        public static final int RESULT_OK =0;
        public static final int ERR_EMPTY_NAME =1;
        public static final int ERR_EMPTY_UUID =2;
        public static final int ERR_EMPTY_PASSWORD =3;
        public static final int ERR_ALREADY_EXIST =4;
        public static final int ERR_NICKNAME_SAME =5;
        public static final int ERR_UUID_LENGTH =6;
    }

    public class UI_LIVE_BUTTON {
        public static final int BTN_DISCONNECT=0;
        public static final int BTN_REMOTE_VIDEOS=1;
        public static final int BTN_PHOTOES=2;
        public static final int BTN_TALK=3;
        public static final int BTN_AUDIO_MUTE=4;
        public static final int BTN_PTZ=5;
        public static final int BTN_TALK_LAND=6;
        public static final int BTN_AUDIO_MUTE_LAND=7;
        public static final int BTN_PTZ_LAND=8;
        /**
         * BTN_COUNT 9 matches the nine entries 0 to 8; the _LAND buttons take their own slots
         * apart from their counterparts.
         */
        public static final int BTN_COUNT=9;
    }
    public class UI_LIVE_IMAGEVIEW {
        public static final int IV_UP=0;
        public static final int IV_DOWN=1;
        public static final int IV_LEFT=2;
        public static final int IV_RIGHT=3;
        public static final int IV_LEFT_UP=4;
        public static final int IV_RIGHT_UP=5;
        public static final int IV_LEFT_BOTTOM=6;
        public static final int IV_RIGHT_BOTTOM=7;
        /**
         * IV_COUNT 8 matches the eight direction entries 0 to 7.
         */
        public static final int IV_COUNT=8;
    }

    public class UI_LIVE_RELATIVE {
        public static final int RELATIVE_TITLE=0;
        public static final int RELATIVE_FILES=1;
        public static final int RELATIVE_OPERATOR=2;
        public static final int RELATIVE_LIVE=3;
        /**
         * The two box indexes run in reverse, BOX_1 being 5 and BOX_2 being 4; with RELATIVE_COUNT
         * 6 every index from 0 to 5 is named.
         */
        public static final int RELATIVE_PTZ_BOX_1=5;
        public static final int RELATIVE_PTZ_BOX_2=4;
        public static final int RELATIVE_COUNT=6;
    }

    public class UI_PTZ_BOX {
        public static final int RELATIVE_BOX_1=0;
        public static final int RELATIVE_BOX_2=1;
        public static final int RELATIVE_BOX_COUNT=3;
    }
    public class UI_PTZ_IMAGEVIEW {
        public static final int IV_ZOOM=0;
        public static final int IV_APERTURE=1;
        public static final int IV_FOCUS=2;
        public static final int IV_PRESET=3;
        public static final int IV_AUX=4;
        /**
         * IV_COUNT 5 matches the five entries 0 to 4.
         */
        public static final int IV_COUNT=5;

    }
    public class UI_PTZ_QICON_EDIT {
        public static final int ET_HUNDRED=0;//百
        public static final int ET_TEN=1;//十
        public static final int ET_INDIVIDUAL=2;//个
    }
    /**
     * Device sets CONNECTING while a connect attempt runs, and its commands go ahead only on
     * ONLINE.
     */
    public class ONLINE_STATUS {
        public static final int OFFLINE=0;
        public static final int ONLINE=1;
        public static final int CONNECTING=2;
    }
    /**
     * Values are sparse: 0 to 12 cover stop, the eight directions, auto and the point actions, 21
     * to 26 the lens actions and 33 to 34 aux; nothing here uses 13 to 20 or 27 to 32.
     */
    public class PTZ_CONTROL {
        public static final int PTZ_STOP=0;
        public static final int PTZ_UP=1;
        public static final int PTZ_DOWN=2;
        public static final int PTZ_LEFT=3;
        public static final int PTZ_LEFT_UP=4;
        public static final int PTZ_LEFT_DOWN=5;
        public static final int PTZ_RIGHT=6;
        public static final int PTZ_RIGHT_UP=7;
        public static final int PTZ_RIGHT_DOWN=8;
        public static final int PTZ_AUTO=9;
        public static final int PTZ_SET_POINT=10;
        public static final int PTZ_CLEAR_POINT=11;
        public static final int PTZ_GOTO_POINT=12;
        public static final int PTZ_APRTURE_CLOSE=21;
        public static final int PTZ_APRTURE_OPEN=22;
        public static final int PTZ_ZOOM_OUT=23;
        public static final int PTZ_ZOOM_IN=24;
        public static final int PTZ_FOCAL_FAR=25;
        public static final int PTZ_FOCAL_NEAR=26;
        public static final int PTZ_SET_AUX=33;
        public static final int PTZ_CLEAR_AUX=34;
    }
    public class FILE_TYPE {
        public static final int TYPE_PHOTO=0;
        public static final int TYPE_RECORD=1;
    }
    public class FILE_MODE {
        public static final int MODE_EDIT=0;
        public static final int MODE_PLAY=1;
    }
    public class SEARCH_MODE {
        public static final int MODE_FIRST=0;
        public static final int MODE_NEXT=1;
    }
    public class NETWORK_MODE {
        public static final int WIFI=0;
        public static final int AP=1;
        public static final int YD_4G=2;
    }
    /**
     * Levels start at 1, not 0, and run from HIGHT at 1 to LOW at 5.
     */
    public class QUELITY_LEVEL {
        public static final int HIGHT=1;
        public static final int GOOD=2;
        public static final int MIDDLE=3;
        public static final int NORMAL=4;
        public static final int LOW=5;
    }
    //Permission
    public static final int CALL_CAMERA_REQUEST_PERMISSION=200;
    /**
     * Request codes 200 to 203 differ from 112, the code AppPermission.requestAllPermission uses,
     * so a result callback can tell the requests apart.
     */
    public static final int CALL_SDCARD_READ_REQUEST_PERMISSION=201;
    public static final int CALL_SDCARD_WRITE_REQUEST_PERMISSION=202;
    public static final int CALL_RECORD_AUDIO_REQUEST_PERMISSION=203;

}
