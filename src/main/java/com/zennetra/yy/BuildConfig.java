package com.zennetra.yy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
