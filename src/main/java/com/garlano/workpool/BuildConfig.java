package com.garlano.workpool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
