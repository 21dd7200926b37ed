package com.zenveza.qsee.qbus;

/**
 * Codes for Message2MainEventBus.what. 1-28 are app and UI events, 100-114 command results and
 * permission errors, 200-206 PTZ replies. Receivers tell messages apart only by value, so every
 * value must stay unique.
 */
public class BUS_MESSAGE {
    public static final int MSG_NICKNAME_EMPTY=1;//昵称为空
    public static final int MSG_UUID_EMPTY=2;//UUID为空
    public static final int MSG_PASSWORD_EMPTY=3;//密码为空
    public static final int MSG_SAME_NAME=4;//名字相同
    public static final int MSG_UUID_EXIST=5;//UUID已经存在
    public static final int MSG_ADD_OK=6;//添加成功
    public static final int MSG_EDIT_OK=7;//修改成功
    public static final int MSG_UUID_LENGTH=8;//UUID长度不一致
    public static final int MSG_QRCODE_OK=9;//扫瞄UUID成功
    public static final int MSG_UPDATE_DEVICES=10;//更新设备列表
    public static final int MSG_ERR_CONNECT=11;//连接错误
    public static final int MSG_NORIGHT_EDITPWD=12;//没有权限修改密码
    public static final int MSG_WAIT=13;//等待
    public static final int MSG_STREAM_NORMAL=14;//通道正常
    public static final int MSG_PTZ_OPEN=15;//打开PTZ控制
    public static final int MSG_PTZ_CLOSE=16;//关闭PTZ控制
    public static final int MSG_MUTE=17;//打开静音
    public static final int MSG_UNMUTE=18;//关闭静音
    public static final int MSG_INDEX_EMPTY=19;//文件选择为空
    public static final int MSG_TOBACKGROUND=20;//转到后台
    public static final int MSG_TOFOREGROUND=21;//恢复到前台
    public static final int MSG_UPDATE_ICON=22;//更新ICON
    public static final int MSG_SNAPSHOT=23;//截图
    public static final int MSG_RECORD=24;//录像
    public static final int MSG_CLOSE_RECORD_FIRST=25;//关闭录像
    public static final int MSG_CONNECT_OK=26;//连接成功
    public static final int MSG_DISCONNECT_OK=27;//断线了
    public static final int MSG_CONFIGING=28;//正在配置WIFI,不能返回

    //P2P返回的消息
    //命令执行结果消息
    public static final int MSG_STARTVIDEO_OK=100;//播放视频成功
    public static final int MSG_STARTVIDEO_ERR=101;//播放视频失败
    public static final int MSG_STARTAUDIO_OK=102;//播放音频成功
    public static final int MSG_STARTAUDIO_ERR=103;//播放音频失败
    public static final int MSG_STOPVIDEO_OK=104;//关闭视频成功
    public static final int MSG_STOPVIDEO_ERR=105;//关闭视频失败
    public static final int MSG_STOPAUDIO_OK=106;//关闭音频成功
    public static final int MSG_STOPAUDIO_ERR=107;//关闭音频失败
    public static final int MSG_PTZ_CMD_OK=108;//发送PTZ执行成功
    public static final int MSG_PTZ_CMD_ERR=109;//发送执行失败
    public static final int MSG_START_SPEAKER_OK=110;//开启广播
    public static final int MSG_START_SPEAKER_ERR=111;//开启广播失败

    //权限错误消息
    public static final int MSG_CAMERA_PERMISSION_ERR=112;//没有照相权限
    /**
     * 113 is not used in this class.
     */
    public static final int MSG_AUDIO_PERMISSION_ERR=114;//没有开启音频权限

    //PTZ返回消息
    public static final int MSG_CUR_NETWORK_OK=200;//当前网络模式
    public static final int MSG_CUR_NETWORK_ERR=201;//获取网络信息失败
    public static final int MSG_CUR_QUELITY_OK=202;//当前视频质量
    public static final int MSG_CUR_QUELITY_ERR=203;//获取视频质量信息失败
    public static final int MSG_RECORD_COMPLETE=204;//录像完成
    public static final int MSG_WIFILIST_OK=205;//WIFILIST 正常
    public static final int MSG_WIFILIST_ERR=206;//WIFILIST 错误
}
