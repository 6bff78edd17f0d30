package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {

    /**
     * J14: back walks the view stack (help → stage select → main menu); leaving the app saves the
     * player's data (the skip-plot choice) and coming back goes on; back on the main menu asks the
     * billing SDK to exit, and its confirmation finishes the game.
     */
    @Test
    public void backPauseAndExit() throws Exception {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        // test code only: the engine as if its licence were valid
        Field ok = HciCloudController.class.getDeclaredField("isCapabilityOk");
        ok.setAccessible(true);
        ok.set(HciCloudController.instance(), true);
        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        GameDriver.tap(game, "id_layout_skip_plot");

        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        assertTrue(game.getPreferences(0).getBoolean("KEY_IS_SKIP_PLOT", false));
        assertEquals(true, paused(game));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
        assertEquals(false, paused(game));

        GameDriver.tap(game, "id_btn_help");
        assertTrue(GameDriver.view(game, "id_tv_about_text").isShown());
        back(game);
        assertTrue(GameDriver.view(game, "id_layout_skip_plot").isShown());
        back(game);
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isShown());
        back(game);
        assertTrue(GameDriver.texts(game).contains("确定要退出游戏吗？"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idleFor(300);
        assertTrue(game.isFinishing());
    }

    /** Exit cancelled: the game stays on the main menu, and the next back asks again. */
    @Test
    public void exitCancelledStays() {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        back(game);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameDriver.idleFor(300);
        assertFalse(game.isFinishing());
        assertFalse(ask.isShowing());
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isShown());
        back(game);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    private static void back(HanziHeroActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameDriver.idleFor(300);
    }

    private static Object paused(HanziHeroActivity game) throws Exception {
        Field f = HanziHeroActivity.class.getDeclaredField("isGamePaused");
        f.setAccessible(true);
        return f.get(game);
    }
}
