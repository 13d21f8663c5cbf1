package com.obtebex.naviginesdk;

/**
 * Beacon scanning service of the SDK. Nothing in this part starts, binds or declares it; only the
 * user hash, which LocationLoader.initialize hands on, is kept here for the scanning.
 */
public class BeaconService
{
    private static String USER_HASH = null;
    
    public static void setUserHash(String hash)
    {
        USER_HASH = hash;
    }
}
