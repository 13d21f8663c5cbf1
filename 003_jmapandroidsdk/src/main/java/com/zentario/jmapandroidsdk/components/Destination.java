package com.zentario.jmapandroidsdk.components;

/**
 * A destination of a venue (a shop, a gate, ...).
 */
public class Destination extends LocatedModel {
}
