package app.util;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;

import com.jacky.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述: 媒体文件（视频、音频）设备的工具类。
 */
public final class MediaUtil {

    // Color format supported by encoder - when we get the choice.
    private static final int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    /**
     * Shared by the video and audio threads, and static synchronized serialises their writes on
     * the MediaUtil class. The raw file gets data exactly as passed, header included, and only the
     * muxer copy is stripped. With shouldRemoveHeader, the file therefore holds ADTS frames while
     * the MP4 track gets bare AAC. An IOException from the file write also skips the muxer write
     * for that sample.
     */
    static synchronized void writeSample(FileOutputStream fos, byte[] data, Muxer muxer, int trackIndex,
                                         MediaCodec.BufferInfo info, boolean shouldRemoveHeader) {
        try {
            fos.write(data);

            if (shouldRemoveHeader) {
                // Assumes data holds at least the 7 header bytes. Audio frames always do, because
                // encodeChunk allocates bufferInfo.size + 7.
                byte[] newData = new byte[data.length - 7];
                System.arraycopy(data, 7, newData, 0, newData.length);
                data = newData;
            }

            // set ByteBuffer
            ByteBuffer bb = ByteBuffer.wrap(data);

            // MediaCodec.BufferInfo
            info.offset = 0;
            // Overwrites the caller's BufferInfo, so after this call its size and timestamp
            // no longer describe the codec output.
            info.size = data.length;
            // Both tracks get microsecond timestamps from the same monotonic clock at write time,
            // replacing the encoder's values. The encoder's flags are kept.
            info.presentationTimeUs = (System.nanoTime() / 1000);

            // write muxer file
            muxer.writeSample(trackIndex, bb, info);
        } catch (IOException e) {
            AppLogger.e(e);
        }
    }

