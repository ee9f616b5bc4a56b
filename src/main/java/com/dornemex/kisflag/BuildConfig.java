package com.dornemex.kisflag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
