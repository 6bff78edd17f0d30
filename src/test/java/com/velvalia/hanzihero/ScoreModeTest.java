package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;

import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScoreModeTest {

    /** J6: the unlock dialog leads to billing; unpaid stays locked, a paid unlock opens score mode and is saved. */
    @Test
    public void buyingTheUnlockOpensScoreMode() throws Exception {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        licenceOk();

        GameDriver.tap(game, "button_score");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(GameDriver.texts(game).contains("您只需付费8元，就可开启过关模式，获得100道关卡！"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idleFor(300);
        assertTrue(GameDriver.texts(game).contains("toast: 购买失败"));
        assertEquals(null, GameDriver.view(game, "score_mode_score"));
        assertFalse(unlockSaved(game));

        billing(game).onResult(1, "004", null);
        assertTrue(GameDriver.waitUntil(() -> GameDriver.view(game, "score_mode_score") != null, 20000));
        assertTrue(unlockSaved(game));
        assertTrue(GameDriver.texts(game).contains("toast: 购买成功"));
    }

    static boolean unlockSaved(HanziHeroActivity game) {
        return game.getPreferences(Context.MODE_PRIVATE).getBoolean(HanziHeroActivity.KEY_IS_SCORE_MODE_UNLOCKED, false);
    }

    /** Test code only: the billing SDK's answer, as the game's own callback receives it. */
    static GameInterface.IPayCallback billing(HanziHeroActivity game) throws Exception {
        Field f = HanziHeroActivity.class.getDeclaredField("billingCallback");
        f.setAccessible(true);
        return (GameInterface.IPayCallback) f.get(game);
    }

    /** Test code only: the engine as if its licence were valid. */
    static void licenceOk() throws Exception {
        Field f = HciCloudController.class.getDeclaredField("isCapabilityOk");
        f.setAccessible(true);
        f.set(HciCloudController.instance(), true);
        assertTrue(HciCloudController.instance().isCapabilityOk());
    }
}
