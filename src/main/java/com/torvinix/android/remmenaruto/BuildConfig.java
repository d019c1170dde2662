package com.torvinix.android.remmenaruto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
