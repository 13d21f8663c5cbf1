package com.zentario.jmapandroidsdk.oauth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches an access token from the token URL with the client-credentials grant and keeps it until
 * it expires. Shared by every JCore in the process; init replaces the credentials.
 */
public class OAuth2ClientManager {
    private static OAuth2ClientManager instance;

    private String clientId;
    private String clientSecret;
    private String tokenUrl;
    private String accessToken;
    private long expiresAt;

    public static synchronized OAuth2ClientManager getInstance() {
        if (instance == null) {
            instance = new OAuth2ClientManager();
        }
        return instance;
    }

    public synchronized void init(String clientId, String clientSecret, String tokenUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenUrl = tokenUrl;
        this.accessToken = null;
    }

    /**
     * Returns the kept access token, or fetches a new one when there is none or it has expired.
     * @throws IOException when the token URL cannot be reached or refuses the credentials.
     */
    public synchronized String getAccessToken() throws IOException {
        if (accessToken != null && System.currentTimeMillis() < expiresAt) {
            return accessToken;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "grant_type=client_credentials&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                + "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }

        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("Authentication failed: HTTP " + code);
        }

        JsonObject token = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        accessToken = token.get("access_token").getAsString();
        expiresAt = System.currentTimeMillis() + (token.has("expires_in") ? token.get("expires_in").getAsLong() : 3600) * 1000;
        return accessToken;
    }
}
