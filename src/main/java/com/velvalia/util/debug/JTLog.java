package com.velvalia.util.debug;

import android.util.Log;

/**
 * 日志输出类
 * Wraps android.util.Log: every tag gets the prefix set in config, messages below the configured
 * level are dropped, and a null message is printed as "null" instead of throwing.
 */
public class JTLog
{
    /**
     * 日志级别, same order as android.util.Log's priorities: 0 prints everything.
     */
    public static final int LEVEL_ALL = 0;

    private static int sLevel = LEVEL_ALL;

    /**
     * true turns all output off (release build).
     */
    private static boolean sIsRelease = false;

    /**
     * Put before every tag, e.g. "HanziHero-ServerConnector".
     */
    private static String sPrefix = null;

    /**
     * 配置日志
     *
     * @param level     lowest android.util.Log priority printed; 0 prints all
     * @param isRelease true prints nothing
     * @param prefix    prefix of every tag, may be null
     */
    public static void config(int level, boolean isRelease, String prefix)
    {
        sLevel = level;
        sIsRelease = isRelease;
        sPrefix = prefix;
    }

    public static void v(String tag, String msg)
    {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg)
    {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg)
    {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg)
    {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg)
    {
        if (sIsRelease || priority < sLevel)
        {
            return;
        }
        String fullTag = (sPrefix == null || sPrefix.length() == 0) ? String.valueOf(tag) : sPrefix + "-" + tag;
        Log.println(priority, fullTag, String.valueOf(msg));
    }
}
