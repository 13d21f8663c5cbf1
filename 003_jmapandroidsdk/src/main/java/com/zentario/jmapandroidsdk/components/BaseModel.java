package com.zentario.jmapandroidsdk.components;

/**
 * Common supertype of the venue's models; Gson fills the id from the JSON answers.
 */
public class BaseModel {
    protected int id;

    public int getId() {
        return id;
    }
}
