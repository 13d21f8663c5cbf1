package com.zentario.jmapandroidsdk.styles;

/**
 * A map style template, read by Gson from the map template answer.
 */
public class JStyleConfig {
}
