/*
 * Checks that the read-aloud button speaks the question only once the voice-library files exist. A
 * listener on Robolectric's ShadowAudioTrack adds up the bytes written to any AudioTrack. tearDown
 * removes that listener and releases the TTS controller singleton, so later tests start without
 * either.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.hcicloudsdk.common.CheckUpdateResultItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /**
     * Atomic because audio may be written from the player's thread while the test thread polls the
     * total.
     */
    private final AtomicInteger bytesPlayed = new AtomicInteger();

    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    bytesPlayed.addAndGet(data.length);
                }
            };

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        HciCloudTTSController.getInstance().release();
    }

    /** J5: 朗读 without the voice library only toasts; once it is downloaded, the question is spoken through the player. */
    @Test
    public void questionIsReadAloudOnceTheVoiceLibraryIsThere() throws Exception {
        HanziHeroActivity first = OnePronDriver.startStage1();
        GameDriver.tap(first, "id_btn_read");
        assertTrue(GameDriver.texts(first).contains("toast: 音库未下载，请在设置界面下载"));

        // the files the settings' voice-library download puts in place; the game takes them up on its next start
        Capability voice = new Capability(HciCloudTTSController.CAP_KEY, HciCloudTTSController.TTS_DATA_PATH);
        new File(HciCloudTTSController.TTS_DATA_PATH).mkdirs();
        // Creates one empty file for each name in the capability's update list.
        for (CheckUpdateResultItem item : voice.getCheckUpdateResultItemList()) {
            new File(HciCloudTTSController.TTS_DATA_PATH, item.getFileName()).createNewFile();
        }
        first.finish();
        // The listener is added only now, so only audio from the second start counts.
        ShadowAudioTrack.addAudioDataListener(speaker);
        HanziHeroActivity game = OnePronDriver.startStage1();

        GameDriver.tap(game, "id_btn_read");
        assertTrue(GameDriver.waitUntil(() -> bytesPlayed.get() > 0, 20000));
        // Waits up to 20 s for the controller to report that playback is over.
        assertTrue(GameDriver.waitUntil(() -> !HciCloudTTSController.getInstance().isPlaying(), 20000));
    }
}
