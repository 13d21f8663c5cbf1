/*
 * Carries one device's reported state: identity, location and sublocation numbers, coordinates,
 * orientation angles, step data, a time label, a message and optional paths. All fields are public
 * and mutable. The copy constructor builds an independent copy of the path list, so changing the
 * copy's paths leaves the source untouched.
 */
package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo
{
    public String            id         = "";
    public String            type       = "";
    public String            time       = "";
    public int               location   = 0;
    public int               subLocation = 0;
    public float             x          = 0.0f;
    public float             y          = 0.0f;
    public float             z          = 0.0f;
    public float             r          = 0.0f;
    public float             azimuth    = 0.0f;
    public float             pitch      = 0.0f;
    public float             roll       = 0.0f;
    public float             stepLength = 0.0f;
    public int               stepCount  = 0;
    public long              timeLabel  = 0;
    public String            postMessage = "";
    /**
     * Each list element is one path as an array of points; null means no paths, and copying keeps
     * it null.
     */
    public List<LocationPoint[]> paths  = null;
    
    public DeviceInfo() {}
    
    /**
     * The source's id, type and time must be non-null, since new String on a null reference
     * throws; every path array and point in it must be non-null too.
     */
    public DeviceInfo(DeviceInfo src)
    {
        id         = new String(src.id);
        type       = new String(src.type);
        time       = new String(src.time);
        location   = src.location;
        subLocation = src.subLocation;
        x          = src.x;
        y          = src.y;
        z          = src.z;
        r          = src.r;
        azimuth    = src.azimuth;
        pitch      = src.pitch;
        roll       = src.roll;
        stepLength = src.stepLength;
        stepCount  = src.stepCount;
        timeLabel  = src.timeLabel;
        postMessage = src.postMessage;
        // Each path gets a fresh array and each point goes through LocationPoint's copy
        // constructor, so neither arrays nor points are shared with the source.
        if (src.paths != null)
        {
            paths = new ArrayList<>();
            for (int i = 0; i < src.paths.size(); i++)
            {
                LocationPoint[] src_path = src.paths.get(i);
                LocationPoint[] dst_path = new LocationPoint[src_path.length];
                for (int j = 0; j < src_path.length; j++)
                    dst_path[j] = new LocationPoint(src_path[j]);
                paths.add(dst_path);
            }
        }
    }
}
