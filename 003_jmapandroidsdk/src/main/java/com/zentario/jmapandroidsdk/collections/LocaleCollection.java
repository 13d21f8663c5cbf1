package com.zentario.jmapandroidsdk.collections;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The locales (location and language data) available to the maps, as the server sends them.
 */
public class LocaleCollection extends ArrayList<JsonObject> {
}
