package com.garrorex.garrorex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
