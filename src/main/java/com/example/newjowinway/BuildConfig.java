package com.example.newjowinway;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
