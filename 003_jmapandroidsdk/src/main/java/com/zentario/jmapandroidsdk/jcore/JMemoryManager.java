package com.zentario.jmapandroidsdk.jcore;

import android.content.Context;

/**
 * Holds the application context that the SDK works in; shared by every JCore in the process.
 */
public class JMemoryManager {
    private static JMemoryManager instance;

    private Context context;

    public static synchronized JMemoryManager getInstance() {
        if (instance == null) {
            instance = new JMemoryManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
