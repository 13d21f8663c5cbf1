package com.zentario.jmapandroidsdk.http;

import com.zentario.jmapandroidsdk.jcore.JCoreOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs of the data server's calls under the host URL, and the outdoor directions URL.
 */
public class JacsApi {
    /**
     * System property that sets the base URL of the outdoor directions service.
     */
    public static final String DIRECTIONS_URL_PROPERTY = "jmap.directions.url";

    private static final String DEFAULT_DIRECTIONS_URL = "https://maps.googleapis.com";

    public static String getAuthenticationUrl(String hostUrl) {
        return host(hostUrl) + "/oauth/token";
    }

    public static String getCustomerInitializationFullCallUrl(String hostUrl, int customerId, JCoreOptions options) {
        return getRequest(customer(hostUrl, customerId) + "/initialization", options);
    }

    public static String getVenuesWithExternalIdsFullCallUrl(String hostUrl, int customerId, String[] externalIds, JCoreOptions options) {
        return getRequest(customer(hostUrl, customerId) + "/venues?externalIds=" + encode(String.join(",", externalIds)), options);
    }

    public static String getVenueFullCallUrl(String hostUrl, int customerId, int venueId) {
        return customer(hostUrl, customerId) + "/venues/" + venueId;
    }

    public static String getBuildingInitializationFullCallUrl(String hostUrl, int customerId, int venueId, int buildingId, JCoreOptions options) {
        return getRequest(getVenueFullCallUrl(hostUrl, customerId, venueId) + "/buildings/" + buildingId, options);
    }

    public static String getLocalesFullCallUrl(String hostUrl, int customerId, JCoreOptions options) {
        return getRequest(customer(hostUrl, customerId) + "/locales", options);
    }

    public static String getMapProfilesFullCallUrl(String hostUrl, int customerId, JCoreOptions options) {
        return getRequest(customer(hostUrl, customerId) + "/map-profiles", options);
    }

    public static String getMapTemplatesFullCallUrl(String hostUrl, int customerId, String templateId) {
        return customer(hostUrl, customerId) + "/map-templates/" + encode(templateId);
    }

    /**
     * Returns the outdoor directions URL; its base comes from the jmap.directions.url property.
     * @param origin {latitude, longitude}
     * @param destination {latitude, longitude}
     * @param apiKey
     */
    public static String getGoogleMapDirectionsUrl(Double[] origin, Double[] destination, String apiKey) {
        return host(System.getProperty(DIRECTIONS_URL_PROPERTY, DEFAULT_DIRECTIONS_URL)) + "/maps/api/directions/json?origin="
                + origin[0] + "," + origin[1] + "&destination=" + destination[0] + "," + destination[1] + "&key=" + encode(apiKey);
    }

    /**
     * Applies the call options to the URL; an option already applied is not added again.
     * @param url
     * @param options
     */
    public static String getRequest(String url, JCoreOptions options) {
        if (options.isGeoJson() && !url.contains("geoJson=true")) {
            return url + (url.contains("?") ? "&" : "?") + "geoJson=true";
        }
        return url;
    }

    private static String host(String hostUrl) {
        return hostUrl.endsWith("/") ? hostUrl.substring(0, hostUrl.length() - 1) : hostUrl;
    }

    private static String customer(String hostUrl, int customerId) {
        return host(hostUrl) + "/customers/" + customerId;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
