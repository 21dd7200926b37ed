/*
 * Plays a single recording: the intent's "name" extra becomes the title, and joined to
 * FileManager.getVIDEOSPath(uuid) with "/" it becomes the file path handed to the VideoView.
 * Playback starts as soon as the activity is created. The back button is the only view given a
 * listener, and it just finishes the activity.
 */
package com.zenveza.qsee;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenveza.qsee.qclass.FileManager;

/**
 * Plays one local recording of a device: the "name" file in the "uuid" device's videos folder.
 */
public class PlayVideoActivity extends Activity {
    private TextView __tv_title;
    private ImageButton __btn_back;
    private VideoView __videoview_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String name = this.getIntent().getStringExtra("name");
        String uuid = this.getIntent().getStringExtra("uuid");
        // Must come after setContentView, since findViewById looks in that layout, and before
        // setListener and the text and path calls, which use the fields it fills.
        findView();
        setListener();

        __tv_title.setText(name);
        __videoview_play.setVideoPath(FileManager.getVIDEOSPath(uuid) + "/" + name);
        __videoview_play.start();
    }

    private void findView() {
        __tv_title = (TextView) findViewById(R.id.tv_title);
        __btn_back = (ImageButton) findViewById(R.id.btn_back);
        __videoview_play = (VideoView) findViewById(R.id.videoview_play);
    }

    private void setListener() {
        __btn_back.setOnClickListener(mListener);
    }

    /** 按钮点击事件 */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                PlayVideoActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };
}
