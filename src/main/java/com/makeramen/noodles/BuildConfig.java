package com.makeramen.noodles;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
