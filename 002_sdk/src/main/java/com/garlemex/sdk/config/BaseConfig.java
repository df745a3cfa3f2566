package com.garlemex.sdk.config;

/**
 * Abstract class for create instance of a specific application configuration.
 *
 */
public abstract class BaseConfig implements ConnectConfig {

    /** Type of environment (e.g. PRODUCTION). */
    private Environment.Type environment;
    /** Url OAUTH. */
    private String oauthUrl;
    /** Url to the Rest API. */
    private String apiUrl;
    /** Url to the LiVE Service. */
    private String liveUrl;

    /**
     * BaseConfig constructor.
     *
     * @param envType type of environment (e.g. PRODUCTION)
     * @param oauth url OAUTH
     * @param api base url to reach all the end points
     * @param live base url to reach the Live Service
     */
    public BaseConfig(final Environment.Type envType, final String oauth,
            final String api, final String live) {
        // Values are stored as given, with no null checks. Validation, if any, happens where they
        // are used.
        this.environment = envType;
        this.oauthUrl = oauth;
        this.apiUrl = api;
        this.liveUrl = live;
    }

    @Override
    public final Environment.Type getEnvironment() {
        return environment;
    }

    @Override
    public final String getOauthUrl() {
        return oauthUrl;
    }

    @Override
    public final String getApiUrl() {
        return apiUrl;
    }

    @Override
    public String getLiveUrl() {
        return liveUrl;
    }
}
