/*
 * Resolves names of the form "@type/entry" to resources in the app's own package through a context
 * set with setContext. Drawables are cached by name in a map held by the single shared instance.
 * getDrawable reads and fills that cache, while getDrawableNewInstance, getResId and getColor look
 * the name up on every call without touching it. Until setContext is called, every lookup returns
 * its default: null, 0 or opaque black. reset and clearDrawableMap both empty the cache.
 */
package com.velvalia.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源管理类
 */
public class DrawableMgr
{
    /**
     * 全局的上下文
     */
    private Context mContext = null;

    /**
     * Created on the first call to instance(), then shared by all callers.
     */
    private static DrawableMgr sDrawableMgr = null;

    /**
     * Keyed by the name exactly as passed, including the leading '@'.
     */
    private Map<String, Drawable> mDrawableMap = new HashMap<String, Drawable>();

    /**
     * 构造函数
     */
    protected DrawableMgr()
    {

    }

    /**
     * 获取单例的句柄
     *
     * @return DrawableMgr的句柄
     */
    public static DrawableMgr instance()
    {
        if (sDrawableMgr == null)
        {
            sDrawableMgr = new DrawableMgr();
        }

        return sDrawableMgr;
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Context context)
    {
        this.mContext = context;
    }

    /**
     * 重置图片
     */
    public void reset()
    {
        this.mDrawableMap.clear();
    }

    /**
     * 根据名字返回图片，找不到则返回NULL。
     *
     * @param name 图片名字
     * @return 返回图片。
     */
    public Drawable getDrawable(String name)
    {
        Drawable drawable = null;

        if (this.mContext != null)
        {
            // A cache hit returns the same Drawable object to every caller, so changes made to it
            // by one caller are seen by the others.
            drawable = this.mDrawableMap.get(name);

            if (drawable == null)
            {
                // An empty name throws StringIndexOutOfBoundsException here; a name without '@'
                // returns null and is not cached.
                if (name.charAt(0) == '@')
                {
                    String packageName = this.mContext.getPackageName();
                    // "@drawable/icon" becomes "<package>:drawable/icon"; getIdentifier takes the
                    // type and package from this full name because both of those arguments are
                    // null.
                    String qualifiedName = packageName + ":" + name.subSequence(1, name.length());
                    int resId = this.mContext.getResources().getIdentifier(qualifiedName, null, null);

                    // getIdentifier returns 0 when no resource has that name.
                    if (resId != 0)
                    {
                        drawable = this.mContext.getResources().getDrawable(resId);

                        if (drawable != null)
                        {
                            this.mDrawableMap.put(name, drawable);
                        }
                    }
                }
            }
        }

        return drawable;
    }

    /**
     * Loads the resource on every call without reading or filling the cache, so each call gets its
     * own result.
     */
    public Drawable getDrawableNewInstance(String name)
    {
        Drawable drawable = null;

        if (this.mContext != null)
        {
            if (name.charAt(0) == '@')
            {
                String packageName = this.mContext.getPackageName();
                String qualifiedName = packageName + ":" + name.subSequence(1, name.length());
                int resId = this.mContext.getResources().getIdentifier(qualifiedName, null, null);

                if (resId != 0)
                {
                    drawable = this.mContext.getResources().getDrawable(resId);
                }
            }
        }

        return drawable;
    }

    /**
     * Returns 0 when there is no context, the name lacks '@', or no resource matches.
     */
    public int getResId(String name)
    {
        int resId = 0;

        if (this.mContext != null)
        {
            if (name.charAt(0) == '@')
            {
                String packageName = this.mContext.getPackageName();
                String qualifiedName = packageName + ":" + name.subSequence(1, name.length());
                resId = this.mContext.getResources().getIdentifier(qualifiedName, null, null);
            }
        }

        return resId;
    }

    /**
     * 获取颜色值
     *
     * @param name 名
     * @return 颜色值
     */
    public int getColor(String name)
    {
        // 255 << 24 is 0xFF000000, opaque black in ARGB, returned whenever the name can't be
        // resolved.
        int color = 255 << 24;
        if (this.mContext != null)
        {
            if (name.charAt(0) == '@')
            {
                String packageName = this.mContext.getPackageName();
                String qualifiedName = packageName + ":" + name.subSequence(1, name.length());
                int resId = this.mContext.getResources().getIdentifier(qualifiedName, null, null);

                if (resId != 0)
                {
                    color = this.mContext.getResources().getColor(resId);
                }
            }
        }

        return color;
    }

    public void clearDrawableMap()
    {
        if (this.mDrawableMap != null)
        {
            this.mDrawableMap.clear();
        }
    }
}
