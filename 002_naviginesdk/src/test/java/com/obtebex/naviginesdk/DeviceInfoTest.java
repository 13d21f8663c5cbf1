/*
 * Checks that the DeviceInfo copy constructor gives the copy its own path arrays and point values,
 * so later edits to the source do not reach the copy, that it keeps postMessage, and that copying
 * a DeviceInfo without paths leaves paths null.
 */
package com.obtebex.naviginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class DeviceInfoTest
{
    @Test
    public void copyDeepCopiesPathPoints()
    {
        LocationPoint point = new LocationPoint();
        point.location = 7;
        point.x        = 1.5f;
        DeviceInfo src = new DeviceInfo();
        src.paths = new ArrayList<>();
        src.paths.add(new LocationPoint[] { point });
        src.postMessage = "queued";

        DeviceInfo copy = new DeviceInfo(src);
        // Changing the source point only after copying shows whether the copy shares it; the
        // asserts expect the old values 7 and 1.5.
        point.location = 8;
        point.x        = 2.5f;
        assertNotSame(src.paths.get(0), copy.paths.get(0));
        assertEquals(7, copy.paths.get(0)[0].location);
        assertEquals(1.5f, copy.paths.get(0)[0].x, 0.0f);
        assertEquals("queued", copy.postMessage);
        assertNull(new DeviceInfo(new DeviceInfo()).paths);
    }
}
