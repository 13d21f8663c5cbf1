/*
 * Tests LocationLoader against a LocationServer made fresh for each test with the user hash HASH:
 * the directory layout, downloads, update-only loads, an upload read back by a download, URL
 * loads, stopping transfers, failures for an unknown location or a missing hash, and reading the
 * version from an archive. Transfers run asynchronously; each start call returns an id whose
 * status stays between 0 and 99 while running, becomes 100 when done, -1 on failure and -2 once
 * stopped. Archives are built in memory with a version.txt entry, which getLocalVersion reads.
 */
package com.obtebex.naviginesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.location.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class LocationLoaderTest
{
    /**
     * The server is made with this hash and initialize passes the same one, so the server accepts
     * the requests; unknownLocationAndRefusedHashFail shows what happens without it.
     */
    private static final String HASH = "1111-2222-3333-4444";

    private Context        context;
    private LocationServer server;

    @Before
    public void setUp() throws IOException
    {
        context = RuntimeEnvironment.getApplication();
        server  = new LocationServer(HASH);
        // Re-initialized before every test because some tests call initialize again with another
        // URL or a null hash.
        LocationLoader.initialize(context, HASH, server.url());
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void initializeMakesBaseDirAndPathsFollowName()
    {
        // A null name gives the base directory, which initialize has already created under the
        // app's external files directory.
        String base = LocationLoader.getLocationDir(context, null);
        assertTrue(new File(base).isDirectory());
        assertTrue(base.startsWith(context.getExternalFilesDir(null).getAbsolutePath()));
        assertEquals(base + "/office", LocationLoader.getLocationDir(context, "office"));
        // The archive path is the base directory, the name, and the name again with .zip, for
        // example base/office/office.zip.
        assertEquals(base + "/office/office.zip", LocationLoader.getLocationFile(context, "office"));
    }

    @Test
    public void downloadGivesServerArchiveAndItsVersion() throws Exception
    {
        server.put(HASH, "office", zip("v1", "map.txt"));
        String file = LocationLoader.getLocationFile(context, "office");
        assertEquals(100, awaitLoader(LocationLoader.startLocationLoader("office", file, false)));
        assertEquals("v1", LocationLoader.getLocalVersion(context, "office"));
        assertEquals("v1", LocationLoader.getLocalVersion(file));
    }

    @Test
    public void updateOnlyTransfersOnlyWhenVersionsDiffer() throws Exception
    {
        String file = LocationLoader.getLocationFile(context, "office");
        byte[] local = zip("v1", "local.txt");
        write(file, local);
        // The server holds the same version v1 as the local file, so the update-only load ends
        // with 100 but must leave the local bytes, with their local.txt entry, untouched.
        server.put(HASH, "office", zip("v1", "map.txt"));
        assertEquals(100, awaitLoader(LocationLoader.startLocationLoader("office", file, true)));
        assertArrayEquals(local, Files.readAllBytes(new File(file).toPath()));

        // Once the server holds v2 the versions differ, so the same call replaces the file.
        server.put(HASH, "office", zip("v2", "map.txt"));
        assertEquals(100, awaitLoader(LocationLoader.startLocationLoader("office", file, true)));
        assertEquals("v2", LocationLoader.getLocalVersion(file));
    }

    @Test
    public void uploadedArchiveIsWhatLaterDownloadGives() throws Exception
    {
        String file = LocationLoader.getLocationFile(context, "office");
        byte[] edited = zip("v3", "edited.txt");
        write(file, edited);
        assertEquals(100, awaitUploader(LocationLoader.startLocationUploader("office", file, false)));

        String copy = LocationLoader.getLocationFile(context, "copy");
        // Downloading location office into another path, the copy location's file, and comparing
        // bytes shows the server stored the upload exactly as sent.
        assertEquals(100, awaitLoader(LocationLoader.startLocationLoader("office", copy, false)));
        assertArrayEquals(edited, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void urlLoaderWritesBodyToFile() throws Exception
    {
        server.put(HASH, "office", zip("v1", "map.txt"));
        String file = LocationLoader.getLocationDir(context, "any") + "/version";
        int id = LocationLoader.startUrlLoader(server.url() + "/locations/office/version?userHash=" + HASH, file);
        assertEquals(100, awaitLoader(id));
        // The URL loader writes the body unchanged: the version endpoint answers v1, the
        // version.txt of the archive put above.
        assertEquals("v1", new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void stoppedTransfersAreForgottenAndWriteNothing() throws Exception
    {
        // The handler blocks until release is counted down, so both transfers stay in progress for
        // as long as the test needs.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try { release.await(); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('x');
            exchange.close();
        });
        slow.start();
        try
        {
            String url  = "http://127.0.0.1:" + slow.getAddress().getPort();
            String file = LocationLoader.getLocationDir(context, "slow") + "/file";
            int loader  = LocationLoader.startUrlLoader(url + "/file", file);
            // The URL loader was started with a full URL; only the uploader, started after this
            // call, goes to the slow server through the new base URL.
            LocationLoader.initialize(context, HASH, url);
            String zip  = LocationLoader.getLocationFile(context, "office");
            write(zip, zip("v1", "map.txt"));
            int uploader = LocationLoader.startLocationUploader("office", zip, false);
            // 200 ms lets both transfers reach the server; they must still be running, with a
            // status from 0 to 99.
            Thread.sleep(200);
            assertTrue(LocationLoader.checkLocationLoader(loader) >= 0 && LocationLoader.checkLocationLoader(loader) < 100);
            assertTrue(LocationLoader.checkLocationUploader(uploader) >= 0 && LocationLoader.checkLocationUploader(uploader) < 100);

            // Both are stopped before the server is released, so their answers arrive only after
            // the stop; the status must then read -2 and the loader must not write its file.
            LocationLoader.stopLocationLoader(loader);
            LocationLoader.stopLocationUploader(uploader);
            release.countDown();
            Thread.sleep(200);
            assertEquals(-2, LocationLoader.checkLocationLoader(loader));
            assertEquals(-2, LocationLoader.checkLocationUploader(uploader));
            assertFalse(new File(file).exists());
        }
        finally { slow.stop(0); }
    }

    @Test
    public void unknownLocationAndRefusedHashFail() throws Exception
    {
        String file = LocationLoader.getLocationFile(context, "nowhere");
        assertEquals(-1, awaitLoader(LocationLoader.startLocationLoader("nowhere", file, false)));
        // The unknown location fails in update-only mode as well as in a full load.
        assertEquals(-1, awaitLoader(LocationLoader.startLocationLoader("nowhere", file, true)));

        server.put(HASH, "office", zip("v1", "map.txt"));
        // With a null hash the server refuses even a location it holds, for both download and
        // upload.
        LocationLoader.initialize(context, null, server.url());
        String office = LocationLoader.getLocationFile(context, "office");
        assertEquals(-1, awaitLoader(LocationLoader.startLocationLoader("office", office, false)));
        // The archive is written first so the upload has something to send and its -1 comes from
        // the refused hash.
        write(office, zip("v1", "map.txt"));
        assertEquals(-1, awaitUploader(LocationLoader.startLocationUploader("office", office, false)));
    }

    @Test
    public void versionIsNullWithoutVersionEntryOrArchive() throws Exception
    {
        String file = LocationLoader.getLocationFile(context, "office");
        // No archive at the path gives a null version.
        assertNull(LocationLoader.getLocalVersion(file));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An archive with no version.txt entry also gives null.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) { zip.putNextEntry(new ZipEntry("map.txt")); }
        write(file, bytes.toByteArray());
        assertNull(LocationLoader.getLocalVersion(context, "office"));
    }

    /**
     * Polls every 10 ms for at most 500 tries, about 5 seconds, then returns whatever status it
     * reads; a transfer still running returns 0 to 99 and fails the test's assertion instead of
     * hanging it.
     */
    private static int awaitLoader(int id) throws InterruptedException
    {
        for (int i = 0; i < 500 && LocationLoader.checkLocationLoader(id) >= 0
                                && LocationLoader.checkLocationLoader(id) < 100; i++)
            Thread.sleep(10);
        return LocationLoader.checkLocationLoader(id);
    }

    /**
     * Same bounded polling as awaitLoader, for an upload id.
     */
    private static int awaitUploader(int id) throws InterruptedException
    {
        for (int i = 0; i < 500 && LocationLoader.checkLocationUploader(id) >= 0
                                && LocationLoader.checkLocationUploader(id) < 100; i++)
            Thread.sleep(10);
        return LocationLoader.checkLocationUploader(id);
    }

    /** An archive holding version.txt and one more entry, as a location archive does. */
    static byte[] zip(String version, String entry) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            // The second entry holds its own name as content, so two archives with the same
            // version but different entries, such as local.txt and map.txt, differ in bytes.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void write(String file, byte[] data) throws IOException
    {
        // Creates the location directory first, since Files.write does not create it.
        new File(file).getParentFile().mkdirs();
        Files.write(new File(file).toPath(), data);
    }
}
