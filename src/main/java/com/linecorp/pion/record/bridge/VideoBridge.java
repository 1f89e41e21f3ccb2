/*
 * Records the device screen to an MP4 file in the public Movies directory by routing a
 * MediaProjection into a MediaRecorder through a virtual display. Callers use it in order:
 * initialize, then start, which opens the system screen-capture consent activity, then recording,
 * which takes that activity's result and posts the recorder setup to a worker HandlerThread; the
 * outcome arrives through VideoBridgeCallback.onRecordStart. stop ends capture either inline or on
 * the worker, and in the worker case it reports through onRecordStop. release tears everything
 * down and clears the initialized flag. isStarting is set between start and recording; isRecording
 * is set from recording until a stop, a release or a failed setup.
 */
package com.linecorp.pion.record.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.linecorp.pion.record.util.Constants;
import com.linecorp.pion.record.util.DeviceUtils;
import com.linecorp.pion.record.util.DisplayUtils;
import com.linecorp.pion.record.util.Error;
import com.linecorp.pion.record.util.OutputFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Drives screen recording with MediaProjection and MediaRecorder. Public methods return 0 on
 * success and a nonzero code otherwise. The three state flags are guarded by syncObject. The
 * recorder, projection and display fields are used from both the caller's thread and the worker
 * thread; the recording task, stop() and release() hold the bridge's own lock while they use them.
 */
public class VideoBridge {
    /**
     * This lock is separate from the instance monitor, so reading a flag never waits for a stop(),
     * release() or recording task that holds the bridge's lock.
     */
    private final Object syncObject = new Object();
    private boolean isInitialized = false;
    private boolean isRecording = false;
    private boolean isStarting = false;
    /**
     * Counted in start(); when it is zero, the recording task creates a 1x1 dummy virtual display
     * before the real one.
     */
    private int displayCount = 0;
    /**
     * Default request code for the consent activity; start() replaces it with any nonzero
     * requestCode, and the new value is kept for later calls.
     */
    private int requestCodeForVideo = 28818;
    @NonNull
    private String applicationName;
    @NonNull
    private String videoOutputFileName;
    @NonNull
    private AudioFormat audioFormat;
    @NonNull
    private VideoFormat videoFormat;
    /**
     * Set by initialize() once the directory has been created or checked; output names are
     * resolved against it.
     */
    @Nullable
    private File videoOutputRootDir = null;
    /**
     * Single worker thread whose looper runs the recording task, the asynchronous stop, and the
     * projection and display callbacks.
     */
    @Nullable
    private WorkerHandlerThread workerHandlerThread = null;
    @Nullable
    private VideoBridgeCallback videoBridgeCallback = null;
    @Nullable
    private MediaProjectionManager mediaProjectionManager = null;
    @Nullable
    private MediaProjection mediaProjection = null;
    @Nullable
    private MediaRecorder mediaRecorder = null;
    /**
     * Registered on the projection while recording; its onStop drops the projection reference.
     */
    @Nullable
    private MediaProjectionCallback mediaProjectionCallback = null;
    /**
     * Created only when no displays were counted. It survives stop() and is freed only by
     * release().
     */
    @Nullable
    private VirtualDisplay dummyVirtualDisplay = null;
    @Nullable
    private VirtualDisplay virtualDisplay = null;
    /**
     * Held weakly so the bridge does not keep the activity alive; callers of get() check it for
     * null before using it.
     */
    @Nullable
    private WeakReference<Activity> weakRefActivity;

    /**
     * constructor(with application name)
     */
    public VideoBridge(@NonNull String applicationName, @NonNull Activity activity) {
        // Non-null defaults come first, so the @NonNull fields are set even when the activity is
        // already gone and the name branch is skipped.
        this.applicationName = "";
        this.videoOutputFileName = "";
        this.audioFormat = new AudioFormat();
        this.videoFormat = new VideoFormat();
        this.weakRefActivity = new WeakReference<>(activity);
        if (this.weakRefActivity.get() != null) {
            // For an empty name, getIdentifier returns 0 when app_name is missing, so getString
            // throws Resources.NotFoundException and the catch falls back to the package name.
            if (applicationName.isEmpty()) {
                try {
                    int resIdForAppName = this.weakRefActivity.get().getResources().getIdentifier(
                            "app_name",
                            "string",
                            this.weakRefActivity.get().getPackageName());
                    this.applicationName = this.weakRefActivity.get().getString(resIdForAppName);
                } catch (Exception ex) {
                    this.applicationName = this.weakRefActivity.get().getPackageName();
                }
            } else {
                this.applicationName = applicationName;
            }
        }
    }

