/*
 * Lists events as a vertical RecyclerView, with a loading view while the request is pending and an
 * empty view when no events arrive. onCreate starts the request through QuavaniaPurchase, builds
 * the list and sets which view is visible. onEventsReady stores the result and refreshes the
 * views. Taps come back through onEventClick, which either opens ticket purchase or shows the
 * event's status.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.android.purchase.ui.adapters.QuavaniaEventsAdapter;

/**
 * Lists events obtained from QuavaniaPurchase. The adapter reads the list back through
 * getEvents.
 */
public class QuavaniaEventsActivity extends Activity
        implements QuavaniaPurchase.GetEventsListener, QuavaniaEventsAdapter.EventsAdapterCallback {

    /**
     * Null until onEventsReady runs; invalidateViews treats null like an empty list.
     */
    protected ArrayList<Event> events;
    /**
     * Saved across recreation; while true, the loading view is shown instead of the list or the
     * empty view.
     */
    boolean waitingForEvents;

    View emptyView;
    View loading;
    RecyclerView recyclerView;

    RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quavania_events_activity);

        // initData and initViews both run before invalidateViews, which reads the flag and uses
        // the views and adapter they set up.
        initData(savedInstanceState);

        initViews();
        invalidateViews();
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            waitingForEvents = savedInstanceState.getBoolean("waitingForEvents");
        }
        // A recreated screen asks again even while waiting: its predecessor was the listener, and
        // QuavaniaPurchase joins the request still in flight.
        if (events == null) {
            waitingForEvents = true;
            QuavaniaPurchase.get().requestEvents(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waitingForEvents", waitingForEvents);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        loading = findViewById(R.id.loading);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Overridable factory; the rest of the screen uses the adapter only through
     * notifyDataSetChanged, so subclasses can return another adapter.
     */
    protected RecyclerView.Adapter getAdapter() {
        return new QuavaniaEventsAdapter(this, this);
    }

    @Override
    public void onEventsReady(ArrayList<Event> events) {
        waitingForEvents = false;
        this.events = events;

        invalidateViews();
    }

    private void invalidateViews() {
        // Refreshes the adapter, hides all three views, then shows exactly one: loading, empty or
        // list.
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        if (waitingForEvents) {
            loading.setVisibility(View.VISIBLE);
        } else if (events == null || events.isEmpty() ) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ArrayList<Event> getEvents() {
        return events;
    }

    @Override
    public void onEventClick(Event event) {
        // When an event cannot be bought, its status text is shown as a long toast.
        if (event.isPurchaseAvailable()) {
            BuyTicketsActivity.start(this, event);
        } else {
            Toast.makeText(this, event.getStatus(), Toast.LENGTH_LONG).show();
        }
    }
    public static void start(android.app.Activity activity) {
       Intent intent = new Intent(activity, QuavaniaEventsActivity.class);
       activity.startActivity(intent);
    }
}
