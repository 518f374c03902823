package com.Evnorex.PhotoNewsMaker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
