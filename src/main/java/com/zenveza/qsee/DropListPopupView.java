/*
 * Popup window holding a ListView of strings, shown with a ListViewAdapter built on the caller's
 * list. Tapping a row dismisses the popup and passes that row's string to the onWIFIClick listener
 * set through setItemListener. The caller keeps the list: after changing it in place, refreshList
 * redraws the rows. Without a listener, a tap only dismisses.
 */
package com.zenveza.qsee;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenveza.qsee.adapter.ListViewAdapter;

import java.util.List;

public class DropListPopupView extends PopupWindow implements AdapterView.OnItemClickListener {

    private Activity mContext;
    private ListView mListView;
    private ListViewAdapter mAdapter;
    /**
     * The same list object the adapter draws, so a tapped position indexes the shown entry; its
     * elements are cast to String on tap.
     */
    private List mList;
    /**
     * Null until setItemListener is called; onItemClick then only dismisses.
     */
    private ListViewAdapter.onWIFIClick mOnAddWifi;

    public DropListPopupView(Activity context, List list) {
        super(context);
        mContext = context;
        mList = list;
        init(list);
    }

    private void init(List list) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.droplist, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The window takes focus while shown; with the background drawable set below, a touch
        // outside or the back key dismisses it.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x0);
        setBackgroundDrawable(dw);

        mListView = (ListView)view.findViewById(R.id.listview_wifi);
        mAdapter = new ListViewAdapter(mContext, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setItemListener(ListViewAdapter.onWIFIClick onAddWifi) {
        // The listener is also passed to the adapter, which may report clicks from inside its rows
        // as well as through row taps here.
        mAdapter.setOnWifiClickListener(onAddWifi);
        mOnAddWifi = onAddWifi;
    }

    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the callback runs, so the callback may open other UI
        // without the popup still on top.
        dismiss();
        if(mOnAddWifi != null) {
            String ssid = (String)mList.get(position);
            mOnAddWifi.onAddWIFI(ssid);
        }
    }
}
