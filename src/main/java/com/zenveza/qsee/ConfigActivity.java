/*
 * Settings screen for the device chosen by the "position" extra. It asks the device for its
 * network mode, quality level and Wi-Fi list, then fills the screen from the EventBus replies
 * handled in onEventMainThread. Four header rows toggle their item panels, and opening one panel
 * hides the other three. Each change calls a Device setter and closes the screen, mostly after
 * posting MSG_CONFIGING. The password change first passes a MessageBox confirmation and completes
 * in onAlertClick. __network_mode and __wifiList are shared between the click handler and the bus
 * handler.
 */
package com.zenveza.qsee;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenveza.qsee.adapter.ListViewAdapter;
import com.zenveza.qsee.extendui.QIconEditText;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.DevicesManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * onWIFIClick receives picks from the SSID drop-down, and onEvent receives the password-confirm
 * dialog result.
 */
public class ConfigActivity extends BaseActivity implements ListViewAdapter.onWIFIClick,MessageBox.onEvent

{

	// 0 = wifi, 2 = 4G
	private int				__network_mode = CONSTANT.NETWORK_MODE.WIFI;
	/**
	 * Taken from DevicesManager by index; every request and setter on this screen goes through it.
	 */
	private Device	 		__device;
	private ImageButton     __btn_back;
	private Button      	__btn_network,__btn_wifi,__btn_4g,__btn_quality,__btn_ok,__btn_refresh,__btn_confirm;
	private RadioButton 	__rb_high,__rb_good,__rb_middle,__rb_low,__rb_normal;
	private RelativeLayout  __rl_network,__rl_nerwork_item ,__rl_quality,__rl_quality_item,__rl_wifilist,
									__rl_wifilist_item,__rl_wifi_password_edit,__rl_wifi_password_edit_item;
	private QIconEditText   __edit_password,__edit_old_password,__edit_new_password;
	private ImageButton 	__ib_droplist;
	private DropListPopupView __droplistView;
	private EditText 		__et_ssid;

