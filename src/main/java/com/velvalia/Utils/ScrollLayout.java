/*
 * A horizontal pager view. onMeasure gives every child this view's own size, and onLayout places
 * them left to right, so page n starts at n times the width. The shown page is set by scrollX:
 * directly in setCurScreen and onLayout, or animated by the Scroller through snapToScreen and
 * computeScroll. onInterceptTouchEvent takes a drag from the children once it passes the touch
 * slop, then onTouchEvent moves scrollX with the finger and, on release, chooses a page by
 * velocity or position. mCurScreen is the shared state, and it is updated when a snap starts, not
 * when it ends.
 */
package com.velvalia.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页布局
 * Lays its children side by side, one page each the size of the layout, and shows one page at a
 * time. A horizontal fling turns one page; a drag settles on the page that shows most. Each
 * page change is told to the PageListener.
 */
public class ScrollLayout extends ViewGroup
{
    /**
     * 翻页监听
     */
    public interface PageListener
    {
        /**
         * Gets the new page index, counted from 0, as soon as the snap starts.
         */
        void page(int page);
    }

    /**
     * A fling faster than this (dp per second) turns the page whatever the drag distance.
     */
    private static final int SNAP_VELOCITY_DP = 400;

    /**
     * REST means no drag is taken; SCROLLING means a drag passed the slop or began during a snap.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    /**
     * Each assignment clamps it to 0..childCount-1, or 0 when there are no children.
     */
    private int mCurScreen = 0;

    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Pixels the finger must travel before a touch counts as paging rather than a tap on a child.
     */
    private int mTouchSlop;
    private float mLastMotionX;

    private PageListener pageListener;

    public ScrollLayout(Context context)
    {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener pageListener)
    {
        this.pageListener = pageListener;
    }

    public int getCurScreen()
    {
        return mCurScreen;
    }

    /**
     * 直接跳到某页, without animation and without telling the listener
     */
    public void setCurScreen(int whichScreen)
    {
        // With 3 children, setCurScreen(5) gives 2 and setCurScreen(-1) gives 0.
        mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (!mScroller.isFinished())
        {
            mScroller.abortAnimation();
        }
        // Before the first layout the width is 0 and scrollX stays 0; onLayout scrolls again once
        // the view is sized.
        scrollTo(mCurScreen * getWidth(), 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured at exactly this view's size, which the page-width arithmetic
        // relies on everywhere else.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // GONE children take no horizontal slot.
            if (child.getVisibility() != View.GONE)
            {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // A running snap is left alone; otherwise scrollX is realigned to the current page, e.g.
        // after the width changes.
        if (mScroller.isFinished())
        {
            scrollTo(mCurScreen * getWidth(), 0);
        }
    }

    /**
     * 滑到拖动后露出最多的一页
     */
    private void snapToDestination()
    {
        int screenWidth = getWidth();
        // Adding half a width rounds to the nearest page: with width 480, scrollX 700 gives
        // 940/480 = 1 and scrollX 730 gives 970/480 = 2.
        snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
    }

    /**
     * 滑到某页, animated, and tell the listener when the page changes
     */
    private void snapToScreen(int whichScreen)
    {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is twice the distance in ms, so a 480 px move takes 960 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        // Compared before mCurScreen is overwritten, so the listener hears only real page changes.
        boolean isChanged = whichScreen != mCurScreen;
        mCurScreen = whichScreen;
        invalidate();
        if (isChanged && pageListener != null)
        {
            pageListener.page(mCurScreen);
        }
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            // Each frame moves to the scroller's current position and asks for another frame until
            // computeScrollOffset reports the end.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // A horizontal drag past the touch slop is taken from the page's grid.
        int action = ev.getAction();
        // While a drag is already taken, a move is intercepted without checking the slop again.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST)
        {
            return true;
        }
        float x = ev.getX();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            // A touch that lands during a snap is taken at once, so the user can catch the moving
            // pages.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(mLastMotionX - x) > mTouchSlop)
            {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
        // child.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With no pages or no width there is nothing to scroll, and snapToDestination would divide
        // by zero.
        if (getChildCount() == 0 || getWidth() == 0)
        {
            return false;
        }
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        float x = event.getX();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished())
            {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving left gives a positive delta, which scrolls toward the next page.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            // The drag stops at the first and the last page.
            int maxScrollX = (getChildCount() - 1) * getWidth();
            int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
            scrollTo(newScrollX, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is in px per second; a positive value means the finger moved right, toward
            // the previous page.
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            // At density 2, 400 dp becomes 800 px/s.
            int snapVelocity = Tools.dip2px(getContext(), SNAP_VELOCITY_DP);
            if (velocityX > snapVelocity && mCurScreen > 0)
            {
                snapToScreen(mCurScreen - 1);
            }
            else if (velocityX < -snapVelocity && mCurScreen < getChildCount() - 1)
            {
                snapToScreen(mCurScreen + 1);
            }
            else
            {
                // A slow release, or a fling past the first or last page, settles on the nearest
                // page.
                snapToDestination();
            }
            // The tracker is released after each gesture and obtained again on the next touch
            // event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        return true;
    }
}
