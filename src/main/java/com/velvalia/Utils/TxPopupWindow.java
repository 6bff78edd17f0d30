/*
 * Extends PopupWindow so it remembers the content view, background, width, height, anchor,
 * gravity, position and offsets it is given. This lets the window be rebuilt and shown again from
 * those stored values. The overridden setters and showAsDropDown record their arguments, and
 * create re-applies the content, background and size. The no-argument showAsDropDown and
 * showAtLocation show the window again from the stored anchor and offsets or from the stored
 * position. showAsDropDownNotShow records an anchor and offsets without showing. showAtLocation
 * needs a parent view set by setParentView or one of the drop-down calls.
 */
package com.velvalia.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow 管理类
 */
public class TxPopupWindow extends PopupWindow
{
    public int id;

    /**
     * 父组件
     */
    private View viewParent;

    /**
     * 位置
     */
    private int gravity;

    /**
     * 坐标
     */
    private int posX;
    private int posY;

    /**
     * 宽高
     */
    private int width;
    private int height;

    public TxPopupWindow(Context context)
    {
        super(context);

        Tools.fixPopupWindow(this);

        // Defaults to left|top, so positions passed to showAtLocation are measured from the parent
        // window's top-left corner.
        this.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * 设置父组件
     *
     * @param view
     */
    public void setParentView(View view)
    {
        this.viewParent = view;
    }

    /**
     * 设置位置
     *
     * @param gravity
     */
    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    /**
     * 设置坐标
     *
     * @param posX
     * @param posY
     */
    public void setShowAtPosition(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * 设置内容并记录
     *
     * @param view
     */
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        // Stored after the superclass call so that create can apply the same view again.
        this.contentView = view;
    }

    private View contentView;

    /**
     * 背景
     */
    private Drawable background;

    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        super.setBackgroundDrawable(background);
        this.background = background;
    }

    /**
     * 设置宽度并记录
     *
     * @param width
     */
    @Override
    public void setWidth(int width)
    {
        super.setWidth(width);
        this.width = width;
    }

    /**
     * 设置高度并记录
     *
     * @param height
     */
    @Override
    public void setHeight(int height)
    {
        super.setHeight(height);
        this.height = height;
    }

    /**
     * 偏移
     */
    private int offsetX;
    private int offsetY;

    /**
     * 显示
     *
     * @param anchor
     * @param xoff
     * @param yoff
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff)
    {
        // Records the anchor and offsets after showing, so the no-argument showAsDropDown can
        // repeat this call.
        super.showAsDropDown(anchor, xoff, yoff);
        this.viewParent = anchor;
        this.offsetX = xoff;
        this.offsetY = yoff;
    }

    /**
     * 不显示
     *
     * @param anchor
     * @param xoff
     * @param yoff
     */
    public void showAsDropDownNotShow(View anchor, int xoff, int yoff)
    {
        this.viewParent = anchor;
        this.offsetX = xoff;
        this.offsetY = yoff;
    }

    /**
     * 按记录的父组件和偏移显示
     */
    public void showAsDropDown()
    {
        // Goes through the override above, which records the same anchor and offsets again.
        this.showAsDropDown(this.viewParent, this.offsetX, this.offsetY);
    }

    /**
     * 用记录的参数重新设置
     */
    public void create()
    {
        // Gravity and position are left as they are; width and height are 0 unless they were set
        // earlier.
        this.setContentView(this.contentView);
        this.setParentView(this.viewParent);
        this.setBackgroundDrawable(this.background);
        this.setWidth(this.width);
        this.setHeight(this.height);
    }

    /**
     * 全参数显示
     */
    public void showAtLocation()
    {
        // Uses the position stored by setShowAtPosition, which is 0, 0 until that method is
        // called.
        this.showAtLocation(this.posX, this.posY);
    }

    /**
     * 部分参数显示
     */
    public void showAtLocation(int x, int y)
    {
        // Calls PopupWindow's four-argument showAtLocation with the stored parent and gravity.
        this.showAtLocation(this.viewParent, this.gravity, x, y);
    }

}
