/*
 * Exercises the rank list on the one-pron stage-select screen, both online against StubServer's
 * high-score service and offline as the local list. startAtStageSelect brings the game to that
 * screen. It first waits for the account SDK's init flag, then forces the speech engine's two
 * ready flags by reflection. waitForList polls until the list view holds an adapter and is visible
 * again. Tests read RankingItem rows through the adapter and find the player's own row by isSelf.
 * highScoreServer seeds extra scores by posting JSON commands straight to the server.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvalia.database.DBManager;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.stubserver.StubServer;
import com.velvalia.widget.RankListAdapter;
import com.velvalia.widget.RankingItem;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9: the rank list on the one-pron stage-select screen, online from the stand-in high-score server or local. */
@RunWith(RobolectricTestRunner.class)
public class RankListTest {

    /** J9: the top list from the server, then "me": my uploaded score as my own row, marked as mine. */
    @Test
    public void onlineRankListShowsMyUploadedScore() throws Exception {
        // Started before the launch so the server is ready when the list is asked for.
        StubServer.start();
        HanziHeroActivity game = startAtStageSelect();
        GameDriver.tap(game, "id_btn_rank");
        RankListAdapter list = waitForList(game);
        // The top list starts at ranking 1, and the top button is visible online, unlike the
        // offline case below.
        assertEquals(1, ranking(list, 0));
        assertEquals(View.VISIBLE, GameDriver.view(game, "id_btn_top").getVisibility());

        GameDriver.tap(game, "id_btn_me");
        list = waitForList(game);
        RankingItem me = mine(list);
        assertNotNull("my uploaded score is around my ranking", me);
        // A player with no name and no progress appears as 未命名 with 0 points.
        assertEquals("未命名", me.getGameUserName());
        assertEquals(0, me.getScore());
        // The adapter's own ranking matches the row flagged as the player's.
        assertEquals(me.getRanking(), list.getMyRanking());
    }

