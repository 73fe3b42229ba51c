package com.garvelor.patient;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
