package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Venue;

/**
 * The venues of a customer.
 */
public class VenueCollection extends ModelCollection<Venue> {
}
