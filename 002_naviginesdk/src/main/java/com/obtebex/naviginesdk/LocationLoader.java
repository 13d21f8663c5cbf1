/*
 * Gives static entry points over NativeUtils for location packages: building their local paths,
 * reading their version, and starting, polling and stopping native download and upload jobs.
 * initialize stores the user hash and server in static fields that later loader and uploader calls
 * read, so calls made before it use the default values. A start call returns an int handle, which
 * is the value to pass to the matching check and stop calls.
 */
package com.obtebex.naviginesdk;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class LocationLoader
{
    public static final String TAG = "OBTEBEX_SDK.LocationLoader";
    /**
     * Values of 2 or more turn on the debug logging in initialize and the start methods.
     */
    public static int      DEBUG_LEVEL = 1;
    private static String  USER_HASH   = "0000-0000-0000-0000";
    private static String  SERVER      = "https://api.server.example";
    
    public static void initialize(Context context, String userHash, String server)
    {
        // A null argument restores the default rather than keeping the previous value.
        USER_HASH = (userHash != null) ? userHash : "0000-0000-0000-0000";
        SERVER    = (server != null)   ? server   : "https://api.server.example";
        if (DEBUG_LEVEL >= 2)
            Log.d(TAG, String.format(Locale.ENGLISH,
              "Initializing server parameters: server='%s'", SERVER));
        // A null location name makes this the base Obtebex directory.
        NativeUtils.jniInitialize(getLocationDir(context, null), BuildInfo.BUILD_VERSION, USER_HASH, SERVER);
        // The beacon service receives the same resolved hash as the native layer.
        BeaconService.setUserHash(USER_HASH);
    }
    
    public static String getLocationDir(Context context, String locationName)
    {
        String filesDir = "/";
        // getExternalFilesDir can return null when external storage is unavailable; the resulting
        // exception falls back to internal app storage.
        try { filesDir = context.getExternalFilesDir(null).getAbsolutePath(); }
        catch (Throwable e) { filesDir = context.getFilesDir().getAbsolutePath(); }
        // Null or empty names give the base directory, e.g. <filesDir>/Obtebex.
        if (locationName == null || locationName.length() == 0)
            return filesDir + "/Obtebex";
        else
            return filesDir + "/Obtebex/" + locationName;
    }
    
    public static String getLocationFile(Context context, String locationName)
    {
        // For "office" this gives <filesDir>/Obtebex/office/office.zip.
        return getLocationDir(context, locationName) + "/" + locationName + ".zip";
    }
    
    /**
     * Reads the version.txt entry from the location's zip; a null result from the native read, for
     * example when the entry is missing, is returned as null.
     */
    public static String getLocalVersion(Context context, String locationName)
    {
        String file = getLocationFile(context, locationName);
        byte[] data = NativeUtils.jniZipReadFile(file, "version.txt");
        if (data == null) return null;
        else return new String(data);
    }
    
    /**
     * Same lookup as the other overload, but on an explicit zip path instead of one derived from a
     * location name.
     */
    public static String getLocalVersion(String file)
    {
        byte[] data = NativeUtils.jniZipReadFile(file, "version.txt");
        if (data == null) return null;
        else return new String(data);
    }
    
    public static int startUrlLoader(String url, String file)
    {
        if (DEBUG_LEVEL >= 2)
            Log.d(TAG, String.format(Locale.ENGLISH,
              "Loading url: url='%s', fileName='%s'", url, file));
        return NativeUtils.jniStartUrlLoader(url, file);
    }
    
    public static int startLocationLoader(String locationName, String fileName, boolean updateOnly)
    {
        if (DEBUG_LEVEL >= 2)
            Log.d(TAG, String.format(Locale.ENGLISH,
              "Loading location: server='%s', location='%s', fileName='%s'",
              SERVER, locationName, fileName));
        // updateOnly is forwarded unchanged to the native loader; the returned int identifies this
        // job.
        return NativeUtils.jniStartLocationLoader(SERVER, USER_HASH, locationName, fileName, updateOnly);
    }
    
    public static int startLocationUploader(String locationName, String fileName, boolean updateOnly)
    {
        if (DEBUG_LEVEL >= 2)
            Log.d(TAG, String.format(Locale.ENGLISH,
              "Uploading location: server='%s', location='%s', fileName='%s'",
              SERVER, locationName, fileName));
        return NativeUtils.jniStartLocationUploader(SERVER, USER_HASH, locationName, fileName, updateOnly);
    }
    
    /**
     * loader is a handle from startLocationLoader; the native layer decides what the returned
     * status means.
     */
    public static int checkLocationLoader(int loader)
    {
        return NativeUtils.jniCheckLocationLoader(loader);
    }
    
    public static int checkLocationUploader(int uploader)
    {
        return NativeUtils.jniCheckLocationUploader(uploader);
    }
    
    /**
     * Takes a handle from startLocationLoader.
     */
    public static void stopLocationLoader(int loader)
    {
        NativeUtils.jniStopLocationLoader(loader);
    }
    
    public static void stopLocationUploader(int uploader)
    {
        NativeUtils.jniStopLocationUploader(uploader);
    }
}
