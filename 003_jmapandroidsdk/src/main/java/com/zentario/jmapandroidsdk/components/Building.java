package com.zentario.jmapandroidsdk.components;

import com.zentario.jmapandroidsdk.collections.ModelCollection;

/**
 * A building of a venue. The venue answer names it; its floors come with the building answer.
 */
public class Building extends BaseModel {
    private boolean isDefault;
    private ModelCollection<Floor> floors = new ModelCollection<>();

    public boolean isDefault() {
        return isDefault;
    }

    public ModelCollection<Floor> getFloors() {
        return floors;
    }

    /**
     * Takes the floors of a building answer into this building.
     * @param parsed The building read from the building answer.
     */
    public void loadFloors(Building parsed) {
        this.floors = parsed.floors;
    }
}