    /**
     * An existing path returns true without checking that it is a regular file. The file must have
     * a parent directory, since getParentFile() returns null otherwise. The mkdirs result is
     * ignored, so a failure surfaces from createNewFile.
     */
    static boolean ensureFile(File file) {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                AppLogger.e(e);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a {@link MediaCodecInfo} for the given mime type.
     *
     * @return a {@link MediaCodecInfo} instance, null will be returned if an appropriate one is not found.
     */
    static final MediaCodecInfo selectEncoder(final String mime_type, boolean needColorFormat) {
        AppLogger.debug("selectMediaCodec:", mime_type, needColorFormat);

        MediaCodecInfo result = null;
        // get the number of codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        // Labelled so a match leaves both loops at once; the first qualifying encoder in
        // MediaCodecList order wins.
        LOOP:
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) { // check if the codec is encoder
                final String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    AppLogger.verbose("supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                    if (types[j].equalsIgnoreCase(mime_type)) {
                        if (!needColorFormat) {
                            return codecInfo;
                        }

                        final int format = selectColorFormat(codecInfo, mime_type);
                        if (format > 0) {// check if the specific pixel format is supported by the encoder
                            result = codecInfo;
                            break LOOP;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the YUV420SemiPlanar color format if the codec supports it, otherwise 0.
     */
    static int selectColorFormat(final MediaCodecInfo codecInfo, final String mime_type) {
        AppLogger.verbose("selectColorFormat: ");
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            // Afterwards the priority is set to NORM_PRIORITY, not back to the thread's previous
            // priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);// boost priority of current thread
            caps = codecInfo.getCapabilitiesForType(mime_type);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);// revert priority
        }
        for (int j = 0; j < caps.colorFormats.length; j++) {
            if (caps.colorFormats[j] == colorFormat) {// choose YUV for colorFormat if that's the actual format of the codec.
                result = caps.colorFormats[j];
                break;
            }
        }

        // 0 means unsupported. selectEncoder's > 0 test relies on the chosen format constant being
        // positive.
        if (result == 0)
            AppLogger.e("couldn't find a good color format for " + codecInfo.getName() + " / " + mime_type);
        else
            AppLogger.verbose("find good color format for ", codecInfo.getName(), "/", mime_type);

        return result;
    }

    /**
     * Returns unchanged if either array is null. Both arrays must hold width * height * 3 / 2
     * bytes: for 640 x 480, that is 307,200 Y bytes followed by 153,600 interleaved chroma bytes.
     */
    public static void convertNv21(byte[] input, byte[] output, int width, int height) {
        if (input == null || output == null) {
            return;
        }

        final int frameSize = width * height;

        // Copy the Y values.
        System.arraycopy(input, 0, output, 0, frameSize);

        for (int i = 0; i < frameSize; i++) {
            output[i] = input[i];
        }

        // Copy the UV values.
        for (int j = 0; j < frameSize / 2; j += 2) {
            output[frameSize + j + 1] = input[j + frameSize];
        }
        for (int j = 0; j < frameSize / 2; j += 2) {
            output[frameSize + j] = input[j + frameSize + 1];
        }
    }

    /**
     * onPreviewFrame queues camera preview frames (NV21, 640x480) on the camera callback thread,
     * and encodeLoop encodes them to H.264 on its own thread. Output goes to the raw file and,
     * when the Muxer has a file, into an MP4 track.
     */
    public static class VideoRecorder implements Camera.PreviewCallback {

        private static final String VIDEO_MIME = "video/avc";    // H.264 Advanced Video
        private static final int WIDTH = 640;
        private static final int HEIGHT = 480;
        private static final int FRAME_RATE = 15;                // 15fps
        private static final int TIMEOUT_US = 10000;
        private static final int QUEUE_SIZE = 10;

        Thread thread;
        volatile boolean running;
        Camera camera;
        MediaCodec codec;

        LinkedBlockingQueue<byte[]> frameQueue;
        FileOutputStream outputStream;
        Muxer muxer;
        int trackIndex;
        int frameIndex;

        JSONArray frameInfos;

        public VideoRecorder(File file) {
            this(file, new Muxer(null));// 不使用Muxer合并，直接使用file数据流写数据。
        }

        /**
         * @param file  视频文件
         * @param muxer 用于多流合并视频、音频
         */
        public VideoRecorder(File file, Muxer muxer) {
            frameQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
            try {
                // On failure, outputStream stays null and start() returns without doing anything.
                if (!ensureFile(file)) return;
                outputStream = new FileOutputStream(file);
                this.muxer = muxer;
                this.muxer.trackCount++;

                // 视频帧信息
                frameInfos = new JSONArray();
            } catch (Exception e) {
                AppLogger.e(e);
            }
        }

        /**
         * @param holder 用于显示摄像头的Sruface
         */
        public void start(SurfaceHolder holder) {
            if (holder == null || outputStream == null) {
                return;
            }

            // prepare for MediaCodec
            MediaCodecInfo codecInfo = selectEncoder(VIDEO_MIME, true);
            if (codecInfo == null) {
                AppLogger.e("Unable to find an appropriate codec for ", VIDEO_MIME);
                return;
            }

            try {
                final MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, WIDTH, HEIGHT);
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                // 640 * 480 * 3 = 921,600 bits per second. KEY_I_FRAME_INTERVAL 1 requests a key
                // frame every second, which is every 15 frames at FRAME_RATE.
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, WIDTH * HEIGHT * 3);
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

                codec = MediaCodec.createEncoderByType(VIDEO_MIME);
                // Only configured here; codec.start() and thread.start() wait for startRecording.
                codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                openCamera(holder);

                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeLoop();
                    }
                });
            } catch (Exception e) {
                if (codec != null) {
                    codec.release();
                }
                codec = null;
                AppLogger.e(e);
            }
        }

        @SuppressWarnings("deprecation")
        private void openCamera(SurfaceHolder holder) {
            // Camera.open() with no id opens the first back-facing camera and returns null if
            // there is none.
            camera = Camera.getNumberOfCameras() == 1 ? Camera.open() : Camera.open(0);
            if (camera == null) {
                return;
            }

            try {
                // config preview
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                // One buffer of 640 * 480 * 3 / 2 = 460,800 bytes. With
                // setPreviewCallbackWithBuffer, the camera delivers frames only into buffers
                // handed to it, so onPreviewFrame must give this one back or callbacks stop.
                camera.addCallbackBuffer(new byte[WIDTH * HEIGHT * 3 / 2]); // NV21 frame size
                camera.setPreviewCallbackWithBuffer(this);

                // config camera parameters
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setPreviewFormat(ImageFormat.NV21);  // YUV
                params.setPictureSize(WIDTH, HEIGHT);
                // Must equal WIDTH x HEIGHT, because the callback buffer and the encoder format
                // are both sized for it.
                params.setPreviewSize(WIDTH, HEIGHT);
                camera.setParameters(params);

                camera.startPreview();
            } catch (Exception e) {
                AppLogger.e(e);
                camera.release();
                camera = null;
            }
        }

        public boolean startRecording() {
            if (codec == null) {
                return false;
            }

            // Repeated calls while running are ignored. stop() sets codec to null, so a stopped
            // recorder cannot be restarted and needs a new instance.
            if (!running) {
                running = true;

                codec.start();
                thread.start();
            }

            return true;
        }

        public void stop() {
            running = false;
            // the codec and the frame records are released only after the worker thread is out of them
            joinWorker(thread);

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLogger.e(e);
                }
            }

            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            }
            camera = null;

            if (codec != null) {
                codec.stop();
                codec.release();
            }

            if (muxer != null) {
                // Decrements the shared Muxer's count; the MP4 is finalised only by the last
                // recorder to stop.
                muxer.release();
            }

            muxer = null;
            codec = null;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Removing the head first keeps add() from throwing IllegalStateException on the full
            // bounded queue, so the newest frame always wins.
            if (frameQueue.size() >= QUEUE_SIZE) {
                frameQueue.poll();
            }

            frameQueue.add(data.clone());
            camera.addCallbackBuffer(data);
        }

        private void encodeLoop() {
            byte[] dataFrame;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (running && codec != null) {
                dataFrame = frameQueue.poll();
                // On an empty queue, back off 100 ms. Interrupts are ignored; only running ends
                // the loop.
                if (dataFrame == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                byte[] nv21 = new byte[dataFrame.length];
                convertNv21(dataFrame, nv21, WIDTH, HEIGHT);

                final ByteBuffer[] inputBuffers = codec.getInputBuffers();
                ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

                // Waits up to 10 ms for an input slot. If none frees up, this frame is dropped.
                int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(nv21);
                    codec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), (System.nanoTime() / 1000), 0);
                }

                int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                // Only a real output index leads to another dequeue. Any INFO_ status is handled
                // once and ends the drain, leaving further output for the next frame.
                do {
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // wait for MediaCodec encoder is ready to encode
                        // nothing to do here because MediaCodec#dequeueOutputBuffer(TIMEOUT_USEC) will wait for maximum TIMEOUT_USEC(10msec) on each call
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputBuffers = codec.getOutputBuffers();
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // this status indicate the output format of codec is changed
                        trackIndex = muxer.addTrack(codec.getOutputFormat());
                    } else if (encoderStatus >= 0) {
                        // encoding
                        final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        // Copies bufferInfo.size bytes from the buffer's current position.
                        byte[] outData = new byte[bufferInfo.size];
                        encodedData.get(outData);

                        if (bufferInfo.offset != 0) {
                            int fixOffset = bufferInfo.size - bufferInfo.offset;
                            byte[] fixData = new byte[fixOffset];

                            System.arraycopy(outData, bufferInfo.offset, fixData, 0, fixData.length);

                            writeFrame(fixData, bufferInfo);

                        } else {// write into file
                            writeFrame(outData, bufferInfo);
                        }

                        codec.releaseOutputBuffer(encoderStatus, false);

                        encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                    }
                } while (encoderStatus >= 0);
            }
        }

        /**
         * Logs each written chunk as {id, md5, size}; frameIndex advances only when the entry was
         * added.
         */
        private void writeFrame(byte[] outData, MediaCodec.BufferInfo bufferInfo) {
            writeSample(outputStream, outData, muxer, trackIndex, bufferInfo, false);

            try {
                String md5 = CryptoUtil.md5(outData);

                JSONObject frameInfo = new JSONObject();

                frameInfo.put("id", frameIndex);
                frameInfo.put("md5", md5);
                frameInfo.put("size", outData.length);

                frameInfos.put(frameInfo);

                frameIndex++;

            } catch (Exception e) {
                AppLogger.e(e);
            }
        }

        /**
         * Returns an empty string when the constructor failed before creating the list.
         */
        public String getFrameInfoJson() {
            if (frameInfos == null) {
                return "";
            }

            return frameInfos.toString();
        }
    }

    public static class AudioRecorder {
        private static final int DEFAULT_FLAGS = 0;
        private static final String AAC_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
        private static final int SAMPLE_RATE = 44100;    // 44.1[KHz]
        private static final int BIT_RATE = 64000;

        Thread thread;
        volatile boolean running;
        MediaCodec codec;

        FileOutputStream outputStream;
        Muxer muxer;
        int trackIndex;
        int sampleIndex;

        JSONArray frameInfos;

        public AudioRecorder(File file) {
            this(file, new Muxer(null));
        }

        public AudioRecorder(File file, Muxer muxer) {
            try {
                if (!ensureFile(file)) return;
                outputStream = new FileOutputStream(file);
                // Unlike VideoRecorder, the codec is configured in the constructor. If that fails,
                // codec stays null and startRecording returns false.
                setupCodec();
                this.muxer = muxer;
                // Must be counted before any track is added; see Muxer.startIfReady.
                this.muxer.trackCount++;

                // 音频帧信息
                frameInfos = new JSONArray();
            } catch (Exception e) {
                AppLogger.e(e);
            }
        }

        private void setupCodec() {
            MediaCodecInfo codecInfo = selectEncoder(AAC_MIME, false);
            if (codecInfo == null) {
                AppLogger.e("Unable to find an appropriate codec for " + AAC_MIME);
                return;
            }
            AppLogger.verbose("selected codec: " + codecInfo.getName());

            try {
                final MediaFormat format = MediaFormat.createAudioFormat(AAC_MIME, SAMPLE_RATE, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
                format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                AppLogger.verbose("format: " + format);

                codec = MediaCodec.createEncoderByType(AAC_MIME);

                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordLoop();
                    }
                });
            } catch (Exception e) {
                codec = null;
                AppLogger.e(e);
            }
        }

        public boolean startRecording() {
            if (codec == null) {
                return false;
            }
            if (!running) {
                running = true;
                codec.start();
                thread.start();
            }
            return true;
        }

        public void stop() {
            running = false;
            // the codec and the frame records are released only after the worker thread is out of them
            joinWorker(thread);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLogger.e(e);
                }
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            codec = null;

            if (muxer != null) {
                muxer.release();
            }
            muxer = null;
        }

        private void recordLoop() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            final int buf_size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf_size);
            } catch (final Exception e) {
            }

            if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            }

            if (audioRecord != null) {
                // If stop() ran before this thread got here, the microphone is never opened.
                if (running) {
                    AppLogger.debug((Object) "AudioThread:start audio recording");
                    byte[] buf = new byte[buf_size];
                    audioRecord.startRecording();
                    try {
                        while (running) {
                            // read audio data from internal mic
                            int len = audioRecord.read(buf, 0, buf.length);
                            if (len > 0) {
                                encodeChunk(buf, len);
                            }
                        }
                    } finally {
                        // Any exception from read or encoding still releases the microphone.
                        // Clearing running makes encodeChunk ignore further calls.
                        running = false;
                        audioRecord.stop();
                        audioRecord.release();
                    }
                }
            } else
                AppLogger.e("failed to initialize AudioRecord");

            AppLogger.debug((Object) "AudioThread:finished");

        }

        private void encodeChunk(byte[] buf, int len) {
            if (codec == null || !running) return;
            final ByteBuffer[] inputBuffers = codec.getInputBuffers();
            final ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            // A timeout of 0 never blocks the recording thread. When no input buffer is free, the
            // chunk just read is dropped.
            final int inputBufIndex = codec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                final ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                inputBuf.clear();
                // Puts the whole buffer while queueing only len bytes, so the codec input buffer
                // must hold at least buf_size bytes.
                inputBuf.put(buf);
                // Every input gets timestamp 0; writeSample replaces output timestamps with clock
                // time.
                codec.queueInputBuffer(inputBufIndex, 0, len, 0, 0);
            }

            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            // Only the first dequeue per chunk checks for a format change. The loop below handles
            // buffer indices only, so any other status ends draining until the next chunk.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.getOutputFormat());
            }
            while (outputBufferIndex >= 0) {

                // Example: a 200-byte AAC packet becomes a 207-byte frame, with the header in
                // bytes 0 to 6.
                int frameLength = bufferInfo.size + 7;//添加ADTS头长度后的frameLength
                final ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                // Position and limit bound the read to exactly this packet within the codec
                // buffer.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                byte[] frame = new byte[frameLength];
                //添加ADTS头
                writeAdtsHeader(frame, frameLength);
                outputBuffer.get(frame, 7, bufferInfo.size);//取数据到frame
                outputBuffer.position(bufferInfo.offset);

                writeFrame(frame, bufferInfo);

                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
        }

        // 为AAC编码后的数据添加ADTS头
        private void writeAdtsHeader(byte[] packet, int packetLen) {
            // These must match setupCodec (AAC LC, 44100 Hz, one channel). Changing SAMPLE_RATE or
            // the channel count there without changing these writes headers that misdescribe the
            // stream.
            int profile = 2; // AAC LC
            int freqIdx = 4; // 4: 44.1KHz, 7: 22.05KHz
            int chanCfg = 1; // mono
            packet[0] = (byte) 0xFF; // 0xFFF(12bit) 这里只取了8位，所以还差4位放到下一个里面
            packet[1] = (byte) 0xF9; // 第一个t位放F
            // Worked header bytes: packet[2] = ((2-1)<<6) + (4<<2) + (1>>2) = 64 + 16 + 0 = 0x50.
            // The 13-bit frame length, header included, spans three bytes. For packetLen 300,
            // packet[3] = (1<<6) + (300>>11) = 0x40, packet[4] = (300 & 0x7FF)>>3 = 37, and
            // packet[5] = ((300 & 7)<<5) + 0x1F = 0x9F.
            packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
            packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
            packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
            packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
            packet[6] = (byte) 0xFC;
        }

        private synchronized void writeFrame(byte[] dataBytes, MediaCodec.BufferInfo bufferInfo) {
            // Passing true strips the header for the muxer only. The raw file and the md5 and size
            // entries cover the frame with its header.
            writeSample(outputStream, dataBytes, muxer, trackIndex, bufferInfo, true);
            try {
                String md5 = CryptoUtil.md5(dataBytes);

                JSONObject sampleInfo = new JSONObject();

                sampleInfo.put("id", sampleIndex);
                sampleInfo.put("md5", md5);
                sampleInfo.put("size", dataBytes.length);

                frameInfos.put(sampleInfo);

                sampleIndex++;

            } catch (Exception e) {
                AppLogger.e(e);
            }
        }

        public String getFrameInfoJson() {
            if (frameInfos == null) {
                return "";
            }

            return frameInfos.toString();
        }
    }

    private static void joinWorker(Thread thread) {
        if (thread == null || thread == Thread.currentThread()) return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * NewApi is suppressed because MediaMuxer exists from API 18 (JELLY_BEAN_MR2), and the
     * constructor checks isSupported before creating one.
     */
    @SuppressLint("NewApi")
    public static class Muxer {

        private boolean started;
        private int trackCount;
        private int addedTracks;
        private MediaMuxer muxer;

        /**
         * @param file the file to which the media is written
         */
        public Muxer(File file) {
            // With a null file or an API below 18, muxer stays null and every method does nothing:
            // addTrack returns -1 and writeSample discards. Recorders then write only their raw
            // file.
            if (isSupported() && file != null) {
                try {
                    muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    AppLogger.e(e);
                    muxer = null;
                }
            }
        }


        /**
         * assign encoder to muxer
         *
         * @return minus value indicate error
         */
        private synchronized int addTrack(MediaFormat format) {
            if (muxer != null) {
                int trackIndex = muxer.addTrack(format);
                AppLogger.info("track id:", trackIndex, ",MediaFormat:", format);
                startIfReady();
                return trackIndex;
            }
            return -1;
        }

        /**
         * request start recording from encoder
         *
         * @return true when muxer is ready to write
         */
        private boolean startIfReady() {
            // With no MediaMuxer there is nothing to wait for, so the caller is told writing can
            // proceed.
            if (muxer == null) {
                return true;
            }

            addedTracks++;

            // Starts only when every recorder counted in trackCount has added its track.
            // MediaMuxer refuses addTrack after start, so all recorders sharing one Muxer must be
            // constructed before any encoder reports its output format.
            if (!started && addedTracks == trackCount) {
                muxer.start();
                started = true;
            }

            AppLogger.e("muxer is start:", started);

            return started;
        }

        synchronized void writeSample(int trackIndex, ByteBuffer bb, MediaCodec.BufferInfo info) {
            // Samples that arrive before every track is added are dropped, not buffered.
            if (muxer == null || !started) {
                return;
            }

            muxer.writeSampleData(trackIndex, bb, info);
        }

        private synchronized void release() {
            addedTracks--;
            // Each recorder's stop decrements the count, and the file is finalised when the last
            // one stops. The started check matters because MediaMuxer.stop throws if start was
            // never called; a muxer that never started is only released.
            if (muxer != null && addedTracks <= 0) {
                if (started) {
                    muxer.stop();
                }
                muxer.release();
                muxer = null;
                started = false;
            }
        }

        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }
    }
}
