package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.velvalia.database.UserInfo;
import com.velvalia.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J13: the background services on start, against the stand-in account, settings and high-score servers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    /** J13: account init → app switches → logo list → logo downloaded, shown on the main menu, in settings and on the next splash. */
    @Test
    public void startFetchesSwitchesAndTheLogo() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with storage
        HanziHeroActivity game = GameDriver.startFromLauncher();

        assertTrue("logo downloaded", GameDriver.waitUntil(() -> logoPath(game) != null, 15000));
        assertTrue(new File(logoPath(game)).length() > 0);
        assertTrue(shows(GameDriver.view(game, "id_iv_logo_slot_1")));

        GameDriver.tap(game, "setting_button");
        assertTrue(shows(GameDriver.view(game, "id_iv_logo_slot_1")));
        assertEquals(View.VISIBLE, GameDriver.view(game, "button_recommend").getVisibility()); // switch bit 0 on

        HanziHeroSplashActivity nextSplash = Robolectric.buildActivity(HanziHeroSplashActivity.class).setup().get();
        assertTrue(shows(GameDriver.view(nextSplash, "id_iv_logo_slot_1")));
    }

    /** J13: with the switches off the settings have no recommend button; a closed high-score server still gives the logo. */
    @Test
    public void switchesOffAndAClosedHighScoreServer() {
        StubServer.start();
        StubServer.setAppSwitchState(0);
        StubServer.setHighScoreServerOpen(false);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            HanziHeroActivity game = GameDriver.startFromLauncher();
            assertTrue("logo downloaded", GameDriver.waitUntil(() -> logoPath(game) != null, 15000));
            GameDriver.tap(game, "setting_button");
            assertEquals(View.GONE, GameDriver.view(game, "button_recommend").getVisibility());
        } finally {
            StubServer.setAppSwitchState(1);
            StubServer.setHighScoreServerOpen(true);
        }
    }

    /** J13: the first run deletes my old score on the high-score server, later runs keep it. */
    @Test
    public void onlyTheFirstRunDeletesMyServerScore() throws Exception {
        StubServer.start();
        HanziHeroActivity first = startAndWaitForServices();
        int eid = UserInfo.getInstance().eId;
        int txid = UserInfo.getInstance().txId;
        RankListTest.highScoreServer(7002, eid, txid, "{\"score\":345,\"gameUserName\":\"老玩家\",\"successRate\":9}");
        new Instrumentation().callActivityOnPause(first); // the player leaves: this was no longer the first run

        startAndWaitForServices();
        assertTrue(myRows(eid, txid).contains("老玩家"));

        for (String prefs : new String[] { "HanziHeroActivity", "txboss_account" }) { // installed anew
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        startAndWaitForServices();
        assertEquals("[]", myRows(eid, txid));
    }

    /** From the launcher until the last of the start-up tasks (the logo list) has answered. */
    private static HanziHeroActivity startAndWaitForServices() throws Exception {
        HanziHeroActivity game = GameDriver.startFromLauncher();
        Field logoList = HanziHeroActivity.class.getDeclaredField("logoList");
        logoList.setAccessible(true);
        assertTrue("start-up services done", GameDriver.waitUntil(() -> {
            try {
                return logoList.get(game) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 15000));
        return game;
    }

    /** My rows on the stand-in high-score server (my ranking with no rows around it). */
    private static String myRows(int eid, int txid) throws Exception {
        return RankListTest.highScoreServer(7003, eid, txid, "{\"stepUp\":0,\"stepDown\":0,\"rankingAccording\":[[\"score\",-1]]}")
                .getJSONArray("rankingList").toJSONString();
    }

    private static String logoPath(HanziHeroActivity game) {
        return game.getPreferences(Context.MODE_PRIVATE).getString("KEY_LOGO_PATH1", null);
    }

    private static boolean shows(View slot) {
        assertNotNull(slot);
        return ((ImageView) slot).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) slot).getDrawable()).getBitmap() != null;
    }
}
