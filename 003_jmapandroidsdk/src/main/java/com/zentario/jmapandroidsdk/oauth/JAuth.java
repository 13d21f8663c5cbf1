package com.zentario.jmapandroidsdk.oauth;

/**
 * The OAuth client credentials that a JCore signs in to the data server with.
 */
public class JAuth {
    private final String clientId;
    private final String clientSecret;

    public JAuth(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
