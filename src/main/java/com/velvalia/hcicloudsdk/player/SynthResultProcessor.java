/*
 * Receives each chunk that the TTS engine delivers during synthesis and feeds it into the owning
 * SynthTask's ring buffer. Each callback first drops results whose session id differs from the one
 * captured at construction. It then records a PlaybackProgress segment that maps the running text
 * offset to the buffer's byte count, and writes the audio bytes, also copying them to a debug
 * stream when one is given. The return value tells the engine whether to continue: it is the
 * keepGoing flag set by the task, but only while the result reports more data.
 */
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.tts.ITtsSynthCallback;
import com.velvalia.hcicloudsdk.common.tts.TtsSynthResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class SynthResultProcessor implements ITtsSynthCallback {
    // current synthing session id
    private int sessionId;

    // text already synthing
    private int textOffset;

    /**
     * Set true by SynthTask before synthesis and false by its stop. Because it becomes
     * onSynthFinish's return value, clearing it ends delivery at the next chunk.
     */
    private boolean keepGoing;
    private SynthTask task;

    /** debug output */
    private BufferedOutputStream output;

    public SynthResultProcessor(SynthTask task,
            BufferedOutputStream outputStream) {
        this.output = outputStream;
        this.task = task;
        // Captured once, so later callbacks can be matched against the task's session.
        sessionId = task.getSession().getSessionId();
        textOffset = 0;
    }

    protected final void setKeepGoing(boolean keepGoing) {
        this.keepGoing = keepGoing;
    }

    protected final boolean getKeepGoing() {
        return this.keepGoing;
    }

    /**
     * SynthTask calls this after its synth loop and before stopping the session.
     */
    protected final void detach() {
        this.task = null;
    }

    @Override
    public final boolean onSynthFinish(final int sessionState,
            final TtsSynthResult result) {
        String TAG = "SynthResultProcess";
        CloudLog.i(TAG, "onSynthFinish() start" + sessionState);

        final Session session = task.getSession();
        // A null session skips the id check. A mismatch returns false, which tells the engine to
        // stop delivering.
        if (session != null && sessionId != session.getSessionId()) {
            CloudLog.i(TAG, "onSynthFinish = session no same!");
            return false;
        }

        boolean isKeepGo = false;

        // A non-zero state marks the task failed (state 7) through setErrorCode and leaves
        // isKeepGo false.
        if (sessionState != 0) {
            task.setErrorCode(sessionState);
        } else {
            // receive voice data
            do {
                // The do/while(false) makes a single pass in which each break skips the rest of
                // the chunk handling. The buffer is null once the task has stopped, finished or
                // failed.
                RingBuffer resultBuf = task.getResultBuffer();
                if (resultBuf == null)
                    break;

                // get current synthing text, notify progress
                String currTxt = result.getCurrentSynthText();
                if (currTxt != null) {
                    // Offsets accumulate across callbacks. For example, chunks of 5 and then 3
                    // characters give segments [0,5) and [5,8). Each segment is tagged with the
                    // buffer's byte total before this chunk's audio is written.
                    int progressStartOffset = textOffset;
                    int progressEndOffset = progressStartOffset
                            + currTxt.length();
                    textOffset = progressEndOffset;

                    PlaybackProgress progress = new PlaybackProgress();
                    progress.setStartOffset(progressStartOffset);
                    progress.setEndOffset(progressEndOffset);
                    progress.setBufferPosition(resultBuf.getTotalWritten());

                    resultBuf.addSegment(progress);
                }

                // voice data
                byte[] voiceBuf = result.getVoiceData();
                if (voiceBuf == null)
                    break;

                resultBuf.write(voiceBuf, voiceBuf.length);
                if (output != null) {
                    try {
                        output.write(voiceBuf);
                    } catch (IOException e) {
                        // A failed debug write is only logged, since the ring buffer already holds
                        // the data.
                        CloudLog.e(TAG, "output to voice data file error");
                    }
                }

                CloudLog.v(TAG, "voice data len: " + voiceBuf.length);
            } while (false);

            // When the result reports no more data, the method returns false whatever keepGoing
            // says.
            if (result.isHasMoreData()) {
                CloudLog.i(TAG, "onSynthFinish() stop");
                isKeepGo = this.keepGoing;
            }
        }

        return isKeepGo;
    }
}
