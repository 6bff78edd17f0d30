/*
 * Tests the sign-up form opened from baoming_join. A fresh game shows zero scores there. With
 * mounted storage and enough free space, sending starts a chooser that wraps an ACTION_SEND mail
 * whose attachment is a PNG screenshot. With storage unmounted or under 1 MB free, the form shows
 * the SD-card message and starts nothing. Going back from the form returns to the menu, and the
 * advice text is empty when the form is opened again.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** J12: the form shows the player's scores; send → screenshot → mail chooser with it attached. */
    @Test
    public void signUpMailCarriesTheScreenshot() throws Exception {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs uses 4096-byte blocks, so 4096 available blocks give 16 MB, above the 1 MB
        // minimum.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 4096, 4096);

        GameDriver.tap(game, "baoming_join");
        assertEquals("0", text(game, "id_tv_one_pron_multi_char_mode_points"));
        assertEquals("0%", text(game, "id_tv_one_pron_multi_char_mode_correct_ratio"));
        assertEquals("0", text(game, "id_tv_score_mode_points"));
        ((EditText) GameDriver.view(game, "id_et_advice")).setText("很好玩");
        GameDriver.tap(game, "button_send_email");

        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda keeps each polled intent, so the first one started is
        // the chooser checked next.
        assertTrue(GameDriver.waitUntil(() -> (chooser[0] = shadowOf(game).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual mail as its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "signup@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("我要报名", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri shot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The first four bytes of the attachment must be the PNG signature: 0x89 followed by
        // "PNG".
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(shot.getPath()))) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
    }

    /** No storage, or under 1 MB free: the SD-card message and no mail; back from the form clears it. */
    @Test
    public void noStorageGivesTheMessage() {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        GameDriver.tap(game, "baoming_join");
        ((EditText) GameDriver.view(game, "id_et_advice")).setText("很好玩");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        GameDriver.tap(game, "button_send_email");
        assertTrue(GameDriver.texts(game).contains("SD卡未装载，请装载SD卡后重试"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 200 available blocks × 4096 bytes = 819,200 bytes, below 1 MB (1,048,576), so low space
        // gets the same message as unmounted storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 200, 200);
        GameDriver.tap(game, "button_send_email");
        assertTrue(GameDriver.texts(game).contains("SD卡未装载，请装载SD卡后重试"));
        // After idling, an empty started-activity queue shows that neither refusal launched the
        // mail chooser.
        GameDriver.idleFor(1000);
        assertNull(shadowOf(game).getNextStartedActivity());

        // The back key leaves the form; the menu button being shown again proves the form was
        // left.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameDriver.idleFor(300);
        assertTrue(GameDriver.view(game, "baoming_join").isShown());
        GameDriver.tap(game, "baoming_join");
        assertEquals("", text(game, "id_et_advice"));
    }

    private static String text(HanziHeroActivity game, String id) {
        return ((TextView) GameDriver.view(game, id)).getText().toString();
    }
}
