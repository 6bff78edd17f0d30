package com.velvalia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.hanzihero.GameDriver;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.sprite.BitmapSprite;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.hcicloud.HciCloudHWRController;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeViewTest {

    /**
     * J4: three strokes written on the play view's StrokeView end in StrokeMgr as x,y pairs with
     * (-1,0) after each stroke and (-1,-1) after the character, and each pen-up starts the
     * activity's recognition, which shows the candidates (三 first for three strokes). While the
     * game locks touch, strokes are not taken.
     */
    @Test
    public void writtenStrokesAreRecognised() throws Exception {
        StubServer.start();
        HanziHeroActivity game = GameDriver.startFromLauncher();
        // The engine's licence check refuses; the test itself opens the engine (jobs.md).
        HciCloudController.isHciCloudApiOk = true;
        Field ok = HciCloudController.class.getDeclaredField("isCapabilityOk");
        ok.setAccessible(true);
        ok.set(HciCloudController.instance(), true);

        // stage select, then tap the first stage node of the first map
        GameDriver.tap(game, "button_one_pron_multi_char_mode");
        View decor = game.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewFlipper maps = (ViewFlipper) GameDriver.view(game, "id_vf_maps");
        Field sprites = MapPageView.class.getDeclaredField("stageNodesSprite");
        sprites.setAccessible(true);
        RectF node = ((BitmapSprite[]) sprites.get(maps.getCurrentView()))[0].getRect();
        touch(maps, MotionEvent.ACTION_DOWN, node.centerX(), node.centerY());
        touch(maps, MotionEvent.ACTION_UP, node.centerX(), node.centerY());
        GameDriver.idleFor(300);
        // tap through the stage's plot dialog into the play view
        for (int i = 0; i < 12 && GameDriver.view(game, "strokeView") == null; i++) {
            View dialog = GameDriver.view(game, "id_layout_dialog");
            touch(dialog, MotionEvent.ACTION_DOWN, 5, 5);
            touch(dialog, MotionEvent.ACTION_UP, 5, 5);
            GameDriver.idleFor(300);
        }
        StrokeView strokeView = (StrokeView) GameDriver.view(game, "strokeView");
        assertTrue(strokeView.isShown());

        game.lockTouch();
        stroke(strokeView, 10, 10, 60, 12);
        assertEquals(1, StrokeMgr.instance().getStrokeCount());
        game.unlockTouch();

        stroke(strokeView, 10, 10, 60, 12);
        stroke(strokeView, -5, 40, 55, 40);
        stroke(strokeView, 5, 80, 70, 78);
        short[] expected = { 10, 10, 60, 12, 60, 12, -1, 0, -5, 40, 55, 40, 55, 40, -1, 0,
                5, 80, 70, 78, 70, 78, -1, 0, -1, -1 };
        assertArrayEquals(expected, StrokeMgr.instance().getStroke());
        assertEquals(expected.length / 2, StrokeMgr.instance().getStrokeCount());
        assertTrue(game.isCandidateViewShown());
        assertEquals("三", HciCloudHWRController.instance().getRecogRet().get(0));
    }

    /** A self-fitting label draws before its text is set, and a text set once it is shown is fitted and drawn. */
    @Test
    public void selfFittingLabelTakesTextAfterLayout() {
        TextSizeSelfAdaptTextView label = new TextSizeSelfAdaptTextView(RuntimeEnvironment.getApplication());
        label.layout(0, 0, 100, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        label.draw(canvas);
        label.setText("返回");
        float shortTextSize = label.textPaint.getTextSize();
        label.draw(canvas);

        label.setText("返回主菜单重新开始");
        assertTrue(label.textPaint.getTextSize() < shortTextSize);
        assertTrue(label.isDirty());
    }

    /** Two arrow buttons of different sizes each draw their arrows inside themselves. */
    @Test
    public void arrowButtonsOfTwoSizesKeepTheirArrows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrawableMgr.instance().setContext(app);
        MyImageAndTextButton small = new MyImageAndTextButton(app);
        small.layout(0, 0, 60, 30);
        new MyImageAndTextButton(app).layout(0, 0, 300, 100);

        for (String arrow : new String[] { "leftArrow", "rightArrow" }) {
            Field f = MyImageAndTextButton.class.getDeclaredField(arrow);
            f.setAccessible(true);
            assertTrue(new Rect(0, 0, 60, 30).contains(((Drawable) f.get(small)).getBounds()));
        }
    }

    /** The stage badge in player mode lays out and draws a three-digit number. */
    @Test
    public void playerBadgeTakesThreeDigits() {
        DrawableMgr.instance().setContext(RuntimeEnvironment.getApplication());
        HanziHeroActivity.currentPlayMode = HanziHeroActivity.PLAY_MODE_QUESTION_PASSED;
        try {
            StageButtonInPlayView badge = new StageButtonInPlayView(RuntimeEnvironment.getApplication());
            badge.setStageNumber(123);
            badge.layout(0, 0, 300, 100);
            badge.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        } finally {
            HanziHeroActivity.currentPlayMode = HanziHeroActivity.PLAY_MODE_SCORE;
        }
    }

    private static void stroke(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
