package com.velvalia.hanzihero;

import android.app.Activity;
import android.os.Environment;

import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The start command (see README), not a test: starts the stand-in server, then the game from its
 * launcher as a player does, prints the texts on screen and writes target/screen-0.png; then taps
 * the view ids given in -Dtaps=a,b,c in order, with a screenshot after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGame {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // the host's part: a device with its storage mounted (the logo download needs it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = GameDriver.startFromLauncher();
        show(game, 0, "start");
        String taps = System.getProperty("taps", "");
        int n = 0;
        for (String id : taps.split(",")) {
            if (!id.trim().isEmpty()) {
                GameDriver.tap(game, id.trim());
                show(game, ++n, id.trim());
            }
        }
    }

    private static void show(Activity game, int n, String step) throws Exception {
        File file = new File("target/screen-" + n + ".png");
        GameDriver.shot(game, file);
        System.out.println("== " + step + " (" + file + ")");
        for (String text : GameDriver.texts(game)) {
            System.out.println("  " + text);
        }
    }
}
