/*
 * Feeds a RecyclerView with the user's ticket package rows, taking the list, the inflater and
 * every click handler from a MyTicketsAdapterCallback. The ViewHolder finds the row's child views
 * once per inflated layout, and onBindViewHolder reads the package at each position straight from
 * the callback's list. A bind fills the image and texts, shows either an activate button or
 * activate info, and wires three listeners. A row tap goes to onMyTicketPackageClick, and both
 * activate views go to onMyTicketPackageActivateClick. As the list is read live, changes appear
 * only once the RecyclerView is notified.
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
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaMyTicketsAdapter extends RecyclerView.Adapter<QuavaniaMyTicketsAdapter.ViewHolder> {

    private Context context;
    protected MyTicketsAdapterCallback callback;

    public QuavaniaMyTicketsAdapter(Context context, MyTicketsAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the row gets layout params from parent but is attached later by
        // RecyclerView.
        return new ViewHolder(callback.getLayoutInflater().inflate(R.layout.quavania_my_tickets_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final by the three listeners set below; all are reset on each bind so a
        // recycled row acts on the package it now shows.
        final TicketPackage ticket = callback.getMyTicketPackages().get(position);
        QuavaniaPurchase.get().loadImage(ticket.getImageUrl(), holder.imageView);
        holder.name.setText(ticket.getName());
        holder.date.setText(ticket.getDateFormatted());
        holder.place.setText(ticket.getPlaceFormatted());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMyTicketPackageClick(ticket);
            }
        });
        // Exactly one of the two activate views ends up visible, and both are set in each branch
        // to undo state left from a recycled row.
        if(ticket.isActivationAvailable()) {
            holder.activateButton.setVisibility(View.VISIBLE);
            holder.activateInfo.setVisibility(View.GONE);
        } else {
            holder.activateButton.setVisibility(View.GONE);
            holder.activateInfo.setVisibility(View.VISIBLE);
        }
        // The info view also triggers activation, so a tap still reaches
        // onMyTicketPackageActivateClick when activation is not available and only the info is
        // shown.
        holder.activateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMyTicketPackageActivateClick(ticket);
            }
        });
        holder.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMyTicketPackageActivateClick(ticket);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, giving zero rows, so binding never touches it.
        return callback.getMyTicketPackages() != null ? callback.getMyTicketPackages().size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private ImageView imageView;
        private View activateButton, activateInfo;
        private TextView name, place;
        private ImageView placeImage;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            imageView = itemView.findViewById(R.id.image);
            activateButton = itemView.findViewById(R.id.activate_button);
            activateInfo = itemView.findViewById(R.id.activate_info);
            name = itemView.findViewById(R.id.name);
            place = itemView.findViewById(R.id.place);
            date = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Implemented by the host, which owns the ticket package list and decides what a row tap or an
     * activate tap does.
     */
    public interface MyTicketsAdapterCallback {

        LayoutInflater getLayoutInflater();
        ArrayList<TicketPackage> getMyTicketPackages();
        void onMyTicketPackageClick(TicketPackage ticketPackage);
        void onMyTicketPackageActivateClick(TicketPackage ticketPackage);
    }
}
