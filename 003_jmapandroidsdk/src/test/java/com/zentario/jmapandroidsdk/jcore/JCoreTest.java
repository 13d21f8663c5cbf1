/*
 * Runs JCore against a local JacsServer inside Robolectric. Each test starts from a fresh server,
 * a core with the right credentials and an emptied cache. Answers are awaited through Answer, and
 * the tests check both the parsed results and the side effects: which requests the server saw,
 * what the static map settings became, and which cached files survive the cache-clearing calls.
 * Several tests use a second core with refused credentials to tell a cached answer from a fetched
 * one.
 */
package com.zentario.jmapandroidsdk.jcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentario.jmapandroidsdk.collections.LocaleCollection;
import com.zentario.jmapandroidsdk.collections.MapProfileCollection;
import com.zentario.jmapandroidsdk.collections.VenueCollection;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.BaseModel;
import com.zentario.jmapandroidsdk.http.JacsApi;
import com.zentario.jmapandroidsdk.main.InternalStorage;
import com.zentario.jmapandroidsdk.oauth.JAuth;
import com.zentario.jmapandroidsdk.rendering_engine.MapView;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.jacs.JacsServer;

@RunWith(RobolectricTestRunner.class)
public class JCoreTest {
    private JacsServer server;
    private JCore core;

