package com.garlemex.sdk.config;

/**
 * Endpoints and environment for one deployment. BaseConfig stores the values, and subclasses such
 * as ProductionConfig fix them.
 */
public interface ConnectConfig {

    /**
     * Returns type of environment.
     *
     * @return Environment.Type, type of environment
     */
    public Environment.Type getEnvironment();

    /**
     * Returns url OAUTH.
     *
     * @return String,Url OAUTH
     */
    public String getOauthUrl();

    /**
     * Returns url to the Rest API.
     *
     * @return String,Base url to reach all the end points.
     */
    public String getApiUrl();

    /**
     * Returns url to the Live Service.
     *
     * @return String,Base url to reach the Live Service.
     */
    public String getLiveUrl();
}
