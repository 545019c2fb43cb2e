package com.lanletro.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
