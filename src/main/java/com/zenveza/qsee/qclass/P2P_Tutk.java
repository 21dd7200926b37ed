/*
 * Drives one camera link over the IOTC and AV P2P libraries. connect opens a session and an AV
 * client channel, then starts a command thread that sends requests from __msgSendList one at a
 * time, in queue order, and turns each result or reply into a bus message. A successful video or
 * audio start launches a receive thread that feeds frames to a QSurfacePlayer shared under __lock.
 * The video thread also rebuilds that player when the surface changes, keeps the latest SPS-led
 * frame for snapshots and icons, and writes MP4 data under __mp4lock while recording. A talk
 * thread captures microphone audio, encodes it and sends it in 40-byte packets. The static init
 * must succeed before connect, and disconnect stops the worker threads before it closes the
 * session.
 */
package com.zenveza.qsee.qclass;

import Player.GKFileIFrame;
import Player.GKFrameHead;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenveza.libmp4.PackFileSDK;
import com.zenveza.qg726.QG726;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class P2P_Tutk extends BaseObject
{
	/**
	 * Format values ORed into the talk frame's flags field; as both are zero, flags ends up 0.
	 */
	public static final int AUDIO_SAMPLE_8K		= 0;
	public static final int AUDIO_DATABITS_8	= 0;
	public static final int AUDIO_CHANNEL_MONO	= 0;
	
	/**
	 * UID given to connect; it names the device icon file and the snapshot and icon folders.
	 */
	private String __uuid;
	/**
	 * When true, the audio thread drops received audio instead of pushing it to the player; it is
	 * written by the caller and read by the audio thread without a lock.
	 */
	private boolean __mute 						= false;
	/**
	 * The command thread always sends the entry at index 0 and removes it only after its result is
	 * handled, and it clears the whole list after a failed send.
	 */
	private List<QMessage> __msgSendList;
	/**
	 * The caller's list, stored by getWIFIList and filled with SSID strings on the command thread.
	 */
	private List __wifilist;
	/**
	 * IOTC session from connect; every later library call uses it, and disconnect closes it.
	 */
	private int __session_id;
	/**
	 * AV client channel from avClientStart2; requests, frame reads and reply waits all go through
	 * it.
	 */
	private int __avindex;
	/**
	 * Talk audio channel, chosen by startSpeaker and used both by SpeakingThread's avServStart and
	 * by stopSpeaker.
	 */
	private int __speaker_chnn 					= 1;
	/**
	 * Byte count of __lastIFrame, passed as the JPG source size.
	 */
	private int __length 						= 0;
	/**
	 * Set by setSnapshot and cleared by the video thread once it has written the JPG on the next
	 * key frame.
	 */
	private boolean __isSnapshot 				= false;
	/**
	 * Recording state: 0 is off, 1 means a recording was requested but no icon has been made yet,
	 * and 2 means the file is open and its icon exists. setRecordMP4 moves it between 0 and 1.
	 */
	private int __isRecord 						= 0;
	/**
	 * MP4 file path; the audio thread also passes it to the player with each audio frame.
	 */
	private String __recordpath;
	private String __recordName;
	/**
	 * Handle from PACK_API_Create, where 0 means no file is open; __mp4lock guards it between the
	 * video thread and setRecordMP4.
	 */
	private int hMP4 							= 0;
    
	private CommandThread __cmdThread;
	private VideoThread __videoThread;
	private AudioThread __audioThread;
	private SpeakingThread __speakThread;
    
	/**
	 * Stays true until the video thread has built a player on a valid surface; setSurfaceHolder
	 * sets it again so that the next SPS frame rebuilds the player.
	 */
	private boolean __updateHolder				= true;
	/**
	 * Shared by the video and audio threads. Only the video thread creates it, and whichever
	 * receive thread exits first destroys it, always under __lock.
	 */
	private QSurfacePlayer __player;
	private SurfaceHolder __holder;
	/**
	 * Guards __player, __holder and __updateHolder across the video, audio and caller threads.
	 */
	private Lock __lock 						= new ReentrantLock();
	/**
	 * Serializes MP4 create, write and close between the video thread and setRecordMP4.
	 */
	private Lock __mp4lock 						= new ReentrantLock();
	/**
	 * Copy of the most recent SPS-led frame, used as the source for snapshots and icons.
	 */
	private byte[] __lastIFrame; 
	/**
	 * Callback from setPassword; it runs on the command thread after the camera confirms the
	 * change.
	 */
	private Runnable __onPasswordSet;
    
	/**
	 * Only the request queue is built here; connect creates the session and the threads.
	 */
	public P2P_Tutk()
	{
		// The UI thread queues commands while the command thread takes them.
		__msgSendList 							= Collections.synchronizedList(new ArrayList<QMessage>());
	}
	
	/**
	 * Sets up the IOTC and AV libraries for the whole process and returns true only when
	 * IOTC_Initialize2 returns 0. AV setup runs only after IOTC setup succeeds. Call it before any
	 * connect, and pair it with uint.
	 */
	public static boolean init() {
    	boolean isinit = false;
    	
    	// One 16-int array is reused as the version out-parameter, then as a holder for the AV
    	// version and the init result, so only slot 0 is read.
    	int []avVer = new int[16];
        IOTCAPIs.IOTC_Get_Version(avVer);
        Log.i("p2p", "iotc version:" + avVer[0]);
        
        avVer[0] = AVAPIs.avGetAVApiVer();
        Log.i("p2p", "avapi version:" + avVer[0]);
        
        avVer[0] = IOTCAPIs.IOTC_Initialize2(0);  

        if (avVer[0] != 0) {
            Log.i("p2p", "IOTC_Initialize2 init failed...!!\n");
        } else {
            AVAPIs.avInitialize(3);
            Log.i("p2p", "IOTC_Initialize2 ok...!!\n");
            isinit = true;
        }
        
        return isinit;
	}
    
	/**
	 * Tears down in reverse order of init, AV first and then IOTC; it belongs after every
	 * connection has been closed.
	 */
	public static void uint()
	{
        Log.i("p2p", "begin avDeInitialize\n");
        AVAPIs.avDeInitialize();
        Log.i("p2p", "avDeInitialize OK\n");

        IOTCAPIs.IOTC_DeInitialize();
        Log.i("p2p", "IOTC_DeInitialize OK\n");
	}
    
    /**
     * Returns true only when the session and an AV client start both succeed, and only then is the
     * command thread started. From that point all requests go through the queue. The uid, user and
     * password are passed to the library unchanged.
     */
    public boolean connect(String uid, String user,String password) 
    {
    	boolean is_connect = false;
        __uuid = uid;
        // A negative session id is an error code, and the attempt ends before any connect call is
        // made.
        __session_id = IOTCAPIs.IOTC_Get_SessionID();
        if (__session_id < 0) {
            Log.i("p2p", "IOTC_Get_SessionID error code [" + __session_id + "]");
            return is_connect;
        }
        
        // A negative result stops the pending connect by session id and returns false.
        int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, __session_id);
        Log.i("p2p", "Step 2: call IOTC_Connect_ByUID_Parallel(" + uid
                + "):" + ret);
        
        if (ret >= 0) {
        	int []srv_type = new int[1];
            // Each avClientStart2 try waits up to 20 seconds, and up to 3 tries are made with a
            // one-second sleep after each failure, so a silent device can hold this call for about
            // 3 × (20 + 1) = 63 seconds.
            int timeout_sec = 20;
            int [] resend = {1};
            for (int i = 0; i < 3; i++) {
            	__avindex = AVAPIs.avClientStart2(__session_id, user, password, timeout_sec,srv_type, 0, resend);
                Log.i("p2p", "Step 2: call avClientStart(" + __avindex + ")");
                
                if (__avindex >= 0) {
                	is_connect = true;
                	break;
                }
                
                // Each failed client start is exited before the sleep and the next try.
                AVAPIs.avClientExit(__session_id, 0);
                Log.i("p2p", "avClientStart failed[" + __avindex + "]");   
                
                try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
            if (is_connect) {
            	startCommandThread();
            	return is_connect;
            }
            
        } else {
        	IOTCAPIs.IOTC_Connect_Stop_BySID(__session_id);
        }
        
        return is_connect;
    }
        
    /**
     * Writes the latest SPS-led frame as "<uid>.jpg" into the temp folder and posts
     * MSG_UPDATE_ICON. It does nothing before the first key frame or while there is no player. The
     * video thread calls it with __lock held.
     */
    private void generateUUIDIcon()
    {
    	if (__lastIFrame == null)
    	{
    		return;
    	}
    	
    	GKFileIFrame iframe = new GKFileIFrame();
    	iframe.__size = __length;
    	// The name and the path are NUL-terminated because they go to the player as raw byte
    	// arrays.
    	iframe.__name = (__uuid + ".jpg\0").getBytes();
    	
		String path = FileManager.getTEMPPath() + "\0";
		
		if (__player != null) {
			__player.generateJPG(__lastIFrame,iframe,path.getBytes());
			notifyBusMessage(BUS_MESSAGE.MSG_UPDATE_ICON);
		}
    }
    
    /**
     * Clears the stop flags of the command, video and audio threads and drops their references
     * without joining them. It then exits the AV client, closes the session and ends the AV
     * control and client channel. A thread may still finish its current pass after the session is
     * closed.
     */
    public void disconnect() 
    {
    	if (__cmdThread != null) {
    		__cmdThread.stopThread();
    		__cmdThread = null;
    	}
    	
    	if (__videoThread != null) {
    		__videoThread.stopThread();
    		__videoThread = null;
    	}
    	
    	if (__audioThread != null) {
    		__audioThread.stopThread();
    		__audioThread = null;
    	}
    	
    	Log.i("p2p", "avapi");
    	AVAPIs.avClientExit(__session_id, 0);
		IOTCAPIs.IOTC_Session_Close(__session_id);
		Log.i("p2p", "disconnect OK\n");
		
		AVAPIs.avSendIOCtrlExit(__avindex);
		AVAPIs.avClientStop(__avindex);
    }
    
    /**
     * Passes null for the info struct, so only the status code of the session check is returned.
     */
    public int checkHeart()
    {
    	return IOTCAPIs.IOTC_Session_Check(__session_id, null);
    }
    
    /*== 连接维护线程 ==*/
    public class CommandThread extends Thread 
    {
    	/**
    	 * Loop flag; once stopThread clears it, the loop exits after the current request and its
    	 * 10 ms sleep.
    	 */
    	private boolean __status 				= true;
    	
    	public void stopThread()
    	{
    		__status = false;
    	}
    	
    	/**
    	 * Turns the send result of one request into bus messages and local side effects, where ret
    	 * is avSendIOCtrl's result and 0 means sent. For config requests it then blocks in
    	 * avRecvIOCtrl for up to 3000 ms waiting for the camera's reply, so the whole queue waits
    	 * until that reply arrives or the wait times out.
    	 */
    	private void handleMessageResult(int ret, QMessage msg_send)
    	{
    		switch (msg_send.cmd) {
				case QCommand.CMD_VIDEO_START:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_STARTVIDEO_OK);
						startVThread();//视频服务启动成功，开始解码处理线程
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_STARTVIDEO_ERR,ret);
					}
					break;
				}
				
				case QCommand.CMD_AUDIO_START:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_STARTAUDIO_OK);
						startAThread();//音频服务启动成功，开始解码处理线程
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_STARTAUDIO_ERR,ret);
					}
					break;
				}
				
				case QCommand.CMD_VIDEO_STOP:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_STOPVIDEO_OK);
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_STOPVIDEO_ERR,ret);
					}
					
					// The video thread is stopped whatever the result, so local decoding ends even
					// when the camera reports an error.
					if (__videoThread != null) {
						__videoThread.stopThread();
						__videoThread = null;
					}
					break;
				}
				
				case QCommand.CMD_AUDIO_STOP:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_STOPAUDIO_OK);
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_STOPAUDIO_ERR,ret);
					}
					
					if (__audioThread != null) {
						__audioThread.stopThread();
						__audioThread = null;
					}
					break;
				}
				
				case QCommand.CMD_SPEAKER_START:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_START_SPEAKER_OK);
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_START_SPEAKER_ERR);
					}
					break;
				}
					
				// Only the local talk thread is stopped, and no bus message is posted for this
				// command.
				case QCommand.CMD_SPEAKER_STOP:
				{
					if (__speakThread != null) {
						__speakThread.stopThread();
					}
					break;
				}
				
				case QCommand.CMD_PTZ_CONTROL:
				{
					if (ret == 0) {
						notifyBusMessage(BUS_MESSAGE.MSG_PTZ_CMD_OK);
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_PTZ_CMD_ERR);
					}
					break;
				}
				
				case QCommand.CMD_SETPASSWORD_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						// Success is reported only by a CMD_SETPASSWORD_RESP reply with resp[0] equal
						// to 0, and only then is the new password kept. Any other reply type, a
						// nonzero status, or a failed send posts MSG_CUR_NETWORK_ERR.
						AVAPIs.avRecvIOCtrl(__avindex, type, resp, resp.length, 3000);
						if (type[0] == QCommand.CMD_SETPASSWORD_RESP) {
							if (resp[0] != 0) {
								notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
							} else {
								__onPasswordSet.run();
							}
						} else {
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD__SETWIFI_REQ:
				{
					// A matching reply with status 0 posts nothing; only failures are reported.
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						AVAPIs.avRecvIOCtrl(__avindex, type, resp, resp.length, 3000);
						if (type[0] == QCommand.CMD__SETWIFI_RESP) {
							if (resp[0] != 0) {
								notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
							}
						} else {
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD__LISTWIFIAP_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[1024];
						int []type = new int[1];
						
						AVAPIs.avRecvIOCtrl(__avindex, type, resp, resp.length, 3000);
						if (type[0] == QCommand.CMD__LISTWIFIAP_RESP) {
							// The first reply byte is the entry count. Being a signed byte, a
							// value above 127 reads negative and the loop then runs zero times.
							int size = resp[0];
							
							// each entry is 36 bytes after a 4-byte header, starting with a 32-byte name
							int maxEntries = (resp.length - 4) / 36;
							// The count is capped at what the 1024-byte buffer holds: (1024 - 4) /
							// 36 = 28 entries.
							if (size > maxEntries) {
								size = maxEntries;
							}
							for (int index = 0; index < size; index++) {
								byte[] byteName = new byte[32];
								int rlen = 0;
								
								System.arraycopy(resp, 4 + index * 36, byteName, 0, 32);
								// A name ends at its first NUL byte or at 32 bytes, whichever
								// comes first.
								for (int i = 0; i < 32; i++) {
									if (byteName[i] == 0) {
										break;
									}
									
									rlen++;
								}
								
								String wifiname = null;
								try {
									wifiname = new String(byteName,0,rlen,"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								Log.i("config", "wifi[" + index + "]:"+wifiname + " length:"+wifiname.length() + " dd"+byteName.length);
								// Empty names are logged but not added to the list.
								if(rlen != 0)
								__wifilist.add(wifiname);
							}
							
							// MSG_WIFILIST_OK is posted only after every entry has been appended,
							// so a listener sees the complete list.
							notifyBusMessage(BUS_MESSAGE.MSG_WIFILIST_OK);
							Log.i("config", "wifi count:" + size);
						} else {
							notifyBusMessage(BUS_MESSAGE.MSG_WIFILIST_ERR);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD_WIFI_GETQUELITY_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						int recvRet = AVAPIs.avRecvIOCtrl(__avindex, type, resp, 8, 3000);
						// The current setting is in resp[4] and is posted with MSG_CUR_QUELITY_OK; any other
						// reply posts MSG_CUR_QUELITY_ERR.
						if (type[0] == QCommand.CMD_WIFI_GETQUELITY_RESP) {
							Log.i("config", "get network ok:" + resp[4] + " cur:202");
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_QUELITY_OK,resp[4]);
						} else {
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_QUELITY_ERR);
							Log.i("config", "get network err:" + recvRet);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD_WIFI_SETQUELITY_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						int recvRet = AVAPIs.avRecvIOCtrl(__avindex, type, resp, 8, 3000);
						// A matching reply is only logged; only a wrong reply or a failed send
						// posts the network error.
						if (type[0] == QCommand.CMD_WIFI_SETQUELITY_RESP) {
							Log.i("config", "get network ok:" + resp[4] + " cur:200");
						} else {
							Log.i("config", "get network err:" + recvRet);
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD_WIFI_GET_ENVIRONMENT_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						int recvRet = AVAPIs.avRecvIOCtrl(__avindex, type, resp, 8, 3000);
						// The mode is in resp[4] and is posted with MSG_CUR_NETWORK_OK.
						if (type[0] == QCommand.CMD_WIFI_GET_ENVIRONMENT_RESP) {
							Log.i("config", "get network ok:" + resp[4] + " cur:200");
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_OK,resp[4]);
						} else {
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
							Log.i("config", "get network err:" + recvRet);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				case QCommand.CMD_WIFI_SET_ENVIRONMENT_REQ:
				{
					if (ret == 0) {
						byte[] resp = new byte[8];
						int []type = new int[1];
						
						int recvRet = AVAPIs.avRecvIOCtrl(__avindex, type, resp, 8, 3000);
						// After a successful set, the mode is queued to be read back, so the UI
						// receives it through the CMD_WIFI_GET_ENVIRONMENT_RESP reply.
						if (type[0] == QCommand.CMD_WIFI_SET_ENVIRONMENT_RESP) {
							Log.i("config", "get network ok:" + resp[4] + " cur:200");
							getNetWorkMode();
						} else {
							Log.i("config", "get network err:" + recvRet);
							notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
						}
					} else {
						notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
					}
					break;
				}
				
				default:
					break;
    		}
    	}
    	
    	@Override
    	public void run() 
    	{
    		super.run();
    		
			__status = true;
			while(__status)
			{
				// Only the head is read, so requests go out one at a time in the order they were
				// queued.
				int cmd_count = __msgSendList.size();
				if (cmd_count > 0)
				{
					QMessage msg_send = __msgSendList.get(0);
					// Both the remote and the local video buffers are flushed before a video
					// start, so the new stream doesn't begin with frames left from an earlier one.
					if (msg_send.cmd == QCommand.CMD_VIDEO_START) {
						AVAPIs.avClientCleanVideoBuf(__avindex);
						AVAPIs.avClientCleanLocalVideoBuf(__avindex);
					}
					
					// Sends the command type with the first length bytes of msg_data.
					int ret = AVAPIs.avSendIOCtrl(__avindex, msg_send.cmd, msg_send.msg_data, msg_send.length);
					// On a failed send the handler still runs so the UI gets the error. Every
					// queued request is then dropped and the thread waits 300 ms before it polls
					// again.
					if (ret != 0) {
						Log.i("sendp2p","send ioctrl err:" + msg_send.cmd + " ret:"+ret);
						handleMessageResult(ret,msg_send);
						__msgSendList.clear();
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						continue;
					}
					
					Log.i("sendp2p","send ioctrl ok:" + msg_send.cmd);
					handleMessageResult(ret,msg_send);
					
					// Callers only append, so the handled request is still at the head; it is
					// removed only after any reply wait has ended.
					__msgSendList.remove(msg_send);
				}
				
				try {
					// A 10 ms poll both when the queue is empty and between requests.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.i("sendp2p", "command thread exit");
    	}
    }
    
    /*== 音频处理线程 ==*/
    public class AudioThread extends Thread 
    {
    	/**
    	 * Loop flag, cleared by stopThread and checked once per pass.
    	 */
    	private boolean __status 				= true;
    	
    	public void stopThread()
    	{
    		__status = false;
    	}
    	
    	@Override
    	public void run() 
    	{
    		super.run();
    		
			__status = true;
			
			// Both buffers are allocated once and reused; the player reads the valid length from
			// the frame head.
			byte[] byteData = new byte[CONSTANT.MAX_AUDIO_BUFFER];
	        byte[] byteInfo = new byte[CONSTANT.FRAME_INFO_SIZE];
	        
			while (__status) 
			{
				int[] frame_no = new int[1];
                // A negative count ends the thread. With fewer than 3 frames buffered the thread
                // waits 120 ms, so it reads only once frames have built up.
                int ret = AVAPIs.avCheckAudioBuf(__avindex);
                if(ret < 0)
                {
                    Log.i("p2p","[" + Thread.currentThread().getName() + "] avCheckAudioBuf() failed: %d\n");
                    break;
                }
                else if(ret < 3)
                {
                    try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						Log.i("p2p", e.getMessage());
						break;
					}
                    continue;
                }
                
                ret = AVAPIs.avRecvAudioData(__avindex, byteData, CONSTANT.MAX_AUDIO_BUFFER,
                        byteInfo, CONSTANT.FRAME_INFO_SIZE, frame_no);
                
                // Results logged as remote close, remote timeout or unusable session end the loop,
                // while -20014 skips straight to the next check without the 10 ms pause.
                if (ret == -20015) {
                    Log.i("p2p", "[" + Thread.currentThread().getName()	+ "] AV_ER_SESSION_CLOSE_BY_REMOTE\n");
                    break;
                } else if (ret == -20016) {
                    Log.i("p2p", "[" + Thread.currentThread().getName()	+ "] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n");
                    break;
                } else if (ret == -20010) {
                    Log.i("p2p", "[" + Thread.currentThread().getName() + "] Session cant be used anymore\n");
                    break;
                } else if (ret == -20014) {
                    continue;
                }
                
                Log.i("p2p", "recv audio..." + ret);
                
                __lock.lock();
                
                // The frame is dropped while muted or before the video thread has built a player.
                // Type 2 marks it as audio, and the recording state and path go along with it.
                if (__player != null && !__mute) {
                	GKFrameHead head = new GKFrameHead();
    				head.__type 				= 2;
    				head.__length 				= ret;
    				
    				__player.push_frame(byteData, head,__isRecord,(__recordpath + "\0").getBytes());
                }
                
                __lock.unlock();
                
                try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// On exit this thread also destroys the shared player and clears the holder. Video
			// then stays blank until setSurfaceHolder flags a rebuild and an SPS frame arrives.
			__lock.lock();
			
			if (__player != null) {
				__player.destroy();
				__player = null;
				__holder = null;
			}
			
			__lock.unlock();
			
			Log.i("sendp2p","exit audio thread");
    	}
    }
    
    /*== 视频处理线程 ==*/
    public class VideoThread extends Thread 
    {
    	/**
    	 * Loop flag; stopThread sets it under __lock.
    	 */
    	private boolean __status = true;
    	
    	/**
    	 * Taking __lock means the flag changes only between frames, never while a frame is being
    	 * handled.
    	 */
    	public void stopThread()
    	{
    		__lock.lock();
    		__status = false;
    		__lock.unlock();
    	}
    	
    	@Override
    	public void run() 
    	{
    		super.run();
    		
    		__status = true;
    		
    		// Buffers are allocated once; the per-call size arrays are made fresh on each pass.
    		byte[] byteInfo 					= new byte[CONSTANT.FRAME_INFO_SIZE];
            byte[] byteData 					= new byte[CONSTANT.MAX_VIDEO_BUFFER];
            int []frame_no;
            int []rDataSize;
            int []rInfoSize;
            
    		while(__status)
            {
		        frame_no 						= new int[1];
				rDataSize 						= new int[1];
				rInfoSize 						= new int[1];
				
				// The sizes are reset on every pass because the receive call writes the actual
				// sizes back into them.
				rDataSize[0] 					= CONSTANT.MAX_VIDEO_BUFFER;
				rInfoSize[0] 					= CONSTANT.FRAME_INFO_SIZE;
				
            	int ret 						= AVAPIs.avRecvFrameData2(__avindex, byteData, byteData.length,
	                    					rDataSize, rDataSize,
	                        				byteInfo, byteInfo.length,
	                        				rInfoSize, frame_no);
            	
                // -20012 waits 30 ms and polls again. -20014 and -20013, logged as lost and
                // incomplete frames, are skipped at once. Remote close, remote timeout and an
                // unusable session end the loop.
                if (ret == -20012) {
                    try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						Log.i("sendp2p", e.getMessage());
						break;
					}
                    continue;
                } else if (ret == -20014) {
                    Log.i("sendp2p", "[" + Thread.currentThread().getName()
                            + "] Lost video frame number[" + frame_no[0]
                            + "]\n");
                    continue;
                } else if (ret == -20013) {
                    Log.i("sendp2p", "[" + Thread.currentThread().getName()
                            + "] Incomplete video frame number[" + frame_no[0]
                            + "]\n");
                    continue;
                } else if (ret == -20015) {
                    Log.i("sendp2p", "["
                            + Thread.currentThread().getName()
                            + "] AV_ER_SESSION_CLOSE_BY_REMOTE\n");
                    break;
                } else if (ret == -20016) {
                    Log.i("sendp2p",
                            "["
                                    + Thread.currentThread().getName()
                                    + "] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n");
                    break;
                } else if (ret == -20010) {
                    Log.i("p2p", "[" + Thread.currentThread().getName()
                            + "] Session cant be used anymore\n");
                    break;
                }
                
                __lock.lock();
                
                int []resolution = new int[2];
                
                // These defaults are replaced by parsed values only on the frame that creates the
                // player or the MP4 file. Every other frame reports 720x576.
                resolution[0] = 720;
                resolution[1] = 576;
                
                GKFrameHead head = new GKFrameHead();
                
                // While a rebuild is pending, the old player is destroyed and frames are dropped
                // until one whose NAL type is 7 (SPS) arrives, so decoding always starts at a
                // sequence header.
                if (__updateHolder) {
                	if (__player != null) {
                		__player.destroy();
                		__player = null;
                	}
                	
                	// byteData[4] is the NAL header after a 4-byte start code, and its low 5 bits
                	// give the type; for example, 0x67 & 0x1F = 7.
                	byte naluType = (byte) (byteData[4] & 0x1F);
                	if (naluType == 0x07 && __player == null) {//sps
                		head.__type = 0;
                		__player = new QSurfacePlayer();
                		
                		resolution = __player.getResolution(byteData, rDataSize[0]);
                		
                		Log.i("sendp2p", "width="+resolution[0]+" height="+resolution[1]+" len:"+ rDataSize[0]) ;
                		
                		// If there is no surface yet, or it is not valid yet, __updateHolder stays
                		// true, so the next SPS destroys this player and tries again.
                		if (__holder != null && __holder.getSurface().isValid()) {
                			__player.create(__holder.getSurface(),1,resolution[0], resolution[1]);
                			Log.i("sendp2p", "__player.create");
                    		__updateHolder = false;
                		}
                		Log.i("sendp2p", "create Play ok");
                		// MSG_STREAM_NORMAL is posted every time a player is built, even when the
                		// surface was not ready.
                		notifyBusMessage(BUS_MESSAGE.MSG_STREAM_NORMAL);
                	} else {
                		// The lock has to be released here because continue skips the unlock at
                		// the end of the loop.
                		__lock.unlock();
                		continue;
                	}
                }
                
                // Frames that start with an SPS are treated as key frames (head type 0); every
                // other frame is type 1.
                byte naluType = (byte) (byteData[4] & 0x1F);
                if (naluType == 0x07) {
                	head.__type = 0;
                	
                	// Only key frames are copied into __lastIFrame, sized to the frame, so
                	// snapshots and icons come from the newest key frame.
                	__length = rDataSize[0];
                    __lastIFrame = new byte[rDataSize[0]];
                	
                	System.arraycopy(byteData, 0, __lastIFrame, 0, rDataSize[0]);
                	
                	// The MP4 file is opened only on a key frame, so a recording starts with a
                	// frame that can be decoded.
                	if (__isRecord == 1) {
                		__mp4lock.lock();
                		
            			// Recording may have been stopped since the check above.
            			if (hMP4 == 0 && __isRecord == 1) {
            				resolution = __player.getResolution(byteData, rDataSize[0]);
            				hMP4 = PackFileSDK.PACK_API_Create(__recordpath,resolution[0],resolution[1],20);//创建mp4文件
            				Log.e("LOG_mp4", "create mp4 file");
            			}
            			
            			__mp4lock.unlock();
                	}
                	
                	// The device icon is refreshed on every key frame.
                	generateUUIDIcon();
                } else {
                	head.__type = 1;
                }
                
                head.__width 					= resolution[0];
                head.__height 					= resolution[1];
                head.__length 					= rDataSize[0];
                
                if (__player != null)
                {
                	// A frame is written in either recording state while a file is open. Frames
                	// that arrive before a recording's first key frame are skipped because hMP4 is
                	// still 0.
                	if (__isRecord != 0) {
                		__mp4lock.lock();
                		
            			if (hMP4 != 0) {
                			// The frame is copied to an array of exact size because the receive
                			// buffer is larger than the frame.
                			byte[] newData = new byte[rDataSize[0]];
        					System.arraycopy(byteData, 0, newData, 0, rDataSize[0]);
                    		PackFileSDK.PACK_API_PushVideo(hMP4, newData, rDataSize[0], head.__type, 100);//mp4写数据
            			}
            			
            			__mp4lock.unlock();
            			
                		Log.e("LOG_mp4", "type:" + head.__type + " width:" + head.__width + " height:" + head.__height);
                	}
                	
                	// The player gets recording off and no path, since the MP4 writing for video
                	// happens in this thread.
                	__player.push_frame(byteData, head,0,null);
                }
                
                // On a key frame, a pending snapshot or the first recorded frame produces a JPG.
                // If both are pending, the record icon path and name are assigned last and win.
                // Moving __isRecord to 2 makes the icon happen only once per recording, and only
                // once its file is open (a request that came in during this frame waits).
                if ((__isSnapshot || (__isRecord == 1 && hMP4 != 0)) && head.__type == 0) {
                	String path = null;
                	GKFileIFrame iframe = new GKFileIFrame();
                	iframe.__size = __length;
                	
                	if (__isSnapshot) {
                		path = FileManager.getIMAGESPath(__uuid) + "/\0";
                		iframe.__name = (ShareMethod.getCurrentSnapshotName() + "\0").getBytes();
                		__isSnapshot = false;
                		notifyBusMessage(BUS_MESSAGE.MSG_SNAPSHOT);
                	}
                	
                	if (__isRecord == 1 && hMP4 != 0) {
                		path = FileManager.getICONSPath(__uuid) + "/\0";
                		iframe.__name = (__recordName + "\0").getBytes();
                		__isRecord = 2;
                		notifyBusMessage(BUS_MESSAGE.MSG_RECORD);
                	}
                	
        			__player.generateJPG(__lastIFrame,iframe,path.getBytes());
                }
                
                Log.i("sendp2p",byteData[0]+" "+byteData[1]+" "+byteData[2]+" "+byteData[3]+" "+byteData[4]+" "+(byte) (byteData[4] & 0x1F));
                
                __lock.unlock();
                
                try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
    		
    		// Destroys the shared player on exit, as the audio thread does; both do this under
    		// __lock, so only the first one to exit finds a player.
    		__lock.lock();
			
			if (__player != null) {
				__player.destroy();
				__player = null;
				__holder = null;
			}
			
			__lock.unlock();
    		
			Log.i("sendp2p", "video exit");
    	}
    }
    
    /*== 对讲线程 ==*/
    public class SpeakingThread extends Thread 
    {
    	/**
    	 * Loop flag, cleared by stopThread and checked once per captured buffer.
    	 */
    	private boolean __status 				= true;
    	
    	public void stopThread()
    	{
    		__status = false;
    	}
    	
    	@Override
    	public void run() 
    	{
    		super.run();
    		
    		// Starts an AV server on the talk channel of this session, with a null account name
    		// and password. A negative index skips capture altogether.
    		int audioindex = AVAPIs.avServStart(__session_id, null, null, 50, 0, __speaker_chnn);
    		if (audioindex < 0) {
    			Log.i("p2p", "avServStart failed[" + audioindex + "]");
    		} else {
    			QFrameInfo frameinfo = new QFrameInfo();
    			frameinfo.codec_id = 0x8F;
    			frameinfo.flags = (AUDIO_CHANNEL_MONO << 1 | AUDIO_DATABITS_8);
    			frameinfo.timestamp = 20;
    			
    			// The frame header is serialized once, and the same bytes go with every packet.
    			byte[] byteFrame = HandleNetData.QFrameInfo2ByteArr(frameinfo);
    			
    			AudioRecord audioRecord;
    			int min_len;
    			
    			// Capture is 8 kHz mono 16-bit PCM, and each read asks for the platform's minimum
    			// buffer size.
    			min_len = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT); 
    	        audioRecord = new AudioRecord(AudioSource.MIC, 8000,AudioFormat.CHANNEL_IN_MONO,
    	        		AudioFormat.ENCODING_PCM_16BIT, min_len);
    	        
    	        Log.i("speaker", "speaker min len:" + min_len);
    	        
    	        byte[] audioBuffer = new byte[min_len];
    	        
    	        try
    	        {
    	        	audioRecord.startRecording();
    	        	
    	        	QG726.G726_init();
    	        	
                    byte[] ou_enc = new byte[min_len];
                    // encoded audio is sent in 40-byte packets; sPos counts the bytes carried over
                    byte[] buffer = new byte[40];
                    int bytes_read;
                    int sPos = 0;
                    
                    while (__status) {
                    	bytes_read = audioRecord.read(audioBuffer, 0,min_len);
                    	// A read shorter than half a buffer ends the talk session, and that
                    	// includes the negative error codes AudioRecord.read returns.
                    	if (bytes_read <  min_len / 2) {
                    		Log.i("speaker", "speaker err:" + bytes_read);
                    		break;
                    	}
                    	
                    	int ret = QG726.G726_Encode(audioBuffer, bytes_read, ou_enc);
                    	
                    	Log.i("speaker", "get speaker:" + bytes_read + " encode result:" + ret / 8);
                    	
                    	// Bytes carried over from the last pass are topped up to a full 40-byte
                    	// packet with the start of this pass's output, and that packet is sent
                    	// first.
                    	if (sPos != 0) {
                    		System.arraycopy(ou_enc, 0, buffer, sPos, 40 - sPos);
                    		AVAPIs.avSendAudioData(audioindex, buffer, 40, byteFrame, CONSTANT.FRAME_INFO_SIZE);

							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                    	}
                    	
                    	// The encoded output is counted in bits, so ret / 8 is bytes. Bytes left
                    	// after topping up the carried-over packet are sent in whole 40-byte
                    	// packets; for example, with 320 encoded bytes and sPos 10, (320 - 30) /
                    	// 40 = 7 packets. With nothing carried over, no bytes went to a top-up.
                    	int head = (40 - sPos) % 40;
                    	int count = (ret / 8 - head) / 40;
                    	// The tail is counted before ret takes the send results below.
                    	int tail = (ret / 8 - head) % 40;
                    	for (int i = 0; i < count; i++) {
                    		System.arraycopy(ou_enc, i * 40 + head, buffer, 0, 40);
                    		ret = AVAPIs.avSendAudioData(audioindex, buffer, 40, byteFrame, CONSTANT.FRAME_INFO_SIZE);
                    		// Remote close, remote timeout and -14, logged as an unusable session,
                    		// each get their own log line, but these and any other negative result
                    		// stop sending for this pass.
                    		if (ret == -20015) 
                    		{
        						Log.i("speaker", "thread_AudioFrameData AV_ER_SESSION_CLOSE_BY_REMOTE");
        						break;
        					} else if (ret == -20016)
            				{
            					Log.i("speaker", "thread_AudioFrameData AV_ER_REMOTE_TIMEOUT_DISCONNECT");
            					break;
            				} else if (ret == -14)
                            {
                                Log.i("speaker", "Session cant be used anymore");
                                break;
                            } else if (ret < 0) {
            					Log.i("speaker", "avSendAudioData error[" + ret + "%d]");
            					break;
            				}
                    		
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                    	}
                    	
                    	// A failed send ends the talk session, and with it the microphone.
                    	if (ret < 0) {
                    		break;
                    	}
                    	
                    	// The leftover bytes, fewer than 40, are kept at the start of buffer for
                    	// the next pass; for example, 320 encoded bytes with sPos 10 leave (320 -
                    	// 30) % 40 = 10.
                    	sPos = tail;
                    	if (sPos != 0) {
                    		System.arraycopy(ou_enc, count * 40 + head, buffer, 0, sPos);
                    	}
                    }
                    
                    // Stop and release run after the loop, but if startRecording or a later call
                    // throws IllegalStateException, only release runs.
                    audioRecord.stop();
                    audioRecord.release();
                } catch (IllegalStateException e) {
					e.printStackTrace();
					audioRecord.release();
				}
                
	    		// The AV server is stopped whether capture ended normally or through the
	    		// exception.
	    		AVAPIs.avServStop(audioindex);
    		}
    	}
    }
    
    /**
     * Creates the video thread only if none exists; the video stop handler and disconnect clear
     * the field, so the next start makes a new thread.
     */
    private void startVThread()
    {
    	if (__videoThread == null) {
    		__videoThread = new VideoThread();
    		__videoThread.start();
    	}
    }
    
    /**
     * Creates the audio thread only if none exists; the audio stop handler and disconnect clear
     * the field.
     */
    private void startAThread()
    {
    	if (__audioThread == null) {
    		__audioThread = new AudioThread();
    		__audioThread.start();
    	}
    }
    
    /**
     * Called only after a successful client start, so that queued requests have a channel to go
     * out on.
     */
    private void startCommandThread() 
    {
    	if (__cmdThread == null) {
    		__cmdThread = new CommandThread();
    		__cmdThread.start();
    	}
    }
    
    /**
     * Swaps the holder under __lock and flags a rebuild; the video thread builds the new player on
     * its next SPS frame.
     */
    public void setSurfaceHolder(SurfaceHolder holder)
    {
    	__lock.lock();
    	__holder = holder;
		__updateHolder = true;
		__lock.unlock();
    }
    
    /**
     * Queues the video start and then the audio start, each with an 8-byte payload of zeros; their
     * successful results start the receive threads.
     */
    public void startLive()
    {
    	QMessage msg = new QMessage();
		msg.cmd = QCommand.CMD_VIDEO_START;
		msg.msg_data = new byte[8];
		msg.length = msg.msg_data.length;
		__msgSendList.add(msg);
		
		QMessage msg1 = new QMessage();
  		msg1.cmd = QCommand.CMD_AUDIO_START;
  		msg1.msg_data = new byte[8];
  		msg1.length = msg1.msg_data.length;
  		__msgSendList.add(msg1);
    }
    
    /**
     * Queues both stops; each result handler stops its local thread whatever the camera answers.
     */
    public void stopLive()
    {
    	QMessage msg = new QMessage();
		msg.cmd = QCommand.CMD_VIDEO_STOP;
		__msgSendList.add(msg);
		
		QMessage msg1 = new QMessage();
  		msg1.cmd = QCommand.CMD_AUDIO_STOP;
  		__msgSendList.add(msg1);
    }
    
    /**
     * Takes effect from the audio thread's next frame.
     */
    public void setMute(boolean mute)
    {
    	__mute = mute;
    }
    
    /**
     * ptz_data is sent as given, and its length sets the message length.
     */
    public void setPTZControl(QPTZControl control)
    {
    	QMessage msg = new QMessage();
		msg.cmd = QCommand.CMD_PTZ_CONTROL;
		msg.msg_data = control.ptz_data;
		msg.length = msg.msg_data.length;
		__msgSendList.add(msg);
    }
    
    /**
     * The mode comes back on the bus as MSG_CUR_NETWORK_OK, carrying the reply's byte 4.
     */
    public void getNetWorkMode()
    {
    	QMessage msg = new QMessage();
   		msg.msg_data = new byte[8];
   		msg.length = msg.msg_data.length;
   		msg.cmd = QCommand.CMD_WIFI_GET_ENVIRONMENT_REQ;
   		__msgSendList.add(msg);
    }
    
    /**
     * The mode goes into byte 4 of an 8-byte payload, so only its low byte is sent; for example,
     * 260 is sent as 4.
     */
    public void setNetWorkMode(int mode)
    {
    	QMessage msg = new QMessage();
   		msg.msg_data = new byte[8];
   		msg.msg_data[4] = (byte) mode;
   		msg.length = msg.msg_data.length;
   		msg.cmd = QCommand.CMD_WIFI_SET_ENVIRONMENT_REQ;
   		__msgSendList.add(msg);
    }
    
    /**
     * The setting comes back as MSG_CUR_QUELITY_OK, carrying the reply's byte 4.
     */
    public void getCurrentQuelity()
    {
    	QMessage msg = new QMessage();
   		msg.msg_data = new byte[8];
   		msg.length = msg.msg_data.length;
   		msg.cmd = QCommand.CMD_WIFI_GETQUELITY_REQ;
   		__msgSendList.add(msg);
    }
    
    /**
     * Like setNetWorkMode, only the low byte of quelity is sent, in byte 4.
     */
    public void setQuelity(int quelity)
    {
    	QMessage msg = new QMessage();
   		msg.msg_data = new byte[8];
   		msg.msg_data[4] = (byte) quelity;
   		msg.length = msg.msg_data.length;
   		msg.cmd = QCommand.CMD_WIFI_SETQUELITY_REQ;
   		Log.i("quelity", "level:" + quelity);
   		__msgSendList.add(msg);
    }
    
    /**
     * Stores the caller's list and queues a scan request. Names are appended to that list on the
     * command thread, and it is not cleared first.
     */
    public void getWIFIList(List list)
    {
    	__wifilist = list;
    	
    	QMessage msg = new QMessage();
		msg.msg_data = new byte[4];
		msg.length = msg.msg_data.length;
		msg.cmd = QCommand.CMD__LISTWIFIAP_REQ;
		__msgSendList.add(msg);
    }
    
    public void setWIFIList(String ssid,String password)
    {
    	QMessage msg = new QMessage();
		// The payload layout is SSID at offset 0 and password at offset 32, each clipped to 32
		// bytes, in a 76-byte message.
		msg.msg_data = new byte[76];
		
		// getBytes uses the platform default charset, so the 32-byte clip counts bytes rather than
		// characters; bytes 64 to 75 stay zero.
		byte[] ssidBytes = ssid.getBytes();
		System.arraycopy(ssidBytes, 0, msg.msg_data, 0, Math.min(ssidBytes.length, 32));
		byte[] passwordBytes = password.getBytes();
		int len = passwordBytes.length;
		if (len > 32) {
			len = 32;
		}
		
		System.arraycopy(passwordBytes, 0, msg.msg_data, 32, len);
		Log.i("wifidata", new String(msg.msg_data, 0, 32));
		
		msg.length = msg.msg_data.length;
		msg.cmd = QCommand.CMD__SETWIFI_REQ;
		__msgSendList.add(msg);
    }
    
    /**
     * onSet runs once the camera has taken the new password.
     */
    public void setPassword(String oldPassword,String newPassword,Runnable onSet)
    {
    	// Refused requests post MSG_CUR_NETWORK_ERR at once and queue nothing.
    	QMessage msg = new QMessage();
		// The payload layout is the old password at offset 0 and the new one at offset 32, in a
		// 64-byte message. A password longer than its 32 bytes can't be sent, and is refused.
		msg.msg_data = new byte[64];
		
		byte[] oldBytes = oldPassword.getBytes();
		byte[] newBytes = newPassword.getBytes();
		if (oldBytes.length > 32 || newBytes.length > 32) {
			notifyBusMessage(BUS_MESSAGE.MSG_CUR_NETWORK_ERR);
			return;
		}
		// A 32-byte password fills its slot exactly, with no trailing NUL.
		System.arraycopy(oldBytes, 0, msg.msg_data, 0, oldBytes.length);
		System.arraycopy(newBytes, 0, msg.msg_data, 32, newBytes.length);
		// The callback is stored before the request is queued, so the command thread finds it when
		// the reply comes; a later setPassword replaces it.
		__onPasswordSet = onSet;
		
		msg.length = msg.msg_data.length;
		msg.cmd = QCommand.CMD_SETPASSWORD_REQ;
		__msgSendList.add(msg);
    }
    
    
    /**
     * Picks a free IOTC channel for talk audio and clamps it to 255 so that it fits the single
     * payload byte, then queues CMD_SPEAKER_START carrying that byte. speaking() starts the thread
     * that serves audio on this channel.
     */
    public void startSpeaker()
    {
    	QMessage msg = new QMessage();
		msg.cmd = QCommand.CMD_SPEAKER_START;
		
		__speaker_chnn = IOTCAPIs.IOTC_Session_Get_Free_Channel(__session_id);
		if (__speaker_chnn > 255) {
			__speaker_chnn = 255;
		}
		
		Log.i("speaker", "channel:" + __speaker_chnn);
		
		QMsgStream stream = new QMsgStream();
		stream.channel = __speaker_chnn;
		msg.msg_data[0] = (byte) stream.channel;
		msg.length = 8;
		__msgSendList.add(msg);
    }
    
    /**
     * Each call starts a new SpeakingThread and replaces the reference, so stopSpeaker can stop
     * only the latest one.
     */
    public void speaking()
    {
    	__speakThread = new SpeakingThread();
    	__speakThread.start();
    }
    
    /**
     * The snapshot is taken on the next key frame, not at once.
     */
    public void setSnapshot()
    {
    	__isSnapshot = true;
    }
    
    /**
     * The local talk thread stops only when the command thread handles this request.
     */
    public void stopSpeaker()
    {
    	QMessage msg = new QMessage();
		msg.cmd = QCommand.CMD_SPEAKER_STOP;
		
		QMsgStream stream = new QMsgStream();
		stream.channel = __speaker_chnn;
		msg.msg_data[0] = (byte) stream.channel;
		msg.length = 8;
		__msgSendList.add(msg);
    }
    
    /**
     * Toggles recording. Starting only stores the path and name and sets state 1, and the video
     * thread opens the file on its next key frame. Stopping first sets state 0, so the video
     * thread neither reopens the file nor makes an icon, then closes the handle under __mp4lock
     * and zeroes it.
     */
    public void setRecordMP4(String path,String name)
    {
    	if (__isRecord == 0) {
    		__isRecord = 1;
    		__recordpath = new String(path);
    		__recordName = new String(name);
    	} else {
    		__isRecord = 0;
    		Log.e("LOG_mp4", "begin close");
    		__mp4lock.lock();
    		PackFileSDK.PACK_API_Close(hMP4);
    		hMP4 = 0;
    		__mp4lock.unlock();
    		Log.e("LOG_mp4", "close ok");
    	}
    }
    
    /**
     * Returns the raw __isRecord state, 0, 1 or 2, so any nonzero value means a recording is
     * active.
     */
    public int getCurrentRecordStatus()
    {
    	return __isRecord;
    }
}
