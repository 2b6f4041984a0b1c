/*
 * Drives an android.hardware.Camera preview inside a SurfaceView. openCamera picks a camera by
 * facing, falling back to the other facing, opens it through CameraManager and registers the
 * surface callbacks. When the surface gets a size, surfaceChanged stops the preview, chooses
 * preview and picture sizes that fit the aspect ratio and the width limits, sets the display
 * rotation, restarts the preview and focuses on the center. A touch-down maps the tap into the
 * camera's -1000..1000 area space for focus and metering. Captures are gated by canTakePicture,
 * and results go to a CameraCallback while an OrientationTracker supplies device angles.
 */
package com.elvera.mugshot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.elvera.mugshot.R;
import com.elvera.mugshot.base.BaseActivity;
import com.elvera.mugshot.common.Logger;
import com.elvera.mugshot.ui.activity.takephoto.CameraManager;
import com.elvera.mugshot.ui.activity.takephoto.OrientationTracker;
import com.elvera.mugshot.ui.activity.takephoto.SurfaceWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around a Camera and a SurfaceView that renders a preview of the Camera
 * to the surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback,
        Camera.PreviewCallback, Camera.AutoFocusCallback {
    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Ratios are stored as height over width, so 4:3 is 0.75 and 16:9 is 0.5625; onMeasure divides
     * by them to get the long side.
     */
    public static final double RATIO_4_3 = 3.0d / 4.0d;
    public static final double RATIO_16_9 = 9.0d / 16.0d;
    private static final String TAG = "CameraPreview";
    private final Context context;
    private SurfaceWatcher surfaceWatcher;
    /**
     * Upper bounds in pixels on the width of the camera sizes chosen for pictures and for the
     * preview.
     */
    private int pictureSizeMaxWidth = 1600;
    private int previewSizeMaxWidth = 1600;
    private double aspectRatio = RATIO_4_3;

    private Camera camera;
    private int cameraId;
    private int defaultCamera = 0;
    /**
     * A value of -1 means no camera with that facing was found; switchCamera needs both IDs to be
     * set.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private boolean usingFrontCamera = false;
    private int displayOrientation;
    private SurfaceHolder surfaceHolder;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Cleared while a capture is in flight and set again in onPictureTaken, so that repeated
     * takePicture calls are ignored.
     */
    private boolean canTakePicture = true;
    private boolean usePreviewBuffer = false;
    private boolean canFocus = false;
    private boolean flashLightOn = false;
    private byte[] previewBuffer;

    private CameraCallback cameraCallback = null;
    private OrientationTracker orientationListener = null;

    /**
     * Only this constructor creates an OrientationTracker. Views built from XML need
     * setOrientationListener before angles are read.
     */
    public CameraPreview(Context context) {
        super(context);
        this.context = context;
        orientationListener = new OrientationTracker(context.getApplicationContext());
        previewBuffer = null;
        surfaceWatcher = null;
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CameraPreview, 0, 0);

        // Attribute index 0 with value 1 selects 16:9; any other value, including the default 0,
        // keeps 4:3.
        int mode = a.getInteger(0, 0);

        a.recycle();

        if (mode == 1) {
            aspectRatio = RATIO_16_9;
        } else {
            aspectRatio = RATIO_4_3;
        }
        previewBuffer = null;
        surfaceWatcher = null;
    }

    /**
     * The sizes are set first so that previewSize is known when the buffer is allocated. The
     * buffer holds width*height*bitsPerPixel/8 bytes, so a 12-bit format at 1280x720 needs
     * 1,382,400 bytes.
     */
    private void setAndStartPreview(SurfaceHolder holder) throws IOException {

        setCameraSize();
        camera.setPreviewDisplay(holder);
        if (usePreviewBuffer) {
            previewBuffer = new byte[previewSize.width * previewSize.height
                    * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
        }
        camera.startPreview();

    }

    /**
     * Reopens the stored cameraId on the saved surfaceHolder, then applies the remembered flash
     * state and focus again. Any failure is only logged.
     */
    private void resetCamera() {
        try {

            camera = CameraManager.open(cameraId);
            setAndStartPreview(surfaceHolder);
            setFlashLight(flashLightOn);
            focusCenter();
        } catch (Exception e) {
            Logger.log("Error function resetCamera: " + e.getMessage());
        }
    }

    /**
     * Returns without doing anything when no camera is open. The surface height uses the preview
     * sides swapped: a 1080-wide view with a 1600x1200 preview gets 1080*1600/1200 = 1440. The
     * context must be a BaseActivity; a failed cast, like any other error here, is logged and
     * skipped.
     */
    private void setCameraSize() {

        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            previewSize = choosePreviewSize(parameters);
            pictureSize = choosePictureSize(parameters);
            Logger.log("Preview Size: " + previewSize.width + "x" + previewSize.height);
            Logger.log("Picture Size: " + pictureSize.width + "x" + pictureSize.height);

            int displayWidth = getWidth();
            int displayHeight = displayWidth * previewSize.width / previewSize.height;
            surfaceHolder.setFixedSize(displayWidth, displayHeight);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);

            displayOrientation = calculateDisplayOrientation((BaseActivity) context, cameraId);
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            Logger.logWithTag(TAG, "Error function setCameraSize: " + e.getMessage());
        }
    }

    /**
     * Prefers the requested facing and otherwise uses the other one, or -1 when neither exists. A
     * facing value other than the two constants leaves cameraId unchanged, but the front and back
     * IDs are still refreshed for switchCamera.
     */
    private void selectCamera(int facing) {
        frontCameraId = CameraManager.getCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        backCameraId = CameraManager.getBackCameraId();

        // if no rear camera, then use front
        if (facing == CameraPreview.FACING_BACK) {
            if (backCameraId != -1) {
                cameraId = backCameraId;
                usingFrontCamera = false;
            } else if (frontCameraId != -1) {
                cameraId = frontCameraId;
                usingFrontCamera = true;
            } else {
                cameraId = -1;
                usingFrontCamera = false;
            }
        } else if (facing == CameraPreview.FACING_FRONT) {
            if (frontCameraId != -1) {
                cameraId = frontCameraId;
                usingFrontCamera = true;
            } else if (backCameraId != -1) {
                cameraId = backCameraId;
                usingFrontCamera = false;
            } else {
                cameraId = -1;
                usingFrontCamera = false;
            }
        }

    }

    private void startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception e) {
                Logger.logWithTag(TAG, "Error function startPreview: " + e.getMessage());
            }
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public int getOrientationDegrees() {
        return orientationListener.getDegrees();
    }

    /**
     * Combines the sensor mount angle with the device angle. A back sensor at 90 with the device
     * at 90 gives (90+90)%360 = 180. A front sensor at 270 with the device at 90 gives
     * (270-90+360)%360 = 180.
     */
    public int getPictureAngle() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int orientation = getOrientationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        } else {
            return (info.orientation + orientation) % 360;
        }
    }

    /**
     * Runs on both success and failure. Autofocus is only started when cameraCallback is set, so
     * the callback is present here.
     */
    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        cameraCallback.onFocusFinished();
        Logger.log(b ? "对焦成功" : "对焦失败");
    }

    /**
     * Shrinks the long side to match the ratio and orients the result to the given space. Portrait
     * 1080x1920 at 0.75: height becomes 1440, widthChanged is false, the size is built as
     * 1440x1080 and swapped to 1080x1440. Landscape 1920x1080: width becomes 1440, giving
     * 1440x1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);


        if (width < height) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height / aspectRatio);
        }

        boolean widthChanged = width > height;
        int measuredWidth = widthChanged ? width : height;
        int measuredHeight = (int) Math.round(measuredWidth * aspectRatio);
        if (!widthChanged) {
            int swap = measuredHeight;
            measuredHeight = measuredWidth;
            measuredWidth = swap;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * The camera stops its preview after a capture, so capture is enabled again and the preview
     * restarted, even when no callback is set.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (cameraCallback != null) {
            if (orientationListener != null) {
                orientationListener.reset();
            }
            cameraCallback.onPictureData(data, camera);
        }
        canTakePicture = true;
        startPreview();
    }

    /**
     * Allocates the buffer on first use if none exists. Buffered frames use up the queued buffer;
     * callers hand it back with addPreviewBuffer to keep frames coming.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewBuffer == null) {
            previewBuffer = new byte[previewSize.width * previewSize.height
                    * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
        }
        if (cameraCallback != null) {
            orientationListener.reset();
        }
    }

    /**
     * Every touch is consumed, but only ACTION_DOWN starts a focus.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                focusOnTouch(e);
                break;
        }
        return true;
    }

    /**
     * Triggers a new measure with the ratio; camera sizes follow on the next setCameraSize.
     */
    public void setAspectRatio(double v) {
        aspectRatio = v;
        requestLayout();
    }

    public void setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    public void setDefaultCamera(int defaultCamera) {
        this.defaultCamera = defaultCamera;
    }

    /**
     * Does nothing, and leaves flashLightOn as it was, when there is no camera or the front camera
     * is active. FLASH_MODE_ON makes the flash fire with each capture.
     */
    public void setFlashLight(boolean lightOn) {
        if (camera == null || usingFrontCamera) {
            return;
        }

        flashLightOn = lightOn;
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(flashLightOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        } catch (Exception e) {
            Logger.logWithTag(TAG,"设置闪光灯异常");
        }
    }

    /**
     * Replaces the tracker without disabling the previous one.
     */
    public void setOrientationListener(Context context) {
        orientationListener = new OrientationTracker(context.getApplicationContext());
    }

    public void setPictureSizeMaxWidth(int width) {
        this.pictureSizeMaxWidth = width;
    }

    public void setPreviewSizeMaxWidth(int width) {
        this.previewSizeMaxWidth = width;
    }

    /**
     * The preview is stopped before its parameters change. A failed stop is ignored, for example
     * when nothing is previewing. Errors while resizing or restarting are logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.logWithTag(TAG,"surfaceChanged ");
        if (holder.getSurface() == null) {
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        try {
            setCameraSize();

            setAndStartPreview(holder);
            focusCenter();
        } catch (Exception e) {
            Logger.logWithTag(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * The watcher created here is released in surfaceDestroyed; the camera itself stays open until
     * releaseCamera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.logWithTag(TAG, "surfaceCreated ");
        surfaceWatcher = new SurfaceWatcher(this, context);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.logWithTag(TAG, "surfaceDestroyed ");
        if (surfaceWatcher != null) {
            surfaceWatcher.release();
        }
    }

    /**
     * Auto-focuses only when focusing is enabled, the back camera is active and a callback exists.
     * It reports the view center so the callback can show the focus point.
     */
    public void focusCenter() {
        try {
            setCanFocus(canFocus);
            if (canFocus && !usingFrontCamera && cameraCallback != null) {
                camera.autoFocus(this);
                cameraCallback.onTouchFocus(getWidth() / 2, getHeight() / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    /**
     * Queues the same buffer again for the next buffered preview frame.
     */
    public void addPreviewBuffer() {
        if (camera != null) {
            camera.addCallbackBuffer(previewBuffer);
        }
    }

    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    /**
     * Any open camera is released first. If selection throws, the method returns with no camera.
     * The preview is not started here; it starts in surfaceChanged once the surface has a size.
     */
    public void openCamera() {
        releaseCamera();
        try {
            selectCamera(defaultCamera);
        } catch (RuntimeException e) {
            Logger.log(e);
            return;
        }
        camera = CameraManager.open(cameraId);
        surfaceHolder = getHolder();

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void releaseCamera() {

        // stop and release camera
        if (camera != null) {
            // The field is cleared only after release returns; an exception before that is logged
            // and the field keeps its value.
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                Logger.logWithTag(TAG, "Error function releaseCamera: " + e.getMessage());
            }
        }
    }

    /**
     * The flag is cleared before the call so a quick second tap is ignored. It is restored on
     * failure because onPictureTaken will not run then.
     */
    public void takePicture() {
        if (camera != null && canTakePicture) {
            try {
                canTakePicture = false;
                camera.takePicture(null, null, this);
            } catch (Exception e) {
                Logger.logWithTag(TAG, "Error function tackPicture: " + e.getMessage());
                canTakePicture = true;
            }
        }
    }

    /**
     * With an open camera only the preview restarts; otherwise the camera is reopened in full, as
     * after switchCamera.
     */
    public void restartPreview() {
        if (camera != null) {
            startPreview();
        } else {
            resetCamera();
        }
    }

    /**
     * Needs both IDs from the last selectCamera; otherwise it returns false and changes nothing.
     * The current camera is released before the other one opens.
     */
    public boolean switchCamera() {
        if (frontCameraId == -1 || backCameraId == -1) {
            return false;
        }
        releaseCamera();
        cameraId = usingFrontCamera ? backCameraId : frontCameraId;
        usingFrontCamera = !usingFrontCamera;
        restartPreview();
        return true;
    }

    private Camera.Size choosePictureSize(Camera.Parameters p) {
        List<Camera.Size> sizes = p.getSupportedPictureSizes();
        return chooseSizeByRatio(sizes, pictureSizeMaxWidth, true);
    }

    /**
     * Falls back in three steps: first the widest size within the limit that matches the ratio,
     * then the widest within the limit ignoring the ratio, then the smallest size overall.
     * Pictures pass true for the last argument, so their first step already ignores the ratio;
     * previews pass false.
     */
    private Camera.Size chooseSizeByRatio(List<Camera.Size> sizes, int pictureSizeMaxWidth, boolean b) {
        int h = 3;
        int w = 4;
        if (aspectRatio == RATIO_16_9) {
            h = 9;
            w = 16;
        }


        //为了精确，这里会过滤出符合比例的
        Camera.Size max = null;
        max = filterSizesByRatio(sizes, pictureSizeMaxWidth, b, h, w);
        //如果没过滤出来，就找最符合的
        max = findLargestWithinWidth(sizes, pictureSizeMaxWidth, max);

        // fall back to the smallest size if nothing was found
        return findSmallestSize(sizes, max);
    }

    /**
     * The last two parameters are the ratio's height and width terms. A match compares integer
     * quotients: 1600x1200 against 4:3 gives 400 and 400, a match, while 1280x720 gives 320 and
     * 240. Truncation also accepts near sizes such as 1602x1200.
     */
    private Camera.Size filterSizesByRatio(List<Camera.Size> sizes, int maxWidth, boolean ignoreRatio, int pictureHeight, int pictureWidth) {
        Camera.Size max = null;
        for (Camera.Size s : sizes) {
            int r1 = s.width / pictureWidth;
            int r2 = s.height / pictureHeight;
            boolean rightRatio = r1 == r2;
            boolean biggerSize = max == null || s.width > max.width;
            boolean underMaxWidth = s.width <= maxWidth;
            if ((rightRatio || ignoreRatio) && underMaxWidth && biggerSize) {
                max = s;
            }
        }
        return max;
    }

    /**
     * Returns an earlier pick unchanged; otherwise the widest size within maxWidth, or null if
     * every size is wider.
     */
    private Camera.Size findLargestWithinWidth(List<Camera.Size> sizes, int maxWidth, Camera.Size currentMax) {
        if (currentMax != null) {
            return currentMax;
        }
        Camera.Size max = null;
        for (Camera.Size s : sizes) {
            boolean biggerSize = max == null || s.width > max.width;
            boolean underMaxWidth = s.width <= maxWidth;
            if (underMaxWidth && biggerSize) {
                max = s;
            }
        }
        return max;
    }

    public void setUsePreviewBuffer(boolean usePreviewBuffer) {
        this.usePreviewBuffer = usePreviewBuffer;
    }

    private Camera.Size choosePreviewSize(Camera.Parameters p) {
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();

        return chooseSizeByRatio(sizes, previewSizeMaxWidth, false);
    }

    /**
     * Used when every size exceeds the limit. It returns null only for an empty list.
     */
    private Camera.Size findSmallestSize(List<Camera.Size> sizes, Camera.Size min) {
        if (min != null) {
            return min;
        }
        for (Camera.Size s : sizes) {
            boolean smallerSize = min == null || s.width < min.width;
            if (smallerSize) {
                min = s;
            }
        }
        return min;
    }

    /**
     * Flash counts as supported when any flash mode is listed. A failure to read the parameters
     * reports false.
     */
    public boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters params;
        try {
            params = camera.getParameters();
            List<String> mSupportedFlashModes = params.getSupportedFlashModes();
            if(mSupportedFlashModes==null||mSupportedFlashModes.isEmpty()){
                return false;
            }
            return true;
        } catch (Exception ex) {
            Logger.log(ex);
            return false;
        }
    }

    /**
     * Does nothing when no tracker exists.
     */
    public void setOrientationListenerEnabled(boolean enable) {
        if (orientationListener == null) {
            return;
        }
        if (enable) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Calculates orientation angle for to rotate the canvas so it matches the current preview
     * rotation.
     *
     * @param activity activity the view is in
     * @return the angle the picture has to be rotated to
     */
    private int calculateDisplayOrientation(BaseActivity activity, int cameraId) {
        // Returns 0 for a rotation value not listed below. Front cameras are mirrored: a sensor at
        // 270 with rotation 0 gives (360-270)%360 = 90. A back sensor at 90 with rotation 0 gives
        // 90.
        Camera.CameraInfo cam = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cam);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (cam.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cam.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cam.orientation - degrees + 360) % 360;
        }
        Logger.log("相机角度" + result);

        return result;
    }

    /**
     * The callback hears of the tap first, in view coordinates. The focus area is 300 units wide
     * and the metering area 450, both at the maximum weight of 1000. Areas are set only when the
     * camera supports them, and the result arrives in onAutoFocus. A null camera, like any other
     * error, is logged.
     */
    private void focusOnTouch(MotionEvent event) {
        if(cameraCallback == null){
            return;
        }

        if (usingFrontCamera) {
            // 如果是前置摄像头，不支持对焦
            return;
        }

        try {
            cameraCallback.onTouchFocus(event.getX(), event.getY());
            Rect focusRect = calculateFocusArea(event.getX(), event.getY(), 1.f);
            Rect meteringRect = calculateFocusArea(event.getX(), event.getY(), 1.5f);

            Camera.Parameters parameters = camera.getParameters();

            // 设置相机对焦模式为自动对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            List<Camera.Area> focusAreas;

            // 设置焦点区域（如果相机支持）
            if (parameters.getMaxNumFocusAreas() > 0) {
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }

            // 设置曝光区域（如果相机支持）
            if (parameters.getMaxNumMeteringAreas() > 0) {
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(meteringRect, 1000));
                parameters.setMeteringAreas(focusAreas);
            }
            camera.setParameters(parameters);

            camera.autoFocus(this);

        } catch (Exception e) {
            Logger.logWithTag(TAG,"定点对焦错误");
            Logger.log(e );
        }
    }

    /**
     * Maps a view point into camera area space from -1000 to 1000, rotated by the display
     * orientation. At 90 degrees in a 1080x1440 view, a tap at (540,360) gives x=-500 and y=0, so
     * the area is (-650,-150) to (-350,150). Right and bottom are derived from the clamped left
     * and top. A tap at the low edge keeps the full size, while near +1000 the area shrinks, for
     * example 850 to 1000.
     */
    private Rect calculateFocusArea(float x, float y, float coefficient) {
        // 假设对焦区域是点击点周围的一个矩形区域
        int size = Float.valueOf(300 * coefficient).intValue(); // 对焦框大小，根据实际情况调整
        int width = this.getWidth();
        int height = this.getHeight();

        int degrees = calculateDisplayOrientation((BaseActivity) context, cameraId);
        int templeX;
        int templeY;
        switch (degrees) {
            case 0:
                templeX = (int) (x / width * 2000 - 1000);
                templeY = (int) (y / height * 2000 - 1000);
                break;
            case 90:
                templeX = (int) (y / height * 2000 - 1000);
                templeY = (int) ((width - x) / width * 2000 - 1000);
                break;
            case 180:
                templeX = (int) ((width - x) / width * 2000 - 1000);
                templeY = (int) ((height - y) / height * 2000 - 1000);
                break;
            case 270:
                templeX = (int) ((height - y) / height * 2000 - 1000);
                templeY = (int) (x / width * 2000 - 1000);
                break;
            default:
                templeX = (int) (x / width * 2000 - 1000);
                templeY = (int) (y / width * 2000 - 1000);
                break;
        }

        int left = clamp(templeX - size / 2);
        int right = clamp(left + size);
        int top = clamp(templeY - size / 2);
        int bottom = clamp(top + size);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Limits a value to the camera area range -1000..1000.
     */
    private int clamp(int value) {
        if (value > 1000) {
            return 1000;
        } else if (value < -1000) {
            return -1000;
        }
        return value;
    }

    /**
     * Single no-argument callback, usable as a lambda.
     */
    @FunctionalInterface
    public interface SimpleCallback {
        void onEvent();
    }

    /**
     * onTouchFocus receives view coordinates: the tap point, or the view center from focusCenter.
     * onPictureData receives the JPEG bytes from takePicture. onFocusFinished follows each
     * autofocus, whether it succeeded or not.
     */
    public interface CameraCallback {
        void onTouchFocus(float x, float y);

        void onPictureData(byte[] bytes, Camera camera);

        void onFocusFinished();
    }
}
