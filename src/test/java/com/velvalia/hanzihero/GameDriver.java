package com.velvalia.hanzihero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does the host's part: starts the game as the launcher does, lets time pass, taps views, reads the screen. */
public final class GameDriver {

    private GameDriver() {
    }

    /** Lets the main looper run while real time passes (the game's timers are java.util.Timer threads). */
    public static void idleFor(long millis) {
        waitUntil(() -> false, millis);
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with real time, so the game's delayed messages come due too.
     */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The launcher's start: the splash, then the activity it starts, until loading is done. */
    public static HanziHeroActivity startFromLauncher() {
        HanziHeroSplashActivity splash = Robolectric.buildActivity(HanziHeroSplashActivity.class).setup().visible().get();
        waitUntil(() -> splash.isFinishing(), 10000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        HanziHeroActivity game = Robolectric.buildActivity(HanziHeroActivity.class, next).setup().visible().get();
        waitUntil(() -> view(game, "button_score").isEnabled(), 60000);
        return game;
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the view with that id on the current screen, then lets the game answer. */
    public static void tap(Activity activity, String idName) {
        View v = view(activity, idName);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen");
        }
        v.performClick();
        idleFor(300);
    }

    /** The texts of the visible views of the screen, the showing dialog and the latest toast. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("toast: " + toast);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void shot(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
