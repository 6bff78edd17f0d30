/*
 * Plays stage 1 of the one-pron mode from the launcher to its end dialog and into stage 2, acting
 * only through the drivers' touches. Results are read from screen texts, popup notices, reflected
 * activity fields, DBManager's stage records and saved preferences. The right answers come from
 * bought hints, and the end dialog comes from waiting out the countdown.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.velvalia.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnePronPlayTest {

    /**
     * J4: stage 1 answered by handwriting (wrong, repeated, rewrite) and by four hints (right: points, star, +5 s,
     * next stage unlocked); at the countdown's end the succeed dialog; "next" leads on to stage 2; records saved.
     */
    @Test
    public void stageIsPlayedToItsEndDialog() throws Exception {
        HanziHeroActivity game = OnePronDriver.startStage1();

        OnePronDriver.write(game, 1);
        // One horizontal stroke gives this row, and tapping cell 1 draws the wrong-answer notice.
        assertEquals("一乙二十人", OnePronDriver.candidates(game));
        OnePronDriver.tapCandidate(game, 1);
        assertTrue(OnePronDriver.popupTexts().contains("答错了，还有机会，加油！"));
        // Touches are refused while a notice shows, so each answer waits for the unlock first.
        OnePronDriver.waitUnlocked(game);
        OnePronDriver.write(game, 1);
        OnePronDriver.tapCandidate(game, 0);
        assertTrue(OnePronDriver.popupTexts().contains("重复了，还有机会，加油！"));
        OnePronDriver.waitUnlocked(game);
        OnePronDriver.write(game, 3);
        assertEquals("三大小山口", OnePronDriver.candidates(game));
        GameDriver.tap(game, "button_rewrite");
        assertEquals("", OnePronDriver.candidates(game));

        for (int i = 1; i <= 4; i++) {
            int before = remaining(game);
            OnePronDriver.buyAnswer(game);
            assertTrue(OnePronDriver.popupTexts().contains("恭喜你答对了！"));
            // Each bought answer adds 50 points: 50, 100, 150, then 200.
            assertEquals(String.valueOf(50 * i), text(game, "stage_score"));
            assertTrue(remaining(game) > before); // +5 s for each right answer
            OnePronDriver.waitUnlocked(game);
        }
        assertTrue(GameDriver.texts(game).contains("+ 5 秒"));
        assertEquals(1, progress(game));

        // The countdown runs on real-time timers, so this waits up to 200 s of wall-clock time.
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("下一关"), 200000));
        List<String> end = GameDriver.texts(game);
        assertTrue(end.containsAll(List.of("200", "再试一次", "返回", "下一关")));
        // Node 0 of the stored list is stage 1, and its record keeps the four characters.
        assertEquals(4, DBManager.instance().queryStageNodes().get(0).getWrittenCharactersCountRecord());
        assertEquals(1, game.getPreferences(Context.MODE_PRIVATE).getInt("KEY_USER_PROGRESS", 0));

        OnePronDriver.tapDialogButton(game, "下一关");
        assertTrue(GameDriver.texts(game).contains("第2关：这一关考你与“是”同音（shì）的字。"));
        assertTrue(GameDriver.texts(game).containsAll(List.of("积分：200", "1")));
    }

    /**
     * Reaches the private userInfo field by reflection, then reads userProgress as a public field
     * of its class.
     */
    private static int progress(HanziHeroActivity game) throws Exception {
        Object userInfo = OnePronDriver.field(game, "userInfo");
        return userInfo.getClass().getField("userProgress").getInt(userInfo);
    }

    /**
     * Non-numeric text in the countdown label makes Integer.parseInt throw.
     */
    private static int remaining(HanziHeroActivity game) {
        return Integer.parseInt(text(game, "id_tv_remaining_time"));
    }

    private static String text(HanziHeroActivity game, String id) {
        return ((TextView) GameDriver.view(game, id)).getText().toString();
    }
}
