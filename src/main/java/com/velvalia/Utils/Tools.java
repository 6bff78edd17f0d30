package com.velvalia.Utils;

import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 工具类
 */
public class Tools
{
    /**
     * Below this top clock (kHz) the phone counts as too slow for reading aloud.
     */
    private static final int SLOW_CPU_MAX_FREQ_KHZ = 600000;

    private static final String CPU_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * dp 转 px, rounded to the nearest pixel
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp, rounded to the nearest dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp 转 px, rounded to the nearest pixel
     */
    public static int sp2px(Context context, float spValue)
    {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * px 转 sp, rounded to the nearest sp
     */
    public static int px2sp(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 字体高度: descent minus ascent, rounded up
     */
    public static int getFontHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 求能填满区域的最大字号: the largest size, going down from maxSize in steps of 1, at which the
     * text fits on one line within width and the font height within height. Never below 1.
     *
     * @param maxSize largest size wanted, in px
     * @param text    may be null, then only the height counts
     */
    public static float getBiggestFontSizeToFillTheView(float maxSize, String text, int width, int height)
    {
        Paint paint = new Paint();
        String s = text == null ? "" : text;
        float size = maxSize;
        while (size > 1)
        {
            paint.setTextSize(size);
            if (paint.measureText(s) <= width && getFontHeight(paint) <= height)
            {
                break;
            }
            size -= 1;
        }
        return size < 1 ? 1 : size;
    }

    /**
     * Works around PopupWindow's scroll listener on Android before 4.0, which throws once the
     * anchor view is gone: the listener is wrapped so it does nothing without an anchor.
     */
    public static void fixPopupWindow(final PopupWindow window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return;
        }
        try
        {
            final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
            fAnchor.setAccessible(true);
            Field fListener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            fListener.setAccessible(true);
            final ViewTreeObserver.OnScrollChangedListener original = (ViewTreeObserver.OnScrollChangedListener) fListener.get(window);
            fListener.set(window, new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged()
                {
                    try
                    {
                        WeakReference<?> anchor = (WeakReference<?>) fAnchor.get(window);
                        if (anchor != null && anchor.get() != null)
                        {
                            original.onScrollChanged();
                        }
                    }
                    catch (IllegalAccessException e)
                    {
                        // nothing to do without the anchor
                    }
                }
            });
        }
        catch (Exception e)
        {
            // the platform's fields differ: leave the window as it is
        }
    }

    /**
     * 0.75f 转 "75%"
     */
    public static String floatToPercentage(float f)
    {
        return Math.round(f * 100) + "%";
    }

    /**
     * "75%" 转 75; text that is no number gives 0
     */
    public static int losePercentageSign(String percentage)
    {
        if (percentage == null)
        {
            return 0;
        }
        String s = percentage.replace("%", "").trim();
        try
        {
            return Math.round(Float.parseFloat(s));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * cpu 是否太慢: true when cpu0's top clock is known and below SLOW_CPU_MAX_FREQ_KHZ
     */
    public static boolean isCpuTooSlow()
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(CPU_MAX_FREQ_FILE));
            String line = reader.readLine();
            return line != null && Integer.parseInt(line.trim()) < SLOW_CPU_MAX_FREQ_KHZ;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * SD 卡是否挂载
     */
    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * null 或 ""
     */
    public static boolean isStringEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * 去掉所有换行符 (\n, \r)
     */
    public static String trimEnterSymbol(String s)
    {
        return s == null ? null : s.replace("\n", "").replace("\r", "");
    }

    /**
     * 去掉所有空格
     */
    public static String trimSpaceSymbol(String s)
    {
        return s == null ? null : s.replace(" ", "");
    }

    /**
     * 去掉所有制表符
     */
    public static String trimTabSymbol(String s)
    {
        return s == null ? null : s.replace("\t", "");
    }
}
