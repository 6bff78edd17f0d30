package com.velvalia.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {

    /**
     * J7 stage pages: a fast fling turns one page, a slow drag past half a page settles on the
     * page that shows most, a short slow drag springs back; each turn is told to the listener,
     * which moves the page dots.
     */
    @Test
    public void flingAndDragTurnThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollLayout pages = new ScrollLayout(activity, null);
        for (int i = 0; i < 3; i++) {
            pages.addView(new GridView(activity));
        }
        final List<Integer> told = new ArrayList<Integer>();
        pages.setPageListener(new ScrollLayout.PageListener() {
            @Override
            public void page(int page) {
                told.add(page);
            }
        });
        pages.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 300, 200);

        drag(pages, 250, 100, 60);      // fling to the left
        assertEquals(1, pages.getCurScreen());
        drag(pages, 250, 60, 2000);     // slow, 190 px of 300
        assertEquals(2, pages.getCurScreen());
        drag(pages, 60, 160, 2000);     // slow, 100 px back: springs back
        assertEquals(2, pages.getCurScreen());
        drag(pages, 40, 280, 60);       // fling to the right
        assertEquals(1, pages.getCurScreen());
        assertEquals(Arrays.asList(1, 2, 1), told);
    }

    /** Moves a finger from x0 to x1 across the middle of the view in the given time. */
    private static void drag(View v, int x0, int x1, long millis) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 5, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, 100, 0));
        // let the page settle, as the frames after the gesture do
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.computeScroll();
    }
}
