/*
 * Lists the local photos or recordings for one device uuid, in a play mode that opens an item and
 * an edit mode that deletes files. Every load starts a new thread running __runProc: the first
 * display, pull-to-refresh, load-more, and the reload after any delete. __runProc copies __list,
 * hands the copy to FileManager.SearchLocalFile for the IMAGES or ICONS folder, and posts it back
 * as MSG_UPDATELIST, so __list is only replaced on the UI thread. __search_mode and the refresh
 * flags must be set before each thread starts, because the runnable reads them when it runs.
 */
package com.zenveza.qsee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveza.qsee.adapter.ListViewAdapter;
import com.zenveza.qsee.extendui.XListView;
import com.zenveza.qsee.qclass.CONSTANT;
import com.zenveza.qsee.qclass.FileItem;
import com.zenveza.qsee.qclass.FileManager;
import com.zenveza.qsee.qclass.QAnimator;

import java.util.ArrayList;
import java.util.List;

public class LocalFilesActivity extends Activity implements XListView.IXListViewListener, ListViewAdapter.onItemClick {
    /**
     * Message codes handled by __handler. MSG_UPDATELIST may carry a list, and MSG_STOP_REFRESH
     * never does.
     */
    private static final int MSG_UPDATELIST = 0;
    private static final int MSG_STOP_REFRESH = 1;
    /**
     * Taken from the "type" extra, defaulting to photos. It picks the title and the folder
     * searched: IMAGES for photos, ICONS for recordings.
     */
    private int __type = CONSTANT.FILE_TYPE.TYPE_PHOTO;
    private XListView __xListView;
    private ImageButton __btn_back;
    private Button __btn_mode;
    private Button __btn_deleteall;
    private TextView __tv_title;
    private ListViewAdapter __adapter;
    /**
     * The adapter holds this same list, so replacing its contents and calling notifyDataSetChanged
     * is what changes the rows.
     */
    private List<Object> __list = new ArrayList<Object>();
    private String __uuid;
    /**
     * Copied into every FileItem's mode field whenever it changes and after each search in edit
     * mode.
     */
    private int __mode = CONSTANT.FILE_MODE.MODE_PLAY;
    /**
     * One toast is kept so that a new one can cancel the previous one first.
     */
    private Toast __toast;
    private ImageView __iv_buffer;
    /**
     * The loading overlay. Deletes show it, and every MSG_UPDATELIST hides it again.
     */
    private RelativeLayout __rl_buffer;

    /**
     * Set by onRefresh or onLoadMore so the worker also sends MSG_STOP_REFRESH, then cleared by
     * the worker.
     */
    private boolean __isRefresh = false;
    private boolean __isLoadMore = false;
    /**
     * Read by __runProc when it runs: onCreate and the delete paths use MODE_FIRST, and onLoadMore
     * uses MODE_NEXT.
     */
    private int __search_mode = CONSTANT.SEARCH_MODE.MODE_FIRST; // 0:从头查找；1：从最后一条记录beyond查找

