package com.garlemex.sdk.network.connect;

import android.text.TextUtils;

/**
 * Access Token helper class to handle expiration.
 */
final class AccessToken {
    
    private String token;
    private long expires;
    
    /**
     * Takes expiresIn as an already absolute millisecond timestamp, or 0 for never and -1 for
     * invalid. No conversion from seconds happens here.
     */
    public AccessToken(String accessToken, long expiresIn) {
        this.token = accessToken;
        this.expires  = expiresIn;
    }
    
    /**
     * Constructor. Retrieve token expiration property from a string to initiate the
     * expires property.
     * 
     * @param accessToken The token.
     * @param expires The token validity, in seconds.
     */
    public AccessToken(String accessToken, String expires) {
        this.token = accessToken;
        
        // A null, empty or non-numeric value, or one beyond int range, leaves expires at its
        // default 0, which isValid treats as never expiring.
        if (!TextUtils.isEmpty(expires)) {
            try {
                // Access token expires - 0 = never. Negative means unknown/invalid
                long time = Integer.parseInt(expires);
                if (time > 0) {
                    // Seconds become an absolute millisecond deadline. For example, "3600" gives
                    // now plus 3,600,000.
                    this.expires  = System.currentTimeMillis() + (1000L * time);
                } else if (time == 0) {
                    this.expires = 0;
                } else {
                    // invalid
                    this.expires =  -1;
                }
            } catch (final NumberFormatException e) {
                // nothing to do
            }
        }
    }
    
    private AccessToken() {
        this(null /* token */, -1 /* expireDate - unknown */);
    }
    
    /**
     * The token.
     * 
     * @return A token, or null if none are present.
     */
    public final String token() {
        return this.token;
    }
    
    /**
     * The access token expires timestamp.
     * 
     * @return The expires property (0 == never; -1 == invalid).
     */
    public final long expires() {
        return this.expires;
    }
    
    /**
     * Check if the token is still valid.
     * 
     * @return True if it is.
     */
    public final boolean isValid() {
        // An empty token is invalid whatever the expiry says, so this check must stay first.
        if (TextUtils.isEmpty(this.token)) {
            return false;
        }
        
        if (this.expires == -1) {
            return false;
        }
        
        if (this.expires == 0) {
            return true;
        }
        
        return System.currentTimeMillis() < this.expires;
    }

}
