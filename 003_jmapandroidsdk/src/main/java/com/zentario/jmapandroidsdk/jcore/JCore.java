package com.zentario.jmapandroidsdk.jcore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.zentario.jmapandroidsdk.collections.LocaleCollection;
import com.zentario.jmapandroidsdk.collections.MapCollection;
import com.zentario.jmapandroidsdk.collections.MapProfileCollection;
import com.zentario.jmapandroidsdk.collections.VenueCollection;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Building;
import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Floor;
import com.zentario.jmapandroidsdk.components.Location;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.http.HttpClient;
import com.zentario.jmapandroidsdk.http.JacsApi;
import com.zentario.jmapandroidsdk.main.InternalStorage;
import com.zentario.jmapandroidsdk.oauth.JAuth;
import com.zentario.jmapandroidsdk.oauth.OAuth2ClientManager;
import com.zentario.jmapandroidsdk.rendering_engine.MapView;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.styles.JStyleConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Jcore is the logic handler that controls the cross examination between different components.
 * It also handles the accessing and processing of data from internal and external requests.
 *
 */
public class JCore implements Serializable {
    /**
     * Version of the client SDK.
     */
    private static final String SDK_VERSION = "5.9.0";

    /**
     * Specifies which specific JMAP version this sdk is compatible with.
     */
    private static final String SERVER_VERSION = "4.12";

    private Context context;

    /**
     * The SerializedName keys let Gson fill these fields from the top-level keys of the response
     * parsed in getVenues. The Java field names differ from those keys.
     */
    @SerializedName("venues")
    private VenueCollection venueCollection;

    @SerializedName("mapProfiles")
    private MapProfileCollection mapProfileCollection;

    @SerializedName("locales")
    private LocaleCollection localeCollection;

    private int customerId;
    private String hostUrl;

    private ActiveVenue activeVenue;
    private JCoreOptions coreOptions;
    private boolean geoJsonEnabled;

    /**
     * Returns a Jcore object with the provided authentication, context, customer id, host url, and default call options.
     * @param authentication
     * @param context
     * @param customerId
     * @param hostUrl
     */
    public JCore(@NonNull JAuth authentication, @NonNull Context context, int customerId, @NonNull String hostUrl) {
        // Delegates with a fresh JCoreOptions, so the default call options apply.
        this(authentication, context, customerId, hostUrl, new JCoreOptions());
    }

    /**
     * Returns a Jcore object with the provided authentication, context, customer id, host url, and call options.
     * @param authentication
     * @param context
     * @param customerId
     * @param hostUrl
     * @param options
     */
    public JCore(@NonNull JAuth authentication, @NonNull Context context, int customerId, @NonNull String hostUrl, JCoreOptions options) {
        this.context = context;
        this.customerId = customerId;
        this.hostUrl = hostUrl;
        // Options must not be null, because every request reads shouldRefreshCache from them.
        this.coreOptions = options;
        // Both managers come from getInstance and are shared by every JCore in the process. Each
        // construction calls init on them again with its own context and credentials.
        JMemoryManager.getInstance().init(context);
        // The authentication URL is built from the same hostUrl as the data URLs in this class.
        OAuth2ClientManager.getInstance().init(authentication.getClientId(), authentication.getClientSecret(), JacsApi.getAuthenticationUrl(hostUrl));
    }

