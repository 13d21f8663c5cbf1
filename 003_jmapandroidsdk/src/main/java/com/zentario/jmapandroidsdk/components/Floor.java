package com.zentario.jmapandroidsdk.components;

/**
 * A floor of a building with its map (null when it has none).
 */
public class Floor extends BaseModel {
    private Map map;

    public Map getMap() {
        return map;
    }
}
