/*
 * Stamps a running date-and-time label onto every video frame that the live pusher hands over as a
 * GL texture. For each frame it paints the time into a small ARGB bitmap, uploads that bitmap into
 * its own 2D texture, and alpha-blends it through a framebuffer into the frame's texture, centred
 * horizontally. GL objects are created lazily on the first frame, with a null framebuffers array
 * as the guard. onTextureDestoryed deletes them and nulls that array, so the next frame rebuilds
 * everything. The shown time is baseTime plus the wall-clock time elapsed since lastSyncTime, so
 * setBaseTime re-anchors the clock without a timer. All GL calls need the pusher's GL context to
 * be current on the calling thread.
 */
package com.telrevex.cloud.ui.evid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.jacky.log.AppLogger;
import com.tencent.rtmp.TXLivePusher;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class TimeWatermarkProcessor implements TXLivePusher.VideoCustomProcessListener {

    /**
     * Passes each vertex position and its texture coordinate through unchanged, so the quad fills
     * whatever viewport is set.
     */
    static final String VERTEX_SHADER = "" +
            "attribute vec4 av_Position;" +
            "attribute vec2 af_Position;" +
            "varying vec2 v_texPo;" +
            "void main() {" +
            "    v_texPo = af_Position;" +
            "    gl_Position = av_Position;" +
            "}";

    /**
     * Copies the sampled watermark texel as is, alpha included, so blending can keep transparent
     * areas see-through.
     */
    static final String FRAGMENT_SHADER = "" +
            "precision mediump float;" +
            "varying vec2 v_texPo;" +
            "uniform sampler2D sTexture;" +
            "void main() {" +
            "    gl_FragColor=texture2D(sTexture, v_texPo);" +
            "}";

    /**
     * These sizes are used both for the bitmap and for the viewport, so each bitmap pixel maps
     * onto exactly one output pixel and the text is not scaled.
     */
    private static final int TEXTURE_WIDTH = 416;
    private static final int TEXTURE_HEIGHT = 64;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    static float[] FLIPPED_TEX_COORDS = {
            1f, -1f,
            -1f, -1f,
            1f, 1f,
            -1f, 1f,
    };


    /**
     * 原画面的顶点坐标
     */
    static float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * 纹理坐标
     */
    static float[] TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * 新图片纹理
     */
    int[] textureIds = new int[1];


    /**
     * 主程序
     */
    private int program;
    /**
     * 帧缓冲
     */
    private int[] framebuffers;

    /**
     * 水印文案画笔
     */
    Paint textPaint = new Paint();
    /**
     * 时间戳
     */
    private long baseTime;
    /**
     * Wall-clock instant at which baseTime was valid, used to advance the label between calls to
     * setBaseTime.
     */
    private long lastSyncTime;
    /**
     * 辅助Bitmap
     */
    Bitmap watermarkBitmap;

    public TimeWatermarkProcessor() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        // Both fields start at the same instant, so the label shows device time until setBaseTime
        // is called.
        baseTime = lastSyncTime = System.currentTimeMillis();
    }

    public void setBaseTime(long time) {
        baseTime = time;
        // For example, after setBaseTime(T), a frame drawn 5000 ms later shows T + 5000.
        lastSyncTime = System.currentTimeMillis();
    }

    @Override
    public int onTextureCustomProcess(int textureId, int textureWidth, int textureHeight) {
        initTexture(textureWidth, textureHeight);
        // The bitmap is redrawn on every frame, even when baseTime is not positive and nothing is
        // composited.
        Bitmap bitmap = renderTimeBitmap();

        // start draw.
        if (baseTime > 0) {
            drawBitmapToTexture(bitmap, textureId, textureWidth, textureHeight);
        }

        // The label is drawn into the incoming texture in place, so the same id goes back to the
        // pusher.
        return textureId;
    }

    @Override
    public void onTextureDestoryed() {
        AppLogger.info("texture destory...");
        GLES20.glDeleteTextures(1, textureIds, 0);
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        }
        GLES20.glDeleteProgram(program);

        // Nulling the array is what makes initTexture run again on the next frame.
        framebuffers = null;
        if (watermarkBitmap != null) {
            watermarkBitmap.recycle();
        }
    }

    private void initTexture(int textureWidth, int textureHeight) {
        // A non-null framebuffers array marks the GL objects as already created for the current
        // context.
        if (framebuffers != null) return;

        Log.d("demo", "init texture");

        watermarkBitmap = Bitmap.createBitmap(TEXTURE_WIDTH, TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        framebuffers = new int[1];

        texCoordBuffer = createFloatBuffer(TEX_COORDS);
        vertexBuffer = createFloatBuffer(VERTEX_COORDS);
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        // The array is freshly zeroed, and GL ignores name 0, so only an old name still held in
        // textureIds is actually released.
        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        GLES20.glDeleteTextures(1, textureIds, 0);

        // 生成一个新的纹理
        GLES20.glGenTextures(1, textureIds, 0);
        // 生成一个帧缓冲区
        GLES20.glGenFramebuffers(1, framebuffers, 0);
    }

    private void drawBitmapToTexture(Bitmap bitmap, int textureId, int textureWidth, int textureHeight) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);

        // 将目标纹理附加到帧缓冲
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0
        );

        // For example, a 720-wide frame gives (720 - 416) / 2 = 152. A frame narrower than 416
        // gives a negative start, and the label is clipped at both sides.
        int startX = (textureWidth - TEXTURE_WIDTH) / 2;
        // For example, a 1280-high frame puts the label 128 pixels from the framebuffer's origin
        // row, which GL counts from the bottom.
        int startY = (int) (textureHeight * 0.1f);

        // With source-alpha blending, the transparent pixels of the erased bitmap leave the video
        // underneath visible, and only the text covers it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 设置绘制的区域大小
        GLES20.glViewport(startX, startY, TEXTURE_WIDTH, TEXTURE_HEIGHT);

        // 使用新纹理进行绘制
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // Parameters apply to the currently bound texture, so they must follow the bind. A
        // non-mipmap minification filter keeps the texture complete without mipmaps.
        setTextureParameters(false);

        // The bitmap is re-uploaded on every frame, because its text changes.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        drawQuad(program, textureIds[0], texCoordBuffer, vertexBuffer);

        GLES20.glDisable(GLES20.GL_BLEND);

        // The status is only logged; the frame is returned whatever the result.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            AppLogger.error("ERROR::FRAMEBUFFER:: Framebuffer is not complete!");
        }

        // Restores the default framebuffer, so later rendering by the pusher does not land in the
        // watermark's framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws the bound texture as a full-viewport quad; the attribute names must match those
     * declared in VERTEX_SHADER.
     */
    private void drawQuad(int program, int textureId, Buffer texCoords, Buffer vertices) {
        GLES20.glUseProgram(program);
        int texPositionAttrib = GLES20.glGetAttribLocation(program, "af_Position");

        GLES20.glEnableVertexAttribArray(texPositionAttrib);
        // A stride of 8 bytes means two tightly packed floats per vertex, matching the coordinate
        // arrays.
        GLES20.glVertexAttribPointer(texPositionAttrib, 2, GLES20.GL_FLOAT, false, 8, texCoords);

        int verPositionAttrib = GLES20.glGetAttribLocation(program, "av_Position");
        GLES20.glEnableVertexAttribArray(verPositionAttrib);
        GLES20.glVertexAttribPointer(verPositionAttrib, 2, GLES20.GL_FLOAT, false, 8, vertices);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Four vertices in strip order (bottom-left, bottom-right, top-left, top-right) form the
        // two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(texPositionAttrib);
        GLES20.glDisableVertexAttribArray(verPositionAttrib);
    }

    private Bitmap renderTimeBitmap() {
        // Clearing to transparent removes the previous frame's text before the new text is drawn.
        watermarkBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(watermarkBitmap);

        // For example, with baseTime = 1000000 and lastSyncTime 3000 ms ago, the label shows
        // 1003000 ms.
        long timestamp = System.currentTimeMillis() - lastSyncTime + baseTime;
        // The time is formatted in China Standard Time, matching the label, whatever the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String text = String.format("北京时间 %s", formatter.format(new Date(timestamp)));

        // The text is drawn at x = 0 with its baseline at y = 40, so 30-pixel text fits inside the
        // 64-pixel-high bitmap. Text wider than 416 pixels is cut off.
        canvas.drawText(text, 0, 40, textPaint);
        return watermarkBitmap;
    }

    @Override
    public void onDetectFacePoints(float[] floats) {
    }

    /**
     * Returns the shader handle as soon as compilation is requested; the status is not queried
     * here.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Compiles both stages and links them into one program, whose handle is returned.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        return fillFloatBuffer(null, coords);
    }

    /**
     * Reuses the given buffer after clear(), or allocates a direct buffer in native byte order, as
     * GL's client-side pointers need.
     */
    public static FloatBuffer fillFloatBuffer(FloatBuffer floatBuffer, float[] coords) {
        if (floatBuffer == null) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * Float.BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            floatBuffer = byteBuffer.asFloatBuffer();
        } else {
            floatBuffer.clear();
        }
        floatBuffer.put(coords);
        // Rewinding to 0 makes GL read the coordinates from the first element.
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * The flag picks the external OES target or a plain 2D target. Edges are clamped, with
     * nearest-neighbour minification and linear magnification.
     */
    static void setTextureParameters(boolean isOES) {
        final int textureType = isOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES: GLES20.GL_TEXTURE_2D;
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

}
