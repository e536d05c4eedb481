package com.renbezo.contaxt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
