/*
 * Checks the one-pron rules for failing stage 1 at the countdown's end and for opening the second
 * map from stage 20. Two tests build a saved game by writing stage records and progress, then
 * finish that activity and start again from the launcher so the new one loads it. Right answers
 * come from bought hints.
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
public class OnePronRulesTest {

    /** J4: under 4 characters "next" is refused; the countdown's end fails the stage; retry restarts it; back, stage 2 stays locked. */
    @Test
    public void stageFailsAtCountdownEndWithoutFourCharacters() throws Exception {
        HanziHeroActivity game = OnePronDriver.startStage1();
        // One bought answer gives 50 points, short of four characters, so the next-stage button
        // only toasts.
        OnePronDriver.buyAnswer(game);
        OnePronDriver.waitUnlocked(game);

        GameDriver.tap(game, "id_btn_next_stage");
        assertTrue(GameDriver.texts(game).contains("toast: 至少获得一星才能前往下一关"));

        // Waits in real time for the countdown to end and the fail dialog to show.
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("再试一次"), 200000));
        assertTrue(GameDriver.texts(game).containsAll(List.of("50", "返回")));
        OnePronDriver.tapDialogButton(game, "再试一次");
        // Retry puts the score back to 0 and starts the stage again.
        assertEquals("0", ((TextView) GameDriver.view(game, "stage_score")).getText().toString());
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("149"), 3000));
        GameDriver.tap(game, "button_back_play");
        OnePronDriver.tapNode(game, 2);
        assertTrue(GameDriver.texts(game).contains("toast: 关卡未解锁"));
        assertEquals(0, DBManager.instance().queryStageNodes().get(0).getState());
        // A default of -1 fails the check if the progress key was never written.
        assertEquals(0, game.getPreferences(Context.MODE_PRIVATE).getInt("KEY_USER_PROGRESS", -1));
    }

    /** J4: the map's last stage opens the next map only with 40 stars on the map, then its opening plot plays. */
    @Test
    public void nextMapOpensAtFortyStars() throws Exception {
        HanziHeroActivity first = GameDriver.startFromLauncher();
        // a saved game: stages 1-19 passed, 39 stars (stage 1 three, the others two)
        for (int id = 1; id <= 19; id++) {
            // With 12 worth three stars and 8 worth two, this gives 3 + 18 × 2 = 39.
            DBManager.instance().updateWrittenCharactersCountRecord(id == 1 ? 12 : 8, id);
        }
        first.getPreferences(Context.MODE_PRIVATE).edit().putInt("KEY_USER_PROGRESS", 19).commit();
        first.finish();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        OnePronDriver.holdLicence();
        OnePronDriver.enterMode(game);
        assertTrue(GameDriver.texts(game).contains("39"));

        playStage20(game);
        GameDriver.tap(game, "id_btn_next_stage");
        assertTrue(GameDriver.texts(game).contains("toast: 下一张地图还未解锁"));
        GameDriver.tap(game, "button_back_play");
        // Stage 20 played to four characters brings the map to 39 + 1 = 40, yet the arrow below
        // still refuses the next map.
        assertTrue(GameDriver.texts(game).contains("40"));
        GameDriver.tap(game, "id_iv_right_arrow");
        assertTrue(GameDriver.texts(game).contains("toast: 地图未解锁，尚未在上一张地图中通过全部关卡"));
        GameDriver.tap(game, "id_iv_left_arrow");

        // Only after this second play does going back to the map announce the next map and start
        // its plot.
        playStage20(game);
        GameDriver.tap(game, "button_back_play");
        assertTrue(GameDriver.texts(game).contains("toast: 下一张地图已解锁"));
        assertTrue(GameDriver.texts(game).contains("佩服！商丘的路为你打开了。"));
        // At most five plot taps, stopping once the next map's opening line shows.
        for (int i = 0; i < 5 && !GameDriver.texts(game).contains("我乃洛阳才子，想过洛阳，先赢我二十关！"); i++) {
            OnePronDriver.tapPlot(game);
        }
        assertTrue(GameDriver.texts(game).contains("我乃洛阳才子，想过洛阳，先赢我二十关！"));
    }

    /** J4: a replay that brings the map to 40 stars while its last stage is not passed leaves that stage next and the next map shut. */
    @Test
    public void replayAtFortyStarsKeepsTheLastStageNext() throws Exception {
        HanziHeroActivity first = GameDriver.startFromLauncher();
        // a saved game: stages 1-19 passed, 40 stars (stages 1 and 2 three, the others two)
        for (int id = 1; id <= 19; id++) {
            // Stages 1 and 2 at three stars and 17 more at two give 3 + 3 + 17 × 2 = 40, with
            // stage 20 never played.
            DBManager.instance().updateWrittenCharactersCountRecord(id <= 2 ? 12 : 8, id);
        }
        first.getPreferences(Context.MODE_PRIVATE).edit().putInt("KEY_USER_PROGRESS", 19).commit();
        first.finish();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        OnePronDriver.holdLicence();
        OnePronDriver.enterMode(game);
        OnePronDriver.tapNode(game, 1);
        OnePronDriver.passPlot(game);
        for (int i = 0; i < 4; i++) {
            OnePronDriver.buyAnswer(game);
            OnePronDriver.waitUnlocked(game);
        }
        GameDriver.tap(game, "button_back_play");
        GameDriver.tap(game, "id_iv_right_arrow");
        assertTrue(GameDriver.texts(game).contains("toast: 地图未解锁，尚未在上一张地图中通过全部关卡"));
    }

    /**
     * Node 20 is taken from the coordinates file and tapped on the first map page, and each of the
     * four answers waits for the unlock.
     */
    private static void playStage20(HanziHeroActivity game) throws Exception {
        OnePronDriver.tapNode(game, 20);
        OnePronDriver.passPlot(game);
        for (int i = 0; i < 4; i++) {
            OnePronDriver.buyAnswer(game);
            OnePronDriver.waitUnlocked(game);
        }
    }
}
