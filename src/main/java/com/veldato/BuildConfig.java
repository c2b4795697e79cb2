package com.veldato;

/** Build constants (Gradle would generate this class); this build is a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0";
}
