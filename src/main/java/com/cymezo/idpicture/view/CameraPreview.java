/*
 * A SurfaceView that opens an android.hardware.Camera, picks preview and picture sizes that fit a
 * width-to-height ratio, shows the preview, and handles tap-to-focus, flash, camera switching and
 * capture. reopenCamera releases any open camera, chooses a camera id and registers the view as
 * its holder's callback. surfaceChanged then applies the sizes, attaches the holder, starts the
 * preview and may trigger auto-focus. camera, currentCameraId, useFrontCamera and the chosen sizes
 * are shared by all of these steps. Focus events and captured JPEG bytes go out through
 * CameraCallback.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.ui.BaseActivity;
import com.cymezo.idpicture.ui.activity.takephoto.CameraHelper;
import com.cymezo.idpicture.ui.activity.takephoto.CameraShakeListener;
import com.cymezo.idpicture.ui.activity.takephoto.OrientationListener;
import com.cymezo.idpicture.util.LogUtil;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own surface, picture, preview-frame and auto-focus callback, so every camera event
 * arrives at this object and reads the shared fields below.
 */
public class CameraPreview
        extends SurfaceView
        implements SurfaceHolder.Callback, Camera.PictureCallback,
        Camera.PreviewCallback, Camera.AutoFocusCallback {
    private static final String TAG = "CameraPreview";

    /**
     * Compared with == against RATIO_9_16 and RATIO_3_4 in selectSupportedSize, so any other value
     * makes size selection use the view's measured pixels instead.
     */
    private double aspectRatio = RATIO_3_4;//宽与高的比例
    public static final double RATIO_3_4 = 0.75;
    public static final double RATIO_9_16 = 0.5625;
    public static final int RATIO_3_4_INDEX = 0;
    public static final int RATIO_9_16_INDEX = 1;
    /**
     * Used by the attribute constructor when the attribute index is neither 0 nor 1; being static,
     * a change affects only views inflated afterwards.
     */
    public static double defaultAspectRatio = 1;
    private int maxPreviewWidth = 1600;//预览图最大宽度
    private int maxPictureWidth = 1600;//拍照图最大宽度

    /**
     * Sized as width × height × bitsPerPixel / 8, e.g. 1440×1080 at 12 bits per pixel gives
     * 2332800 bytes.
     */
    private byte[] previewBuffer;
    private int displayOrientation;
    /**
     * Passed to selectCamera as its mode by reopenCamera; values other than 0 or 1 leave
     * currentCameraId unchanged.
     */
    private int defaultCameraId = 0;//默认摄像头模式，0为后置，1为前置
    /**
     * -1 means no such camera was found; switchCamera needs both ids to be found.
     */
    private int frontCameraId = -1;//前置摄像头编号
    private int backCameraId = -1;//后置摄像头编号
    private boolean useFrontCamera = false;//默认后置摄像头
    /**
     * Id handed to CameraHelper.openCamera and used for orientation; -1 when no camera exists.
     */
    private int currentCameraId;
    /**
     * Cleared while a capture is pending and set again in onPictureTaken or when takePicture
     * throws.
     */
    private boolean canTakePicture = true;
    /**
     * Only decides whether setAndStartPreview installs a preview callback buffer; focusing itself
     * is gated by canFocus.
     */
    private boolean autoFocusEnabled = false;
    private Camera camera;
    private CameraPreview.CameraCallback cameraCallback = null;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private boolean canFocus = false;
    private final Context context;
    /**
     * Remembered so resetCamera can apply it again after reopening a camera.
     */
    private boolean flashOn = false;
    /**
     * Set in reopenCamera; applyCameraSize and resetCamera rely on it.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * The attribute constructor leaves this null until setOrientationListener is called.
     */
    private OrientationListener orientationListener = null;
    private CameraShakeListener previewWatcher = null;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.e(TAG, "surfaceCreated ");
        // A new listener is made each time a surface is created and stopped in surfaceDestroyed.
        previewWatcher = new CameraShakeListener(this, context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.e(TAG, "surfaceChanged ");
        if (holder.getSurface() == null) {
            return;
        }
        // Preview must stop before parameters change; the catch also absorbs a call made before
        // any camera is open.
        try {
            camera.stopPreview();
        } catch (Exception ignored) {
            // 预览可能尚未开始
        }
        // Sizes must be set before the display is attached and the preview started; focus is
        // requested last, on a running preview.
        try {
            this.applyCameraSize();
            this.setAndStartPreview(holder);
            this.enableAutoFocus();
        } catch (Exception e) {
            LogUtil.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e(TAG, "surfaceDestroyed ");
        if (previewWatcher != null) previewWatcher.stopListening();
    }

    /**
     * Mode 0 prefers the back camera, mode 1 the front, each falling back to the other and to -1
     * when none exists; the ids are refreshed either way.
     */
    private void selectCamera(int screenMode) {
        // 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
        frontCameraId = CameraHelper.findCameraIdByFacing(1);
        backCameraId = CameraHelper.getBackCameraId();
        if (screenMode == 0) { // 进入相机时默认选用后置摄像头
            if (backCameraId != -1) {
                currentCameraId = backCameraId;
                useFrontCamera = false;
            } else if (frontCameraId != -1) {
                currentCameraId = frontCameraId;
                useFrontCamera = true;
            } else {
                currentCameraId = -1;
                useFrontCamera = false;
            }
        } else if (screenMode == 1) {
            // 默认选用前置摄像头
            if (frontCameraId != -1) {
                currentCameraId = frontCameraId;
                useFrontCamera = true;
            } else if (backCameraId != -1) {
                currentCameraId = backCameraId;
                useFrontCamera = false;
            } else {
                currentCameraId = -1;
                useFrontCamera = false;
            }
        }
    }

    /**
     * Receives onFocusPoint with the touch coordinates before focusing, onFocusComplete from
     * onAutoFocus, and onPictureData with the JPEG bytes of each capture.
     */
    public interface CameraCallback {
        void onFocusPoint(float x, float y);

        void onFocusComplete();

        void onPictureData(byte[] print, Camera camera);
    }

    public CameraPreview(Context context) {
        super(context);
        this.context = context;
        orientationListener = new OrientationListener(context.getApplicationContext());
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Reads the ratio index; the array is recycled before the value is mapped.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraPreview,
                0, 0);
        int defaultVal = a.getInteger(R.styleable.CameraPreview_defaultAspectRatio, RATIO_3_4_INDEX);
        a.recycle();
        // Index 1 gives 9:16, index 0 gives 3:4, and any other index takes defaultAspectRatio.
        if (defaultVal == RATIO_9_16_INDEX) {
            aspectRatio = RATIO_9_16;
        } else if (defaultVal == RATIO_3_4_INDEX) {
            aspectRatio = RATIO_3_4;
        } else aspectRatio = defaultAspectRatio;
    }

    /**
     * 根据摄像头参数选出合适的预览图尺寸
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        // false here, so a preview size must match the target ratio to win the first stage.
        return selectSupportedSize(supportedSizes,maxPreviewWidth,false);
    }

    /**
     * 根据摄像头参数选出合适的拍照图尺寸
     */
    private Camera.Size choosePictureSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        // true here, so picture sizes skip the ratio test and only the width cap applies.
        return selectSupportedSize(supportedSizes,maxPictureWidth,true);
    }

    private Camera.Size selectSupportedSize(
            List<Camera.Size> supportedSizes,
            int maxWidth,
            boolean useFixedRatio
    ) {
        // The target ratio as integer parts horizontal:vertical, e.g. 3 and 4 for 0.75.
        int targetHorizontal;
        int targetVertical;

        if (this.aspectRatio == RATIO_9_16) {
            targetHorizontal = 9;
            targetVertical = 16;
        } else if (this.aspectRatio == RATIO_3_4) {
            targetHorizontal = 3;
            targetVertical = 4;
        } else {
            // For other ratios the measured view pixels act as the ratio, e.g. 1080 and 1080 for a
            // square view.
            targetHorizontal = this.getMeasuredWidth();
            targetVertical = this.getMeasuredHeight();
        }

        int ratioHorizontal = targetHorizontal;
        int ratioVertical = targetVertical;
        // Stage one: widest size within maxWidth that matches the ratio.
        Camera.Size candidate = findSizeByRatio(supportedSizes,maxWidth,useFixedRatio,ratioHorizontal,ratioVertical);
        if (candidate != null)
            LogUtil.d("Preview Size" + ":" + candidate.width + ":" + candidate.height);

        // Stage two runs only if stage one found nothing.
        candidate = findFallbackSize(supportedSizes,maxWidth,candidate);
        if (candidate != null)
            LogUtil.d("Preview Size" + ":" + candidate.width + ":" + candidate.height);

        // Stage three runs only if nothing fits under maxWidth; after it the result is non-null
        // whenever the list has at least one size.
        candidate = findWiderSize(supportedSizes,candidate);
        LogUtil.d("Preview Size" + ":" + candidate.width + ":" + candidate.height);
        return candidate;
    }

    private Camera.Size findSizeByRatio(List<Camera.Size> supportedSizes, int maxWidth, boolean useFixedRatio, int ratioHorizontal, int ratioVertical) {
        Camera.Size candidate = null;

        for (Camera.Size size : supportedSizes) {
            // Camera sizes are landscape, so width pairs with the vertical part; integer division
            // compares the common unit, e.g. 1440×1080 at 3:4 gives 360 = 360, while 1280×720
            // gives 320 ≠ 240; at 9:16, 1280×720 gives 80 = 80.
            boolean isRatioMatched = size.width / ratioVertical == size.height / ratioHorizontal;
            // Strictly wider only, so among equal widths the first listed size is kept.
            boolean isWider = candidate == null || size.width > candidate.width;
            boolean isMoreSuitable = size.width <= maxWidth;
            if ((isRatioMatched || useFixedRatio) && isMoreSuitable && isWider)
                candidate = size;
        }
        return candidate;
    }

    private Camera.Size findFallbackSize(List<Camera.Size> supportedSizes, int maxWidth, Camera.Size candidate) {
        // Widest size within maxWidth, with no ratio test.
        if (candidate == null) {
            for (Camera.Size size : supportedSizes) {
                boolean isWider = (candidate == null) || (size.width > candidate.width);
                boolean isMoreSuitable = size.width <= maxWidth;
                if (isMoreSuitable && isWider) candidate = size;
            }
        }
        return candidate;
    }

    // 没有不超过最大宽度的尺寸时，取宽度最小的一个
    private Camera.Size findWiderSize(List<Camera.Size> supportedSizes, Camera.Size candidate) {
        // Example: sizes 1920 and 2560 wide with a 1600 cap both fail earlier stages, and this
        // returns the 1920 one.
        if (candidate == null) {
            for (Camera.Size size : supportedSizes) {
                boolean isNarrower = (candidate == null) || (size.width < candidate.width);
                if (isNarrower) candidate = size;
            }
        }
        return candidate;
    }

    /**
     * 工具方法，设置尺寸与预览显示后start preview
     */
    private void setAndStartPreview(SurfaceHolder holder) throws IOException {
        // Needs an open camera; sizes are applied again here so the buffer below uses the current
        // previewSize.
        this.applyCameraSize();
        camera.setPreviewDisplay(holder);
        if (autoFocusEnabled) {
            // With setPreviewCallbackWithBuffer the camera fills only queued buffers, so a frame
            // arrives only while a buffer has been added; addPreviewBuffer queues it again.
            previewBuffer = new byte[
                    previewSize.width *
                            previewSize.height *
                            ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
        }
        camera.startPreview();
    }

    /**
     * Does nothing without a camera; any failure is logged and leaves the earlier parameters in
     * place.
     */
    private void applyCameraSize() {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            previewSize = this.choosePreviewSize(parameters);//选择合适预览图的尺寸
            pictureSize = this.choosePictureSize(parameters);//选择合适的拍照图尺寸
            LogUtil.d("Preview Size: " + previewSize.width + "x" + previewSize.height);
            LogUtil.d("Picture Size: " + pictureSize.width + "x" + pictureSize.height);

            // The view is portrait while the size is landscape, so height is width × long / short,
            // e.g. 1080 wide with a 1440×1080 preview gives 1440.
            int height = this.getWidth() * previewSize.width / previewSize.height;
            surfaceHolder.setFixedSize(this.getWidth(), height);

            LogUtil.d("Preview Size: " + this.getWidth() + "x" + this.getHeight());
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);

            // context must be a BaseActivity; otherwise the cast throws after the sizes were
            // already set, and the display orientation is left unchanged.
            displayOrientation = this.calculateDisplayOrientation((BaseActivity) context, currentCameraId);
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            LogUtil.e(TAG, "Error function setCameraSize: " + e.getMessage());
        }
    }

    /**
     * Maps a touch point to the camera's driver area space of -1000 to 1000 on each axis;
     * coefficient 1.0 gives a 300-unit square for focus and 1.5 gives 450 for metering.
     */
    private Rect calculateFocusRect(float x, float y, float coefficient) {
        float focusAreaSize = 300.0F;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        float width = this.getWidth();
        float height = this.getHeight();
        int orientation = this.calculateDisplayOrientation((BaseActivity) context, currentCameraId);
        // 按显示角度把触摸点换算到相机的 [-1000, 1000] 坐标系
        int centerX = (int) (x / width * 2000.0F - 1000.0F);
        int centerY = (int) (y / width * 2000.0F - 1000.0F);
        // Example at 90 degrees on a 1080×1440 view touched at (540, 720): centerX = 720/1440 ×
        // 2000 − 1000 = 0 and centerY = 540/1080 × 2000 − 1000 = 0, so the focus rect is (-150,
        // -150, 150, 150).
        switch (orientation) {
            case 0:
                centerY = (int) (y / height * 2000.0F - 1000.0F);
                break;
            case 90:
                centerX = (int) (y / height * 2000.0F - 1000.0F);
                centerY = (int) ((width - x) / width * 2000.0F - 1000.0F);
                break;
            case 180:
                centerX = (int) ((width - x) / width * 2000.0F - 1000.0F);
                centerY = (int) ((height - y) / height * 2000.0F - 1000.0F);
                break;
            case 270:
                centerY = centerX;
                centerX = (int) ((height - y) / height * 2000.0F - 1000.0F);
                break;
        }
        // right and bottom come from the clamped left and top, so near the low edge the square
        // shifts inward and near the high edge it shrinks, e.g. centerX 950 gives left 800, right
        // 1000.
        int left = this.clampFocusValue(centerX - areaSize / 2);
        int right = this.clampFocusValue(left + areaSize);
        int top = this.clampFocusValue(centerY - areaSize / 2);
        int bottom = this.clampFocusValue(areaSize + top);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Combines the sensor mount angle with the screen rotation; front cameras are mirrored. Back
     * sensor at 90 with rotation 0 gives 90; front sensor at 270 with rotation 0 gives (360 − 270)
     * % 360 = 90.
     */
    private int calculateDisplayOrientation(BaseActivity activity, int defaultCameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(defaultCameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        switch (rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        int result;
        if (info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        LogUtil.d("相机角度" + result);
        return result;
    }

    /**
     * Only the back camera with a callback set; the UI is told the point first, then focus and
     * metering areas are set and an auto-focus cycle starts, ending in onAutoFocus.
     */
    private void focusAtTouch(MotionEvent event) {
        if (cameraCallback != null && !this.useFrontCamera) {
            try {
                cameraCallback.onFocusPoint(event.getX(), event.getY());
                Rect focusRect = this.calculateFocusRect(event.getX(), event.getY(), 1.0F);
                Rect meteringRect = this.calculateFocusRect(event.getX(), event.getY(), 1.5F);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode("auto");
                // Areas are set only when the device reports support; each gets the top weight,
                // 1000.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusList = new ArrayList<>();
                    focusList.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusList);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringList = new ArrayList<>();
                    meteringList.add(new Camera.Area(meteringRect, 1000));
                    parameters.setMeteringAreas(meteringList);
                }
                camera.setParameters(parameters);
                camera.autoFocus(this);
            } catch (Exception e) {
                LogUtil.e(TAG, "定点对焦错误");
                LogUtil.e(e);
            }

        }
    }

    private int clampFocusValue(int value) {
        if (value > 1000) return 1000;
        else if (value < -1000) return -1000;
        else return value;
    }

    //*******************外部调用函数*******************
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * requestLayout triggers onMeasure; camera sizes are chosen again only on the next
     * applyCameraSize.
     */
    public void setAspectRatio(double newAspectRatio) {
        aspectRatio = newAspectRatio;
        this.requestLayout();
    }

    public void releaseCamera() {
        // camera is nulled only after release succeeds; if a step throws, the field stays set.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                LogUtil.e(TAG, "Error function releaseCamera: " + e.getMessage());
            }
        }
    }

    public void reopenCamera() {
        // Any open camera is released first, and a failed selection returns with no camera open.
        releaseCamera();
        try {
            selectCamera(defaultCameraId);
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return;
        }

        camera = CameraHelper.openCamera(currentCameraId);
        surfaceHolder = this.getHolder();
        // 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
        surfaceHolder.setType(3);
        // Surface callbacks begin arriving only after this, so surfaceChanged sees the camera
        // opened above.
        surfaceHolder.addCallback(this);
    }

    private void startPreview(){
        if (camera != null) {
            try {
                // Resumes the preview, which takePicture stops; errors are only logged.
                camera.startPreview();
            } catch (Exception e) {
                LogUtil.e(TAG, "Error function startPreview: " + e.getMessage());
            }
        }
    }

    /**
     * Opens currentCameraId on the holder from reopenCamera, then restores flash and focus;
     * failures are logged at debug level.
     */
    private void resetCamera() {
        try {
            camera = CameraHelper.openCamera(currentCameraId);
            setAndStartPreview(surfaceHolder);
            setFlashLight(flashOn);
            this.enableAutoFocus();
        } catch (Exception e) {
            LogUtil.d("Error function resetCamera: " + e.getMessage());
        }
    }

    public void enableAutoFocus() {
        try {
            this.setCanFocus(this.canFocus);
            // Focus runs only when allowed, on the back camera, with a callback set; exceptions
            // such as a null camera are printed.
            if (this.canFocus && !this.useFrontCamera && this.cameraCallback != null) {
                camera.autoFocus(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean supportsFlash() {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // A null list means the camera has no flash.
            return flashModes != null && !flashModes.isEmpty();
        }catch(Exception e){
            LogUtil.e(e);
            return false;
        }
    }

    public void setFlashLight(boolean flashOn) {
        if (camera == null) return;
        // With no camera or on the front camera the request is dropped and flashOn stays as it
        // was.
        if (useFrontCamera) return;
        this.flashOn = flashOn;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The strings are Parameters.FLASH_MODE_ON and FLASH_MODE_OFF.
            parameters.setFlashMode(flashOn ? "on" : "off");
            camera.setParameters(parameters);
        } catch (Exception e) {
            LogUtil.e(TAG, "设置闪光灯异常");
        }
    }

    public void setCameraCallback(CameraPreview.CameraCallback callback) {
        cameraCallback = callback;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    public void setDefaultCamera(int defaultCameraId) {
        // Takes effect at the next reopenCamera.
        this.defaultCameraId = defaultCameraId;
    }

    public void setOrientationListener(Context context) {
        orientationListener = new OrientationListener(context.getApplicationContext());
    }

    /**
     * Rotation for the saved picture: back sensor 90 with device 90 gives 180; front sensor 270
     * with device 90 gives (270 − 90 + 360) % 360 = 180.
     */
    public int getPictureAngle(){
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.currentCameraId, camInfo);
        int orientation = getOrientationDegrees();
        LogUtil.d(camInfo.facing + ":" + camInfo.orientation + ":" + orientation);
        return camInfo.facing == 1?(camInfo.orientation - orientation + 360) % 360:(camInfo.orientation + orientation) % 360;
    }

    /**
     * Needs orientationListener to be set.
     */
    public int getOrientationDegrees() {return orientationListener.getOrientation();}

    public void setPictureSizeMaxWidth(int maxSize) {
        // Used at the next applyCameraSize.
        maxPictureWidth = maxSize;
    }

    public void setPreviewSizeMaxWidth(int maxSize) {
        maxPreviewWidth = maxSize;
    }

    public boolean isFlashOn() {return flashOn;}

    public boolean isUsingFrontCamera(){
        return useFrontCamera;
    }

    public boolean switchCamera() {
        // Needs both a front and a back camera.
        if(frontCameraId == -1 || backCameraId == -1)
            return false;
        releaseCamera();
        currentCameraId = useFrontCamera ? backCameraId : frontCameraId;
        useFrontCamera = !useFrontCamera;
        // camera was just released, so this goes through resetCamera and opens the new id.
        restartPreview();
        return true;
    }

    /**
     * Resumes an open camera, or opens currentCameraId again when none is open.
     */
    public void restartPreview() {
        if (this.camera != null) {
            startPreview();
        } else {
            resetCamera();
        }
    }

    public void setAutoFocusEnabled(boolean enabled){
        this.autoFocusEnabled = enabled;
    }

    public void setOrientationEnabled(boolean enabled){
        if (orientationListener == null)return;
        if (enabled) {
            orientationListener.enable();
        }else {
            orientationListener.disable();
        }
    }

    //*******************外部回调函数*******************
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Forwarded whether focusing succeeded or not.
        cameraCallback.onFocusComplete();
        LogUtil.d(success?"对焦成功":"对焦失败");
    }

    /**
     * 按宽高比计算尺寸，较长的一边保持不变
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 1080×2000 spec at 0.75 gives height 1440, so the view measures 1080×1440; a
        // 2000×1080 spec gives width 1440 and measures 1440×1080.
        if (width < height) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height / aspectRatio);
        }
        boolean landscape = width > height;
        int longSide = landscape ? width : height;
        int shortSide = (int) Math.round(longSide * aspectRatio);
        if (landscape) {
            setMeasuredDimension(longSide, shortSide);
        } else {
            setMeasuredDimension(shortSide, longSide);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (cameraCallback != null) {
            if (orientationListener != null) {
                orientationListener.resetOrientation();
            }
            cameraCallback.onPictureData(data,camera);
        }
        // The capture gate reopens and the preview restarts, since taking a picture stops it.
        canTakePicture = true;
        startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Allocated only when missing; the frame is not queued back here, that is done by
        // addPreviewBuffer.
        if (previewBuffer == null) {
            previewBuffer = new byte[
                    previewSize.width *
                            previewSize.height *
                            ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
        }
        if (cameraCallback != null){
            orientationListener.resetOrientation();
        }
    }

    public void addPreviewBuffer(){
        if (camera != null){
            camera.addCallbackBuffer(previewBuffer);
        }
    }

    /**
     * 拍照
     */
    public void takePictureSafely(){
        if (camera == null || !this.canTakePicture)return;
                    try {
                        // Cleared before the call so a second tap during capture returns early;
                        // restored if the call throws.
                        this.canTakePicture = false;
                        camera.takePicture(null, null, this);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Error function tackPicture: " + e.getMessage());
                        this.canTakePicture = true;
                    }
    }

    /**
     * 实现测光、对焦功能
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // ACTION_MASK strips the pointer index; only the first finger going down starts focus, and
        // returning true keeps the gesture events coming.
        switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                focusAtTouch(event);
                break;
        }
        return true;
    }

    @FunctionalInterface
    public interface Action{
        void execute();
    }
}
