package com.velvalia.hanzihero;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
