/*
 * Drives the game under Robolectric to check the two in-stage purchases, the answer tip and bought
 * time, in the one-pron mode and in score mode. Each test reaches a stage through taps, then feeds
 * results straight into the activity's private billing callback. It then reads the toast, the
 * score text and private fields to see what the purchase did. The static helpers here are shared
 * with other tests in the package: touch sends one down/up pair at a point, and passPlot and
 * tapFirstNode are built on it.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * J8 in a one-pron stage: 提示 and 加时 unpaid give the failure message and nothing; paid (test
     * code) the answer is filled in and 90 s are added. The clock sells time only under 60 s.
     */
    @Test
    public void answerAndTimeAreBought() throws Exception {
        // The licensed start also starts StubServer and forces the speech engine's licence flag,
        // so the game reaches its menu without a real network or licence.
        HanziHeroActivity game = ScoreModeTest.startFromLauncherLicensed();
        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        // Called twice because a plot bubble can cover the screen after entering the mode and
        // again after opening the stage; passPlot does nothing when none is shown.
        passPlot(game);
        tapFirstNode(game);
        passPlot(game);

        GameDriver.tap(game, "button_get_answer");
        // With no billing result yet, the tap gives the failure toast and the stage score stays at
        // 0.
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(game, "stage_score"));
        // A result of 1 for the answer purchase is taken as paid: the hidden answer view shows one
        // character and the score reads 50.
        ScoreModeTest.billing(game).onResult(1, "003", null);
        GameDriver.idleFor(300);
        TextView tip = (TextView) ScoreModeTest.field(game, "tvAnswer");
        assertTrue(tip.isShown());
        assertEquals(1, tip.getText().length());
        assertEquals("50", text(game, "stage_score"));

        ShadowToast.reset();
        // While 60 s or more remain, tapping the clock gives no toast, so no purchase starts.
        GameDriver.tap(game, "id_iv_clock");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Idles up to 120 s of game time until the countdown falls below 60.
        assertTrue(GameDriver.waitUntil(() -> remaining(game) < 60, 120000));
        GameDriver.tap(game, "id_tv_remaining_time");
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        int before = remaining(game);
        assertTrue(before < 60);
        ScoreModeTest.billing(game).onResult(1, "002", null);
        GameDriver.idleFor(1200);
        // Allows 89 instead of 90 because the countdown may tick during the 1.2 s idle; with 58
        // before, at least 147 is needed after.
        assertTrue(remaining(game) >= before + 89);
    }

    /**
     * Score mode: a cancelled 提示 gives the cancel message and nothing; four paid ones answer four
     * questions; the fifth tap shows the per-stage limit tip instead of billing, and its OK ends
     * the charge.
     */
    @Test
    public void cancelledAnswerAndTheLimitTip() throws Exception {
        HanziHeroActivity game = ScoreModeTest.openScoreMode();
        GridView first = (GridView) ((ViewGroup) GameDriver.view(game, "stage_score_scr")).getChildAt(0);
        ScoreModeTest.stage(first, 0).performClick();
        GameDriver.idleFor(500);

        ScoreModeTest.billing(game).onResult(3, "003", null);
        GameDriver.idleFor(300);
        assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
        // The cancel leaves the first question on screen with the score at 0.
        assertTrue(GameDriver.texts(game).containsAll(List.of("0", "一（）一意")));

        // Each paid result answers the current question, and answered waits for the touch lock to
        // clear before the next, so four give 400.
        for (int i = 0; i < 4; i++) {
            ScoreModeTest.billing(game).onResult(1, "003", null);
            ScoreModeTest.answered(game);
        }
        assertTrue(GameDriver.texts(game).containsAll(List.of("400", "亡（）补牢")));

        ShadowToast.reset();
        GameDriver.tap(game, "button_get_answer");
        // No toast on the fifth tap because the limit dialog replaces billing; isDoingCharge stays
        // true until its OK is clicked.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(GameDriver.texts(game).contains("每关只能使用4次”提示“，自己加油哦~"));
        assertTrue((Boolean) ScoreModeTest.field(game, "isDoingCharge"));
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idleFor(300);
        assertFalse((Boolean) ScoreModeTest.field(game, "isDoingCharge"));
        assertTrue(GameDriver.texts(game).contains("亡（）补牢"));
    }

    static int remaining(HanziHeroActivity game) {
        // Throws NumberFormatException if the remaining-time text is not a plain integer.
        return Integer.parseInt(text(game, "id_tv_remaining_time"));
    }

    static String text(HanziHeroActivity game, String id) {
        return ((TextView) GameDriver.view(game, id)).getText().toString();
    }

    /** Taps the plot bubble until the plot is over. */
    static void passPlot(HanziHeroActivity game) {
        View plot = GameDriver.view(game, "id_layout_dialog");
        // At most ten taps, so a bubble that never closes ends the loop instead of hanging; a null
        // or hidden bubble skips it.
        for (int i = 0; i < 10 && plot != null && plot.isShown(); i++) {
            touch(plot, 5, 5);
            GameDriver.idleFor(300);
        }
    }

    /** Taps stage 1's node (67,518 in the 480x640 map, assets/stage_node_coordinates.txt). */
    static void tapFirstNode(HanziHeroActivity game) {
        View maps = GameDriver.view(game, "id_vf_maps");
        View screen = game.getWindow().getDecorView();
        // The decor view is drawn into a throwaway bitmap before the touch, so the map is tapped
        // in the state the screen would show.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Scales the node point from the 480x640 map to the view's size; on a 960x1280 view the
        // touch lands at (134, 1036).
        touch(maps, 67 * maps.getWidth() / 480f, 518 * maps.getHeight() / 640f);
        GameDriver.idleFor(300);
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, with the up 50 ms later, so the view sees one short
        // gesture at a single point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
