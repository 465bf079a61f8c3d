package com.norlanex.conquerorswar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
