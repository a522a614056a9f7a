package com.bellenix.trirrelay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
