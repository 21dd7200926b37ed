package com.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenveza.qsee.BaseActivity;
import com.zenveza.qsee.R;
import com.zenveza.qsee.qbus.BUS_MESSAGE;

import java.io.IOException;

/**
 * Shows the back camera's preview and decodes its frames until a QR code reads. The text is posted
 * on the bus as MSG_QRCODE_OK and the activity finishes.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView __surfaceview_capture;
    private SurfaceHolder __holder;
    private Camera __camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview needs the surface.
     */
    private boolean __hasSurface = false;
    private boolean __decoded = false;
    private QRCodeReader __reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        __surfaceview_capture = (SurfaceView) findViewById(R.id.surfaceview_capture);
        __holder = __surfaceview_capture.getHolder();
        __holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        try {
            __camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("capture", "open camera err:" + e);
            finish();
            return;
        }
        // Frames are delivered once the preview runs, which starts when the surface exists.
        __camera.setPreviewCallback(this);
        if (__hasSurface) {
            startPreview(__holder);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            __camera.setPreviewDisplay(holder);
            __camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (__camera != null) {
            __camera.setPreviewCallback(null);
            __camera.stopPreview();
            __camera.release();
            __camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        __hasSurface = true;
        if (__camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        __hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (__decoded) {
            return;
        }
        // NV21: the first width*height bytes are the luminance plane the reader needs.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = __reader.decode(bitmap);
            __decoded = true;
            Log.i("capture", "qrcode:" + result.getText());
            NotifyMessage(BUS_MESSAGE.MSG_QRCODE_OK, result.getText());
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame; the next one is tried.
        } finally {
            __reader.reset();
        }
    }
}
