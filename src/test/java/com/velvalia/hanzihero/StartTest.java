package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** J1: launcher splash, then loading, then the main menu with its buttons enabled and the total score. */
    @Test
    public void launcherLeadsToTheMainMenu() {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isEnabled());
        assertTrue(GameDriver.view(game, "setting_button").isEnabled());
        assertEquals("总积分：0", ((TextView) GameDriver.view(game, "total_score")).getText().toString());

        // the live tips the main menu keeps show the message they are shown with
        TxPopupWindowManager.instance().showStoreTXPopupWindow(TxPopupWindowManager.TYPE_WINDOW_LIVE_TIPS, "直播即将开始");
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("直播即将开始", ((TextView) tips.getContentView().findViewById(R.id.live_tips_text)).getText().toString());
    }
}
