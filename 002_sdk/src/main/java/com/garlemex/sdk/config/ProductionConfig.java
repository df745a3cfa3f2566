/*
 * Production configuration that hands fixed endpoints to BaseConfig. getLiveUrl rebuilds the live
 * address on every call by adding the https scheme and rewriting the stored host text.
 */
package com.garlemex.sdk.config;

/**
 * Production config class.
 *
 */
public final class ProductionConfig extends BaseConfig {

    /**
     * ProductionConfig constructor.
     */
    public ProductionConfig() {
        super(Environment.Type.PRODUCTION,
                "https://connect.garlemex.com/oauth/auth.php",
                "https://api.garlemex.com/",
                "live-test.com/");
    }

    @Override
    public final String getLiveUrl() {
        return "https://" + super.getLiveUrl().replace("c", "deezer.c");
    }
}
