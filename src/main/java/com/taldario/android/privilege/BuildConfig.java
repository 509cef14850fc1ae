package com.taldario.android.privilege;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
