package com.garlemex.sdk.config;

/**
 * The environments a ConnectConfig can describe.
 */
public final class Environment {

    /** Type of environment. */
    public enum Type {
        /** The production servers. */
        PRODUCTION
    }

    private Environment() {
    }
}
