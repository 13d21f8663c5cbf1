package com.zentario.jmapandroidsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentario.jmapandroidsdk.main.InternalStorage;
import com.zentario.jmapandroidsdk.oauth.OAuth2ClientManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads URLs off the main thread with the OAuth access token, keeps the answers in the
 * InternalStorage cache and answers on the main thread.
 */
public class HttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "jmap-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Answers of a download, called on the main thread.
     */
    public interface DownloadCallbacks {
        void onSuccess(String result);

        void onError(String result);
    }

    /**
     * Downloads the URL asynchronously. A cached answer is served again unless refreshCache is set;
     * a status other than 2xx or a failed connection reaches onError.
     * @param context
     * @param url
     * @param callbacks
     * @param refreshCache
     */
    public static void downloadUrl(final Context context, final String url, final DownloadCallbacks callbacks, final boolean refreshCache) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean success = false;
                try {
                    result = refreshCache ? null : InternalStorage.readCachedFile(context, url);
                    if (result != null) {
                        success = true;
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestProperty("Authorization", "Bearer " + OAuth2ClientManager.getInstance().getAccessToken());
                        int code = connection.getResponseCode();
                        success = code / 100 == 2;
                        InputStream body = success ? connection.getInputStream() : connection.getErrorStream();
                        result = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
                        if (success) {
                            InternalStorage.writeCachedFile(context, url, result);
                        } else {
                            result = "HTTP " + code + ": " + result;
                        }
                    }
                } catch (IOException e) {
                    result = e.getMessage();
                }

                final String answer = result;
                final boolean succeeded = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            callbacks.onSuccess(answer);
                        } else {
                            callbacks.onError(answer);
                        }
                    }
                });
            }
        });
    }
}
