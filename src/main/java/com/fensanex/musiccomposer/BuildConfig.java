package com.fensanex.musiccomposer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
