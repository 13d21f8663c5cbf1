package com.zentario.jmapandroidsdk.collections;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The map profiles available to the customer, as the server sends them.
 */
public class MapProfileCollection extends ArrayList<JsonObject> {
}
