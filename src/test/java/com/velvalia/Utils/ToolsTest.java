/*
 * Robolectric checks of UserInfo's correct ratio, Tools' unit conversions and font fitting,
 * MyTimerMgr's named timers, and DownloadTask's listener events against StubServer. The xhdpi
 * qualifier gives density 2, which the conversion numbers rely on. Native graphics mode is set so
 * Paint measures real text widths. The two helpers at the end build a latch-counting TimerTask and
 * a DownloadTask whose listener writes each event as a string into a list.
 */
package com.velvalia.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;

import com.velvalia.database.UserInfo;
import com.velvalia.hanzihero.GameDriver;
import com.velvalia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
        // The ratio is computed from the submit and wrong counts set directly on this instance.
        UserInfo user = UserInfo.getInstance();
        user.userSubmitCount = 4;
        user.userWrongCount = 1;
        // 4 submits with 1 wrong leaves 3 right, 3/4 = 75%.
        assertEquals("75%", user.calculateCorrectRatio());
        user.userSubmitCount = 3;
        // 2 right of 3 is 66.67%, shown as 67%, so the value is rounded, not cut off.
        assertEquals("67%", user.calculateCorrectRatio());
        // The sign is dropped and the rest read as the int 67, the value the rank list orders by.
        assertEquals(67, Tools.losePercentageSign(user.calculateCorrectRatio()));
    }

    /**
     * Every screen's text sizes: dp and sp at density 2, and the biggest font that fits a view is
     * the biggest (one more no longer fits), with the height alone deciding when there is no text.
     */
    @Test
    public void sizesAndFittedFonts() {
        // At density 2, 13 dp is 26 px and back; 18 sp is 36 px, so the font scale is 1 here.
        assertEquals(26, Tools.dip2px(RuntimeEnvironment.getApplication(), 13));
        assertEquals(13, Tools.px2dip(RuntimeEnvironment.getApplication(), 26));
        assertEquals(36, Tools.sp2px(RuntimeEnvironment.getApplication(), 18));
        assertEquals(18, Tools.px2sp(RuntimeEnvironment.getApplication(), 36));

        // Mixes full-width Chinese characters and punctuation with ASCII digits and letters, so
        // the measured width is not one glyph width times the length.
        String text = "第1关：“一”字读yī，同音的字你能写出几个？";
        // 40 is the size to start from; the text is too wide for 300 px at 40, so the result must
        // come out smaller.
        float size = Tools.getBiggestFontSizeToFillTheView(40, text, 300, 60);
        Paint paint = new Paint();
        paint.setTextSize(size);
        assertTrue(size < 40 && paint.measureText(text) <= 300 && Tools.getFontHeight(paint) <= 60);
        // One point more overflows the width, so the result sits within a point of the largest
        // size that fits.
        paint.setTextSize(size + 1);
        assertTrue(paint.measureText(text) > 300);

        // With null text the width of 10 plays no part; only the 30 px height limits the size.
        float onlyHeight = Tools.getBiggestFontSizeToFillTheView(40, null, 10, 30);
        paint.setTextSize(onlyHeight);
        assertTrue(Tools.getFontHeight(paint) <= 30);
        paint.setTextSize(onlyHeight + 1);
        assertTrue(Tools.getFontHeight(paint) > 30);
    }

    /** A timer started again under its name runs the new task it is given, once when it has no period. */
    @Test
    public void timerStartedAgainByName() throws Exception {
        // One latch per task, so each run is seen on its own.
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        // Delay 0 and period 0: the task runs once, straight away.
        MyTimerMgr.instance().createTimerTask("tips", countDown(first), 0, 0);
        assertTrue(first.await(10, TimeUnit.SECONDS));
        // The same name again after the first task ran: its new task must still run.
        MyTimerMgr.instance().createTimerTask("tips", countDown(second), 0, 0);
        assertTrue(second.await(10, TimeUnit.SECONDS));
        // Cancelled so no timer outlives the test.
        MyTimerMgr.instance().cancelAll();
    }

    /**
     * J11, J13: the downloads' task starts once for a file over 1 MB, saves nothing for an error status,
     * and fetches nothing when cancelled while it waits its turn.
     */
    @Test
    public void downloadTaskReportsWhatHappened() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The size parameter and the onStart count asserted below agree at 2000000 bytes, over 1
        // MB.
        String base = StubServer.baseUrl();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        List<String> events = new ArrayList<String>();

        download(base + "/voicelib/big.dat?size=2000000", "big.dat", dir, events).execute();
        assertTrue(GameDriver.waitUntil(() -> events.contains("finish"), 30000));
        // Exactly one start and one finish, with no error between them.
        assertEquals("[start 2000000, finish]", events.toString());

        events.clear();
        // A path the stub server lacks; the error reported is NO_CONNECTION, and no logo.png may
        // be left behind.
        download(base + "/missing/logo.png", "logo.png", dir, events).execute();
        assertTrue(GameDriver.waitUntil(() -> !events.isEmpty(), 30000));
        assertEquals("[error " + DownloadTask.ErrorCode.NO_CONNECTION + "]", events.toString());
        assertTrue(!new File(dir, "logo.png").exists());

        events.clear();
        CountDownLatch turn = new CountDownLatch(1);
        // Holds AsyncTask's serial executor, which runs one task at a time, until turn is counted
        // down, so the download queued after it cannot start yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                turn.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        DownloadTask waiting = download(base + "/voicelib/wait.dat", "wait.dat", dir, events);
        waiting.execute();
        // Cancelled while still waiting in the queue, before any fetch.
        waiting.cancelDownload();
        // The queue is released only after the cancel, so the task reaches its turn already
        // cancelled.
        turn.countDown();
        assertTrue(GameDriver.waitUntil(() -> !events.isEmpty(), 30000));
        assertEquals("[error " + DownloadTask.ErrorCode.USER_CANCELLED + "]", events.toString());
        assertTrue(!new File(dir, "wait.dat").exists());
    }

    private static TimerTask countDown(CountDownLatch latch) {
        return new TimerTask() {
            @Override
            public void run() {
                latch.countDown();
            }
        };
    }

    /**
     * No progress is recorded, so the compared lists hold only start, finish and error events.
     */
    private static DownloadTask download(String url, String fileName, File dir, List<String> events) {
        DownloadTask task = new DownloadTask(url, fileName, dir.getPath());
        task.setDownloadTaskListener(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onStart(long totalBytesToDownload) {
                events.add("start " + totalBytesToDownload);
            }

            @Override
            public void onProgress(int progress, long bytesDownloaded) {
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        });
        return task;
    }
}
