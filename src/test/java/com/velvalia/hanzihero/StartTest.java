package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }
}
