/*
 * Checks that the one-pronunciation mode stays shut on the main menu until both the engine licence
 * and the dictionary are present, each lack showing its own dialog.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineLicenceGateTest {

    /** J2: no licence → "初始化失败…", mode not entered; licence but no dictionary → resources dialog, OK finishes. */
    @Test
    public void playModeStaysShutWithoutLicenceOrDictionary() throws Exception {
        // Fresh launch with no licence held.
        HanziHeroActivity game = GameDriver.startFromLauncher();

        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        assertTrue(GameDriver.texts(game).contains("初始化失败，请联网获取授权后重试"));
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isShown());
        // No stage map view exists, so the mode was never entered.
        assertNull(GameDriver.view(game, "id_vf_maps"));
        ShadowDialog.getLatestDialog().dismiss();

        OnePronDriver.holdLicence();
        // Static flag, so it holds for every later check in this run.
        HanziHeroActivity.isMissingDic = true;
        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        assertTrue(GameDriver.texts(game).contains("所需资源加载失败，请断开数据线或将USB模式切换到“仅充电”后重启游戏"));
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isShown());
        assertNull(GameDriver.view(game, "id_vf_maps"));
        // The resources dialog, since the licence one was dismissed above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm handler run before finishing is checked.
        GameDriver.idleFor(300);
        assertTrue(game.isFinishing());
    }
}
