/*
 * Base activity that keeps the screen on and counts started activities in one static counter
 * shared by every subclass. It posts a foreground message when the count steps from 0 to 1 and a
 * background message when it steps from 1 to 0. Both notify helpers wrap a code, and optionally an
 * object, in a Message2MainEventBus and post it on the default EventBus.
 */
package com.zenveza.qsee;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;

import de.greenrobot.event.EventBus;

public class BaseActivity extends Activity {

	public static int __index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// When one subclass opens another, Android starts the new activity before it stops the old
		// one. The count goes 1, 2, 1, so no message fires.
		__index++;
		// first visible activity: app comes to the foreground
		if( __index == 1 )
		{
			NotifyEmptyMessage( BUS_MESSAGE.MSG_TOFOREGROUND );
		}
	}
	
	@Override
    protected void onStop() {
		
		super.onStop();
		
		__index--;		
		// no visible activity left: app goes to the background
		if( __index == 0 )
		{
			NotifyEmptyMessage( BUS_MESSAGE.MSG_TOBACKGROUND );
		}
    }
	
	public void NotifyEmptyMessage( int msg )
	{
		Message2MainEventBus msg_bus = new Message2MainEventBus();
		msg_bus.what   = msg;
		EventBus.getDefault().post(msg_bus);		
	}
	
	public void NotifyMessage( int msg,Object object )
	{
		Message2MainEventBus msg_bus = new Message2MainEventBus();
		msg_bus.what   = msg;
		msg_bus.object = object;
		EventBus.getDefault().post(msg_bus);		
	}
}