	/**
	 * The same list object is handed to both the popup and getWIFIList; MSG_WIFILIST_OK reads its
	 * size and first entry.
	 */
	private List<String>    __wifiList = new ArrayList<>();
	/**
	 * Kept in fields because onAlertClick sends them only after the dialog's positive button is
	 * pressed.
	 */
	private String 					__oldPwd,__newPwd;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_config );
		// Views are bound and listeners attached before the device is fetched, so the fields the
		// reply handlers touch are already set.
		findView();
		setListener();
		// Defaults to index 0 when the extra is absent.
		int position = getIntent().getIntExtra( "position",0 );
		__device  = DevicesManager.getInstance().get( position );
		// Unregistered in onDestroy; bus messages reach onEventMainThread only while registered, so
		// it registers before the requests below can be answered.
		EventBus.getDefault().register(this);
		// __network_mode stays 0 (wifi) until MSG_CUR_NETWORK_OK sets it; the network and quality texts
		// change only on MSG_CUR_NETWORK_OK and MSG_CUR_QUELITY_OK.
		__device.getNetWorkMode();
		__device.getQuelity();
		__device.getWIFIList(__wifiList);
		// Built over the same __wifiList object the device request was given; item picks come back
		// to this activity through setItemListener.
		__droplistView = new DropListPopupView(this, __wifiList );
		__droplistView.setItemListener(this);
	}

	/**
	 * Must run after setContentView, because each lookup searches the inflated layout; setListener
	 * depends on these fields being non-null.
	 */
	private void findView()
	{
		__btn_back 		  				= (ImageButton) findViewById(R.id.btn_back);
		__btn_network 	  			= (Button) findViewById(R.id.btn_network);
		__rl_network 		  			= (RelativeLayout) findViewById(R.id.rl_network);
		__rl_nerwork_item 		= (RelativeLayout) findViewById(R.id.rl_nerwork_item);
		__btn_wifi 		  				= (Button) findViewById(R.id.btn_wifi);
		__btn_4g 		      			= (Button) findViewById(R.id.btn_4g);
		__btn_quality 	  			= (Button) findViewById(R.id.btn_quality);
		__rb_high 		    			= (RadioButton) findViewById(R.id.rb_high);
		__rb_good 		    			= (RadioButton) findViewById(R.id.rb_good);
		__rb_middle 		  			= (RadioButton) findViewById(R.id.rb_middle);
		__rb_low 		      			= (RadioButton) findViewById(R.id.rb_low);
		__rb_normal 	      		= (RadioButton) findViewById(R.id.rb_normal);
		__rl_quality 		  			= (RelativeLayout) findViewById(R.id.rl_quality);
		__rl_quality_item			= (RelativeLayout) findViewById(R.id.rl_quality_item);
		__rl_wifilist 		  		= (RelativeLayout) findViewById(R.id.rl_wifilist);
		__rl_wifilist_item 	  = (RelativeLayout) findViewById(R.id.rl_wifilist_item);
		__rl_wifi_password_edit      = (RelativeLayout) findViewById(R.id.rl_wifi_password_edit);
		__rl_wifi_password_edit_item = (RelativeLayout) findViewById(R.id.rl_wifi_password_edit_item);
		__edit_password 			       = (QIconEditText) findViewById(  R.id.edit_password );
		__edit_old_password            = (QIconEditText) findViewById(  R.id.edit_old_password );
		__edit_new_password            = (QIconEditText) findViewById(  R.id.edit_new_password );
		__btn_ok			 = (Button) findViewById(R.id.btn_ok);
		__ib_droplist                  = (ImageButton) findViewById(R.id.ib_droplist);
		__btn_refresh                  = (Button) findViewById(R.id.btn_refresh);
		__et_ssid				 = (EditText) findViewById(  R.id.et_ssid );
		__btn_confirm					=(Button)findViewById(R.id.btn_confirm);

	}

	/**
	 * One shared listener handles all sixteen views by id; __btn_network and __btn_quality only
	 * display text.
	 */
	private void setListener()
	{
		__btn_back.setOnClickListener( mListener );
		__rl_network.setOnClickListener( mListener );
		__btn_wifi.setOnClickListener( mListener );
		__btn_4g.setOnClickListener( mListener );
		__rb_low.setOnClickListener( mListener );
		__rb_middle.setOnClickListener( mListener );
		__rb_normal.setOnClickListener( mListener );
		__rb_good.setOnClickListener( mListener );
		__rb_high.setOnClickListener( mListener );
		__rl_quality.setOnClickListener( mListener );
		__rl_wifilist.setOnClickListener( mListener );
		__rl_wifi_password_edit.setOnClickListener( mListener );
		__btn_ok.setOnClickListener( mListener );
		__ib_droplist.setOnClickListener( mListener );
		__btn_refresh.setOnClickListener( mListener );
		__btn_confirm.setOnClickListener( mListener );

	}

	/**
	 * Field initialisers run during construction, before onCreate, so setListener never sees this
	 * listener as null.
	 */
	private View.OnClickListener  mListener = new View.OnClickListener() {

		@Override
		public void onClick( View v ) {

			switch( v.getId() )
			{
			case R.id.btn_back:

				// finish() only closes the screen; the bus unregistration happens later, in
				// onDestroy.
				finish();
				break;

			case R.id.rl_network:

				// Toggles the network panel, and opening it closes the other three; the quality,
				// Wi-Fi list and password rows follow the same pattern.
				if(__rl_nerwork_item.getVisibility()==View.VISIBLE)
					__rl_nerwork_item.setVisibility(View.GONE);
				else{
					__rl_nerwork_item.setVisibility(View.VISIBLE);
					__rl_quality_item.setVisibility(View.GONE);
					__rl_wifilist_item.setVisibility(View.GONE);
				__rl_wifi_password_edit_item.setVisibility(View.GONE);
				}

				break;

			// Both network buttons call setNetWork, which flips away from the current mode
			// whatever was tapped; MSG_CUR_NETWORK_OK disables the button for the current mode.
			case R.id.btn_4g:

				setNetWork();
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.btn_wifi:

				setNetWork();
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rl_quality:

				if(__rl_quality_item.getVisibility()==View.VISIBLE)
					__rl_quality_item.setVisibility(View.GONE);
				else{
					__rl_quality_item.setVisibility(View.VISIBLE);
					__rl_nerwork_item.setVisibility(View.GONE);
					__rl_wifilist_item.setVisibility(View.GONE);
					__rl_wifi_password_edit_item.setVisibility(View.GONE);
				}
				break;

			case R.id.rb_high:

				__device.setQuelity(CONSTANT.QUELITY_LEVEL.HIGHT);
				// Each change posts MSG_CONFIGING and then closes this screen.
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rb_good:

				__device.setQuelity(CONSTANT.QUELITY_LEVEL.GOOD);
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rb_middle:

				__device.setQuelity(CONSTANT.QUELITY_LEVEL.MIDDLE);
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rb_normal:

				__device.setQuelity(CONSTANT.QUELITY_LEVEL.NORMAL);
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rb_low:

				__device.setQuelity(CONSTANT.QUELITY_LEVEL.LOW);
				NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rl_wifilist:

				if(__rl_wifilist_item.getVisibility()==View.VISIBLE)
					__rl_wifilist_item.setVisibility(View.GONE);
				else{
					__rl_wifilist_item.setVisibility(View.VISIBLE);
				__rl_wifi_password_edit_item.setVisibility(View.GONE);
					__rl_quality_item.setVisibility(View.GONE);
					__rl_nerwork_item.setVisibility(View.GONE);

				}
				break;

			case R.id.ib_droplist:

				// Matches the popup width to the SSID field and then anchors the popup below that
				// field.
				__droplistView.setWidth( __et_ssid.getWidth() );
				__droplistView.showAsDropDown( __et_ssid );
				break;

			case R.id.btn_refresh:

				// The list is emptied and shown empty first; MSG_WIFILIST_OK refreshes the popup again
				// and puts the first entry into the SSID field.
				__wifiList.clear();
				__droplistView.refreshList();
				__device.getWIFIList(__wifiList);
				break;

			case R.id.btn_confirm:
				// Sends the typed SSID and password even when empty; MSG_CONFIGING is posted only in
				// wifi mode (0), but the screen closes either way.
				String ssid = __et_ssid.getText().toString();
				String password = __edit_password.getText().toString();
				__device.setWIFIList(ssid,password);
				if(__network_mode == CONSTANT.NETWORK_MODE.WIFI)
					NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
				finish();
				break;

			case R.id.rl_wifi_password_edit:

				if(__rl_wifi_password_edit_item.getVisibility()==View.VISIBLE)
					__rl_wifi_password_edit_item.setVisibility(View.GONE);
				else {
					__rl_wifi_password_edit_item.setVisibility(View.VISIBLE);
					__rl_quality_item.setVisibility(View.GONE);
					__rl_nerwork_item.setVisibility(View.GONE);
					__rl_wifilist_item.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_ok:

				__oldPwd =__edit_old_password.getText().toString();
				// The typed old password must equal the device's stored __password before anything
				// else is checked.
				if(!__device.__password.equals( __oldPwd ) )
					Toast.makeText( ConfigActivity.this,getString(R.string.old_password_err),Toast.LENGTH_SHORT).show();
				else
				{
					__newPwd = __edit_new_password.getText().toString();
					// Runs only after that match; an empty new password stops here before any
					// dialog appears or the device is called.
					if(__oldPwd.isEmpty()||__newPwd.isEmpty())
					{
						Toast.makeText( ConfigActivity.this,getString(R.string.cant_null_password),Toast.LENGTH_SHORT).show();
						return;
					}
					String strContext=getResources().getString(R.string.confirm_pwd)+__newPwd;

					// The dialog text is confirm_pwd followed by the new password; nothing is sent
					// to the device until onAlertClick sees the positive button.
					MessageBox.showExDefaultMsgBox ( ConfigActivity.this , ConfigActivity.this, strContext ,  0 );

				}
				break;
			}
		}
	};

	/**
	 * Requests the opposite of __network_mode: 4G mode asks for wifi, and wifi or any other value
	 * asks for 4G. Example: before MSG_CUR_NETWORK_OK arrives the mode is still 0, so either
	 * button requests 4G.
	 */
	private void setNetWork()
	{
		if( __network_mode == CONSTANT.NETWORK_MODE.YD_4G )
		{
			__device.setNetWorkMode( CONSTANT.NETWORK_MODE.WIFI );
			Log.e( "setnetwork","set 4G" );
		}
		else{
			__device.setNetWorkMode( CONSTANT.NETWORK_MODE.YD_4G );
			Log.e( "setnetwork","set wifi" );
		}
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pairs with the register call in onCreate, so the bus stops delivering to this screen
		// once it is destroyed.
		EventBus.getDefault().unregister( this );
	}

	/**
	 * EventBus calls this on the main thread for every posted Message2MainEventBus, including the
	 * MSG_CONFIGING this screen posts itself; codes not tested below fall through untouched.
	 */
	public void onEventMainThread(Message2MainEventBus message) {

		Log.i( "config", "-------recv messge:" + message.what + " bus msg:200" );

		if( message.what == BUS_MESSAGE.MSG_CUR_NETWORK_OK )
		{
			// The reply carries the mode as a decimal String; a code that matches neither mode
			// leaves the text, the mode and both buttons unchanged.
			int result = Integer.parseInt( (String)(message.object) );

			if( result == CONSTANT.NETWORK_MODE.WIFI ) // wlan
			{
				__btn_network.setText( getString( R.string.wifi));
				__network_mode = CONSTANT.NETWORK_MODE.WIFI;
				// The button for the current mode is disabled, so only the switch to the other
				// mode can be tapped.
				__btn_4g.setEnabled( true );
				__btn_wifi.setEnabled( false );
			}
			else if( result == CONSTANT.NETWORK_MODE.YD_4G )// 4g
			{
				__btn_network.setText( getString( R.string.yd4g ));
				__network_mode = CONSTANT.NETWORK_MODE.YD_4G;
				__btn_4g.setEnabled( false );
				__btn_wifi.setEnabled( true );
			}

			Log.i( "config","" + result );
		}
		else if( message.what == BUS_MESSAGE.MSG_CUR_QUELITY_OK )
		{
			// Same String-to-int rule as MSG_CUR_NETWORK_OK; an unknown code gives empty text.
			int quality = Integer.parseInt( (String)(message.object) );
			__btn_quality.setText( getQuelityText( quality ) );
		}
		else if(message.what==BUS_MESSAGE.MSG_WIFILIST_OK)
		{
			__droplistView.refreshList();
			// Guarded so that an empty reply leaves the SSID field as it was.
			if(__wifiList.size()!=0) {
				__et_ssid.setText(__wifiList.get(0));
			}
			Log.e( "notify adapter", "----BUS_MESSAGE.MSG_WIFILIST_OK------:" + __wifiList.size());
		}
	}

	/**
	 * Also checks the radio button for the matching level, so the quality panel mirrors the
	 * device. An unknown level checks nothing and returns empty text.
	 */
	private String getQuelityText( int quelity )
	{
		String str = "";
		if ( quelity == CONSTANT.QUELITY_LEVEL.GOOD)
		{
			__rb_good.setChecked( true );
			str=getString( R.string.good);

		}
		else if ( quelity == CONSTANT.QUELITY_LEVEL.HIGHT) {
			__rb_high.setChecked( true );
			str=getString( R.string.high);
		}
		else if( quelity == CONSTANT.QUELITY_LEVEL.MIDDLE )
		{
			__rb_middle.setChecked( true );
			str=getString( R.string.middle);
		}
		else if( quelity == CONSTANT.QUELITY_LEVEL.LOW )
		{
			__rb_low.setChecked( true );
			str=getString( R.string.low);
		}
		else if( quelity == CONSTANT.QUELITY_LEVEL.NORMAL )
		{
			__rb_normal.setChecked( true );
			str=getString( R.string.normal);
		}

		return str;
	}

	@Override
	public void onAddWIFI(String text) {
		__et_ssid.setText(text);
	}



	@Override
	public void onAlertClick(DialogInterface dialog, int id, int flag) {

		if ( id == DialogInterface.BUTTON_POSITIVE )
		{
			__device.setPassword( __oldPwd, __newPwd ) ;
			NotifyEmptyMessage( BUS_MESSAGE.MSG_CONFIGING );
			finish();
		}
	}
}
