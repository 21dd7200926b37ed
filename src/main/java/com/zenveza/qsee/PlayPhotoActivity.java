/*
 * Shows one local photo and steps through the names in the shared ShareMethod.__list with previous
 * and next buttons. onCreate reads the "name" and "uuid" extras, looks up the name's index in that
 * list and loads its bitmap from the IMAGES folder for the uuid. __curPosition is the only cursor.
 * Each arrow moves it one step, undoes the move at either end and shows a toast instead. A layout
 * listener gives the DragImageView the screen size less the status bar, and the cb_down callback
 * shows or hides both arrows together.
 */
package com.zenveza.qsee;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveza.qsee.extendui.DragImageView;
import com.zenveza.qsee.qclass.FileManager;
import com.zenveza.qsee.qclass.ShareMethod;

import java.util.List;

public class PlayPhotoActivity extends Activity implements DragImageView.cb {
    private TextView __tv_title;
    private ImageButton __btn_back;
    private ImageButton __btn_previsous;
    private ImageButton __btn_next;
    private DragImageView __iv_photo;

    private int __screen_width;
    private int __screen_height;

    /**
     * The same list object as ShareMethod.__list, not a copy. Each entry is cast to String.
     */
    private List __imagesList;
    private String __uuid;
    /**
     * Index into __imagesList of the photo on screen. It stays 0 when the opening name is not
     * found.
     */
    private int __curPosition = 0;
    /**
     * Status bar height. 0 means it is not yet measured.
     */
    private int __status_height = 0;
    private Toast __toast;

    /**
     * Each flag is set while a click is handled and cleared on both exit paths, the end-of-list
     * one included.
     */
    private boolean __bPrevious = false;
    private boolean __bNext = false;
    private ViewTreeObserver __viewTreeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_photo);
        String name = this.getIntent().getStringExtra("name");
        __uuid = this.getIntent().getStringExtra("uuid");
        findView();
        setListener();

        __iv_photo.setCB(this);

        __imagesList = ShareMethod.__list;
        // Linear search by equals. For example, ["a","b","c"] with name "b" gives index 1.
        for (int i = 0; i < __imagesList.size(); i++) {
            String strTmp = (String) __imagesList.get(i);
            Log.e("zyfile", "file[" + i + "]:" + strTmp + " name:" + name);
            if (strTmp.equals(name)) {
                __curPosition = i;
                break;
            }
        }
        Log.e("zyfile", "position:" + __curPosition);
        WindowManager manager = this.getWindowManager();
        __screen_width = manager.getDefaultDisplay().getWidth();
        __screen_height = manager.getDefaultDisplay().getHeight();

        __tv_title.setText(name);
        __iv_photo.setmActivity(this);
        // The title and the first bitmap come from the extra's name, even when that name is not in
        // the list.
        __iv_photo.setImageBitmap(FileManager.getLocalBitmap(__uuid,
                FileManager.IMAGES, name));

        // On layouts, frame.top gives the status bar height. For example, a 1920 height and a 72
        // top give the view 1848. The guard stops the update once the measured height is non-zero.
        __viewTreeObserver = __iv_photo.getViewTreeObserver();
        __viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (__status_height == 0) {
                            Rect frame = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                            __status_height = frame.top;
                            __iv_photo.setScreen_H(__screen_height - __status_height);
                            __iv_photo.setScreen_W(__screen_width);
                        }
                    }
                });
    }

    private void findView() {
        __iv_photo = (DragImageView) findViewById(R.id.iv_photo);
        __tv_title = (TextView) findViewById(R.id.tv_title);

        __btn_back = (ImageButton) findViewById(R.id.btn_back);
        __btn_previsous = (ImageButton) findViewById(R.id.ib_preous);
        __btn_next = (ImageButton) findViewById(R.id.ib_next);
    }

    private void setListener() {
        __btn_back.setOnClickListener(mListener);
        __btn_previsous.setOnClickListener(mListener);
        __btn_next.setOnClickListener(mListener);
        // The photo uses the same listener, but its id matches no case, so a click on it does
        // nothing here.
        __iv_photo.setOnClickListener(mListener);
    }

    /** 按钮点击事件 */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                PlayPhotoActivity.this.finish();
                break;
            case R.id.ib_preous:
                if (!__bPrevious) {
                    __bPrevious = true;
                    // At index 0 this gives -1, so the cursor is put back to 0 and the first-photo
                    // toast shows.
                    int tmp = --__curPosition;
                    if (tmp < 0) {
                        ++__curPosition;
                        Log.e("zyfile", "position:" + __curPosition);
                        if (__toast != null)
                            __toast.cancel();
                        __toast = Toast.makeText(
                                PlayPhotoActivity.this,
                                getResources().getString(
                                        R.string.first_photo),
                                Toast.LENGTH_SHORT);
                        __toast.show();
                        __bPrevious = false;
                        break;
                    }
                    Log.e("zyfile", "position:" + __curPosition);
                    String name = (String) __imagesList
                            .get(__curPosition);
                    __tv_title.setText(name);
                    __iv_photo
                            .setImageBitmap(FileManager.getLocalBitmap(__uuid,
                                    FileManager.IMAGES, name));
                    __bPrevious = false;
                }
                break;
            case R.id.ib_next:
                if (!__bNext) {
                    __bNext = true;
                    int imageListSize = __imagesList.size();
                    // With 5 names at index 4, the cursor becomes 5, and since 5 <= 5 it goes back
                    // to 4 with the last-photo toast.
                    if (imageListSize <= ++__curPosition) {
                        --__curPosition;
                        Log.e("zyfile", "position:" + __curPosition);
                        if (__toast != null)
                            __toast.cancel();
                        __toast = Toast.makeText(
                                PlayPhotoActivity.this,
                                getResources().getString(
                                        R.string.last_photo),
                                Toast.LENGTH_SHORT);
                        __toast.show();
                        __bNext = false;
                        break;
                    }

                    Log.e("zyfile", "imagelist size:" + imageListSize
                            + " position:" + __curPosition);
                    String name = (String) __imagesList
                            .get(__curPosition);
                    Log.e("zyfile", "name:" + name);
                    __tv_title.setText(name);
                    __iv_photo
                            .setImageBitmap(FileManager.getLocalBitmap(__uuid,
                                    FileManager.IMAGES, name));
                    __bNext = false;
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void cb_down() {
        // Only the previous arrow's visibility is checked, and both arrows are set together, so
        // they stay in step.
        if (__btn_previsous.getVisibility() == View.VISIBLE) {
            __btn_previsous.setVisibility(View.INVISIBLE);
            __btn_next.setVisibility(View.INVISIBLE);
        } else {
            __btn_previsous.setVisibility(View.VISIBLE);
            __btn_next.setVisibility(View.VISIBLE);
        }
    }
}
