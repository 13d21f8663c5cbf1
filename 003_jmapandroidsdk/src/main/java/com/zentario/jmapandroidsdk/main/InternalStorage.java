package com.zentario.jmapandroidsdk.main;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cache of downloaded answers in the app's files dir: one folder per venue id (taken from the
 * URL's /venues/{id} segment), one "shared" folder for the rest, one file per URL.
 */
public class InternalStorage {
    private static final String CACHE_DIR = "jmap_cache";
    private static final Pattern VENUE_ID = Pattern.compile("/venues/(\\d+)");

    public static String readCachedFile(Context context, String url) throws IOException {
        File file = cachedFile(context, url);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static void writeCachedFile(Context context, String url, String body) throws IOException {
        File file = cachedFile(context, url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Deletes the cached answers of a venue.
     * @return True if the venue had cached answers and they are deleted.
     */
    public static boolean deleteFileByVenueId(Context context, int venueId) throws IOException {
        return delete(new File(cacheDir(context), "venue_" + venueId));
    }

    /**
     * Deletes all cached answers.
     * @return True if there were cached answers and they are deleted.
     */
    public static boolean deleteAllFiles(Context context) throws IOException {
        return delete(cacheDir(context));
    }

    private static File cacheDir(Context context) {
        return new File(context.getFilesDir(), CACHE_DIR);
    }

    private static File cachedFile(Context context, String url) {
        Matcher venue = VENUE_ID.matcher(url);
        String folder = venue.find() ? "venue_" + venue.group(1) : "shared";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(new File(cacheDir(context), folder), String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean delete(File file) throws IOException {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
        return true;
    }
}
