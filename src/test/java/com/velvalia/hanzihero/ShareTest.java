/*
 * Exercises the share board opened from the rank list. atRankList reaches that list through
 * RankListTest's helpers. touchBoard reopens the board for each share and taps it at a point given
 * as a fraction of the board's size. message reads the text of whichever dialog is latest and
 * showing. The first test checks the files each target writes under getFilesDir() and the result
 * message. The second test puts plain files where the wechat and weibo directories would go. It
 * then expects failure messages, and checks that the close zone hides the board without raising a
 * new alert.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvalia.stubserver.StubServer;
import com.velvalia.widget.ShareView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J10: the share board on the rank list, to the WeChat and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    // centres of the board's targets, as parts of its width and height
    private static final float[] WECHAT = { 0.22f, 0.60f };
    /**
     * Moments sits at the same height as WeChat, halfway across the board.
     */
    private static final float[] MOMENTS = { 0.50f, 0.60f };
    private static final float[] WEIBO = { 0.78f, 0.60f };
    /**
     * The close target lies near the top-right corner, well above the three share targets.
     */
    private static final float[] CLOSE = { 0.91f, 0.13f };

    /** J10: WeChat gets a screenshot of the rank list, Moments too, Weibo the text typed; each says so. */
    @Test
    public void shareSendsTheScreenshotAndTheText() throws Exception {
        StubServer.start();
        HanziHeroActivity game = atRankList();

        // Tapping WeChat is expected to hide the board at once and show a ProgressDialog while the
        // share runs.
        touchBoard(game, WECHAT);
        assertFalse(board(game).isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        File shot = new File(game.getFilesDir(), "wechat/session.png");
        // The WeChat session share is expected to report the same success text as Moments.
        assertTrue(GameDriver.waitUntil(() -> "朋友圈分享成功".equals(message()), 10000));
        Bitmap sent = BitmapFactory.decodeFile(shot.getPath());
        // A screenshot as wide as the decor view shows that the whole window was captured, not a
        // single view.
        assertEquals(game.getWindow().getDecorView().getWidth(), sent.getWidth());
        assertEquals("汉字英雄 - 一起来玩吧！", new String(Files.readAllBytes(new File(game.getFilesDir(), "wechat/session.txt").toPath()), "UTF-8"));
        // The result alert is closed so that a later message() poll cannot match this old success
        // text before the next share's dialog is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        touchBoard(game, MOMENTS);
        assertTrue(GameDriver.waitUntil(() -> new File(game.getFilesDir(), "wechat/timeline.png").exists()
                && "朋友圈分享成功".equals(message()), 10000));

        touchBoard(game, WEIBO);
        // Weibo first asks for text in an alert. findEdit searches the alert's view tree for its
        // EditText, since no id is used.
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(text.getWindow().getDecorView()).setText("我在汉字英雄排第一");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(GameDriver.waitUntil(() -> "微博分享成功".equals(message()), 10000));
        assertEquals("我在汉字英雄排第一", new String(Files.readAllBytes(new File(game.getFilesDir(), "weibo/status.txt").toPath()), "UTF-8"));
    }

    /** J10: a share that can't be sent says so; the close zone only closes the board. */
    @Test
    public void failedSharesAreReportedAndCloseOnlyCloses() throws Exception {
        StubServer.start();
        HanziHeroActivity game = atRankList();
        // nowhere to write: a plain file where the stand-ins keep what they send
        assertTrue(new File(game.getFilesDir(), "wechat").createNewFile());
        assertTrue(new File(game.getFilesDir(), "weibo").createNewFile());

        touchBoard(game, WECHAT);
        assertTrue(GameDriver.waitUntil(() -> "微信分享失败".equals(message()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        touchBoard(game, WEIBO);
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        // Posting from the text alert without typing still attempts the share, which fails because
        // weibo is a file.
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(GameDriver.waitUntil(() -> "微博分享失败".equals(message()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Same-reference comparison shows that no new alert was created by the close tap.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        touchBoard(game, CLOSE);
        assertFalse(board(game).isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == last);
    }

    // ------------------------------------------------------------------------------------------

    private static HanziHeroActivity atRankList() throws Exception {
        HanziHeroActivity game = RankListTest.startAtStageSelect();
        GameDriver.tap(game, "id_btn_rank");
        RankListTest.waitForList(game);
        return game;
    }

    /**
     * The board is read from the private popupWindowShare field after every tap, so each check
     * sees the popup currently assigned.
     */
    private static PopupWindow board(HanziHeroActivity game) throws Exception {
        Field f = HanziHeroActivity.class.getDeclaredField("popupWindowShare");
        f.setAccessible(true);
        return (PopupWindow) f.get(game);
    }

    /** Opens the share board from the rank list and touches it at that place. */
    private static void touchBoard(HanziHeroActivity game, float[] at) throws Exception {
        GameDriver.tap(game, "id_btn_share");
        PopupWindow board = board(game);
        assertTrue(board.isShowing());
        ShareView view = (ShareView) board.getContentView();
        // Coordinates are relative to the ShareView. For example, WEIBO on a 1000×400 view taps at
        // (780, 240).
        float x = view.getWidth() * at[0];
        float y = view.getHeight() * at[1];
        long t = SystemClock.uptimeMillis();
        // DOWN and UP go to the same point 50 ms apart, and 300 ms of idling lets the click
        // handlers and the dialog updates run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        GameDriver.idleFor(300);
    }

    /** The message of the latest alert while it shows. */
    private static String message() {
        // The method returns null while no dialog is showing or the dialog has no message view, so
        // polls keep waiting instead of matching a closed alert.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : String.valueOf(m.getText());
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
