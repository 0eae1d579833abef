package com.telrevex.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.IntRange;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import app.util.AppUtils;

import com.jacky.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 照相机实时预览界面框
 */
public class CameraPreviewView extends FrameLayout {
    CameraSurfaceView previewSurface;
    FocusRingView focusRing;
    View dimView;
    SeekBar brightnessBar;
    boolean screenLocked;
    Point screenSize;
    private OnDoubleTapListener doubleTapListener;

    /**
     * 当前相机摄像头方向，0 反方向(进行拍摄)；1 前向(自拍)
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    long lastTouchTime;
    int lastLevel;

    public CameraPreviewView(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Children are added in drawing order, so the focus ring is drawn over the preview.
        this.previewSurface = new CameraSurfaceView(context);
        addView(previewSurface);

        this.focusRing = new FocusRingView(context);
        addView(focusRing);

        this.screenSize = new Point();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void setupBrightnessBar(Context context) {
        int brightness = getActivityBrightness();
        Log.d("tag", "current bright : " + brightness);
        brightnessBar = new SeekBar(context);
        // 255 matches the 0–255 value setScreenBrightness expects.
        brightnessBar.setMax(255);
        brightnessBar.setProgress(brightness);
        // Hidden at first and shown after 1 s, once the rotation below has been applied.
        brightnessBar.setAlpha(0);
        brightnessBar.postDelayed(() -> showBrightnessBar(), 1000);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setScreenBrightness(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        brightnessBar.setOnTouchListener(new OnTouchListener() {
            int downProgress;
            long downTime = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downProgress = brightnessBar.getProgress();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch shorter than 200 ms counts as a tap. The progress saved at
                        // ACTION_DOWN is put back, so tapping the track does not jump the
                        // brightness.
                        if(System.currentTimeMillis() - downTime < 200){
                            brightnessBar.setProgress(downProgress);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        int H = AppUtils.dp2px(context, 30f); // 竖着放时的高度

        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, H);
        params.gravity = Gravity.CENTER;
        addView(brightnessBar, params);
        int dw = getResources().getDisplayMetrics().widthPixels / 2;
        // Rotating by -90° stands the bar upright. Translating by half the screen width minus its
        // height moves it toward the right edge. Duration 1 applies this almost at once.
        brightnessBar.animate().rotation(-90f).translationX(dw - H).setDuration(1);
    }

    private void showBrightnessBar() {
        brightnessBar.setAlpha(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch goes to the default handling; only single-finger touches focus or count as a
        // double tap.
        if(event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: { // 描绘准备
                float x = event.getX(), y = event.getY();
                // A second tap inside the ring while it is still shown (radius 70 or more) counts
                // as the double tap instead of refocusing.
                if (focusRing.containsPoint(x, y)) {
                    if (doubleTapListener != null) {
                        doubleTapListener.onDoubleTap();
                    }
                }
                else {
                    focusRing.showAt(x, y);
                    previewSurface.focusAt(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                lastTouchTime = Long.MAX_VALUE;
                break;
            }
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void onLevelChanged(int level) {
        boolean direction = level > lastLevel;
        int delta = Math.abs(level - lastLevel);
        // lastLevel moves only when the change exceeds 10, so small steps add up. From 0, levels 6
        // then 11 trigger once, with direction true.
        if (delta > 10) { // 只对变化距离大于 10 的进行调整
            lastLevel = level;
            previewSurface.checkFlag(direction);
        }
    }

    /**
     * Needs at least two pointers; pointer 1 is read unconditionally.
     */
    private int pointerDistance(MotionEvent event) {
        float x0 = event.getX(0), x1 = event.getX(1);
        float y0 = event.getY(0), y1 = event.getY(1);
        double dx = x0 - x1, dy = y0 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public void setDoubleClick(OnDoubleTapListener doubleClick) {
        doubleTapListener = doubleClick;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * 切换前后摄像头：反向摄像头 Camera.CameraInfo.CAMERA_FACING_BACK (0)；正面摄像头 Camera.CameraInfo.CAMERA_FACING_FRONT (1)
     */
    public void switchCamera() {
        int newFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // openCamera compares the new facing with this field to decide whether to release the open
        // camera, so the field is updated only after the call.
        previewSurface.openCamera(newFacing, previewSurface.getHolder());
        cameraFacing = newFacing;
    }

    /** 照相 */
    public void takePicture(Camera.PictureCallback jpegHandler) {
        previewSurface.takePicture(jpegHandler);
    }

    /** 重启预览 */
    public void restartPreview() {
        previewSurface.restartPreview();
    }

    /**
     * 锁屏状态. true 为锁屏， false 为未锁屏
     */
    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * 更改锁屏状态
     */
    public void toggleScreenLock() {
        screenLocked = ! screenLocked;
        if(getContext() == null)
            return;
        if (screenLocked)
            Toast.makeText(getContext(), "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置屏幕背光强度
     *
     * @param brightness 屏幕亮度：0 黑色到 255 正常。-1 取消自定义亮度
     */
    private void setScreenBrightness(@IntRange(from = 0, to = 255) int brightness) {
        if (screenLocked)
            return; // 屏幕已经锁定

        // The context must be an Activity; the brightness is set on its window only.
        Window activityWindow = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams layoutParams = activityWindow.getAttributes();

        // -1 is tested first, since the mapping below would turn it into 1/255.
        if (brightness == -1) {
            layoutParams.screenBrightness = -1f;
        } else {
            // 0 is raised to 1, so the lowest value set is 1/255; 128 gives about 0.50.
            layoutParams.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255.0f;
        }
        activityWindow.setAttributes(layoutParams);

        // The overlay alpha is the inverse: 255 leaves it transparent, 0 makes it opaque black.
        dimView.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
    }

    /**
     * 获取系统设置的亮度. 若不存在则返回 - 1
     */
    private int getActivityBrightness() {
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 当屏幕锁定的时候，消费所有 touch 事件，不再分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumed at dispatch, so neither the children nor onTouchEvent see any touch while
        // locked.
        if (screenLocked)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 拍照前，执行聚焦操作
     */
    public void autoFocus(Camera.AutoFocusCallback afCallback) {
        // canFocus is false between takePicture and restartPreview or a reopen.
        if(previewSurface.canFocus && previewSurface.camera != null)
            previewSurface.camera.autoFocus(afCallback);
    }

    public boolean isBackCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * 预览界面
     */
    private class CameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback,
            SurfaceHolder.Callback {
        private Camera camera;
        private boolean canFocus = true; // 是否可以聚焦
        private int sizeLevel; // 照片显示尺寸等级(1-4最大)

        public CameraSurfaceView(Context context) {
            super(context);
            initHolder(context, null);
        }

        private void initHolder(Context context, AttributeSet attrs) {
            SurfaceHolder holder = getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);

            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // A width of 1080 px or more gives level 4, 720 gives 3, 480 gives 2, and anything
            // narrower gives 1.
            if (widthPixels >= 1080) {
                sizeLevel = 4;
            }
            else if (widthPixels >= 720) {
                sizeLevel = 3;
            }
            else if (widthPixels >= 480) {
                sizeLevel = 2;
            }
            else {
                sizeLevel = 1;
            }
            AppLogger.log("widthPixels :", widthPixels, ",step count:", sizeLevel);
        }

        //**********************************************************************************************
        // Surface Holder Callback
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            AppLogger.debug("surfaceCreated");
            openCamera(cameraFacing, surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
            AppLogger.log("surfaceChanged", w, h);
            // Touch points are scaled by this size in calculateFocusRect; until the first
            // surfaceChanged it is 0 by 0.
            screenSize.set(w, h);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (camera != null) {
                // 在释放照相机资源之前，先停止预览
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            AppLogger.debug("surfaceDestroyed");
        }

        //******************************************************************************************
        // self methods
        public void openCamera(int cameraFacing, SurfaceHolder surfaceHolder) {
            AppLogger.debug("switchCamera", cameraFacing);

            if (surfaceHolder == null) {
                AppLogger.error("surfaceHolder is null");
                return;
            }

            //////////////////////////////////////////////////////////////////////
            // 打开 Camera 对象. 切换方向时先释放当前摄像头资源.
            try {
                // Only a change of facing releases the open camera here; otherwise
                // surfaceDestroyed releases it.
                if (cameraFacing != CameraPreviewView.this.cameraFacing && camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = getNumberOfCameras();
                // Takes the first camera whose facing matches. Camera.open() without an index is
                // the fallback when none matches.
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == cameraFacing) {
                        camera = Camera.open(camIdx);
                        break;
                    }
                }
                if (camera == null)
                    camera = Camera.open();
            } catch (Exception e) {
                AppLogger.error(e);
                // On failure the preview is not started and the camera field is left as it was.
                Snackbar.make(this, "摄像头启动失败，请检测是否有开启相机权限。" + e.getMessage(), Snackbar.LENGTH_LONG).show();
                return;
            }

            /////////////////////////////////////////////////////////////////////
            // 设置方向, 保证预览是正的
            camera.setDisplayOrientation(90);
            // 将 camera 和 surfaceHolder 绑定, 然后启动预览
            try {
                // setPreviewDisplay has to come before startPreview. If any step throws, the
                // camera is released and left null.
                camera.setPreviewDisplay(surfaceHolder);
                // Autofocus mode is set only for the back camera.
                configureCamera(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.startPreview();
                canFocus = true;
            } catch (Exception e) {
                AppLogger.error(e);
                camera.release();
                camera = null;
            }
        }

        /**
         * 配置摄像头参数: 按屏幕高宽比选择照片和预览尺寸
         */
        private void configureCamera(boolean supportFocus) {
            if (camera == null) {
                return;
            }
            float aspectRatio;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Display height over width, e.g. 1920 / 1080 = 1.78. Camera sizes are landscape, so
            // their width / height (1920x1080) gives the same 1.78.
            aspectRatio = metrics.heightPixels * 1.0f / metrics.widthPixels;

            Camera.Parameters param = camera.getParameters();

            if (supportFocus) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            param.setPictureFormat(ImageFormat.JPEG); // 照片格式

            Camera.Size optimalSize = null;
            List<Camera.Size> picSizes = param.getSupportedPictureSizes();
            optimalSize = chooseSize(picSizes, aspectRatio);
            // When no size matches the ratio, the camera's current size is kept.
            if (optimalSize != null) {
                param.setPictureSize(optimalSize.width, optimalSize.height);
                AppLogger.log("picture size:", optimalSize.width, optimalSize.height);
            }

            List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
            optimalSize = chooseSize(previewSizes, aspectRatio);
            if (optimalSize != null) {
                param.setPreviewSize(optimalSize.width, optimalSize.height);
                AppLogger.log("preview size:", optimalSize.width, optimalSize.height);
            }

            camera.setParameters(param);

            // 支持缩放时记录最大缩放值
            if (param.isZoomSupported()) {
                AppLogger.log("max zoom", param.getMaxZoom());
            }
        }

        /**
         * 在匹配的合理的分辨率中，利用高度优先的规则，选择指定的分辨率
         */
        private Camera.Size chooseSize(List<Camera.Size> sizes, float aspectRatio) {
            Camera.Size optimalSize = null;
            int maxHeight = 0;
            for (Camera.Size size : sizes) {
                if (matchesRatio(size, aspectRatio)) {
                    // Among sizes within the ratio tolerance the tallest wins, and the first of
                    // equal heights is kept. Returns null when none match.
                    if (size.height > maxHeight) {
                        maxHeight = size.height;
                        optimalSize = size;
                    }
                }
            }
            return optimalSize;
        }

        /**
         * 判断分辨率宽高比是否和提供的比例符合，容忍偏差为 0.2.
         */
        private boolean matchesRatio(Camera.Size s, float ratio) {
            // With a ratio of 1.78, 16:10 (1.6) and 1.91 pass, but 4:3 (1.33) does not.
            return Math.abs(s.width / (float) s.height - ratio) <= 0.2;
        }

        /**
         * 在视图坐标 (viewX, viewY) 处聚焦并测光，区域换算到摄像头坐标系 [-1000, 1000]
         */
        public void focusAt(float viewX, float viewY) {
            if (canFocus && camera != null) {
                Rect focusRect = calculateFocusRect(screenSize, viewX, viewY, 1f);
                // The metering area is 1.5 times the focus area: 450 units instead of 300.
                Rect meteringRect = calculateFocusRect(screenSize, viewX, viewY, 1.5f);

                Camera.Parameters param = camera.getParameters();
                // Areas are set only when the camera reports support for them; 1000 is the highest
                // area weight.
                if (param.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    param.setFocusAreas(focusAreas);
                }
                if (param.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    param.setMeteringAreas(meteringAreas);
                }

                camera.setParameters(param);
                camera.autoFocus(this);
            }
        }

        /**
         * @param focusSize scale factor of the focus rect size (base size 300)
         */
        private Rect calculateFocusRect(Point screenSize, float viewX, float viewY, float focusSize) {
            int ringSize = Float.valueOf(focusSize * 300).intValue();
            // Maps view coordinates onto -1000..1000 of the sensor, which the preview shows turned
            // 90 degrees (setDisplayOrientation): the view's y runs along the sensor's x, and the
            // view's x against the sensor's y. On a 1080x1920 surface, a tap at (540, 960) gives
            // (0, 0) and, with size 1, the rect (-150, -150, 150, 150).
            int camX = (int) (viewY / screenSize.y * 2000 - 1000);
            int camY = (int) (1000 - viewX / screenSize.x * 2000);

            int halfSize = ringSize / 2;

            int left = clamp(camX - halfSize, -1000, 1000);
            // Right and bottom come from the clamped left and top, so near an edge the rect
            // shrinks: camX 950 gives left 800 and right 1000.
            int right = clamp(left + ringSize, -1000, 1000);
            int top = clamp(camY - halfSize, -1000, 1000);
            int bottom = clamp(top + ringSize, -1000, 1000);

            return new Rect(left, top, right, bottom);
        }

        /**
         * 将 value 限制在 [a, b] 范围内
         */
        private int clamp(int value, int a, int b) {
            if (value >= b)
                value = b;
            else if (value < a)
                value = a;
            return value;
        }

        /**
         * 调光，暂未实现，始终返回 false
         * @param isAdd 标识是否是增加亮度
         */
        private boolean checkFlag(boolean isAdd) {
            return false;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }

        /**
         * 照相:
         */
        public void takePicture(Camera.PictureCallback jpeg) {
            // canFocus also acts as a busy flag: a second shot is refused until restartPreview or
            // openCamera sets it again.
            if (camera == null || !canFocus) {
                return;
            }
            canFocus = false;
            camera.takePicture(null, null, jpeg); // Jpeg 处理程序从参数传递而来
        }

        /**
         * 重拍
         */
        public void restartPreview() {
            if (camera == null) {
                return;
            }
            // The preview stops once a picture is taken, so it has to be started again before
            // focusing or shooting.
            camera.stopPreview(); // 停止先前的操作
            camera.startPreview(); // 重启预览
            canFocus = true;
        }
    }

    //==============================================================================================
    // 聚焦圈
    private class FocusRingView extends View {
        int centerX, centerY, radius;
        Paint ringPaint;

        public FocusRingView(Context context) {
            super(context);
            ringPaint = createPaint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Radius 0 means the ring is hidden.
            if (radius == 0)
                return;

            canvas.drawCircle(centerX, centerY, radius, ringPaint);
            // The ring shrinks 100 → 85 → 70 every 150 ms. The 70 ring then stays for 800 ms
            // before the redraw with radius 0 clears it.
            if (radius == 100) {
                radius = 85;
                postInvalidateDelayed(150);
            }
            else if (radius == 85) {
                radius = 70;
                postInvalidateDelayed(150);
            }
            else if (radius == 70) {
                radius = 0;
                postInvalidateDelayed(800);
            }
        }

        public void showAt(float x, float y) {
            radius = 100;
            centerX = (int) x;
            centerY = (int) y;
            // 120 px around the centre covers the largest ring (100) plus its 6 px stroke.
            invalidate(centerX - 120, centerY - 120, centerX + 120, centerY + 120);
        }

        private Paint createPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(175);
            paint.setColor(Color.WHITE);
            return paint;
        }

        public boolean containsPoint(float x, float y) {
            // The test is a square of side 2 × radius, and it only applies while the ring is still
            // shown.
            if (radius < 70)
                return false;
            return Math.abs(x - centerX) < radius && Math.abs(y - centerY) < radius;
        }
    }

    /**
     * 双击事件
     */
    public interface OnDoubleTapListener {
        void onDoubleTap();
    }
}
