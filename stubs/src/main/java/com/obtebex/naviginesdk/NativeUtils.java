package com.obtebex.naviginesdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the SDK's native library (the JNI bridge that LocationLoader calls), which is not
 * here: plain Java, no native code, with only the members LocationLoader calls. It lives in stubs/
 * because it replaces outside code that can't be had (a native binary), not the project's own Java;
 * it keeps the package LocationLoader calls it from, so LocationLoader stays unchanged.
 *
 * Location server protocol (shared with the stand-in stubs.location.LocationServer):
 *   GET {server}/locations/{name}/version?userHash={hash}  the version.txt of the stored archive
 *   GET {server}/locations/{name}.zip?userHash={hash}      the archive
 *   PUT {server}/locations/{name}.zip?userHash={hash}      stores the archive
 *
 * Loaders (location and url loaders share one id space) and uploaders run on their own threads.
 * Ids are positive. Status: 0..99 running (percent), 100 done, -1 failed, -2 unknown id (never
 * started, or stopped: a stopped transfer is forgotten, and a stopped download leaves its file
 * untouched).
 */
public final class NativeUtils
{
    private static final int DONE    = 100;
    private static final int FAILED  = -1;
    private static final int UNKNOWN = -2;

    private static final AtomicInteger              NEXT_ID   = new AtomicInteger(1);
    private static final Map<Integer, Transfer>     LOADERS   = new ConcurrentHashMap<>();
    private static final Map<Integer, Transfer>     UPLOADERS = new ConcurrentHashMap<>();

    private NativeUtils() {}

    public static void jniInitialize(String baseDir, String buildVersion, String userHash, String server)
    {
        new File(baseDir).mkdirs();
    }

    public static byte[] jniZipReadFile(String zipPath, String entryName)
    {
        try (ZipFile zip = new ZipFile(zipPath))
        {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) { return in.readAllBytes(); }
        }
        catch (IOException e) { return null; }
    }

    public static int jniStartUrlLoader(String url, String file)
    {
        return start(LOADERS, new Transfer() {
            void run() throws IOException { download(url, file, this); }
        });
    }

    public static int jniStartLocationLoader(String server, String userHash, String locationName,
                                             String fileName, boolean updateOnly)
    {
        return start(LOADERS, new Transfer() {
            void run() throws IOException
            {
                if (updateOnly && sameVersion(server, userHash, locationName, fileName, this)) return;
                download(archiveUrl(server, userHash, locationName), fileName, this);
            }
        });
    }

    public static int jniStartLocationUploader(String server, String userHash, String locationName,
                                               String fileName, boolean updateOnly)
    {
        return start(UPLOADERS, new Transfer() {
            void run() throws IOException
            {
                if (updateOnly && sameVersion(server, userHash, locationName, fileName, this)) return;
                upload(archiveUrl(server, userHash, locationName), fileName, this);
            }
        });
    }

    public static int jniCheckLocationLoader(int id)   { return check(LOADERS, id); }

    public static int jniCheckLocationUploader(int id) { return check(UPLOADERS, id); }

    public static void jniStopLocationLoader(int id)   { stop(LOADERS, id); }

    public static void jniStopLocationUploader(int id) { stop(UPLOADERS, id); }

    private static int start(Map<Integer, Transfer> transfers, Transfer transfer)
    {
        int id = NEXT_ID.getAndIncrement();
        transfers.put(id, transfer);
        Thread thread = new Thread(() -> {
            try { transfer.run(); transfer.status = DONE; }
            catch (Exception e) { transfer.status = FAILED; }
        }, "NativeUtils-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private static int check(Map<Integer, Transfer> transfers, int id)
    {
        Transfer transfer = transfers.get(id);
        return (transfer == null) ? UNKNOWN : transfer.status;
    }

    private static void stop(Map<Integer, Transfer> transfers, int id)
    {
        Transfer transfer = transfers.remove(id);
        if (transfer == null) return;
        transfer.stopped = true;
        HttpURLConnection connection = transfer.connection;
        if (connection != null) connection.disconnect();
    }

    private static String archiveUrl(String server, String userHash, String locationName) throws IOException
    {
        return server + "/locations/" + URLEncoder.encode(locationName, "UTF-8") + ".zip?userHash="
               + URLEncoder.encode(userHash, "UTF-8");
    }

    /** Whether the local archive exists and its version.txt equals the server's. */
    private static boolean sameVersion(String server, String userHash, String locationName, String fileName,
                                       Transfer transfer) throws IOException
    {
        byte[] local = jniZipReadFile(fileName, "version.txt");
        return local != null && Arrays.equals(local, remoteVersion(server, userHash, locationName, transfer));
    }

    /** The server's version.txt of the location, or null when the server holds no such location. */
    private static byte[] remoteVersion(String server, String userHash, String locationName,
                                        Transfer transfer) throws IOException
    {
        HttpURLConnection connection = transfer.open(server + "/locations/"
            + URLEncoder.encode(locationName, "UTF-8") + "/version?userHash=" + URLEncoder.encode(userHash, "UTF-8"));
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) return null;
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
        try (InputStream in = connection.getInputStream()) { return in.readAllBytes(); }
    }

    /** Writes the body of url to a temporary file beside file, and renames it when complete. */
    private static void download(String url, String file, Transfer transfer) throws IOException
    {
        HttpURLConnection connection = transfer.open(url);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
        File target = new File(file);
        File part   = new File(file + ".part");
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
        {
            copy(in, out, connection.getContentLengthLong(), transfer);
        }
        if (transfer.stopped) { part.delete(); return; }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void upload(String url, String file, Transfer transfer) throws IOException
    {
        File source = new File(file);
        HttpURLConnection connection = transfer.open(url);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(source.length());
        connection.setRequestProperty("Content-Type", "application/zip");
        try (InputStream in = new FileInputStream(source); OutputStream out = connection.getOutputStream())
        {
            copy(in, out, source.length(), transfer);
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
    }

    private static void copy(InputStream in, OutputStream out, long length, Transfer transfer) throws IOException
    {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; !transfer.stopped && (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
            done += n;
            if (length > 0) transfer.status = (int) Math.min(99, done * 100 / length);
        }
    }

    private abstract static class Transfer
    {
        volatile int               status  = 0;
        volatile boolean           stopped = false;
        volatile HttpURLConnection connection;

        abstract void run() throws IOException;

        HttpURLConnection open(String url) throws IOException
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (stopped) throw new IOException("stopped");
            return connection;
        }
    }
}
