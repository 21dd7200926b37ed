/*
 * Shows the welcome layout for three seconds, then opens DeviceManageActivity and finishes so Back
 * does not return here. onDestroy drops the pending start.
 */
package com.zenveza.qsee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class WelcomeActivity extends BaseActivity {
	
    private Handler __handle = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        __handle.postDelayed(new Runnable() {    
            @Override    
            public void run() {    
            	Intent inActivity = new Intent(WelcomeActivity.this, DeviceManageActivity.class);
            	WelcomeActivity.this.startActivity(inActivity);
            	// Finishing here makes Back from the device list leave instead of showing the
            	// welcome screen again.
            	WelcomeActivity.this.finish();
            }    
        }, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving within the 3 s (Back) drops the pending start of the device list.
		__handle.removeCallbacksAndMessages(null);
	}

}
