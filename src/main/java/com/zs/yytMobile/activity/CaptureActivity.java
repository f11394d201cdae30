/*
 * Scans barcodes and QR codes from camera preview frames and returns the decoded text to the
 * caller. onResume opens the camera and onPause releases it. The surface callbacks attach the
 * preview to the view whenever the surface exists, since the camera and the surface can become
 * ready in either order. Each preview frame is decoded first as it is and then rotated 90 degrees.
 * The first hit sets decoded, is returned as "scan_result" with RESULT_OK, and finishes the
 * activity.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zs.yytMobile.R;
import com.zs.yytMobile.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 扫一扫: 从摄像头预览帧中识别条形码或二维码, 识别出的文字放在 "scan_result" 中返回给调用者
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    private SurfaceView preview_view;
    private Button btn_capture_light_switch;
    private SurfaceHolder surfaceHolder;
    /**
     * Set and cleared by the surface callbacks; startPreview attaches the camera to the view only
     * while this is true.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Built once with the format and charset hints and reused for every frame.
     */
    private MultiFormatReader multiFormatReader;
    /**
     * 已识别出结果, 之后的预览帧不再处理
     */
    private boolean decoded = false;
    private boolean isLightOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("扫一扫");
        setLeftBtnImg(R.drawable.ic_back);

        preview_view = findView(R.id.preview_view);
        btn_capture_light_switch = findView(R.id.btn_capture_light_switch);
        btn_capture_light_switch.setOnClickListener(this);
        surfaceHolder = preview_view.getHolder();
        surfaceHolder.addCallback(this);

        // 药品条形码和医生二维码
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // setHints stores the hints on the reader, so decodeWithState can reuse them for each
        // frame without passing them again.
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening in onResume and closing in onPause gives the camera back to other apps whenever
        // this screen is not in front.
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass call so it is free as soon as the activity
        // pauses.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void leftBtnAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * Returns at once if a camera is already open, so repeated resumes do not open it twice.
     */
    private void openCamera() {
        if (camera != null) return;
        try {
            // Camera.open can throw when the camera is busy or blocked, and returns null when
            // there is no back camera; both cases end in the message below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e(e, "open camera failed");
        }
        if (camera == null) {
            showMessage("无法打开摄像头,请检查权限设置");
            return;
        }
        // 没有报告预览尺寸的摄像头使用 640x480
        Camera.Parameters parameters = camera.getParameters();
        // Camera.Parameters must be written back with setParameters; a size set only on the object
        // would have no effect.
        if (parameters.getPreviewSize() == null) {
            parameters.setPreviewSize(640, 480);
            camera.setParameters(parameters);
        }
        // 竖屏显示
        camera.setDisplayOrientation(90);
        // The frame callback is set before the preview starts, so no early frame is missed.
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        try {
            // Without a surface the preview starts with no display; surfaceCreated attaches one
            // later by restarting the preview.
            if (hasSurface) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Logger.e(e, "set preview display failed");
        }
        camera.startPreview();
    }

    /**
     * The callback is removed before stopping and releasing, so no frame arrives for a released
     * camera.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Releasing the camera turns the torch off, so the flag and button text are reset to
            // match.
            isLightOn = false;
            btn_capture_light_switch.setText("打开闪光灯");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera opened before the surface existed, the preview is restarted so it can now
        // attach to the surface.
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Once a result is found every later frame is ignored, so finish runs and the result is
        // set only once.
        if (decoded || data == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null) return;
        int width = size.width;
        int height = size.height;
        // 预览帧是NV21格式, 前 width*height 个字节是亮度
        if (data.length < width * height) return;
        // Only the luminance bytes are read, so the colour data after them has no effect on
        // decoding.
        String text = decode(data, width, height);
        // On the retry, width and height are swapped because the rotated image is height pixels
        // wide and width pixels tall.
        if (text == null) {
            // 竖屏时条形码在预览帧中是竖着的, 旋转90度再识别一次
            text = decode(rotate(data, width, height), height, width);
        }
        // The text goes back in the "scan_result" extra with RESULT_OK; leaving through the back
        // button returns RESULT_CANCELED instead.
        if (text != null) {
            decoded = true;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("scan_result", text);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Decodes the whole frame with no crop; a frame with no readable code throws ReaderException,
     * which is returned as null.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = multiFormatReader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs after both hits and misses, so no state from one frame carries into the
            // next.
            multiFormatReader.reset();
        }
    }

    /**
     * 亮度数据顺时针旋转90度
     */
    private byte[] rotate(byte[] data, int width, int height) {
        // The output is height pixels wide and width pixels tall, with the same byte count as the
        // input luminance plane.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands at row x, column height-1-y; for width 4 and height 2,
                // pixel (0,0) goes to index 1 and pixel (3,1) goes to index 6.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_capture_light_switch) {
            // With no open camera, the tap changes nothing, not even the button text.
            if (camera == null) return;
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (isLightOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    btn_capture_light_switch.setText("打开闪光灯");
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    btn_capture_light_switch.setText("关闭闪光灯");
                }
                camera.setParameters(parameters);
                // The flag flips only after setParameters succeeds; an unsupported flash mode
                // throws before this line, so the flag keeps the real state.
                isLightOn = !isLightOn;
            } catch (RuntimeException e) {
                // The button text has already been changed at this point, while isLightOn keeps
                // its old value.
                showMessage("该设备不支持闪光灯");
            }
        }
    }

    /**
     * Shows a short green snackbar at the bottom of this activity.
     */
    private void showMessage(String text) {
        SnackbarManager.show(Snackbar.with(this).text(text)
                .textColor(Color.parseColor("#ffffffff"))
                .color(Color.parseColor("#82d997"))
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .position(Snackbar.SnackbarPosition.BOTTOM)
                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
    }
}