    @Before
    public void setUp() throws Exception {
        server = new JacsServer("client", "secret");
        // Directions go to the same server, so the directions test needs no outside network.
        System.setProperty(JacsApi.DIRECTIONS_URL_PROPERTY, server.getUrl());
        core = connect("secret");
        // The cache is a folder in the app's files dir that outlives a test, so it is emptied
        // first; otherwise a cached answer from an earlier test would hide a request.
        core.clearAllCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JCore connect(String secret) {
        // The host URL ends in a slash, which JacsApi removes, so the requested paths such as
        // /customers/{id}/locales match the ones the tests look for in the server's log.
        return new JCore(new JAuth("client", secret), RuntimeEnvironment.getApplication(), server.getCustomerId(), server.getUrl() + "/");
    }

    private JCore connect(JCoreOptions options) {
        return new JCore(new JAuth("client", "secret"), RuntimeEnvironment.getApplication(), server.getCustomerId(), server.getUrl() + "/", options);
    }

    private static List<Integer> ids(Iterable<? extends BaseModel> models) {
        List<Integer> ids = new ArrayList<>();
        for (BaseModel model : models) {
            ids.add(model.getId());
        }
        return ids;
    }

    @Test
    public void getVenuesListsAllAndExternalIdsOnlyTheMatching() throws Exception {
        Answer all = new Answer();
        core.getVenues(all);
        assertEquals(Arrays.asList(1, 2, 3), ids(all.<VenueCollection>await()));

        Answer matching = new Answer();
        core.getVenuesWithExternalIds(new String[] {"EXT-3", "EXT-2"}, matching);
        // Asked for EXT-3 then EXT-2, the answer still lists venues 2 and 3 in id order and leaves
        // venue 1 out.
        assertEquals(Arrays.asList(2, 3), ids(matching.<VenueCollection>await()));
    }

    @Test
    public void populateVenueGivesBuildingsSettingsAndDefaultTemplate() throws Exception {
        Answer venues = new Answer();
        core.getVenues(venues);
        Answer answer = new Answer();
        core.populateVenue(venues.<VenueCollection>await().getById(1), answer);
        final ActiveVenue venue = answer.await();

        assertEquals(Arrays.asList(10, 11, 12), ids(venue.getBuildings()));
        // populateVenue writes into static fields, so these values are shared by the whole process
        // rather than held by the venue object.
        assertEquals(1, MapView.labelType);
        assertTrue(MapDrawable.isClustering);
        // The default map template arrives after the venue answer, so the test keeps idling the
        // looper until it is set.
        Answer.idleUntil(() -> venue.getDefaultMapTemplate() != null);
        assertNotNull(venue.getDefaultMapTemplate());
    }

    @Test
    public void populateVenueWithDefaultBuildingResolvesWaypointsOnItsMaps() throws Exception {
        Answer answer = new Answer();
        core.populateVenueWithDefaultBuilding(1, answer);
        ActiveVenue venue = answer.await();

        // Venue 1's default building is 11, so only its floor 110 and map 1100 are loaded.
        assertEquals(Arrays.asList(110), ids(venue.getBuildings().getById(11).getFloors()));
        assertEquals(Arrays.asList(1100), ids(venue.getMaps()));
        // the destination's location on map 1000 (other building) resolves nothing; waypoint 99 does not exist
        assertEquals(Arrays.asList(11), ids(Arrays.asList(venue.getDestinations().getById(5).getWaypoints())));
        assertEquals(Arrays.asList(12), ids(Arrays.asList(venue.getPathTypes().getById(7).getWaypoints())));
        assertEquals(Arrays.asList(11, 12), ids(Arrays.asList(venue.getAmenities().getById(8).getWaypoints())));
    }

    @Test
    public void populateVenueWithBuildingAndBuildingInVenueLoadTheChosenFloors() throws Exception {
        Answer answer = new Answer();
        core.populateVenueWithBuilding(1, 10, answer);
        ActiveVenue venue = answer.await();
        // Choosing building 10 loads its floors 100 and 101 and their maps 1000 and 1001.
        assertEquals(Arrays.asList(100, 101), ids(venue.getBuildings().getById(10).getFloors()));
        assertEquals(Arrays.asList(1000, 1001), ids(venue.getMaps()));

        Answer building = new Answer();
        core.populateBuildingInVenue(venue, venue.getBuildings().getById(11), building);
        // Three floors in all: building 11's floor 110 is added beside building 10's two, while
        // getMaps now holds map 1100 alone.
        assertEquals(3, building.<ActiveVenue>await().getBuildings().getAllFloors().length);
        assertEquals(Arrays.asList(1100), ids(venue.getMaps()));
        assertEquals(Arrays.asList(11, 12), ids(Arrays.asList(venue.getAmenities().getById(8).getWaypoints())));
    }

    @Test
    public void localesMapProfilesAndTemplateComeFromTheirOwnCalls() throws Exception {
        Answer locales = new Answer();
        core.getLocales(locales);
        // Locales and map profiles come back as JSON elements read by field name, while the map
        // template comes back as its raw JSON string and is parsed here.
        assertEquals("en-US", locales.<LocaleCollection>await().get(0).get("code").getAsString());

        Answer profiles = new Answer();
        core.getMapProfiles(profiles);
        assertEquals("High contrast", profiles.<MapProfileCollection>await().get(1).get("name").getAsString());

        Answer template = new Answer();
        core.getMapTemplateFromId("t1", template);
        assertEquals("Harbour", JsonParser.parseString(template.<String>await()).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void googleMapDirectionsHandsBackTheServiceAnswer() throws Exception {
        Answer answer = new Answer();
        // The directions answer is the service's JSON as a string; with the property set in setUp,
        // the local server is the one that answers.
        core.getGoogleMapDirections(new Double[] {48.1486, 17.1077}, new Double[] {48.2082, 16.3738}, "any-key", answer);
        JsonObject directions = JsonParser.parseString(answer.<String>await()).getAsJsonObject();

        assertEquals("OK", directions.get("status").getAsString());
        long meters = directions.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(0)
                .getAsJsonObject().getAsJsonObject("distance").get("value").getAsLong();
        assertTrue(meters > 54000 && meters < 56000);
    }

    @Test
    public void clearedCacheIsFetchedAgain() throws Exception {
        Answer venue = new Answer();
        // Venue 1's answers are cached under its venue folder and the locales under the shared
        // one, which is why the two clears below act differently.
        core.populateVenueByVenueId(1, venue);
        venue.await();
        Answer locales = new Answer();
        core.getLocales(locales);
        locales.await();

        // refused credentials reach only the server: cached answers are still served
        JCore refused = connect("wrong");
        Answer cachedVenue = new Answer();
        refused.populateVenueByVenueId(1, cachedVenue);
        assertNotNull(cachedVenue.await());

        // Returns true because venue 1's folder existed; the shared folder with the locales is
        // left alone.
        assertTrue(refused.clearCacheByVenueId(1));
        Answer fetchedVenue = new Answer();
        refused.populateVenueByVenueId(1, fetchedVenue);
        fetchedVenue.await();
        // With the venue folder gone the answer has to be fetched, and the refused token request
        // gives an error containing 401.
        assertTrue(fetchedVenue.error.contains("401"));
        Answer cachedLocales = new Answer();
        refused.getLocales(cachedLocales);
        assertNotNull(cachedLocales.await());

        // clearAllCache removes the whole cache folder, locales included, so the next getLocales
        // has to go to the server too.
        assertTrue(refused.clearAllCache());
        Answer fetchedLocales = new Answer();
        refused.getLocales(fetchedLocales);
        fetchedLocales.await();
        assertTrue(fetchedLocales.error.contains("401"));
    }

    @Test
    public void optionsFetchCachedAnswersAgainAndAskForGeoJson() throws Exception {
        String customer = "/customers/" + server.getCustomerId();
        Answer cached = new Answer();
        core.getLocales(cached);
        cached.await();
        Answer refreshed = new Answer();
        // setUp emptied the cache, so core's getLocales made one request; refreshCache true makes
        // the second core fetch again despite the cached copy, which gives a count of 2.
        connect(new JCoreOptions(true, false)).getLocales(refreshed);
        assertNotNull(refreshed.await());
        assertEquals(2, Collections.frequency(server.getRequests(), customer + "/locales"));

        JCore geoJson = connect(new JCoreOptions(false, true));
        Answer venue = new Answer();
        geoJson.populateVenueByVenueId(1, venue);
        ActiveVenue populated = venue.await();
        Answer building = new Answer();
        geoJson.populateBuildingInVenue(populated, populated.getBuildings().getById(11), building);
        assertNotNull(building.await());
        // getRequest appends ?geoJson=true to the building URL because that URL has no query yet,
        // and the server's log shows the path with it.
        assertTrue(server.getRequests().contains(customer + "/venues/1/buildings/11?geoJson=true"));
        assertTrue(geoJson.getIsGeoJsonEnabled());
    }

    @Test
    public void unknownVenueAndBuildingIdsAreReported() throws Exception {
        Answer venue = new Answer();
        core.populateVenueByVenueId(99, venue);
        venue.await();
        // An unknown venue id reaches the server and comes back as an HTTP 404 error, while an
        // unknown building id in a known venue gets JCore's own message.
        assertTrue(venue.error.startsWith("HTTP 404"));

        Answer building = new Answer();
        core.populateVenueWithBuilding(1, 99, building);
        building.await();
        assertEquals("Building ID does not exist. Please try again with a different ID.", building.error);
    }

    @Test
    public void venueWithoutBuildingsIsReported() throws Exception {
        Answer answer = new Answer();
        // Venue 3 has no buildings, so both calls give the same error, even when building id 30 is
        // named.
        core.populateVenueWithDefaultBuilding(3, answer);
        answer.await();
        assertEquals("No buildings to populate.", answer.error);

        Answer withBuilding = new Answer();
        core.populateVenueWithBuilding(3, 30, withBuilding);
        withBuilding.await();
        assertEquals("No buildings to populate.", withBuilding.error);
    }

    @Test
    public void buildingWithoutAnswerIsReportedOnce() throws Exception {
        Answer answer = new Answer();
        core.populateVenueWithBuilding(1, 12, answer);
        answer.await();
        assertEquals("Error parsing building id:12", answer.error);
        // Building 12 is listed for venue 1 but has no building answer. A calls value of 1 shows
        // the error came once, since Answer keeps idling for a while after the first call.
        assertEquals(1, answer.calls);
    }

    @Test
    public void buildingInVenueWithoutOrWithUnreadableAnswerIsReportedOnce() throws Exception {
        Answer venue = new Answer();
        core.populateVenueByVenueId(1, venue);
        ActiveVenue populated = venue.await();

        Answer missing = new Answer();
        core.populateBuildingInVenue(populated, populated.getBuildings().getById(12), missing);
        missing.await();
        assertEquals("Error parsing building id:12", missing.error);
        assertEquals(1, missing.calls);

        // a building answer cut short, as the cache keeps it when the app stops while writing it
        InternalStorage.writeCachedFile(RuntimeEnvironment.getApplication(), JacsApi.getBuildingInitializationFullCallUrl(
                server.getUrl() + "/", server.getCustomerId(), 1, 11, core.getCoreOptions()), "{\"id\":11,\"floors\":[");
        Answer unreadable = new Answer();
        core.populateBuildingInVenue(populated, populated.getBuildings().getById(11), unreadable);
        unreadable.await();
        assertEquals("Error parsing building id:11", unreadable.error);
        assertEquals(1, unreadable.calls);

        // the calls that load a venue with its building report the same answer alike
        Answer withDefault = new Answer(), withBuilding = new Answer();
        core.populateVenueWithDefaultBuilding(1, withDefault);
        core.populateVenueWithBuilding(1, 11, withBuilding);
        withDefault.await();
        withBuilding.await();
        assertEquals("Error parsing building id:11", withDefault.error);
        assertEquals("Error parsing building id:11", withBuilding.error);
    }

    @Test
    public void refusedCredentialsAreReported() throws Exception {
        Answer answer = new Answer();
        connect("wrong").getVenues(answer);
        answer.await();
        // The exact text shows that the token request's failure is passed on as the callback's
        // error.
        assertEquals("Authentication failed: HTTP 401", answer.error);
    }

    @Test
    public void nullCallbackIsLoggedWithoutRequest() throws Exception {
        core.getLocales(null);
        assertEquals("Callback cannot be null. Please pass a valid callback object and try again.", ShadowLog.getLogsForTag("JMap Error").get(0).msg);
        Thread.sleep(100);
        // clearAllCache returns false only when the cache folder does not exist, so false here
        // shows the call cached nothing after setUp emptied the cache.
        assertFalse(core.clearAllCache());
    }
}
