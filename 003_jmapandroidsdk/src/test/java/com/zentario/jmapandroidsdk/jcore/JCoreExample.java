/*
 * Walks through JCore calls the way an app would. Each call gets a fresh Answer, and the example
 * blocks on await before using the result, since answers arrive on the main looper. It lists the
 * venues and loads venue 1 with its default building, printing each floor's map and waypoints and
 * then the amenities. Last, it prints the locales and the directions JSON.
 */
package com.zentario.jmapandroidsdk.jcore;

import com.zentario.jmapandroidsdk.collections.LocaleCollection;
import com.zentario.jmapandroidsdk.collections.VenueCollection;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Building;
import com.zentario.jmapandroidsdk.components.Floor;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.http.JacsApi;
import com.zentario.jmapandroidsdk.oauth.JAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.jacs.JacsServer;

/**
 * The caller's part: connects JCore to the data server stand-in and prints venues, the default
 * building of a venue with its floors and waypoints, the locales and outdoor directions.
 */
@RunWith(RobolectricTestRunner.class)
public class JCoreExample {

    @Test
    public void run() throws Exception {
        JacsServer server = new JacsServer("example-client", "example-secret");
        // Pointing the directions property at the same local server sends getGoogleMapDirections
        // there instead of to the default service host.
        System.setProperty(JacsApi.DIRECTIONS_URL_PROPERTY, server.getUrl());
        // The same client id and secret are given to the server and to JAuth, so the token request
        // is accepted.
        JCore core = new JCore(new JAuth("example-client", "example-secret"), RuntimeEnvironment.getApplication(), server.getCustomerId(), server.getUrl());

        Answer venues = new Answer();
        core.getVenues(venues);
        // The type argument of await only casts the stored value; an error answer stores null
        // here.
        for (Venue venue : venues.<VenueCollection>await()) {
            System.out.println("Venue " + venue.getId() + " " + venue.getExternalId() + " " + venue.getName());
        }

        Answer populated = new Answer();
        core.populateVenueWithDefaultBuilding(1, populated);
        ActiveVenue venue = populated.await();
        System.out.println("Venue 1 (" + venue.getName() + ") buildings " + venue.getBuildings().getCount());
        Building building = venue.getBuildings().getDefault();
        for (Floor floor : building.getFloors()) {
            StringBuilder waypoints = new StringBuilder();
            for (Waypoint waypoint : floor.getMap().getWaypoints()) {
                waypoints.append(' ').append(waypoint.getId());
            }
            System.out.println("  default building " + building.getId() + " floor " + floor.getId() + " map " + floor.getMap().getId() + " waypoints" + waypoints);
        }
        for (Amenity amenity : venue.getAmenities()) {
            System.out.println("  amenity " + amenity.getId() + " at " + amenity.getWaypoints().length + " waypoints");
        }

        Answer locales = new Answer();
        core.getLocales(locales);
        System.out.println("Locales " + locales.<LocaleCollection>await());

        Answer directions = new Answer();
        core.getGoogleMapDirections(new Double[] {48.1486, 17.1077}, new Double[] {48.2082, 16.3738}, "example-key", directions);
        System.out.println("Directions " + directions.await());

        // The server is stopped last, after every await has returned, so no call is still waiting
        // on it.
        server.stop();
    }
}
