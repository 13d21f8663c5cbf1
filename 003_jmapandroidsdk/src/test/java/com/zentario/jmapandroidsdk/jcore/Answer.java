/*
 * Records the last answer of whichever JCore callback it is passed as, together with a count of
 * calls, and lets a test wait for it on the Robolectric main looper. The counter is what lets
 * tests check that an error is reported only once.
 */
package com.zentario.jmapandroidsdk.jcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zentario.jmapandroidsdk.collections.LocaleCollection;
import com.zentario.jmapandroidsdk.collections.MapProfileCollection;
import com.zentario.jmapandroidsdk.collections.VenueCollection;
import com.zentario.jmapandroidsdk.components.ActiveVenue;

/**
 * Test helper: one callback for every JCore call, that keeps the answer; await runs the main
 * looper, where the answers arrive, until one has come.
 */
class Answer implements JCore.OnVenueCollectionReadyCallback, JCore.OnVenueReadyCallback, JCore.OnBuildingReadyCallback,
        JCore.OnLocalesReadyCallback, JCore.OnMapProfilesReadyCallback, JCore.OnMapTemplateReadyCallback,
        JCore.OnGoogleMapDirectionsReadyCallback {
    /**
     * value is null after onError and error is null after onSuccess, because done sets both each
     * time.
     */
    Object value;
    String error;
    int calls;

    public void onSuccess(VenueCollection items) {
        done(items, null);
    }

    public void onSuccess(ActiveVenue activeVenue) {
        done(activeVenue, null);
    }

    public void onSuccess(LocaleCollection items) {
        done(items, null);
    }

    public void onSuccess(MapProfileCollection items) {
        done(items, null);
    }

    /**
     * This one method serves every callback whose answer is a string, such as the map template and
     * the directions JSON.
     */
    public void onSuccess(String json) {
        done(json, null);
    }

    public void onError(String errorMsg) {
        done(null, errorMsg);
    }

    private void done(Object value, String error) {
        this.value = value;
        this.error = error;
        calls++;
    }

    @SuppressWarnings("unchecked")
    <T> T await() throws InterruptedException {
        idleUntil(() -> calls > 0);
        return (T) value;
    }

    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // let any further posted answers run, so a second callback would be counted
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
