package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.cmgame.billing.api.GameInterface;

import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.stubserver.StubServer;
import com.velvalia.widget.GridViewAdapterStageInScoreMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreModeTest {

    /** J6: the unlock dialog leads to billing; unpaid stays locked, a paid unlock opens score mode and is saved. */
    @Test
    public void buyingTheUnlockOpensScoreMode() throws Exception {
        HanziHeroActivity game = startFromLauncherLicensed();
        GameDriver.tap(game, "button_score");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(GameDriver.texts(game).contains(ChargePoints.CHARGING_POINTS_TEXT[2]));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idleFor(300);
        assertTrue(GameDriver.texts(game).contains("toast: 购买失败"));
        assertEquals(null, GameDriver.view(game, "score_mode_score"));
        assertFalse(unlockSaved(game));
        billing(game).onResult(3, "004", null);
        GameDriver.idleFor(300);
        assertTrue(GameDriver.texts(game).contains("toast: 取消购买"));
        assertEquals(null, GameDriver.view(game, "score_mode_score"));

        billing(game).onResult(1, "004", null);
        assertTrue(GameDriver.waitUntil(() -> GameDriver.view(game, "score_mode_score") != null, 20000));
        assertTrue(unlockSaved(game));
        assertTrue(GameDriver.texts(game).contains("toast: 购买成功"));

        // the next start finds score mode open: no purchase dialog
        HanziHeroActivity again = GameDriver.startFromLauncher();
        licenceOk();
        long looping = loopingGameThreads();
        GameDriver.tap(again, "button_score");
        assertFalse(GameDriver.texts(again).contains(ChargePoints.CHARGING_POINTS_TEXT[2]));
        assertTrue(GameDriver.waitUntil(() -> GameDriver.view(again, "score_mode_score") != null, 20000));
        // the thread that opened score mode has ended, so entries don't pile up threads
        assertTrue(GameDriver.waitUntil(() -> loopingGameThreads() == looping, 20000));
    }

    /** Threads of the game's own code waiting in a Looper's loop. */
    private static long loopingGameThreads() {
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))
                && Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith(HanziHeroActivity.class.getName() + "$"))).count();
    }

    /**
     * J7: the stage grid (12 a page, page dots); stage 1 played: the first answer bought (test),
     * a wrong handwritten one brings the choose-side dialog, four handwritten right ones pass the
     * stage; the end dialog's back shows the score kept on the grid.
     */
    @Test
    public void playingAScoreStage() throws Exception {
        HanziHeroActivity game = openScoreMode();
        ViewGroup pages = (ViewGroup) GameDriver.view(game, "stage_score_scr");
        ViewGroup dots = (ViewGroup) GameDriver.view(game, "layout_scr_bottom");
        GridView first = (GridView) pages.getChildAt(0);
        assertEquals(14, GridViewAdapterStageInScoreMode.mData.size());
        assertEquals(2, pages.getChildCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(12, first.getChildCount());
        assertEquals(R.drawable.bg_img_item_true, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        stage(first, 0).performClick();
        GameDriver.idleFor(500);
        assertTrue(GameDriver.texts(game).contains("一（）一意"));
        billing(game).onResult(1, "003", null); // 心, bought (test code)
        answered(game);
        assertTrue(GameDriver.texts(game).contains("十全十（）"));
        write(game, 1, "一"); // wrong (美)
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("向左走？向右走？"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_group_item_1).performClick();
        answered(game);
        assertTrue(GameDriver.texts(game).contains("三心（）意"));
        write(game, 1, "二");
        answered(game);
        write(game, 1, "一");
        answered(game);
        write(game, 2, "八");
        answered(game);
        write(game, 6, "羊");
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("恭喜您，本轮成功！"), 10000));
        assertTrue(GameDriver.texts(game).contains("500"));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_group_item_1).performClick(); // 返回
        GameDriver.idleFor(500);
        List<String> grid = GameDriver.texts(game);
        assertTrue(grid.toString(), grid.contains("累计积分：500"));
        assertEquals("积分：500", grid.get(grid.indexOf("累计积分：500") + 1));

        drag(pages); // to the second page: stages 13 and 14
        assertEquals(2, ((GridView) pages.getChildAt(1)).getAdapter().getCount());
        assertEquals(R.drawable.bg_img_item, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_img_item_true, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
    }

    /**
     * Stage 1 lost twice: 100 points (a bought answer, then out at the end of the right-hand
     * path), then 0 on a retry (out at the first question); "next" plays stage 2, back leaves it.
     * Only the better score stays.
     */
    @Test
    public void onlyABetterScoreIsKept() throws Exception {
        HanziHeroActivity game = openScoreMode();
        GridView first = (GridView) ((ViewGroup) GameDriver.view(game, "stage_score_scr")).getChildAt(0);
        stage(first, 0).performClick();
        GameDriver.idleFor(500);
        billing(game).onResult(1, "003", null);
        answered(game);
        write(game, 1, "一");
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("向左走？向右走？"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_group_item_2).performClick();
        answered(game);
        assertTrue(GameDriver.texts(game).contains("（）颜六色"));
        write(game, 1, "一"); // wrong (五), the path's end
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("本轮失败，加油哦~"), 10000));
        assertTrue(GameDriver.texts(game).contains("100"));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_group_item_1).performClick(); // 再试一次
        GameDriver.idleFor(500);
        assertTrue(GameDriver.texts(game).containsAll(List.of("0", "一（）一意")));
        write(game, 1, "一"); // wrong (心): out at once
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("本轮失败，加油哦~"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_group_item_2).performClick(); // 下一关
        GameDriver.idleFor(500);
        assertTrue(GameDriver.texts(game).contains("对牛（）琴"));

        GameDriver.tap(game, "button_back_play");
        List<String> grid = GameDriver.texts(game);
        int at = grid.indexOf("累计积分：100");
        assertTrue(grid.toString(), at >= 0);
        assertEquals(List.of("积分：100", "积分：0"), grid.subList(at + 1, at + 3));
    }

    /** Score mode opened through its paid unlock (test code) behind the engine licence (test code). */
    static HanziHeroActivity openScoreMode() throws Exception {
        HanziHeroActivity game = startFromLauncherLicensed();
        billing(game).onResult(1, "004", null);
        assertTrue(GameDriver.waitUntil(() -> GameDriver.view(game, "score_mode_score") != null, 20000));
        return game;
    }

    /** Waits until the answer's notice has let go of the touch lock. */
    static void answered(HanziHeroActivity game) {
        GameDriver.idleFor(300);
        assertTrue(GameDriver.waitUntil(() -> !game.isLockTouch(), 10000));
        GameDriver.idleFor(300);
    }

    /** A finger drawn from right to left across the page. */
    static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        GameDriver.idleFor(800);
    }

    static View stage(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.score_grid_stage);
    }

    /** Writes a character of n strokes on the writing area, then taps the candidate ch. */
    static void write(HanziHeroActivity game, int strokes, String ch) throws Exception {
        View pad = GameDriver.view(game, "strokeView");
        float w = pad.getWidth(), h = pad.getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < strokes; i++) {
            float y = h * (i + 1) / (strokes + 1);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
        }
        GameDriver.idleFor(800);
        View cands = GameDriver.view(game, "candidate_view");
        // the row as the screen shows it (it sets its touch area when drawn)
        cands.draw(new Canvas(Bitmap.createBitmap(cands.getWidth(), cands.getHeight(), Bitmap.Config.ARGB_8888)));
        char[] shown = (char[]) field(cands, "resultCharArray");
        Rect[] cells = (Rect[]) field(cands, "resultRects");
        int i = new String(shown).indexOf(ch);
        assertTrue(ch + " among " + new String(shown), i >= 0);
        float x = cells[i].exactCenterX(), y = cells[i].exactCenterY();
        cands.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cands.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static HanziHeroActivity startFromLauncherLicensed() throws Exception {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        licenceOk();
        return game;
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
