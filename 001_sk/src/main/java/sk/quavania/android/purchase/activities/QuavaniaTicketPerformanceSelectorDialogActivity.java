/*
 * Lets the user pick one performance from a ticket package and returns it to the caller as
 * RESULT_OK, with the performance stored under KEY_TICKET_PERFORMANCE. A single-performance
 * package is answered at once, with no UI shown. Otherwise a dialog with the package header and a
 * list of performances is shown, and tapping a row returns that performance. The close button, or
 * a missing package, finishes without setting a result, so the caller sees a cancellation.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaTicketPerformanceSelectorDialogActivity extends DialogActivity {

    private static final String KEY_TICKET_PACKAGE = "ticketPackage";
    /**
     * Public so that callers can read the returned performance from the result intent with the
     * same key.
     */
    public static final String KEY_TICKET_PERFORMANCE = "result";

    TicketPackage ticketPackage;
    Intent startIntentAfterSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData(savedInstanceState);

        // a missing package is reported by showContent()
        if (ticketPackage != null && ticketPackage.isSinglePerformance()) {
            // Returns the only performance straight away and finishes before any content is set.
            onTicketPerformanceSelect(ticketPackage.getTicketPerformances().get(0));
        } else {
            showButtons();
            // Finishing here without setResult gives the caller RESULT_CANCELED, which the
            // activation screen handles by closing itself.
            getCloseButton().setVisibility(View.VISIBLE);
            getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Reached only when the package is missing or has several performances, so
            // showContent's own single-performance branch does not run from here.
            showContent();
        }
    }

    /**
     * Saved state is preferred; if neither it nor the intent extras exist, ticketPackage stays
     * null.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ticketPackage = savedInstanceState.getParcelable(KEY_TICKET_PACKAGE);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            ticketPackage = getIntent().getExtras().getParcelable(KEY_TICKET_PACKAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_TICKET_PACKAGE, ticketPackage);
    }

    private void showContent() {
        if (ticketPackage == null) {
            // Finishing without a result gives the caller a cancellation.
            Toast.makeText(getContext(), "Error. Can't proceed", Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        if (ticketPackage.isSinglePerformance()) {
            onTicketPerformanceSelect(ticketPackage.getTicketPerformances().get(0));
        } else {
            showSelectorContent();
        }
    }

    private void showSelectorContent() {
        setContentView(R.layout.quavania_ticket_performance_selector_dialog_activity);

        ImageView packageImage = (ImageView) findViewById(R.id.image);
        // The image is loaded through the shared QuavaniaPurchase instance.
        QuavaniaPurchase.get().loadImage(ticketPackage.getImageUrl(), packageImage);

        TextView packageName = (TextView) findViewById(R.id.name);
        packageName.setText(ticketPackage.getName());

        TextView packageDate = (TextView) findViewById(R.id.date);
        packageDate.setText(ticketPackage.getDateFormatted());

        TextView packagePlace = (TextView) findViewById(R.id.place);
        packagePlace.setText(ticketPackage.getPlaceFormatted());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Adapter adapter = new Adapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The single path that returns a result: the result is set first, then the activity finishes.
     * Both the automatic single-performance case and row taps end here.
     */
    private void onTicketPerformanceSelect(TicketPerformance ticketPerformance) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TICKET_PERFORMANCE, ticketPerformance);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Activity variant; the result is delivered to that activity's onActivityResult.
     */
    public static void start(Activity activity, TicketPackage ticketPackage, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaTicketPerformanceSelectorDialogActivity.class);
        intent.putExtra(KEY_TICKET_PACKAGE, ticketPackage);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant; starting through the fragment sends the result to the fragment's own
     * onActivityResult.
     */
    public static void start(Fragment fragment, TicketPackage ticketPackage, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), QuavaniaTicketPerformanceSelectorDialogActivity.class);
        intent.putExtra(KEY_TICKET_PACKAGE, ticketPackage);

        fragment.startActivityForResult(intent, requestCode);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.quavania_ticket_performance_selector_adapter_item, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Position indexes getTicketPerformances() in the same order that getItemCount
            // measures.
            final TicketPerformance ticketPerformance = ticketPackage.getTicketPerformances().get(position);

            // The listener is replaced on each bind and captures this position's performance, so a
            // recycled row returns its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTicketPerformanceSelect(ticketPerformance);
                }
            });

            QuavaniaPurchase.get().loadImage(ticketPerformance.getImageUrl(), holder.image);
            holder.name.setText(ticketPerformance.getName());
            holder.date.setText(ticketPerformance.getDateFormatted());
        }

        @Override
        public int getItemCount() {
            // A null performance list shows an empty list.
            if (ticketPackage.getTicketPerformances() == null) {
                return 0;
            }

            return ticketPackage.getTicketPerformances().size();
        }
    }

    /**
     * Caches the row's child views once per holder, so binding does not look them up again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView image;
        TextView name;
        TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