    /**
     * initialize
     */
    public int initialize(@Nullable VideoBridgeCallback callback) {
        // A second call returns success without touching the callback or the worker, so it cannot
        // replace the registered callback.
        if (isInitialized()) {
            return Error.NO_ERROR;
        } else if (callback == null) {
            return Error.NO_RESPONSE_CALLBACK;
        } else if (!DeviceUtils.isLollipop()) {
            return Error.NOT_SUPPORTED_OS_VERSION;
        } else if (weakRefActivity == null || weakRefActivity.get() == null) {
            return Error.NO_ACTIVITY;
        } else if (!DeviceUtils.checkAccessPermission(weakRefActivity.get())) {
            return Error.NO_ACCESS_PERMISSION;
        } else {
            // The directory must be usable before any field or flag changes; if it is not, the
            // bridge stays uninitialized.
            videoOutputRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!OutputFileUtils.createAndCheckOutputRootDir(videoOutputRootDir)) {
                return Error.OUTPUT_PATH_IS_NOT_AVAILABLE;
            } else {
                // Clears any file name left from an earlier session.
                videoOutputFileName = "";
                videoBridgeCallback = callback;
                if (workerHandlerThread == null) {
                    workerHandlerThread = new WorkerHandlerThread("PionRecordWorker");
                    workerHandlerThread.start();
                    workerHandlerThread.prepareHandler();
                } else {
                    // An existing worker is quit, which drops its queued tasks, and a new worker
                    // under a different name takes its place.
                    workerHandlerThread.quit();
                    workerHandlerThread.interrupt();
                    workerHandlerThread = new WorkerHandlerThread("PionRecordWorker-2");
                    workerHandlerThread.start();
                    workerHandlerThread.prepareHandler();
                }
                // The flags are reset only after every check has passed and the worker's handler
                // exists.
                setInitialized(true);
                setStarting(false);
                setRecording(false);
                return Error.NO_ERROR;
            }
        }
    }

    /**
     * start (request & context)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int start(int requestCode, @Nullable VideoFormat mediaFormat, @Nullable AudioFormat audioFormat) {
        // Checks run in this order: initialized, no consent already pending, not recording, worker
        // present, activity alive, access permission.
        if (!isInitialized()) {
            return Error.IS_NOT_INITIALIZED;
        } else if (isStarting()) {
            return Error.ALREADY_STARTING;
        } else if (isRecording()) {
            return Error.ALREADY_RECORDING;
        } else if (workerHandlerThread == null) {
            return Error.NO_WORKER_HANDLER_THREAD;
        } else if (weakRefActivity == null || weakRefActivity.get() == null) {
            return Error.NO_ACTIVITY;
        } else if (!DeviceUtils.checkAccessPermission(weakRefActivity.get())) {
            return Error.NO_ACCESS_PERMISSION;
        } else {
            mediaProjectionManager = (MediaProjectionManager) weakRefActivity.get()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The display count is captured now for the recording task, which uses it to decide on
            // the dummy display.
            displayCount = DisplayUtils.getDisplayCount(weakRefActivity.get());
            // Formats are replaced only when both are given; passing only one keeps the previous
            // pair.
            if (mediaFormat != null && audioFormat != null) {
                this.videoFormat = mediaFormat;
                this.audioFormat = audioFormat;
            }
            // Any non-positive video field discards the whole video format in favour of a preset.
            // For example, a reported height of 1920 above a width of 1080 with rotation
            // ROTATION_90 picks the SD landscape constants. Every other combination picks the
            // portrait constants, including a wider-than-tall size.
            if (this.videoFormat.getWidth() <= 0
                    || this.videoFormat.getHeight() <= 0
                    || this.videoFormat.getBitRate() <= 0
                    || this.videoFormat.getFrameRate() <= 0) {
                int orientation = DisplayUtils.getRotation(weakRefActivity.get());
                int width = DisplayUtils.getDisplayWidth(weakRefActivity.get());
                int height = DisplayUtils.getDisplayHeight(weakRefActivity.get());
                if (height > width
                        && (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)) {
                    this.videoFormat = new VideoFormat(Constants.SD_LANDSCAPE_WIDTH, Constants.SD_LANDSCAPE_HEIGHT,
                            Constants.REC_VIDEO_FRAME_RATE, Constants.SD_VIDEO_BIT_RATE);
                } else {
                    this.videoFormat = new VideoFormat(Constants.SD_PORTRAIT_WIDTH, Constants.SD_PORTRAIT_HEIGHT,
                            Constants.REC_VIDEO_FRAME_RATE, Constants.SD_VIDEO_BIT_RATE);
                }
            }
            // A non-positive audio bit rate falls back to REC_AUDIO_BIT_RATE, independently of the
            // video check.
            if (this.audioFormat.getBitRate() <= 0) {
                this.audioFormat = new AudioFormat(Constants.REC_AUDIO_BIT_RATE);
            }
            // The format defaults were stored before this check, so they stay even when start
            // fails here.
            if (mediaProjectionManager == null) {
                return Error.NO_MEDIA_PROJECTION;
            }
            // Zero keeps the current request code.
            if (requestCode != 0) {
                this.requestCodeForVideo = requestCode;
            }
            // isStarting must be set before the intent is launched so that recording() accepts the
            // result. The host activity gets the result in onActivityResult under
            // requestCodeForVideo and must pass resultCode and data to recording().
            setStarting(true);
            weakRefActivity.get().startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(),
                    this.requestCodeForVideo);
            return Error.NO_ERROR;
        }
    }

    /**
     * recording start
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int recording(int resultCode, Intent resultIntent) {
        // A result is accepted only while a start() is pending. stop() or release() during consent
        // clears isStarting, so a late result returns IS_INTERRUPTED.
        if (!isStarting()) {
            return Error.IS_INTERRUPTED;
        }
        // isStarting is cleared before the result is checked, so a denial also ends the pending
        // start and a new start() is allowed.
        setStarting(false);
        if (resultCode != Activity.RESULT_OK) {
            return Error.USER_DENIED;
        }
        if (workerHandlerThread == null) {
            return Error.NO_WORKER_HANDLER_THREAD;
        }
        if (mediaProjectionManager == null) {
            return Error.NO_MEDIA_PROJECTION;
        }
        try {
            // getMediaProjection turns the consent result into a projection. A null return and a
            // thrown exception map to different codes.
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, resultIntent);
            if (mediaProjection == null) {
                return Error.NO_MEDIA_PROJECTION;
            }
        } catch (Exception ex) {
            return Error.NO_RECORDING_INSTANCE;
        }
        // isRecording is set before the task is posted, so stop() can end the session even before
        // the worker runs the task.
        setRecording(true);
        final Runnable recorderRunnable = new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread. From here on, failures arrive only through
                // onRecordStart(code, detail). The method's own return value covers only the
                // checks above. A stop() that ran before this task has already ended the recording.
                if (!isRecording()) {
                    return;
                }
                // The directory is checked again on the worker because it may have become unusable
                // since initialize(). On failure the projection is stopped so it does not outlive
                // the attempt. Each failure exit passes its own detail value.
                if (!OutputFileUtils.isValidOutputRootDir(videoOutputRootDir)) {
                    if (mediaProjection != null) {
                        mediaProjection.stop();
                    }
                    setRecording(false);
                    if (videoBridgeCallback != null) {
                        videoBridgeCallback.onRecordStart(Error.OUTPUT_PATH_IS_NOT_AVAILABLE, 31);
                    }
                    return;
                }
                String outputRootDirPath = videoOutputRootDir.getAbsolutePath();
                // Names with index 0 through 9 are tried until isValidOutputFilePath accepts one.
                // For example, if indices 0 and 1 are rejected, index 2 is accepted and fileIndex
                // ends at 3. After ten rejections, the index 9 candidate is used as it is.
                int fileIndex = 0;
                String candidateFileName;
                do {
                    candidateFileName = OutputFileUtils.getOutputFileName(applicationName, fileIndex++, true);
                } while (!OutputFileUtils.isValidOutputFilePath(outputRootDirPath, candidateFileName) && (fileIndex < 10));
                // stop() later scans or deletes the file under this name, so it must match the
                // path given to setOutputFile.
                if (!candidateFileName.isEmpty()) {
                    videoOutputFileName = candidateFileName;
                }
                // A recorder kept from an earlier session is reused, because stop() only resets
                // it. Only release() or a prepare failure discards it.
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                try {
                    if (weakRefActivity == null || weakRefActivity.get() == null) {
                        if (mediaProjection != null) {
                            mediaProjection.stop();
                        }
                        setRecording(false);
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.NO_ACTIVITY, 32);
                        }
                        return;
                    }
                    // Without audio permission no audio source or encoder is set, and the file
                    // holds video only.
                    boolean hasAudioPermission = DeviceUtils.checkAudioPermission(weakRefActivity.get());
                    if (hasAudioPermission) {
                        // MediaRecorder requires the sources before setOutputFormat, and the
                        // encoders, rates, size and output file after it; reordering these calls
                        // makes them throw IllegalStateException.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setVideoFrameRate(videoFormat.getFrameRate());
                    if (hasAudioPermission) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mediaRecorder.setAudioEncodingBitRate(audioFormat.getBitRate());
                    }
                    mediaRecorder.setVideoEncodingBitRate(videoFormat.getBitRate());
                    mediaRecorder.setVideoSize(videoFormat.getWidth(), videoFormat.getHeight());
                    mediaRecorder.setOutputFile(outputRootDirPath + File.separator + candidateFileName);
                    mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                        @Override
                        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

                        }
                    });
                    // A recorder error during recording ends the session synchronously. It then
                    // reports through onRecordStop with detail 24 when stop() succeeded, or 25
                    // when it did not.
                    mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                        @Override
                        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                            if (stop(true) == Error.NO_ERROR) {
                                if (videoBridgeCallback != null) {
                                    videoBridgeCallback.onRecordStop(Error.IS_INTERRUPTED, 24);
                                }
                            } else {
                                if (videoBridgeCallback != null) {
                                    videoBridgeCallback.onRecordStop(Error.IS_INTERRUPTED, 25);
                                }
                            }
                        }
                    });
                    // prepare() checks the whole configuration. An exception from it or from any
                    // setter above lands in the catch below.
                    mediaRecorder.prepare();
                } catch (Exception ex) {
                    // The recorder is released and nulled so the next attempt builds a new one
                    // instead of reusing a failed one; the projection is ended with it.
                    mediaRecorder.release();
                    mediaRecorder = null;
                    if (mediaProjection != null) {
                        mediaProjection.stop();
                    }
                    setRecording(false);
                    if (videoBridgeCallback != null) {
                        videoBridgeCallback.onRecordStart(Error.NO_RECORDING_INSTANCE, 33);
                    }
                    return;
                }
                // The projection may have been nulled by MediaProjectionCallback.onStop. These
                // later failures go through stop(true), which resets the recorder, releases the
                // display and stops the projection. If stop does not return success,
                // IS_INTERRUPTED is reported instead of the specific code.
                if (mediaProjection == null) {
                    if (stop(true) == Error.NO_ERROR) {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.NO_MEDIA_PROJECTION, 34);
                        }
                    } else {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.IS_INTERRUPTED, 35);
                        }
                    }
                    return;
                } else if (workerHandlerThread == null) {
                    if (stop(true) == Error.NO_ERROR) {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.NO_WORKER_HANDLER_THREAD, 36);
                        }
                    } else {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.IS_INTERRUPTED, 37);
                        }
                    }
                    return;
                }
                // The callback runs on the worker handler, so a system-initiated end of the
                // projection nulls mediaProjection on the worker thread.
                mediaProjectionCallback = new MediaProjectionCallback();
                mediaProjection.registerCallback(mediaProjectionCallback, workerHandlerThread.getWorkerHandler());

                int density = DisplayUtils.getDisplayDensityDpi(weakRefActivity.get());
                // With zero displays counted, a 1x1 display without a surface is created before
                // the real one.
                if (displayCount == 0) {
                    dummyVirtualDisplay = createDummyVirtualDisplay(density);
                }
                // The display mirrors onto the recorder's input surface at the recording size;
                // getSurface() is valid only after prepare() has succeeded.
                virtualDisplay = createVirtualDisplay(videoFormat.getWidth(), videoFormat.getHeight(), density);
                // createVirtualDisplay returns null both on a missing object and on an exception;
                // either case is reported as NO_VIRTUAL_DISPLAY.
                if (virtualDisplay == null) {
                    if (stop(true) == Error.NO_ERROR) {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.NO_VIRTUAL_DISPLAY, 38);
                        }
                    } else {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.IS_INTERRUPTED, 39);
                        }
                    }
                    return;
                }
                try {
                    // Encoding of frames from the surface begins here; the call throws
                    // IllegalStateException if the recorder is in the wrong state.
                    mediaRecorder.start();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    if (stop(true) == Error.NO_ERROR) {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.IS_INTERRUPTED, 40);
                        }
                    } else {
                        if (videoBridgeCallback != null) {
                            videoBridgeCallback.onRecordStart(Error.IS_INTERRUPTED, 41);
                        }
                    }
                    return;
                }
                // Success is reported only after the recorder has actually started.
                if (videoBridgeCallback != null) {
                    videoBridgeCallback.onRecordStart(Error.NO_ERROR, 0);
                }
            }
        };
        // The task runs under the bridge's monitor, so it cannot interleave with stop(), release()
        // or another recording task over the shared recorder, projection and display fields. The
        // stop(true) calls inside it re-enter the same monitor.
        workerHandlerThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoBridge.this) {
                    recorderRunnable.run();
                }
            }
        });
        // NO_ERROR here only means the task was queued; the setup result arrives through
        // onRecordStart.
        return Error.NO_ERROR;
    }

    /**
     * Creates an AUTO_MIRROR display that renders into the recorder's surface, with its callbacks
     * delivered on the worker handler. It returns null when the projection, recorder or worker is
     * missing or when creation throws, and the caller reports that failure.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay(int width, int height, int density) {
        VirtualDisplay display = null;
        try {
            if (mediaProjection != null
                    && mediaRecorder != null) {
                if (workerHandlerThread != null) {
                    display = mediaProjection.createVirtualDisplay("PionRecord", width, height, density,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(),
                            new VirtualDisplay.Callback() {
                                @Override
                                public void onPaused() {
                                    super.onPaused();
                                }

                                @Override
                                public void onResumed() {
                                    super.onResumed();
                                }

                                @Override
                                public void onStopped() {
                                    super.onStopped();
                                }
                            }, workerHandlerThread.getWorkerHandler());
                }
            }
        } catch (Exception ex) {

        }
        return display;
    }

    /**
     * Like createVirtualDisplay but 1x1 with a null surface, so nothing is rendered. It returns
     * null when the projection or worker is missing or when creation throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createDummyVirtualDisplay(int density) {
        VirtualDisplay display = null;
        try {
            if (mediaProjection != null) {
                if (workerHandlerThread != null) {
                    display = mediaProjection.createVirtualDisplay("PionRecord-Dummy", 1, 1, density,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null,
                            new VirtualDisplay.Callback() {
                                @Override
                                public void onPaused() {
                                    super.onPaused();
                                }

                                @Override
                                public void onResumed() {
                                    super.onResumed();
                                }

                                @Override
                                public void onStopped() {
                                    super.onStopped();
                                }
                            }, workerHandlerThread.getWorkerHandler());
                }
            }
        } catch (Exception ex) {

        }
        return display;
    }

    /**
     * Runs from the projection's onStop. It clears the callback and the projection reference, so
     * later stop paths skip mediaProjection.stop(). It does nothing when the projection is already
     * null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterMediaProjectionCallback() {
        if (mediaProjection == null) {
            return;
        }
        if (mediaProjectionCallback != null) {
            mediaProjection.unregisterCallback(mediaProjectionCallback);
            mediaProjectionCallback = null;
        }
        mediaProjection = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseDummyVirtualDisplay() {
        if (dummyVirtualDisplay == null) {
            return;
        }
        // Nulling after release makes a second call a no-op.
        dummyVirtualDisplay.release();
        dummyVirtualDisplay = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseVirtualDisplay() {
        if (virtualDisplay == null) {
            return;
        }
        // Nulling after release makes a second call a no-op; stop() and release() both call this.
        virtualDisplay.release();
        virtualDisplay = null;
    }

    /**
     * stop
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized int stop(boolean synchronousMode) {
        // There are three early exits: not initialized, consent still pending (isStarting set and
        // isRecording clear), or nothing recording.
        if (!isInitialized()) {
            return Error.IS_NOT_INITIALIZED;
        } else if (isStarting() && !isRecording()) {
            // During consent, the worker is quit and dropped; isStarting is cleared.
            if (workerHandlerThread != null) {
                workerHandlerThread.quit();
                workerHandlerThread.interrupt();
                workerHandlerThread = null;
            }
            setStarting(false);
            return Error.IS_INTERRUPTED;
        } else if (!isRecording()) {
            return Error.ALREADY_STOPPED;
        }

        // Synchronous mode tears down on the calling thread and returns NO_ERROR without calling
        // onRecordStop. The recording task and the recorder error listener use this mode.
        if (synchronousMode) {
            if (mediaRecorder != null) {
                try {
                    // MediaRecorder.stop() throws RuntimeException when no valid data was
                    // recorded, such as a stop right after start. The partial file is then removed
                    // and the name cleared, so no media scan follows.
                    mediaRecorder.stop();
                } catch (RuntimeException ex) {
                    try {
                        if (!OutputFileUtils.removeInvalidOutputFile(
                                OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName))) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    videoOutputFileName = "";
                }
                // reset() returns the recorder to its idle state so the next recording task can
                // configure the same instance; the recorder is not released here.
                mediaRecorder.reset();
            }
            // Only the main display is released; the dummy display stays until release().
            releaseVirtualDisplay();
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            // The scan adds the finished file to the media store so other apps can see it.
            if (!videoOutputFileName.isEmpty()) {
                updateMediaScanner(OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName));
            }
            videoOutputFileName = "";
            setRecording(false);
            return Error.NO_ERROR;
        } else {
            // Asynchronous mode queues the same teardown on the worker and reports
            // onRecordStop(NO_ERROR, 0), and isRecording stays true until that task runs. Without
            // a worker, only the flag is cleared.
            if (workerHandlerThread == null) {
                setRecording(false);
                return Error.NO_WORKER_HANDLER_THREAD;
            }
            final Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.stop();
                        } catch (RuntimeException ex) {
                            try {
                                if (!OutputFileUtils.removeInvalidOutputFile(
                                        OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName))) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                            videoOutputFileName = "";
                        }
                        mediaRecorder.reset();
                    }

                    releaseVirtualDisplay();

                    if (mediaProjection != null) {
                        mediaProjection.stop();
                    }

                    if (!videoOutputFileName.isEmpty()) {
                        updateMediaScanner(OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName));
                    }
                    videoOutputFileName = "";

                    setRecording(false);
                    if (videoBridgeCallback != null) {
                        videoBridgeCallback.onRecordStop(Error.NO_ERROR, 0);
                    }
                }
            };
            // The worker handles tasks in order, so this finish task runs after any recording task
            // already queued.
            workerHandlerThread.post(finishRunnable);
            return Error.NO_ERROR;
        }
    }

    /**
     * get statue of initialized
     */
    public boolean isInitialized() {
        // The flags are read and written under syncObject so that changes made on the worker are
        // visible to the caller's thread.
        synchronized (syncObject) {
            return isInitialized;
        }
    }

    /**
     * set statue of initialized
     */
    private void setInitialized(boolean isInitialized) {
        synchronized (syncObject) {
            this.isInitialized = isInitialized;
        }
    }

    /**
     * get statue of starting
     */
    public boolean isStarting() {
        synchronized (syncObject) {
            return isStarting;
        }
    }

    /**
     * set statue of started
     */
    private void setStarting(boolean isStarting) {
        synchronized (syncObject) {
            this.isStarting = isStarting;
        }
    }

    /**
     * get statue of recording
     */
    public boolean isRecording() {
        synchronized (syncObject) {
            return isRecording;
        }
    }

    /**
     * set statue of recording
     */
    private void setRecording(boolean isRecording) {
        synchronized (syncObject) {
            this.isRecording = isRecording;
        }
    }

    /**
     * release
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void release() {
        // Unlike stop(), this always tears down inline. It then frees the recorder, the dummy
        // display, the worker and the references, and clears isInitialized.
        if (!isInitialized()) {
            return;
        }
        // A pending consent is abandoned; a later recording() call returns IS_INTERRUPTED.
        if (isStarting()) {
            setStarting(false);
        }
        if (isRecording()) {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException ex) {
                    try {
                        if (!OutputFileUtils.removeInvalidOutputFile(
                                OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName))) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    videoOutputFileName = "";
                }
                mediaRecorder.reset();
            }
            releaseVirtualDisplay();
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            if (!videoOutputFileName.isEmpty()) {
                updateMediaScanner(OutputFileUtils.getOutputFilePath(videoOutputRootDir, videoOutputFileName));
            }
            videoOutputFileName = "";
            setRecording(false);
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        releaseDummyVirtualDisplay();
        if (workerHandlerThread != null) {
            // quitSafely lets tasks that are already due run before the looper exits, whereas the
            // other paths call quit(), which drops them.
            workerHandlerThread.quitSafely();
            workerHandlerThread = null;
        }
        if (mediaProjectionManager != null) {
            mediaProjectionManager = null;
        }
        if (videoBridgeCallback != null) {
            videoBridgeCallback = null;
        }
        if (videoOutputRootDir != null) {
            videoOutputRootDir = null;
        }
        if (weakRefActivity != null) {
            // Once the reference is cleared, initialize() on this instance with a callback on a
            // supported OS returns NO_ACTIVITY.
            weakRefActivity.clear();
        }
        setInitialized(false);
    }

    /**
     * scanFile (update media scanner)
     */
    private void updateMediaScanner(String path) {
        // The scan is skipped when the activity is gone or the path is empty. It uses the
        // application context, and null MIME types let the scanner infer the type from the file
        // extension.
        if (weakRefActivity == null || weakRefActivity.get() == null) {
            return;
        }
        if (!path.isEmpty()) {
            MediaScannerConnection.scanFile(weakRefActivity.get().getApplicationContext(),
                    new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        }
    }

    /**
     * inner class for media projection callback
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        /**
         * Runs on the worker handler whenever the projection ends, including through the
         * mediaProjection.stop() calls in the teardown paths.
         */
        @Override
        public void onStop() {
            unregisterMediaProjectionCallback();
        }
    }

    /**
     * inner class(private) - HandlerThread
     */
    private class WorkerHandlerThread extends HandlerThread {
        /**
         * Set by prepareHandler(); post() or getWorkerHandler() before that finds it null.
         */
        private Handler workerHandler;

        public WorkerHandlerThread(String name) {
            super(name);
        }

        public void post(Runnable task) {
            workerHandler.post(task);
        }

        public void prepareHandler() {
            // getLooper() blocks until the started thread has created its looper, so this must be
            // called after start(), as initialize() does.
            workerHandler = new Handler(getLooper());
        }

        public Handler getWorkerHandler() {
            return workerHandler;
        }
    }
}
