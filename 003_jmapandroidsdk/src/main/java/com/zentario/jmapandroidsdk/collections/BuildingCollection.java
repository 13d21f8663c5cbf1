package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Building;
import com.zentario.jmapandroidsdk.components.Floor;

import java.util.ArrayList;
import java.util.List;

/**
 * The buildings of a venue.
 */
public class BuildingCollection extends ModelCollection<Building> {

    /**
     * Returns the building marked as default, else the first one (null when there is none).
     */
    public Building getDefault() {
        for (Building building : this) {
            if (building.isDefault()) {
                return building;
            }
        }
        return isEmpty() ? null : get(0);
    }

    /**
     * Returns the loaded floors of all buildings.
     */
    public Floor[] getAllFloors() {
        List<Floor> floors = new ArrayList<>();
        for (Building building : this) {
            floors.addAll(building.getFloors());
        }
        return floors.toArray(new Floor[floors.size()]);
    }
}
