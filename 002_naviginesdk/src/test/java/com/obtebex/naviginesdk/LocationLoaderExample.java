/*
 * Walks through location loading as a caller would, printing each result: it points LocationLoader
 * at a LocationServer made with the user hash, uploads a small archive with a version.txt entry,
 * deletes the local file and downloads it again, runs an update-only load, asks for a location the
 * server lacks, fetches a version URL straight into a file, and shows that a DeviceInfo copy keeps
 * its own path points. Each transfer is started by id and polled until its status leaves the 0 to
 * 99 range.
 */
package com.obtebex.naviginesdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.location.LocationServer;

/**
 * Start of 002_naviginesdk: the caller's part of location loading, run against the location server
 * stand-in (stubs.location.LocationServer), printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLoaderExample
{
    @Test
    public void run() throws Exception
    {
        LocationServer server = new LocationServer("1111-2222-3333-4444");
        Context context = RuntimeEnvironment.getApplication();
        // initialize comes first, since the later transfers rely on the user hash and server URL
        // it is given here.
        LocationLoader.initialize(context, "1111-2222-3333-4444", server.url());
        String file = LocationLoader.getLocationFile(context, "office");
        System.out.println("server:        " + server.url());
        System.out.println("location dir:  " + LocationLoader.getLocationDir(context, "office"));
        System.out.println("location file: " + file);

        // An edited archive of the location, uploaded to the server.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write("2016-02-23.1".getBytes());
        }
        // The location directory may not exist yet, and Files.write does not create parent
        // directories.
        new File(file).getParentFile().mkdirs();
        Files.write(new File(file).toPath(), bytes.toByteArray());
        int uploader = LocationLoader.startLocationUploader("office", file, false);
        System.out.println("upload:        status " + awaitUploader(uploader));

        new File(file).delete();
        // With the archive deleted there is no version.txt to read, so a null version is expected
        // here.
        System.out.println("local version after delete: " + LocationLoader.getLocalVersion(context, "office"));
        System.out.println("download:      status " + awaitLoader(LocationLoader.startLocationLoader("office", file, false)));
        System.out.println("local version: " + LocationLoader.getLocalVersion(context, "office")
                           + " / " + LocationLoader.getLocalVersion(file));
        // true asks for an update only; the server holds the version just downloaded, so nothing
        // needs transferring and the load should still end with 100.
        System.out.println("update only:   status " + awaitLoader(LocationLoader.startLocationLoader("office", file, true)));
        // A name the server does not hold is expected to end with status -1.
        System.out.println("missing:       status " + awaitLoader(LocationLoader.startLocationLoader("nowhere",
                           LocationLoader.getLocationFile(context, "nowhere"), false)));

        String versionFile = LocationLoader.getLocationDir(context, "office") + "/server-version.txt";
        // The URL loader writes the raw answer body to the file; the version endpoint answers with
        // the archive's version text.
        int urlLoader = LocationLoader.startUrlLoader(server.url() + "/locations/office/version?userHash=1111-2222-3333-4444",
                                                      versionFile);
        System.out.println("url loader:    status " + awaitLoader(urlLoader) + ", got '"
                           + new String(Files.readAllBytes(new File(versionFile).toPath())) + "'");

        DeviceInfo info = new DeviceInfo();
        info.paths = new ArrayList<>();
        info.paths.add(new LocationPoint[] { new LocationPoint() });
        info.paths.get(0)[0].x = 12.5f;
        DeviceInfo copy = new DeviceInfo(info);
        // Zeroing the source point after copying shows that the copy still has 12.5.
        info.paths.get(0)[0].x = 0.0f;
        System.out.println("device copy:   point x " + copy.paths.get(0)[0].x);
        server.stop();
    }

    /**
     * Polls every 10 ms while the status is between 0 and 99 and returns the final one, such as
     * 100 when done or -1 on failure; unlike the test helpers it sets no limit on the number of
     * tries.
     */
    private static int awaitLoader(int id) throws InterruptedException
    {
        while (LocationLoader.checkLocationLoader(id) >= 0 && LocationLoader.checkLocationLoader(id) < 100)
            Thread.sleep(10);
        return LocationLoader.checkLocationLoader(id);
    }

    /**
     * Same polling as awaitLoader, for the status of an upload id.
     */
    private static int awaitUploader(int id) throws InterruptedException
    {
        while (LocationLoader.checkLocationUploader(id) >= 0 && LocationLoader.checkLocationUploader(id) < 100)
            Thread.sleep(10);
        return LocationLoader.checkLocationUploader(id);
    }
}
