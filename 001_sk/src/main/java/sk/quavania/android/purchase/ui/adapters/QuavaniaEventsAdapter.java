/*
 * Feeds a RecyclerView with event rows whose data, inflater and click handling all come from an
 * EventsAdapterCallback, so the adapter keeps no list of its own. onCreateViewHolder inflates the
 * row layout and the ViewHolder looks up its child views once. onBindViewHolder then reads the
 * event at that position from the callback's list on every bind, fills the row and picks between
 * buy button and buy info. Since the list is read live, the RecyclerView shows changes only after
 * it is notified of them.
 */
package sk.quavania.android.purchase.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaEventsAdapter extends RecyclerView.Adapter<QuavaniaEventsAdapter.ViewHolder> {

    private Context context;
    protected EventsAdapterCallback callback;

    public QuavaniaEventsAdapter(Context context, EventsAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row root take its layout params from the
        // RecyclerView, while RecyclerView itself attaches the row.
        return new ViewHolder(callback.getLayoutInflater().inflate(R.layout.quavania_events_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below captures this event; the listener is replaced on every
        // bind, so a recycled row never reports the event it showed before.
        final Event event = callback.getEvents().get(position);
        QuavaniaPurchase.get().loadImage(event.getImageUrl(), holder.imageView);
        holder.name.setText(event.getName());
        holder.date.setText(event.getDateFormatted());
        holder.place.setText(event.getPlaceFormatted());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEventClick(event);
            }
        });
        // Both branches set both views, because a recycled holder may still carry the visibility
        // left by another event.
        if(event.isPurchaseAvailable()) {
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyInfo.setVisibility(View.GONE);
        } else {
            holder.buyButton.setVisibility(View.GONE);
            holder.buyInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in
        // it.
        return callback.getEvents() != null ? callback.getEvents().size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private ImageView imageView;
        private View buyButton, buyInfo;
        private TextView name, place, date;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            imageView = itemView.findViewById(R.id.image);
            buyButton = itemView.findViewById(R.id.buy_button);
            buyInfo = itemView.findViewById(R.id.buy_info);
            name = itemView.findViewById(R.id.name);
            place = itemView.findViewById(R.id.place);
            date = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Implemented by the host, which owns the event list and handles row taps.
     */
    public interface EventsAdapterCallback {

        LayoutInflater getLayoutInflater();
        ArrayList<Event> getEvents();
        void onEventClick(Event event);
    }

}
