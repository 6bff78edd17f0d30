/*
 * Checks the speech controller under Robolectric: the voice library must be on disk before init
 * succeeds, and play, stop, replay and pause are observed through the shadow audio track. setUp
 * registers a listener that counts every audio byte written, and a ttsEnd callback; each test then
 * waits on latches released by the first audio write and the first ttsEnd. tearDown releases the
 * controller and deletes the library files, so the next test starts with no voice library.
 */
package com.velvalia.hcicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.AudioFormat;

import com.velvalia.hcicloudsdk.common.CheckUpdateResultItem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class HciCloudTTSControllerTest {

    private final HciCloudTTSController tts = HciCloudTTSController.getInstance();
    /**
     * Released by the first ttsEnd only; any later ends count down nothing further.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    /**
     * Released by the first audio write, so a test can stop, pause or replay while speech is under
     * way.
     */
    private final CountDownLatch written = new CountDownLatch(1);
    private final AtomicInteger bytesPlayed = new AtomicInteger();
    /**
     * Volatile because the end callback writes it and the test thread reads it.
     */
    private volatile boolean endedOk;
    /**
     * Zero unless a test sets it, so plain playback runs at full speed.
     */
    private volatile int writeDelayMs;

    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    bytesPlayed.addAndGet(data.length);
                    written.countDown();
                    try {
                        // Each write is slowed by writeDelayMs so that stop, pause or a second
                        // play lands before synthesis finishes.
                        Thread.sleep(writeDelayMs); // a device plays in real time
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            };

    @Before
    public void setUp() {
        HciCloudController.instance().init(RuntimeEnvironment.getApplication());
        ShadowAudioTrack.addAudioDataListener(speaker);
        tts.setTtsListener(new HciCloudTTSController.TtsListener() {
            @Override
            public void ttsStart(String text) {
            }

            @Override
            public void ttsEnd(boolean isSuccess, String errorMsg) {
                // Only the first outcome is kept; in the replay test the second utterance could
                // otherwise overwrite the interrupted result with success.
                if (ended.getCount() > 0) {
                    endedOk = isSuccess; // the first utterance's outcome
                }
                ended.countDown();
            }
        });
    }

    @After
    public void tearDown() {
        tts.release();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // listFiles gives null when the folder was never made, which the loop condition allows
        // for.
        File[] files = new File(HciCloudTTSController.TTS_DATA_PATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** J5/J11: the voice library is listed for download from the engine's server until it is there; only then does speech start. */
    @Test
    public void voiceLibraryIsNeededBeforeSpeaking() throws IOException {
        Capability voice = new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH);
        // A fresh folder holds no library, so the check reports resources missing and lists at
        // least one file.
        assertFalse(voice.isAllResourcesDownloaded());
        assertFalse(voice.getCheckUpdateResultItemList().isEmpty());
        for (CheckUpdateResultItem item : voice.getCheckUpdateResultItemList()) {
            assertTrue(item.getDownloadUrl().startsWith(HciCloudController.CLOUD_URL + "/"));
        }
        // Without the library the controller refuses to start.
        assertFalse(tts.init(RuntimeEnvironment.getApplication()));

        downloadVoiceLibrary(voice);
        // A new Capability is built because the check reads the folder when it is constructed, and
        // the first one still lists the files as missing.
        assertTrue(new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH)
                .isAllResourcesDownloaded());
        assertTrue(tts.init(RuntimeEnvironment.getApplication()));
    }

    /** J5: the question is synthesised and its audio played through the player to the end. */
    @Test
    public void questionIsSpokenThroughThePlayer() throws Exception {
        downloadVoiceLibrary(new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH));
        assertTrue(tts.init(RuntimeEnvironment.getApplication()));

        tts.play("山水");

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertTrue(endedOk);
        assertTrue(bytesPlayed.get() > 0);
        assertFalse(tts.isPlaying());
    }

    /** J5/J14: leaving the play view stops the speech before its end. */
    @Test
    public void stopEndsSpeechEarly() throws Exception {
        downloadVoiceLibrary(new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH));
        assertTrue(tts.init(RuntimeEnvironment.getApplication()));
        // The delay keeps speech running long enough for isPlaying to be true at the next check.
        writeDelayMs = 5;

        tts.play("一二三四五六七八九十一二三四五六七八九十");
        assertTrue(written.await(10, TimeUnit.SECONDS));
        assertTrue(tts.isPlaying());
        tts.stop();

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Stopped speech ends as not successful.
        assertFalse(endedOk);
        assertFalse(tts.isPlaying());
    }

    /** J5: reading again while the question is still spoken ends the first reading as interrupted. */
    @Test
    public void playingAgainInterruptsTheSpeech() throws Exception {
        downloadVoiceLibrary(new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH));
        assertTrue(tts.init(RuntimeEnvironment.getApplication()));
        writeDelayMs = 5;

        tts.play("一二三四五六七八九十一二三四五六七八九十");
        assertTrue(written.await(10, TimeUnit.SECONDS));
        // This second play interrupts the first; the first ttsEnd is expected to report failure.
        tts.play("山水");

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertFalse(endedOk);
    }

    /** Pausing the speech twice keeps it paused; it resumes to the end. */
    @Test
    public void pausingTwiceKeepsTheSpeechPaused() throws Exception {
        downloadVoiceLibrary(new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH));
        assertTrue(tts.init(RuntimeEnvironment.getApplication()));
        writeDelayMs = 5;

        tts.play("一二三四五六七八九十一二三四五六七八九十");
        assertTrue(written.await(10, TimeUnit.SECONDS));
        assertTrue(tts.pause());
        // A second pause while already paused still returns true.
        assertTrue(tts.pause());
        assertTrue(tts.resume());

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertTrue(endedOk);
    }

    /** What the settings' download would fetch: each listed file put under the library's folder. */
    private static void downloadVoiceLibrary(Capability voice) throws IOException {
        // mkdirs makes the folder if it is missing; createNewFile then writes an empty file for
        // each listed name and returns false if the name already exists, so a duplicate name would
        // fail the assertion.
        new File(HciCloudTTSController.TTS_DATA_PATH).mkdirs();
        for (CheckUpdateResultItem item : voice.getCheckUpdateResultItemList()) {
            assertTrue(new File(HciCloudTTSController.TTS_DATA_PATH, item.getFileName()).createNewFile());
        }
    }
}