    /** J9: scrolling to the end of the list loads the next page, and to its top the page above. */
    @Test
    public void rankListPagesDownAndUp() throws Exception {
        StubServer.start();
        // Seeds 80 accounts, each with eid and txid equal to i and score 1000·i, so the player at
        // 0 points ranks below all of them.
        for (int i = 1; i <= 80; i++) {
            highScoreServer(7002, i, i, "{\"score\":" + 1000 * i + ",\"gameUserName\":\"玩家" + i + "\",\"successRate\":50}");
        }
        HanziHeroActivity game = startAtStageSelect();
        GameDriver.tap(game, "id_btn_rank");
        RankListAdapter list = waitForList(game);
        // The first page holds 50 rows.
        assertEquals(50, list.getCount());
        assertEquals(1, ranking(list, 0));

        ListView lv = (ListView) GameDriver.view(game, "id_rank_list");
        // Selecting the last of the 50 rows reaches the list's end, which loads the next page;
        // waitUntil polls the count for up to 10 s.
        lv.setSelection(49);
        assertTrue(GameDriver.waitUntil(() -> list(game).getCount() > 50, 10000));
        list = waitForList(game);
        assertEquals(51, ranking(list, 50));
        // Once the next page is in, the player, with the lowest score, is the last row, so its
        // ranking equals the count.
        assertEquals(list.getCount(), mine(list).getRanking());

        // "me" starts again around my own row (20 above it), then the top of it pages upwards.
        GameDriver.tap(game, "id_btn_me");
        list = waitForList(game);
        int firstAroundMe = ranking(list, 0);
        // If the player is at 81, the me list starts at 61.
        assertEquals(mine(list).getRanking() - 20, firstAroundMe);
        lv.setSelection(0);
        assertTrue(GameDriver.waitUntil(() -> ranking(list(game), 0) < firstAroundMe, 10000));
        list = waitForList(game);
        // Scrolling to row 0 loads the 50 rows above: from 61 the new list starts at 11, and the
        // loop checks that the rankings run on without gaps.
        assertEquals(firstAroundMe - 50, ranking(list, 0));
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(ranking(list, 0) + i, ranking(list, i));
        }
    }

    /** J9 offline: the local list with me in it, no server buttons, and the tip until "不再提示". */
    @Test
    public void offlineRankListIsLocalWithATipUntilDontShowAgain() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network info before the start makes the game take the offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HanziHeroActivity game = startAtStageSelect();

        GameDriver.tap(game, "id_btn_rank");
        RankListAdapter list = waitForList(game);
        assertEquals(11, list.getCount()); // the 10 local players and me
        assertEquals("未命名", ((RankingItem) list.getItem(10)).getGameUserName()); // 0 points: last
        // Offline, the top and share buttons are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, GameDriver.view(game, "id_btn_top").getVisibility());
        assertEquals(View.INVISIBLE, GameDriver.view(game, "id_btn_share").getVisibility());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确定: shown again next time
        GameDriver.idleFor(300);

        GameDriver.tap(game, "id_btn_back");
        GameDriver.tap(game, "id_btn_rank");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog each time shows that the positive button did not turn the tip off.
        assertTrue(again != tip && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 不再提示
        GameDriver.idleFor(300);
        // The neutral button stores false under this key; the default of true means the tip shows
        // when nothing is stored.
        assertFalse(game.getPreferences(Context.MODE_PRIVATE).getBoolean("KEY_IS_LOCAL_RANK_LIST_TIP_SHOW", true));

        GameDriver.tap(game, "id_btn_back");
        GameDriver.tap(game, "id_btn_rank");
        // The latest dialog is still the dismissed one, so no new tip was made.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again && !again.isShowing());
        assertEquals(11, waitForList(game).getCount());

        // a saved game tying 孟浩然's 1200 points (800 + 200 + 200) at a lower ratio (70% to 76%): I go after him
        for (int id = 1; id <= 3; id++) {
            DBManager.instance().updateWrittenCharactersCountRecord(id == 1 ? 12 : 4, id);
        }
        // 10 submissions with 3 wrong give 7 of 10 right, the 70% ratio.
        game.getPreferences(Context.MODE_PRIVATE).edit().putInt("KEY_USER_SUBMIT_COUNT", 10)
                .putInt("KEY_USER_WRONG_COUNT", 3).commit();
        // The game is finished and started again so the list is built from the saved record.
        game.finish();
        HanziHeroActivity saved = startAtStageSelect();
        GameDriver.tap(saved, "id_btn_rank");
        list = waitForList(saved);
        assertEquals(11, list.getCount());
        assertEquals("孟浩然", ((RankingItem) list.getItem(9)).getGameUserName());
        assertEquals(1200, ((RankingItem) list.getItem(10)).getScore());
        assertEquals(11, ((RankingItem) list.getItem(10)).getRanking());
    }

    // ------------------------------------------------------------------------------------------

    /** Launcher → main menu → (licence granted by test code) → one-pron stage select. */
    static HanziHeroActivity startAtStageSelect() throws Exception {
        HanziHeroActivity game = GameDriver.startFromLauncher();
        // The account SDK sets this private flag in its own time; polling it for up to 15 s keeps
        // the taps from running before init.
        Field inited = HanziHeroActivity.class.getDeclaredField("isAlriLioSDKInited");
        inited.setAccessible(true);
        assertTrue("account SDK init", GameDriver.waitUntil(() -> {
            try {
                return inited.getBoolean(game);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 15000));
        // Both engine flags are set true on the HciCloudController singleton before the mode is
        // entered.
        for (String name : new String[] { "isCapabilityOk", "isHciCloudApiOk" }) {
            Field f = HciCloudController.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(HciCloudController.instance(), true);
        }
        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        return game;
    }

    static RankListAdapter list(HanziHeroActivity game) {
        return (RankListAdapter) ((ListView) GameDriver.view(game, "id_rank_list")).getAdapter();
    }

    /** The rank list once it is shown again after loading. */
    static RankListAdapter waitForList(HanziHeroActivity game) {
        // Visibility is checked as well as the adapter, because the list view is hidden while a
        // page loads.
        assertTrue("rank list loaded", GameDriver.waitUntil(() -> list(game) != null
                && GameDriver.view(game, "id_rank_list").getVisibility() == View.VISIBLE, 15000));
        return list(game);
    }

    private static int ranking(RankListAdapter list, int position) {
        return ((RankingItem) list.getItem(position)).getRanking();
    }

    private static RankingItem mine(RankListAdapter list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((RankingItem) list.getItem(i)).isSelf()) {
                return (RankingItem) list.getItem(i);
            }
        }
        // Returns null when no row is the player's; the callers either assert on it or read it
        // directly.
        return null;
    }

    /** A call to the stand-in high-score server as the account (eid, txid); returns the reply's data. */
    static JSONObject highScoreServer(int cmdid, int eid, int txid, String params) throws Exception {
        // Each call opens a new connection and POSTs one JSON command.
        HttpURLConnection c = (HttpURLConnection) new URL("http://ranking.example:15000/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (String header : new String[] { "appId", "nonceStr", "sessionKey" }) {
            // All three headers carry the same value.
            c.setRequestProperty(header, "test");
        }
        try (OutputStream out = c.getOutputStream()) {
            // The body is built by joining strings, so params must already be valid JSON; cmdid
            // 7002, eid 3 and txid 3 give {"cmdid":7002,"eid":3,"txid":3,"params":{...}}.
            out.write(("{\"cmdid\":" + cmdid + ",\"eid\":" + eid + ",\"txid\":" + txid + ",\"params\":" + params + "}")
                    .getBytes("UTF-8"));
        }
        // Reads the whole reply as UTF-8, parses it with fastjson and takes its data object.
        JSONObject data = JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
        // A nonzero code fails the calling test at once.
        assertEquals(0, data.getIntValue("code"));
        return data;
    }
}
