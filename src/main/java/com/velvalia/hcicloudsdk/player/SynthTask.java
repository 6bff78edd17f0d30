/*
 * Runs one text-to-speech synthesis on its own thread and writes the audio into a RingBuffer that
 * the caller supplies through setResultBuffer. run reads the config and text, so those are set
 * before the thread starts. run starts an engine session, synthesizes the text with a
 * SynthResultProcessor as callback, and then stops the session. Any engine failure records its
 * code and sets state 7, while the normal path ends with state 6. stop may be called from another
 * thread: it clears the callback's keepGoing, marks the task finished and drops the buffer, which
 * makes the callback discard further audio.
 */
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.api.tts.HciCloudTts;
import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.tts.TtsConfig;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.BufferedOutputStream;
import java.util.ArrayList;

/**
 * synth task
 * 
 */
final class SynthTask implements Runnable {
    // state of task: 0 sleep, 2 recording, 6 finished, 7 error
    private int state;

    private final String tag = this.getClass().getSimpleName();

    // current voice data save location
    private RingBuffer resultBuffer;

    private String text;
    private String config;

    // if session error
    private int errorCode;

    private SynthResultProcessor callback;
    private Session session;

    // for debug
    private static BufferedOutputStream sharedOutput = null;

    /**
     * The session is handed to the engine's session start in run, and the callback reads its id
     * afterwards.
     */
    public SynthTask() {
        this.session = new Session();
        this.state = 0;
    }

    /**
     * synth thread key method
     */
    @Override
    public final void run() {
        CloudLog.i(tag, "synth thread begin");
        TtsConfig cfg = new TtsConfig();
        cfg.parseStringConfig(this.config);
        cfg.getParam("capKey");
        // This local errorCode shadows the field. On failure it is stored with setErrorCode, which
        // also sets state 7.
        int errorCode = HciCloudTts.hciTtsSessionStart(this.config,
                this.session);

        if (errorCode != 0) {
            setErrorCode(errorCode);

            synchronized (this) {
                resultBuffer = null;
            }

            CloudLog.i(tag, "synth thread error end");
            return;
        }

        // no debug output
        this.callback = new SynthResultProcessor(SynthTask.this, null);

        // keepGoing must be true before synthesis, or the first chunk that reports more data would
        // end it.
        this.callback.setKeepGoing(true);

        // separate text
        final ArrayList<String> textList = new ArrayList<String>();
        // The list holds only the whole text, so the loop body runs once. keepGoing is still
        // checked after the call.
        textList.add(text);

        int index = 0, textCount = textList.size();

        CloudLog.i(tag, "synth thread begin loop");
        while (index < textCount) {

            String currText = textList.get(index);
            CloudLog.v(tag, "separate text:" + currText);

            // call TTS synth
            CloudLog.d(tag, "mTtsConfig " + this.config);
            // The callback receives the audio chunks. A non-zero return means synthesis failed.
            errorCode = HciCloudTts.hciTtsSynth(this.session, currText,
                    this.config, this.callback);
            CloudLog.i(tag, "HciCloudTts.hciTtsSynth = " + errorCode);

            if (errorCode != 0) {
                this.errorCode = errorCode;
                this.state = 7;

                synchronized (this) {
                    resultBuffer = null;
                }

                // After a synth failure the session is still stopped. A failing stop is only
                // checked by the two assertions and changes nothing else.
                errorCode = HciCloudTts
                        .hciTtsSessionStop(this.session);

                if (errorCode != 0) {
                    // 16: HCI_ERR_SESSION_INVALID, 502: HCI_ERR_TTS_SESSION_BUSY
                    CloudAssert
                            .assertTrue(
                                    tag,
                                    "程序bug，不应该出现的错误码：HCI_ERR_SESSION_INVALID",
                                    errorCode != HciErrorCode.HCI_ERR_SESSION_INVALID);
                    CloudAssert
                            .assertTrue(
                                    tag,
                                    "程序bug，不应该出现的错误码：HCI_ERR_TTS_SESSION_BUSY",
                                    errorCode != HciErrorCode.HCI_ERR_TTS_SESSION_BUSY);
                }

                CloudLog.i(tag, "synth thread error end");

                return;
            }

            // check if keep going
            if (!callback.getKeepGoing()) {
                break;
            }

            CloudLog.i(tag, "synth thread now " + index);

            ++index;
        } // end of while
        CloudLog.i(tag, "synth thread end loop");

        // detach callback
        callback.detach();

        // The session is stopped after the callback has been detached. A failing stop keeps its
        // code in errorCode.
        errorCode = HciCloudTts.hciTtsSessionStop(this.session);
        if (errorCode != 0) {
            this.errorCode = errorCode;
            this.state = 7;

            synchronized (this) {
                resultBuffer = null;
            }
        }

        CloudLog.i(tag, "synth thread end 4");
        // State 6 is set on every path that reaches this point, including after a failed session
        // stop.
        this.state = 6;
        
        synchronized (this) {
            resultBuffer = null;
        }

        CloudLog.i(tag, "synth thread end 3");

        return;
    }

    public final void setResultBuffer(RingBuffer buffer) {
        synchronized (this) {
            this.resultBuffer = buffer;
        }
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns null once run or stop has cleared the buffer, which makes the callback skip the
     * audio.
     */
    protected final RingBuffer getResultBuffer() {
        return resultBuffer;
    }

    protected final Session getSession() {
        return session;
    }

    /**
     * Called by run and by the callback for non-zero session states. Any call marks state 7.
     */
    protected final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.state = 7;
    }

    public final void setConfig(final String config) {
        this.config = config;
    }
    
    public final String getConfig() {
        return this.config;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * Clearing keepGoing makes the synth loop break and the callback's next return stop the
     * engine. The state 6 and the null buffer take effect at once.
     */
    public final void stop() {
        if (callback != null) {
            callback.setKeepGoing(false);
        }

        this.state = 6;

        synchronized (this) {
            resultBuffer = null;
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Sets state 2.
     */
    public final void markRecording() {
        this.state = 2;
    }
}
