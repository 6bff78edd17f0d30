/*
 * Drives the settings screen end to end against StubServer. The first test walks the working
 * paths: version and logo, a name saved to preferences, help text, a self-update handed to the
 * package installer, the voice library download with and without storage, and the recommend page.
 * The second test walks the refusals. Server values such as the latest version, the force-update
 * flag and the app switch state are set before the game reacts to them. The waitForStarted helper
 * picks a started intent by action. The field helper reads private state, such as the TTS
 * capability and the voice button's progress, by reflection.
 */
package com.velvalia.hanzihero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * J11: version and logo; a new name saved and shown; help; an offered update downloaded and handed to the
     * installer; the voice library (no storage → message) downloaded with progress; recommend page.
     */
    @Test
    public void settingsWork() throws Exception {
        StubServer.start();
        // A latest version of 9.0.0 is above the installed 1.0.0, so the self-update later finds
        // something to offer.
        StubServer.setLatestVersion("9.0.0");
        // Storage is mounted before launch; the wait below polls preferences for up to 10 s until
        // KEY_LOGO_PATH1 is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HanziHeroActivity game = GameDriver.startFromLauncher();
        assertTrue(GameDriver.waitUntil(() -> game.getPreferences(0).contains("KEY_LOGO_PATH1"), 10000));
        GameDriver.tap(game, "setting_button");
        assertTrue(GameDriver.texts(game).contains("Android 1.0.0 版"));
        assertTrue(((ImageView) GameDriver.view(game, "id_iv_logo_slot_1")).getDrawable() instanceof BitmapDrawable);
        // the app switches arrive from the stand-in server: recommending is allowed
        assertTrue(GameDriver.waitUntil(() -> GameDriver.view(game, "button_recommend").isShown(), 10000));

        GameDriver.tap(game, "button_user_name_setting");
        ((EditText) GameDriver.view(game, "id_et_user_name")).setText("小明");
        GameDriver.tap(game, "id_btn_send_email");
        // Toasts appear in GameDriver.texts with a "toast: " prefix, so the same list checks both
        // on-screen labels and toasts.
        assertTrue(GameDriver.texts(game).contains("toast: 用户名修改成功"));
        assertEquals("小明", game.getPreferences(0).getString("KEY_USER_NAME", null));
        // Leaving the form and opening it again checks that the field is refilled from the saved
        // name, not left over from the edit.
        GameDriver.tap(game, "button_back_to_menu");
        GameDriver.tap(game, "button_user_name_setting");
        assertEquals("小明", ((EditText) GameDriver.view(game, "id_et_user_name")).getText().toString());
        GameDriver.tap(game, "button_back_to_menu");

        GameDriver.tap(game, "button_help");
        assertTrue(GameDriver.texts(game).stream().anyMatch(t -> t.startsWith("汉字英雄 版本 1.0.0")));
        GameDriver.tap(game, "button_back_to_menu_in_help");

        // a package of that version left cut off in shared storage is downloaded again, not installed
        File left = new File(Environment.getExternalStorageDirectory(), "HanziHero_tmp_9.0.0.apk");
        Files.write(left.toPath(), "HanziHero 9.0.0, cut off".getBytes("UTF-8"));
        GameDriver.tap(game, "button_self_update");
        // The offer dialog shows the step from the installed version to the server's version.
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("1.0.0 -> 9.0.0"), 10000));
        // the dialog just read: the "connecting" progress dialog, shown from a thread of its own, may finish
        // showing later and so be the latest AlertDialog, whose button cancels the update
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only an ACTION_VIEW intent counts; any other started intent is consumed and dropped
        // while waiting.
        Intent install = waitForStarted(game, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Decoding as ISO-8859-1 maps each byte to one char, so "PK" checks the zip signature that
        // an APK file starts with.
        assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "ISO-8859-1").startsWith("PK"));

        // The view is taken once, so both clicks and the reflective reads of isDownloading and
        // downloadProgress refer to the same button.
        View voice = GameDriver.view(game, "button_voice_lib_download");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        voice.performClick();
        assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("toast: 没有SD卡，无法下载"), 10000));
        // the second file's task fails after the first one's toast: the player taps again once both have failed
        Capability cap = (Capability) field(game, "ttsCap");
        assertTrue(GameDriver.waitUntil(() -> cap.getDownloadState() == Capability.DownloadState.NotStarted, 10000));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        voice.performClick();
        // Completion needs two things: the voice data file exists under TTS_DATA_PATH, and the
        // button's private isDownloading flag has dropped to false.
        assertTrue(GameDriver.waitUntil(() -> new File(HciCloudTTSController.TTS_DATA_PATH,
                "tts.local.wangjing.n6.voice.dat").exists() && !(Boolean) field(voice, "isDownloading"), 10000));
        assertEquals(100, field(voice, "downloadProgress"));
        // A tap after completion is expected to give the already-downloaded toast instead of
        // starting again.
        GameDriver.tap(game, "button_voice_lib_download");
        assertTrue(GameDriver.texts(game).contains("toast: 音库已下载"));

        GameDriver.tap(game, "button_recommend");
        // Robolectric records the started intent but does not launch it, so the test builds
        // TxBossRecommendActivity itself from that intent.
        Intent recommend = shadowOf(game).getNextStartedActivity();
        TxBossRecommendActivity page = Robolectric.buildActivity(TxBossRecommendActivity.class, recommend).setup().get();
        WebView web = (WebView) GameDriver.view(page, "webView");
        // The page content arrives through loadDataWithBaseURL. The test polls the shadow until
        // such a load is recorded, then checks its data.
        assertTrue(GameDriver.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("精品推荐"));
    }

    /**
     * Refusals: an empty, too long or unchanged name gives its message and saves nothing; no newer
     * version → "up to date"; recommend hidden when the app switch forbids it. A forced update is
     * offered all the same.
     */
    @Test
    public void settingsRefuse() throws Exception {
        StubServer.start();
        StubServer.setLatestVersion(null);
        // App switch state 0 is the setting under which button_recommend is expected to be GONE.
        StubServer.setAppSwitchState(0);
        try {
            HanziHeroActivity game = GameDriver.startFromLauncher();
            // This waits a fixed time rather than polling, because the expected GONE state could
            // already hold before the server's reply arrives.
            GameDriver.idleFor(2000);
            GameDriver.tap(game, "setting_button");
            assertEquals(View.GONE, GameDriver.view(game, "button_recommend").getVisibility());

            GameDriver.tap(game, "button_user_name_setting");
            EditText name = (EditText) GameDriver.view(game, "id_et_user_name");
            // The cases cover an empty name and a whitespace-only name (both treated as empty),
            // seven characters against the limit of 6, and the default name, which counts as
            // unchanged.
            String[][] cases = { { "", "用户名不能为空" }, { "   ", "用户名不能为空" },
                    { "一二三四五六七", "用户名不能超过6个字符" }, { "未命名", "用户名没有修改" } };
            for (String[] c : cases) {
                name.setText(c[0]);
                GameDriver.tap(game, "id_btn_send_email");
                assertTrue(c[0], GameDriver.texts(game).contains("toast: " + c[1]));
                // Using "未命名" as the fallback makes the check hold whether the key is absent or
                // still holds the default.
                assertEquals("未命名", game.getPreferences(0).getString("KEY_USER_NAME", "未命名"));
            }
            GameDriver.tap(game, "button_back_to_menu");

            GameDriver.tap(game, "button_self_update");
            assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("已是最新版,无需更新!"), 10000));

            // With a forced update on, version 9.0.0 must still be offered.
            StubServer.setLatestVersion("9.0.0");
            StubServer.setForceUpdate(true);
            GameDriver.tap(game, "button_self_update");
            assertTrue(GameDriver.waitUntil(() -> GameDriver.texts(game).contains("1.0.0 -> 9.0.0"), 10000));
        } finally {
            // The app switch and the force-update flag are set back to 1 and false even when an
            // assertion above fails.
            StubServer.setAppSwitchState(1);
            StubServer.setForceUpdate(false);
        }
    }

    /**
     * This polls Robolectric's started-activity queue for up to 10 s. Each getNextStartedActivity
     * call consumes one intent. A one-slot array carries the match out, because the lambda cannot
     * assign a local.
     */
    private static Intent waitForStarted(HanziHeroActivity game, String action) {
        Intent[] found = new Intent[1];
        GameDriver.waitUntil(() -> {
            Intent i = shadowOf(game).getNextStartedActivity();
            if (i != null && action.equals(i.getAction())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        // The boolean from waitUntil is ignored; this assertion reports the missing action by name
        // on timeout.
        assertTrue(action, found[0] != null);
        return found[0];
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses. Reflection
     * failures are rethrown unchecked so the helper can be called inside lambdas.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