    /**
     * Clears the cache of a particular venue.
     * @param venueId The venue id.
     * @return True if the cache was cleared, False otherwise.
     */
    public boolean clearCacheByVenueId(int venueId) {
        // An IOException is printed and reported as false rather than thrown.
        try {
            return InternalStorage.deleteFileByVenueId(context, venueId);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears all the cache.
     * @return True if all cache was cleared, False otherwise.
     */
    public boolean clearAllCache() {
        try {
            return InternalStorage.deleteAllFiles(context);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a collection of venues.
     * @param onVenueCollectionReadyCallback
     */
    public void getVenues(@NonNull final OnVenueCollectionReadyCallback onVenueCollectionReadyCallback) {
        // @NonNull is not checked at runtime. A null callback is only logged, and no request is
        // sent because there is nothing to report to.
        if (onVenueCollectionReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getCustomerInitializationFullCallUrl(hostUrl, customerId, coreOptions);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                // The response is parsed as a whole JCore so that the "venues" key maps onto
                // venueCollection through its SerializedName. Only that collection is kept and the
                // temporary object is dropped.
                JCore tmp = gson.fromJson(result, JCore.class);

                // Overwrites the stored collection on every successful call, so the latest
                // response wins. getVenuesWithExternalIds writes the same field.
                venueCollection = tmp.getVenueCollection();

                onVenueCollectionReadyCallback.onSuccess(venueCollection);
            }

            @Override
            public void onError(String result) {
                onVenueCollectionReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a collection of venues with provided external ids.
     * @param externalIds List of external ids
     * @param onVenueCollectionReadyCallback
     */
    public void getVenuesWithExternalIds(@NonNull String[] externalIds, @NonNull final OnVenueCollectionReadyCallback onVenueCollectionReadyCallback) {
        if (onVenueCollectionReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getVenuesWithExternalIdsFullCallUrl(hostUrl, customerId, externalIds, coreOptions);

        // Uses downloadRequest, which sends the URL unchanged. The call options are given to the
        // URL builder above instead of being applied by getRequest.
        downloadRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                JCore tmp = gson.fromJson(result, JCore.class);

                venueCollection = tmp.getVenueCollection();

                onVenueCollectionReadyCallback.onSuccess(venueCollection);
            }

            @Override
            public void onError(String result) {
                onVenueCollectionReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a populated venue from the venue passed.
     * @param venue The venue to be fetched.
     * @param onVenueReadyCallback
     */
    public void populateVenue(@NonNull Venue venue, @NonNull final OnVenueReadyCallback onVenueReadyCallback) {
        if (onVenueReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        // Unlike a null callback, a null venue is reported through the callback's onError.
        if (venue == null) {
            onVenueReadyCallback.onError("Invalid active venue passed.");
            return;
        }

        populateVenueByVenueId(venue.getId(), onVenueReadyCallback);
    }

    /**
     * Returns a populated venue from specified venue id.
     * @param venueId The venue id to be fetched.
     * @param onVenueReadyCallback
     */
    public void populateVenueByVenueId(int venueId, @NonNull final OnVenueReadyCallback onVenueReadyCallback) {
        if (onVenueReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getVenueFullCallUrl(hostUrl, customerId, venueId);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                activeVenue = gson.fromJson(result, ActiveVenue.class);

                if (activeVenue == null) {
                    onVenueReadyCallback.onError("Error deserializing active venue.");
                    return;
                }

                // These are static fields. The label type and clustering setting of the most
                // recently populated venue therefore apply to every MapView and MapDrawable in the
                // process.
                MapView.labelType = activeVenue.getLabelType();
                MapDrawable.labelType = activeVenue.getLabelType();
                MapView.isClustering = activeVenue.isClustering();
                MapDrawable.isClustering = activeVenue.isClustering();

                if (activeVenue.getDefaultMapTemplateId() != null){
                    // The template request runs alongside this one and is not awaited, so the
                    // venue callback below can fire before setDefaultMapTemplate is called. A
                    // failed template fetch is only logged and never reaches the venue callback.
                    getMapTemplateFromId(activeVenue.getDefaultMapTemplateId(), new OnMapTemplateReadyCallback(){
                        @Override
                        public void onSuccess(String result) {
                            // fromJson returns null for empty input, which is logged and leaves
                            // the template unset.
                            JStyleConfig jStyleConfig = new Gson().fromJson(result, JStyleConfig.class);
                            if (jStyleConfig == null) {
                                Log.e("JMap Error", "Invalid JSON syntax or format, please fix and try again.");
                                return;
                            }
                            activeVenue.setDefaultMapTemplate(jStyleConfig);
                        }

                        @Override
                        public void onError(String result) {
                            Log.e("Getting template", result);
                        }
                    });
                }

                // A venue that parsed but has zero buildings is reported as an error.
                if (activeVenue.getBuildings().getCount() > 0) {
                    onVenueReadyCallback.onSuccess(activeVenue);
                } else {
                    onVenueReadyCallback.onError("No buildings to populate.");
                }
            }

            @Override
            public void onError(String result) {
                onVenueReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a populated venue and building with the default building populated with
     * waypoints data and floors/map container data.
     * @param venueId The venue id.
     * @param onVenueReadyCallback
     */
    public void populateVenueWithDefaultBuilding(int venueId, @NonNull final OnVenueReadyCallback onVenueReadyCallback) {
        if (onVenueReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        populateVenueByVenueId(venueId, new OnVenueReadyCallback() {
            @Override
            public void onSuccess(final ActiveVenue populatedActiveVenue) {
                if (populatedActiveVenue != null) {
                    // Rechecks the buildings, this time also guarding against a null collection.
                    if (populatedActiveVenue.getBuildings() != null && populatedActiveVenue.getBuildings().getCount() > 0) {
                        final Building defaultBuilding = populatedActiveVenue.getBuildings().getDefault();

                        String url = JacsApi.getBuildingInitializationFullCallUrl(hostUrl, customerId, populatedActiveVenue.getId(), defaultBuilding.getId(), coreOptions);

                        getRequest(url, new HttpClient.DownloadCallbacks() {
                            @Override
                            public void onSuccess(String result) {
                                Gson gson = new GsonBuilder().serializeNulls().create();

                                // An answer that cannot be read is reported as one that parses to null.
                                Building tmp = null;
                                try {
                                    tmp = gson.fromJson(result, Building.class);
                                } catch (JsonParseException ex) {
                                    ex.printStackTrace();
                                }

                                if (tmp == null) {
                                    onVenueReadyCallback.onError("Error parsing building id:" + defaultBuilding.getId());
                                    return;
                                }

                                // Order matters here. Floors are loaded first because
                                // attachFloorMaps reads the maps from the building's floors.
                                // attachFloorMaps runs before attachWaypoints because waypoints
                                // are resolved through the venue's map collection.
                                defaultBuilding.loadFloors(tmp);

                                attachFloorMaps(populatedActiveVenue, defaultBuilding);
                                attachWaypoints(populatedActiveVenue);

                                // Success requires the default building to have at least one floor
                                // after loading.
                                if (populatedActiveVenue.getBuildings().getById(defaultBuilding.getId()).getFloors().getCount() > 0) {
                                    onVenueReadyCallback.onSuccess(populatedActiveVenue);
                                } else {
                                    onVenueReadyCallback.onError("No floors to populate or building has not been populated yet.");
                                }
                            }

                            @Override
                            public void onError(String result) {
                                onVenueReadyCallback.onError(result);
                            }
                        });
                    } else {
                        onVenueReadyCallback.onError("No buildings to populate.");
                    }
                }
            }

            @Override
            public void onError(String result) {
                onVenueReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a populated venue with the specific building populated with
     * floors/map container data.
     * @param venueId The venue id.
     * @param buildingId The building id.
     * @param onVenueReadyCallback
     */
    public void populateVenueWithBuilding(int venueId, int buildingId, @NonNull final OnVenueReadyCallback onVenueReadyCallback) {
        if (onVenueReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getVenueFullCallUrl(hostUrl, customerId, venueId);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                // This local shadows the activeVenue field. This method leaves the field, the
                // static label and clustering settings, and the default map template untouched.
                final ActiveVenue activeVenue = gson.fromJson(result, ActiveVenue.class);

                if (activeVenue == null) {
                    onVenueReadyCallback.onError("Error deserializing active venue.");
                    return;
                }

                if (activeVenue.getBuildings().getCount() > 0) {
                    final Building building = activeVenue.getBuildings().getById(buildingId);

                    if (building == null) {
                        onVenueReadyCallback.onError("Building ID does not exist. Please try again with a different ID.");

                        return;
                    }

                    String url = JacsApi.getBuildingInitializationFullCallUrl(hostUrl, customerId, activeVenue.getId(), building.getId(), coreOptions);

                    getRequest(url, new HttpClient.DownloadCallbacks() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new GsonBuilder().serializeNulls().create();

                            // An answer that cannot be read is reported as one that parses to null.
                            Building tmp = null;
                            try {
                                tmp = gson.fromJson(result, Building.class);
                            } catch (JsonParseException ex) {
                                ex.printStackTrace();
                            }

                            if (tmp == null) {
                                onVenueReadyCallback.onError("Error parsing building id:" + building.getId());
                                return;
                            }

                            building.loadFloors(tmp);

                            //Load Map Collection
                            List<Map> mapCollection = new ArrayList<>();

                            for (Floor floor : building.getFloors().getAll()) {
                                if (floor.getMap() != null) {
                                    mapCollection.add(floor.getMap());
                                }
                            }

                            activeVenue.loadMapCollection(new MapCollection(mapCollection.toArray(new Map[mapCollection.size()])));

                            // Counts floors across every building of the venue, not only the
                            // requested one.
                            if (activeVenue.getBuildings().getAllFloors().length > 0) {
                                onVenueReadyCallback.onSuccess(activeVenue);
                            } else {
                                onVenueReadyCallback.onError("No floors to populate or building has not been populated yet.");
                            }
                        }

                        @Override
                        public void onError(String result) {
                            onVenueReadyCallback.onError(result);
                        }
                    });
                } else {
                    onVenueReadyCallback.onError("No buildings to populate.");
                }
            }

            @Override
            public void onError(String result) {
                onVenueReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a populated active venue with a specified building populated with
     * waypoints data and floors/map container data.
     * @param activeVenue Active venue containing the building.
     * @param building The building to be populated.
     * @param onBuildingReadyCallback
     */
    public void populateBuildingInVenue(@NonNull final ActiveVenue activeVenue, @NonNull final Building building, @NonNull final OnBuildingReadyCallback onBuildingReadyCallback) {
        if (onBuildingReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        if (activeVenue == null) {
            onBuildingReadyCallback.onError("Invalid active venue passed.");
            return;
        }

        if (building == null) {
            onBuildingReadyCallback.onError("Building ID does not exist. Please try again with a different ID.");

            return;
        }

        String url = JacsApi.getBuildingInitializationFullCallUrl(hostUrl, customerId, activeVenue.getId(), building.getId(), coreOptions);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                try {
                    Building tmp = gson.fromJson(result, Building.class);

                    if (tmp == null) {
                        onBuildingReadyCallback.onError("Error parsing building id:" + building.getId());
                        return;
                    }

                    // This path only ever sets the flag to true; it never clears it.
                    if(coreOptions.isGeoJson()){
                        setIsGeoJsonEnabled(true);
                    }

                    building.loadFloors(tmp);

                    attachFloorMaps(activeVenue, building);
                    attachWaypoints(activeVenue);

                    if (activeVenue.getBuildings().getAllFloors().length > 0) {
                        onBuildingReadyCallback.onSuccess(activeVenue);
                    } else {
                        onBuildingReadyCallback.onError("No floors to populate or building has not been populated yet.");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    onBuildingReadyCallback.onError("Error parsing building id:" + building.getId());
                }
            }

            @Override
            public void onError(String result) {
                onBuildingReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a collection of locales that are available to be used within the map.
     * @param onLocalesReadyCallback
     */
    public void getLocales(@NonNull final OnLocalesReadyCallback onLocalesReadyCallback) {
        if (onLocalesReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getLocalesFullCallUrl(hostUrl, customerId, coreOptions);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                localeCollection = gson.fromJson(result, LocaleCollection.class);

                onLocalesReadyCallback.onSuccess(localeCollection);
            }

            @Override
            public void onError(String result) {
                onLocalesReadyCallback.onError(result);
            }
        });
    }

    /**
     * Returns a collection of map profiles.
     * @param onMapProfilesReadyCallback
     */
    public void getMapProfiles(@NonNull final OnMapProfilesReadyCallback onMapProfilesReadyCallback) {
        if (onMapProfilesReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = JacsApi.getMapProfilesFullCallUrl(hostUrl, customerId, coreOptions);

        getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                mapProfileCollection = gson.fromJson(result, MapProfileCollection.class);

                onMapProfilesReadyCallback.onSuccess(mapProfileCollection);
            }

            @Override
            public void onError(String result) {
                onMapProfilesReadyCallback.onError(result);
            }
        });
    }

    /**
     * Loads the waypoints of the destinations, path types and amenities of the active venue.
     * @param activeVenue
     */
    private void attachWaypoints(ActiveVenue activeVenue) {
        // Each destination, path type and amenity gets an array of the waypoints its locations
        // name. A location whose map is not in the venue's map collection is skipped, and so is a
        // waypoint id not found on that map, so the array can be empty. A repeated id adds the
        // same waypoint twice. Example: one location with ids [5, 7] on a loaded map and another
        // with [9] on a map not in the collection give an array of two waypoints, if 5 and 7 exist
        // on that map.
        for (Destination destination : activeVenue.getDestinations().getAll()) {
            List<Waypoint> waypoints = new ArrayList<>();

            for (Location location : destination.getLocations()) {
                for (int wayPointId : location.getWaypointIds()) {
                    // The map depends only on the location, so this lookup gives the same result
                    // for every id in the inner loop.
                    Map map = activeVenue.getMaps().getById(location.getMapId());

                    if (map != null) {
                        Waypoint waypoint = map.getWaypoints().getById(wayPointId);

                        if (waypoint != null) {
                            waypoints.add(waypoint);
                        }
                    }
                }
            }

            Waypoint[] waypointsArray = waypoints.toArray(new Waypoint[waypoints.size()]);

            destination.loadWaypoints(waypointsArray);
        }

        // Same resolution rule as for destinations.
        for (PathType pathType : activeVenue.getPathTypes().getAll()) {
            List<Waypoint> waypoints = new ArrayList<>();

            for (Location location : pathType.getLocations()) {
                for (int wayPointId : location.getWaypointIds()) {
                    Map map = activeVenue.getMaps().getById(location.getMapId());

                    if (map != null) {
                        Waypoint waypoint = map.getWaypoints().getById(wayPointId);

                        if (waypoint != null) {
                            waypoints.add(waypoint);
                        }
                    }
                }
            }

            Waypoint[] waypointsArray = waypoints.toArray(new Waypoint[waypoints.size()]);

            pathType.loadWaypoints(waypointsArray);
        }

        // Same resolution rule as for destinations.
        for (Amenity amenity : activeVenue.getAmenities().getAll()) {
            List<Waypoint> waypoints = new ArrayList<>();

            for (Location location : amenity.getLocations()) {
                for (int wayPointId : location.getWaypointIds()) {
                    Map map = activeVenue.getMaps().getById(location.getMapId());

                    if (map != null) {
                        Waypoint waypoint = map.getWaypoints().getById(wayPointId);

                        if (waypoint != null) {
                            waypoints.add(waypoint);
                        }
                    }
                }
            }

            Waypoint[] waypointsArray = waypoints.toArray(new Waypoint[waypoints.size()]);

            amenity.loadWaypoints(waypointsArray);
        }
    }

    /**
     * Loads the maps of the building's floors into the active venue.
     * @param activeVenue
     * @param building
     */
    private void attachFloorMaps(ActiveVenue activeVenue, Building building) {
        //Load Map Collection
        List<Map> mapCollection = new ArrayList<>();

        // Floors without a map are skipped. Only maps of this building's floors go into the
        // collection handed to loadMapCollection.
        for (Floor floor : building.getFloors().getAll()) {
            if (floor.getMap() != null) {
                mapCollection.add(floor.getMap());
            }
        }

        Map[] mapArray = mapCollection.toArray(new Map[mapCollection.size()]);

        activeVenue.loadMapCollection(new MapCollection(mapArray));
    }

    /**
     * Creates an async call to the provided url using the http client.
     * @param url
     * @param callbacks
     */
    public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
        // JacsApi.getRequest applies the call options to the URL. getRequestWithoutOptions and
        // downloadRequest send the URL as given, but all three honour shouldRefreshCache.
        HttpClient.downloadUrl(context, JacsApi.getRequest(url, coreOptions), callbacks, coreOptions.shouldRefreshCache());
    }

    /**
     * Returns a request without any options being applied.
     * @param url
     * @param callbacks
     */
    public void getRequestWithoutOptions(String url, HttpClient.DownloadCallbacks callbacks) {
        HttpClient.downloadUrl(context, url, callbacks, coreOptions.shouldRefreshCache());
    }

    /**
     * Creates an async call to the provided url.
     * @param url
     * @param callbacks
     */
    private void downloadRequest(String url, HttpClient.DownloadCallbacks callbacks) {
        HttpClient.downloadUrl(context, url, callbacks, coreOptions.shouldRefreshCache());
    }

    /**
     * Fetches the map template with the provided id.
     * @param id
     * @param onMapTemplateReadyCallback
     */
    public void getMapTemplateFromId(String id, final OnMapTemplateReadyCallback onMapTemplateReadyCallback){
        // The template URL is built without options; getRequest applies them.
        getRequest(JacsApi.getMapTemplatesFullCallUrl(hostUrl, customerId, id), new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                onMapTemplateReadyCallback.onSuccess(result);
            }

            @Override
            public void onError(String result) {
                onMapTemplateReadyCallback.onError(result);
            }
        });
    }

    /**
     * Creates an async call for google maps directions.
     * @param origin
     * @param destination
     * @param apiKey
     * @param onGoogleMapDirectionsReadyCallback
     */
    public void getGoogleMapDirections(Double[] origin, Double[] destination, String apiKey, final OnGoogleMapDirectionsReadyCallback onGoogleMapDirectionsReadyCallback){
        // The directions URL goes through getRequestWithoutOptions, so the call options are not
        // applied to it.
        getRequestWithoutOptions(JacsApi.getGoogleMapDirectionsUrl(origin, destination, apiKey), new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String result) {
                onGoogleMapDirectionsReadyCallback.onSuccess(result);
            }

            @Override
            public void onError(String result) {
                onGoogleMapDirectionsReadyCallback.onError(result);
            }
        });
    }

    /**
     * Sets whether GeoJSON is enabled.
     * @param geoJsonEnabled
     */
    public void setIsGeoJsonEnabled(boolean geoJsonEnabled) {
        this.geoJsonEnabled = geoJsonEnabled;
    }

    public boolean getIsGeoJsonEnabled() {
        return this.geoJsonEnabled;
    }

    public VenueCollection getVenueCollection() {
        return venueCollection;
    }

    public MapProfileCollection getMapProfileCollection() {
        return mapProfileCollection;
    }

    public LocaleCollection getLocaleCollection() {
        return localeCollection;
    }

    public int getCustomerId() {
        return customerId;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getServerVersion() {
        return SERVER_VERSION;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public JCoreOptions getCoreOptions() {
        return coreOptions;
    }

    /**
     * Callback when a collection of venues have successfully been fetched.
     */
    public interface OnVenueCollectionReadyCallback {
        /**
         * Returns venue collection object.
         * @param items
         */
        void onSuccess(VenueCollection items);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * Callback when a building has been populated with waypoint and floor data.
     */
    public interface OnBuildingReadyCallback {
        /**
         * Returns the active venue
         * @param activeVenue
         */
        void onSuccess(ActiveVenue activeVenue);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * Callback when a venue has successfully been fetched.
     */
    public interface OnVenueReadyCallback {
        /**
         * Returns active venue object.
         * @param activeVenue
         */
        void onSuccess(ActiveVenue activeVenue);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * Callback when the locales have successfully been fetched.
     */
    public interface OnLocalesReadyCallback {
        /**
         * List of objects that has the location and language data.
         * @param items
         */
        void onSuccess(LocaleCollection items);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * Callback when the map profiles have successfully been fetched.
     */
    public interface OnMapProfilesReadyCallback {
        /**
         * List of objects that has the available map profiles.
         * @param items
         */
        void onSuccess(MapProfileCollection items);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * Callback when a map template has been fetched.
     */
    public interface OnMapTemplateReadyCallback {
        /**
         * Returns the map template JSON.
         * @param templateJson
         */
        void onSuccess(String templateJson);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }


    /**
     * Callback when google map directions has been fetched.
     */
    public interface OnGoogleMapDirectionsReadyCallback {
        /**
         * Returns the google map directions.
         * @param directionsJson
         */
        void onSuccess(String directionsJson);

        /**
         * Returns error message.
         * @param errorMsg
         */
        void onError(String errorMsg);
    }
}
