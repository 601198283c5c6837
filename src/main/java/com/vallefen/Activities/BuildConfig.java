package com.vallefen.Activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
