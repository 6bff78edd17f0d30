package com.velvalia.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.velvalia.database.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class ToolsTest {

    /** J3/J9: the correct ratio shown as "75%", and read back as 75 for the rank list's order. */
    @Test
    public void correctRatioShownAndReadBack() {
        UserInfo user = UserInfo.getInstance();
        user.userSubmitCount = 4;
        user.userWrongCount = 1;
        assertEquals("75%", user.calculateCorrectRatio());
        user.userSubmitCount = 3;
        assertEquals("67%", user.calculateCorrectRatio());
        assertEquals(67, Tools.losePercentageSign(user.calculateCorrectRatio()));
    }

    /**
     * Every screen's text sizes: dp and sp at density 2, and the biggest font that fits a view is
     * the biggest (one more no longer fits), with the height alone deciding when there is no text.
     */
    @Test
    public void sizesAndFittedFonts() {
        assertEquals(26, Tools.dip2px(RuntimeEnvironment.getApplication(), 13));
        assertEquals(13, Tools.px2dip(RuntimeEnvironment.getApplication(), 26));
        assertEquals(36, Tools.sp2px(RuntimeEnvironment.getApplication(), 18));
        assertEquals(18, Tools.px2sp(RuntimeEnvironment.getApplication(), 36));

        String text = "第1关：“一”字读yī，同音的字你能写出几个？";
        float size = Tools.getBiggestFontSizeToFillTheView(40, text, 300, 60);
        Paint paint = new Paint();
        paint.setTextSize(size);
        assertTrue(size < 40 && paint.measureText(text) <= 300 && Tools.getFontHeight(paint) <= 60);
        paint.setTextSize(size + 1);
        assertTrue(paint.measureText(text) > 300);

        float onlyHeight = Tools.getBiggestFontSizeToFillTheView(40, null, 10, 30);
        paint.setTextSize(onlyHeight);
        assertTrue(Tools.getFontHeight(paint) <= 30);
        paint.setTextSize(onlyHeight + 1);
        assertTrue(Tools.getFontHeight(paint) > 30);
    }

    /** A timer started again under its name runs the new task it is given, once when it has no period. */
    @Test
    public void timerStartedAgainByName() throws Exception {
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        MyTimerMgr.instance().createTimerTask("tips", countDown(first), 0, 0);
        assertTrue(first.await(10, TimeUnit.SECONDS));
        MyTimerMgr.instance().createTimerTask("tips", countDown(second), 0, 0);
        assertTrue(second.await(10, TimeUnit.SECONDS));
        MyTimerMgr.instance().cancelAll();
    }

    private static TimerTask countDown(CountDownLatch latch) {
        return new TimerTask() {
            @Override
            public void run() {
                latch.countDown();
            }
        };
    }
}
