/*
 * Holds the state of the open venue: Gson fills the non-transient fields from the venue answer and
 * skips the two transient ones, which are set afterwards through setDefaultMapTemplate and
 * loadMapCollection. Only the template's id arrives with the answer.
 */
package com.zentario.jmapandroidsdk.components;

import com.zentario.jmapandroidsdk.collections.BuildingCollection;
import com.zentario.jmapandroidsdk.collections.MapCollection;
import com.zentario.jmapandroidsdk.collections.ModelCollection;
import com.zentario.jmapandroidsdk.styles.JStyleConfig;

/**
 * A venue with its buildings, destinations, path types and amenities, read by Gson from the venue
 * answer. The maps are those of the floors loaded last, set through loadMapCollection.
 */
public class ActiveVenue extends Venue {
    private int labelType;
    private boolean clustering;
    private String defaultMapTemplateId;
    /**
     * Field initializers give empty collections instead of null when the answer has no such key.
     */
    private BuildingCollection buildings = new BuildingCollection();
    private ModelCollection<Destination> destinations = new ModelCollection<>();
    private ModelCollection<PathType> pathTypes = new ModelCollection<>();
    private ModelCollection<Amenity> amenities = new ModelCollection<>();
    /**
     * Starts empty so getMaps works before any floors are loaded; transient keeps Gson from
     * filling it.
     */
    private transient MapCollection maps = new MapCollection(new Map[0]);
    /**
     * Null until setDefaultMapTemplate is called; defaultMapTemplateId is what the answer holds.
     */
    private transient JStyleConfig defaultMapTemplate;

    public int getLabelType() {
        return labelType;
    }

    public boolean isClustering() {
        return clustering;
    }

    public String getDefaultMapTemplateId() {
        return defaultMapTemplateId;
    }

    public JStyleConfig getDefaultMapTemplate() {
        return defaultMapTemplate;
    }

    public void setDefaultMapTemplate(JStyleConfig defaultMapTemplate) {
        this.defaultMapTemplate = defaultMapTemplate;
    }

    public BuildingCollection getBuildings() {
        return buildings;
    }

    public ModelCollection<Destination> getDestinations() {
        return destinations;
    }

    public ModelCollection<PathType> getPathTypes() {
        return pathTypes;
    }

    public ModelCollection<Amenity> getAmenities() {
        return amenities;
    }

    public MapCollection getMaps() {
        return maps;
    }

    /**
     * Replaces the whole collection rather than adding to it, so only the maps of the floors
     * loaded last remain.
     */
    public void loadMapCollection(MapCollection maps) {
        this.maps = maps;
    }
}
