package com.zentario.jmapandroidsdk.components;

/**
 * A venue as the customer's venue list gives it.
 */
public class Venue extends BaseModel {
    private String externalId;
    private String name;

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }
}
