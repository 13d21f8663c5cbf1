package com.obtebex.naviginesdk;

/**
 * One point of a path: location and sub-location ids and the position in that sub-location.
 */
public class LocationPoint
{
    public int               location    = 0;
    public int               subLocation = 0;
    public float             x           = 0.0f;
    public float             y           = 0.0f;
    
    public LocationPoint() {}
    
    public LocationPoint(LocationPoint src)
    {
        location    = src.location;
        subLocation = src.subLocation;
        x           = src.x;
        y           = src.y;
    }
}