    /**
     * Created with the activity, so handleMessage runs on the UI thread. The worker thread running
     * __runProc only touches views and __list by sending messages here.
     */
    private Handler __handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATELIST) {
                // A search hands over the list it filled, which replaces the adapter's.
                if (msg.obj != null) {
                    __list.clear();
                    __list.addAll((List<Object>) msg.obj);
                }
                // With a null obj, as sent by onRefresh after clearing __list, this only redraws,
                // so an empty list shows until the search returns.
                __adapter.notifyDataSetChanged();
                __rl_buffer.setVisibility(View.INVISIBLE);
            } else if (MSG_STOP_REFRESH == msg.what) {
                // Both indicators are stopped, since the message does not say which gesture
                // started the load.
                __xListView.stopRefresh();
                __xListView.stopLoadMore();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_files);
        findView();
        setListener();
        // Both extras are read before the first search thread starts, which needs them. A type
        // other than photo or record leaves the layout's title.
        __type = this.getIntent().getIntExtra("type", CONSTANT.FILE_TYPE.TYPE_PHOTO);
        __uuid = this.getIntent().getStringExtra("uuid");
        // Stopped in onBackPressed when the activity is left from play mode.
        QAnimator.startBufferAnimator(12, "ic_loading_white_", this, __iv_buffer,
                100);
        if (__type == CONSTANT.FILE_TYPE.TYPE_PHOTO) { // 本地照片和录制
            __tv_title.setText(getString(R.string.photoes));
        } else if (__type == CONSTANT.FILE_TYPE.TYPE_RECORD) {
            __tv_title.setText(getString(R.string.record_video));
        }
        // The adapter reports delete and play taps back through onDeleteItem and onPlayItem.
        __adapter = new ListViewAdapter(this, __list);
        __adapter.setOnListener(this);
        __xListView.setAdapter(__adapter);
        // Pulling up at the end of the list calls onLoadMore, and pulling down calls onRefresh.
        __xListView.setPullLoadEnable(true);
        __xListView.setXListViewListener(this);
        // The first search runs off the UI thread with MODE_FIRST.
        new Thread(__runProc).start();
    }

    private void findView() {
        __tv_title = (TextView) findViewById(R.id.tv_title);
        __xListView = (XListView) findViewById(R.id.xListView);
        __btn_mode = (Button) findViewById(R.id.btn_mode);
        __btn_deleteall = (Button) findViewById(R.id.btn_deleteall);
        __btn_back = (ImageButton) findViewById(R.id.btn_back);
        __iv_buffer = (ImageView) findViewById(R.id.iv_buffer);
        __rl_buffer = (RelativeLayout) findViewById(R.id.rl_buffer);
    }

    private void setListener() {
        __btn_mode.setOnClickListener(mListener);
        __btn_deleteall.setOnClickListener(mListener);
        __btn_back.setOnClickListener(mListener);
    }

    /** 按钮点击事件 */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any button click first cancels a toast that is still showing.
            if (__toast != null)
                __toast.cancel();
            switch (v.getId()) {
            case R.id.btn_back:
                LocalFilesActivity.this.finish();
                break;
            case R.id.btn_mode:
                // Entering edit mode hides back and title and shows delete-all, and the mode
                // button then names the mode it switches to. Leaving edit mode reverses each of
                // these.
                if (__mode == CONSTANT.FILE_MODE.MODE_PLAY) {
                    __mode = CONSTANT.FILE_MODE.MODE_EDIT;
                    __toast = Toast.makeText(
                            LocalFilesActivity.this,
                            LocalFilesActivity.this.getString(R.string.tip_toedit),
                            Toast.LENGTH_SHORT);
                    __toast.show();
                    __btn_back.setVisibility(View.INVISIBLE);
                    __tv_title.setVisibility(View.INVISIBLE);
                    __btn_deleteall.setVisibility(View.VISIBLE);
                    __btn_mode.setText(LocalFilesActivity.this
                            .getString(R.string.play_mode));
                } else {
                    __mode = CONSTANT.FILE_MODE.MODE_PLAY;
                    __toast = Toast.makeText(
                            LocalFilesActivity.this,
                            LocalFilesActivity.this
                                    .getString(R.string.tip_toplay),
                            Toast.LENGTH_SHORT);
                    __toast.show();
                    __btn_back.setVisibility(View.VISIBLE);
                    __tv_title.setVisibility(View.VISIBLE);
                    __btn_deleteall.setVisibility(View.INVISIBLE);
                    __btn_mode.setText(LocalFilesActivity.this
                            .getString(R.string.edit_mode));
                }
                // Only FileItem entries carry a mode. Other objects in the list are left as they
                // are.
                for (Object object : __list) {
                    if (object instanceof FileItem) {
                        FileItem item = (FileItem) object;
                        item.mode = __mode;
                    }
                }
                __adapter.notifyDataSetChanged();
                break;
            case R.id.btn_deleteall:
                // The deletes run here on the UI thread. The overlay stays up until the reload
                // thread's MSG_UPDATELIST arrives.
                __rl_buffer.setVisibility(View.VISIBLE);
                for (Object object : __list) {
                    if (object instanceof FileItem) {
                        FileItem item = (FileItem) object;
                        // Each FileItem stands for two files, left and right. Photos are removed
                        // from IMAGES, and anything else from both ICONS and VIDEOS.
                        if (item.type == CONSTANT.FILE_TYPE.TYPE_PHOTO) {
                            FileManager.deleteFile(__uuid, FileManager.IMAGES,
                                    item.left_name);
                            FileManager.deleteFile(__uuid, FileManager.IMAGES,
                                    item.right_name);
                        } else {
                            FileManager.deleteFile(__uuid, FileManager.ICONS,
                                    item.left_name);
                            FileManager.deleteFile(__uuid, FileManager.ICONS,
                                    item.right_name);
                            FileManager.deleteFile(__uuid, FileManager.VIDEOS,
                                    item.right_name);
                            FileManager.deleteFile(__uuid, FileManager.VIDEOS,
                                    item.left_name);
                        }
                    }
                }
                // Reloads from the first record, so deleted files leave the list.
                __search_mode = CONSTANT.SEARCH_MODE.MODE_FIRST;
                new Thread(__runProc).start();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs on a worker thread. It waits one second, fills a copy of __list for the current type and
     * search mode, reapplies edit mode, then hands the copy and UI work to __handler.
     */
    private Runnable __runProc = new Runnable() {

        @Override
        public void run() {
            try {
                // Every load waits one second, the first one included. If the sleep is
                // interrupted, this only logs and the search still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The adapter's list is only changed on the UI thread, while it may be drawn.
            List<Object> list = new ArrayList<Object>(__list);
            // For any other __type the copy is posted back unsearched.
            if (__type == CONSTANT.FILE_TYPE.TYPE_PHOTO) {
                FileManager.SearchLocalFile(list, __uuid,
                        FileManager.IMAGES, __search_mode);
            } else if (__type == CONSTANT.FILE_TYPE.TYPE_RECORD) {
                FileManager.SearchLocalFile(list, __uuid,
                        FileManager.ICONS, __search_mode);
            }
            // New items from the search are put into edit mode when the screen is already in it.
            if (__mode == CONSTANT.FILE_MODE.MODE_EDIT) { // 编辑模式
                for (Object object : list) {
                    if (object instanceof FileItem) {
                        FileItem item = (FileItem) object;
                        item.mode = __mode;
                    }
                }
            }
            // The list is posted before MSG_STOP_REFRESH, so the rows update before the indicator
            // stops.
            __handler.obtainMessage(MSG_UPDATELIST, list).sendToTarget();
            if (__isRefresh || __isLoadMore) {
                __handler.sendEmptyMessage(MSG_STOP_REFRESH);
                __isRefresh = false;
                __isLoadMore = false;
            }
        }
    };

    @Override
    public void onRefresh() {
        Log.i("xlist", "----------1---------");
        // The copy made in __runProc starts from this emptied list, so a refresh rebuilds the list
        // from the first record.
        __list.clear();
        __handler.sendEmptyMessage(MSG_UPDATELIST);
        __isRefresh = true;
        __search_mode = CONSTANT.SEARCH_MODE.MODE_FIRST;
        new Thread(__runProc).start();
        Log.i("xlist", "----------2---------");
    }

    @Override
    public void onLoadMore() {
        Log.i("xlist", "----------3---------");
        __isLoadMore = true;
        // The current list stays in the copy, so the search continues past the records already
        // shown.
        __search_mode = CONSTANT.SEARCH_MODE.MODE_NEXT;
        new Thread(__runProc).start();
        Log.i("xlist", "----------4---------");
    }

    @Override
    public void onBackPressed() {
        // Back leaves only from play mode, returning RESULT_CANCELED. In edit mode it shows a
        // toast and stays.
        if (__mode == CONSTANT.FILE_MODE.MODE_PLAY) {
            QAnimator.stopBufferAnimator(__iv_buffer);
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            if (__toast != null)
                __toast.cancel();
            __toast = Toast.makeText(this,
                    getString(R.string.tip_edit_cant), Toast.LENGTH_SHORT);
            __toast.show();
        }

    }

    @Override
    public void onDeleteItem(FileItem item, boolean left) {
        // left picks left_name and otherwise right_name. Photos are removed from IMAGES, and
        // recordings from both ICONS and VIDEOS.
        if (left) {
            if (item.type == CONSTANT.FILE_TYPE.TYPE_PHOTO) {
                FileManager.deleteFile(__uuid, FileManager.IMAGES, item.left_name);
            } else {
                FileManager.deleteFile(__uuid, FileManager.ICONS, item.left_name);
                FileManager.deleteFile(__uuid, FileManager.VIDEOS, item.left_name);
            }
            Log.i("myfile", "delete" + item.left_name);
        } else {
            if (item.type == CONSTANT.FILE_TYPE.TYPE_PHOTO) {
                FileManager.deleteFile(__uuid, FileManager.IMAGES,
                        item.right_name);
            } else {
                FileManager.deleteFile(__uuid, FileManager.ICONS,
                        item.right_name);
                FileManager.deleteFile(__uuid, FileManager.VIDEOS,
                        item.right_name);
            }
            Log.i("myfile", "delete" + item.right_name);
        }
        // Reloads from the first record behind the overlay, so the deleted file drops out of the
        // list.
        __rl_buffer.setVisibility(View.VISIBLE);
        __search_mode = CONSTANT.SEARCH_MODE.MODE_FIRST;
        new Thread(__runProc).start();
    }

    @Override
    public void onPlayItem(FileItem item, boolean left) {
        Intent inPlay = null;
        // A photo opens PlayPhotoActivity, and anything else opens PlayVideoActivity. Both get the
        // "uuid" extra and the "name" of the tapped side.
        if (item.type == CONSTANT.FILE_TYPE.TYPE_PHOTO) {
            inPlay = new Intent(this, PlayPhotoActivity.class);
        } else {
            inPlay = new Intent(this, PlayVideoActivity.class);
        }
        inPlay.putExtra("uuid", __uuid);
        if (left) {
            inPlay.putExtra("name", item.left_name);
        } else {
            inPlay.putExtra("name", item.right_name);
        }

        startActivity(inPlay);
    }
}
