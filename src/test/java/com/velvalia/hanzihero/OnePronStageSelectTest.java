/*
 * Checks the one-pron stage-select screen: the player panel and timed opening plot, five map pages
 * by arrows and flings, locked stages, the saved skip-plot choice and the map pages' animation
 * threads. Each test starts from the launcher and drives the screen by taps and hand-built touch
 * events. Animation threads are found from live threads' stacks and counted against a snapshot
 * taken before the game starts.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.velvalia.widget.MapPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OnePronStageSelectTest {

    /** J3: the stage-select screen with the player's figures, the opening plot run by its timer, five pages by arrows and fling. */
    @Test
    public void stageSelectShowsPlayerPlotAndMapPages() throws Exception {
        HanziHeroActivity game = GameDriver.startFromLauncher();
        OnePronDriver.holdLicence();
        GameDriver.tap(game, "button_one_pron_multi_char_mode");

        List<String> texts = GameDriver.texts(game);
        assertTrue(texts.containsAll(List.of("名字：未命名", "等级：学童", "积分：0", "正确率：0%", "0")));
        assertTrue(texts.contains("我乃商丘书生，想过商丘，先赢我二十关！"));
        // No tap is given: the plot moves to its reply and then closes on its own timer, each
        // within 5 s.
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("好，请赐教！"), 5000));
        assertTrue(GameDriver.waitUntil(() -> !GameDriver.view(game, "id_layout_dialog").isShown(), 5000));

        ViewFlipper maps = (ViewFlipper) GameDriver.view(game, "id_vf_maps");
        // The arrow still turns to page 1 while that map is locked, adding only the lock toast.
        GameDriver.tap(game, "id_iv_right_arrow");
        assertEquals(1, maps.getDisplayedChild());
        assertTrue(GameDriver.texts(game).contains("toast: 地图未解锁，需要在上一张地图中通过全部关卡并且获得40颗星以上"));
        // Two leftward flings reach page 3 and the arrow reaches page 4, the last, where the right
        // arrow hides.
        fling(maps, -1);
        fling(maps, -1);
        GameDriver.tap(game, "id_iv_right_arrow");
        assertEquals(4, maps.getDisplayedChild());
        assertFalse(GameDriver.view(game, "id_iv_right_arrow").isShown());
        // A rightward fling goes back one page.
        fling(maps, 1);
        assertEquals(3, maps.getDisplayedChild());
        for (int i = 0; i < 3; i++) {
            GameDriver.tap(game, "id_iv_left_arrow");
        }
        assertEquals(0, maps.getDisplayedChild());
        assertFalse(GameDriver.view(game, "id_iv_left_arrow").isShown());
    }

    /** J3: a locked stage only toasts; skip-plot shows a stage's plot the first time only, and the choice is saved. */
    @Test
    public void lockedStageAndSkipPlot() throws Exception {
        HanziHeroActivity game = GameDriver.startFromLauncher();
        OnePronDriver.holdLicence();
        OnePronDriver.enterMode(game);

        // On a fresh game stage 2 is locked, so the tap toasts and opens no plot.
        OnePronDriver.tapNode(game, 2);
        assertTrue(GameDriver.texts(game).contains("toast: 关卡未解锁"));
        assertFalse(GameDriver.view(game, "id_layout_dialog").isShown());

        // With skip-plot on, stage 1's plot still shows on this first entry.
        GameDriver.tap(game, "id_layout_skip_plot");
        OnePronDriver.tapNode(game, 1);
        assertTrue(GameDriver.texts(game).contains("第1关：“一”字读yī，同音的字你能写出几个？"));
        OnePronDriver.passPlot(game);
        assertTrue(GameDriver.view(game, "strokeView").isShown());
        GameDriver.tap(game, "button_back_play");
        assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("KEY_IS_SKIP_PLOT", false));

        // The second entry goes straight to the writing pad.
        OnePronDriver.tapNode(game, 1);
        assertTrue(GameDriver.view(game, "strokeView").isShown());
        GameDriver.tap(game, "button_back_play");

        GameDriver.tap(game, "id_layout_skip_plot");
        OnePronDriver.tapNode(game, 1);
        // With skip-plot off again the plot shows.
        assertTrue(GameDriver.view(game, "id_layout_dialog").isShown());
    }

    /** J3/J14: the map pages' current-stage animation runs while the map is shown, ends when it is left, and runs again on return. */
    @Test
    public void mapAnimationRunsOnlyWhileTheMapIsShown() throws Exception {
        // Threads already alive are left out so that only those started afterwards count.
        Set<Thread> others = mapAnimations();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        OnePronDriver.holdLicence();
        OnePronDriver.enterMode(game);
        // Five new threads, as many as the map pages, must run within 5 s of entering the mode.
        assertTrue(GameDriver.waitUntil(() -> newMapAnimations(others) == 5, 5000));

        GameDriver.tap(game, "id_btn_return");
        assertTrue(GameDriver.view(game, "button_one_pron_multi_char_mode").isShown());
        assertTrue(GameDriver.waitUntil(() -> newMapAnimations(others) == 0, 5000));

        OnePronDriver.enterMode(game);
        assertTrue(GameDriver.waitUntil(() -> newMapAnimations(others) == 5, 5000));
    }

    /** Live threads running a map page's animation. */
    private static Set<Thread> mapAnimations() {
        // A thread matches when any frame of its stack at this moment is in a class whose name
        // starts with MapPageView$, that is its nested and anonymous classes.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(MapPageView.class.getName() + "$"))).collect(Collectors.toSet());
    }

    private static int newMapAnimations(Set<Thread> others) {
        Set<Thread> now = mapAnimations();
        // removeAll works on the fresh set mapAnimations builds, leaving the threads not in the
        // snapshot.
        now.removeAll(others);
        return now.size();
    }

    /** A quick horizontal swipe on the map pages: direction -1 leftwards (next page), 1 rightwards. */
    private static void fling(View maps, int direction) {
        long t = SystemClock.uptimeMillis();
        float y = maps.getHeight() / 2f;
        float x = maps.getWidth() / 2f;
        // Down, two moves and up, 10 ms and 40 px apart: from the centre x, direction -1 ends 120
        // px to the left after 30 ms.
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, x + direction * 40 * i, y, 0);
            maps.dispatchTouchEvent(e);
            e.recycle();
        }
        GameDriver.idleFor(300);
    }
}
