package com.belrolia.sidebar;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
