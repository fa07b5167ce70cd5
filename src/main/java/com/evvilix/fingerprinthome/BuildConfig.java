package com.evvilix.fingerprinthome;

public final class BuildConfig {
    public static final boolean DEBUG = java.lang.Boolean.parseBoolean("false");
}
