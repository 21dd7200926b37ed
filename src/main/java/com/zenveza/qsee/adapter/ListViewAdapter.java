/*
 * Backs a ListView with one list of mixed objects, choosing the row layout from each element's
 * runtime class. Device rows show a name, uuid and coloured online status. FileDate rows show a
 * slash-joined date. FileItem rows show up to two thumbnails with play or delete overlays. String
 * rows show a Wi-Fi SSID. getView dispatches on the element at the position, and taps on file rows
 * go to the onItemClick listener, which must be set through setOnListener before a file row is
 * tapped.
 */
package com.zenveza.qsee.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenveza.qsee.R;
import com.zenveza.qsee.itemholder.DeviceItemHolder;
import com.zenveza.qsee.itemholder.FileItemHolder;
import com.zenveza.qsee.itemholder.WIFIItemHolder;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.Device;
import com.zenveza.qsee.qclass.FileDate;
import com.zenveza.qsee.qclass.FileItem;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * Shared backing list whose element class decides each row's type; every row builder and click
	 * handler re-reads it by position, so a click sees the list as it is when tapped.
	 */
	private List			__list;
	private LayoutInflater	__inflater;
	private Activity		__activity;
	private onItemClick     __onItemClick;
	private onWIFIClick     __onWIFIClick;
	public void setOnListener(onItemClick listen){
		__onItemClick = listen;
	}
	public void setOnWifiClickListener(onWIFIClick wificlk){
		__onWIFIClick = wificlk;
	}
	
	public ListViewAdapter(Activity activity, List list) {
		__list = list;
		__inflater = activity.getLayoutInflater();
		__activity = activity;
	}

	@Override
	public int getCount() {
		return __list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return __list == null ? 0 : __list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an element's id changes whenever the list is
		// reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// An element of any other class matches no branch, so the incoming view, possibly null, is
		// returned unchanged.
		Object obj = __list.get(position);
		if (obj instanceof Device) {
			view = getCofigItemInfomationView(view, position);
		} else if (obj instanceof FileDate) {
			view = getFileDateInfomationView(view, position);
		} else if (obj instanceof FileItem) {
			view = getFileItemView(view, position);
		}else if(obj instanceof String){
			view = getWIFIListView(view, position);
		}
		return view;
	}

	private View getFileItemView(View view, final int position) {
		// Inflates a new row on every call and never reads the passed view, so file rows are not
		// recycled and the holder is only used locally.
		FileItemHolder holder = new FileItemHolder();
		view = __inflater.inflate(R.layout.item_file, null);
		holder.iv_left_icon = (ImageView) view.findViewById(R.id.imageview_photo_left);
		holder.iv_right_icon = (ImageView) view.findViewById(R.id.imageview_photo_right);
		holder.iv_left_delete = (ImageView) view.findViewById(R.id.imageview_delete_left);
		holder.iv_right_delete = (ImageView) view.findViewById(R.id.imageview_delete_right);
		holder.iv_left_play_icon = (ImageView)view.findViewById(R.id.imageview_play_left);
		holder.iv_right_play_icon = (ImageView)view.findViewById(R.id.imageview_play_right);
		RelativeLayout rlRightItem = (RelativeLayout)view.findViewById(R.id.relative_right_video);
		FileItem fileitem = (FileItem) __list.get(position);
		holder.iv_left_icon.setImageBitmap(fileitem.leftBitmap);
		// An item with only a left bitmap hides the right half; INVISIBLE rather than GONE keeps
		// that half's space in the layout.
		if(fileitem.rightBitmap != null){
		holder.iv_right_icon.setImageBitmap(fileitem.rightBitmap);
		}else{
			rlRightItem.setVisibility(View.INVISIBLE);
		}
		// Photos get no play overlay, and any other type shows it on both halves.
		if(fileitem.type == CONSTANT.FILE_TYPE.TYPE_PHOTO){
			holder.iv_left_play_icon.setVisibility(View.INVISIBLE);
			holder.iv_right_play_icon.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_left_play_icon.setVisibility(View.VISIBLE);
			holder.iv_right_play_icon.setVisibility(View.VISIBLE);
		}
		// In edit mode only the delete icons get click listeners, and otherwise only the
		// thumbnails do; the boolean passed on is true for the left half and false for the right.
		if (fileitem.mode == CONSTANT.FILE_MODE.MODE_EDIT) {
			holder.iv_right_delete.setVisibility(View.VISIBLE);
			holder.iv_left_delete.setVisibility(View.VISIBLE);
			holder.iv_left_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					__onItemClick.onDeleteItem((FileItem) __list.get(position), true);
				}
			});
			holder.iv_right_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					__onItemClick.onDeleteItem((FileItem) __list.get(position), false);
				}
			});
		} else {
			holder.iv_left_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					__onItemClick.onPlayItem((FileItem) __list.get(position), true);
				}
			});
			holder.iv_right_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					__onItemClick.onPlayItem((FileItem) __list.get(position), false);
				}
			});
			holder.iv_right_delete.setVisibility(View.INVISIBLE);
			holder.iv_left_delete.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private View getFileDateInfomationView(View view, int position) {
		view = __inflater.inflate(R.layout.item_date, null);
		TextView tvDate = (TextView) view.findViewById(R.id.textview_date);
		FileDate date = (FileDate) __list.get(position);
		tvDate.setText(date.year + "/" + date.month + "/" + date.day);
		return view;
	}

	private View getCofigItemInfomationView(View view, int position) {
		DeviceItemHolder holder = null;
		// Only a null view is inflated; a recycled view is reused through the DeviceItemHolder
		// stored in its tag.
		if (view == null) {
			holder = new DeviceItemHolder();
			view = __inflater.inflate(R.layout.item_device, null);
			holder.__iv_icon = (ImageView) view.findViewById(R.id.imageview_icon);
			holder.__tv_nickname = (TextView) view.findViewById(R.id.textview_nickname);
			holder.__tv_online_status = (TextView) view.findViewById(R.id.textview_online_status);
			holder.__tv_uuid = (TextView) view.findViewById(R.id.textview_uuid);
			view.setTag(holder);
		} else {

			holder = (DeviceItemHolder) view.getTag();

		}
		Device device = (Device) __list.get(position);
		// A null bitmap leaves whatever icon the recycled view already showed.
		if (device.__last_bitmap != null) {
			holder.__iv_icon.setImageBitmap(device.__last_bitmap);
		}
		holder.__tv_nickname.setText(device.__nickname);

		holder.__tv_uuid.setText(device.__uuid);
		// A status outside the three handled values leaves the text empty and keeps the text
		// colour a recycled row already had.
		String strOnline = "";
		if (device.__online_status == CONSTANT.ONLINE_STATUS.OFFLINE) {
			strOnline = __activity.getString(R.string.offline);
			holder.__tv_online_status.setTextColor(Color.GRAY);
		} else if (device.__online_status == CONSTANT.ONLINE_STATUS.ONLINE) {
			strOnline = __activity.getString(R.string.online);
			holder.__tv_online_status.setTextColor(Color.GREEN);
		} else if (device.__online_status == CONSTANT.ONLINE_STATUS.CONNECTING) {
			strOnline = __activity.getString(R.string.connecting);
			holder.__tv_online_status.setTextColor(Color.RED);
		}

		holder.__tv_online_status.setText(strOnline);
		return view;
	}
	private View getWIFIListView(final View view,final int position){
		WIFIItemHolder wifiHolder = null;
		// The parameter is final, so this local holds whichever view is returned, reused or
		// freshly inflated.
		View wifiItem = view;
		if(view == null){
			wifiHolder = new WIFIItemHolder();
			wifiItem = __inflater.inflate(R.layout.item_wifi,null);
			wifiHolder.tv_ssid = (TextView)wifiItem.findViewById(R.id.tv_ssid);
			wifiItem.setTag(wifiHolder);
		}else{
			
			wifiHolder = (WIFIItemHolder)wifiItem.getTag();
		}
		
		wifiHolder.tv_ssid.setText((String)__list.get(position));
		return wifiItem;
	}
	/**
	 * Receives taps on file rows; isLeft is true for the left thumbnail or delete icon and false
	 * for the right one.
	 */
	public interface onItemClick{
		public void onDeleteItem(FileItem fileitem, boolean isLeft);
		public void onPlayItem(FileItem fileitem, boolean isLeft);
	}
	public interface onWIFIClick{
		public void onAddWIFI(String ssid);
	}
}
