/*
 * Presents a dialog for choosing a ticket count from 1 to 8 within one sector of a performance and
 * hands the choice to a CountSectionCallback. The caller supplies the performance, the sector and
 * the callback through the setters before the dialog is shown. onCreate restores any saved state;
 * adjustDialog then binds the option views in initViews and updates visibility and selection in
 * polulateViews. Tapping an option records the count, informs the callback and closes the dialog.
 * The callback is not kept in the saved Bundle, so it is lost when the dialog is recreated.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.ui.widget.TextView;

public class BuyTicketsTicektsCountDialogFragment extends DialogFragment {
    private static final int REQEUST_CODE_SELECT_SEAT = 100;

    private static final int COUNT_MAXIMUM = 10;

    TextView sectorView;

    /**
     * The eight option views, kept in order: index i belongs to the option for i + 1 tickets,
     * which polulateViews and the click listener rely on.
     */
    ArrayList<WeakReference<View>> countViewsHolder = new ArrayList<>();

    /**
     * Starts at -1 for no choice yet, and polulateViews swaps that for the count of basket items
     * already held in this sector.
     */
    private int countValue = -1;

    private float singlePrice = -1;

    private Performance performance;
    private Sector sector;
    private CountSectionCallback listener;

    public void set(Performance performance){
        this.performance = performance;
    }

    public void set(Sector sector) { this.sector = sector; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring here, before adjustDialog runs, gives polulateViews the performance and sector
        // again after recreation.
        restoreData(savedInstanceState);

    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setContentView(R.layout.buy_ticekts_tickets_count_dialog_fragment);
        builder.setShowingCloseButton(true);
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // The order matters: polulateViews uses sectorView and the holder list that initViews sets
        // up.
        initViews();
        polulateViews();
    }

    @Override
    protected String getDialogTag() {
        return "TicketsCountSectionFragment";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("countValue", countValue);
        outState.putFloat("singlePrice", singlePrice);
        // Both Parcelables go into the Bundle since polulateViews cannot run without them after
        // recreation.
        outState.putParcelable("performance", performance);
        outState.putParcelable("sector", sector);
    }

    private void restoreData(Bundle savedInstanceState){
        // A fresh dialog has no saved state, so whatever set() supplied is left in place.
        if (savedInstanceState == null){
            return;
        }

        countValue = savedInstanceState.getInt("countValue");
        singlePrice = savedInstanceState.getFloat("singlePrice", 0);
        performance = savedInstanceState.getParcelable("performance");
        sector = savedInstanceState.getParcelable("sector");

    }

    private void initViews(){
        sectorView = (TextView) getDialog().findViewById(R.id.sector);

        View v1 = getDialog().findViewById(R.id.tickets_count_option_1);
        v1.setOnClickListener(new OnOptionClickListener(1));
        countViewsHolder.add(new WeakReference<View>(v1));
        View v2 = getDialog().findViewById(R.id.tickets_count_option_2);
        v2.setOnClickListener(new OnOptionClickListener(2));
        countViewsHolder.add(new WeakReference<View>(v2));
        View v3 = getDialog().findViewById(R.id.tickets_count_option_3);
        v3.setOnClickListener(new OnOptionClickListener(3));
        countViewsHolder.add(new WeakReference<View>(v3));
        View v4 = getDialog().findViewById(R.id.tickets_count_option_4);
        v4.setOnClickListener(new OnOptionClickListener(4));
        countViewsHolder.add(new WeakReference<View>(v4));
        View v5 = getDialog().findViewById(R.id.tickets_count_option_5);
        v5.setOnClickListener(new OnOptionClickListener(5));
        countViewsHolder.add(new WeakReference<View>(v5));
        View v6 = getDialog().findViewById(R.id.tickets_count_option_6);
        v6.setOnClickListener(new OnOptionClickListener(6));
        countViewsHolder.add(new WeakReference<View>(v6));
        View v7 = getDialog().findViewById(R.id.tickets_count_option_7);
        v7.setOnClickListener(new OnOptionClickListener(7));
        countViewsHolder.add(new WeakReference<View>(v7));
        View v8 = getDialog().findViewById(R.id.tickets_count_option_8);
        v8.setOnClickListener(new OnOptionClickListener(8));
        countViewsHolder.add(new WeakReference<View>(v8));
    }

    private void polulateViews(){

        // With no callback there is nowhere to send the pick, so the dialog is dismissed; the
        // method still goes on afterwards.
        if (listener == null) {
            dismiss();
        }

        sectorView.setText(getString(R.string.buy_ticket_section_seat_selector_seat_sector_label) + " " + sector.getName());

        // Option i + 1 is visible when i is below the performance's ticket limit and, if free
        // seats are shown, below the free-seat count of the first price category as well. For a
        // limit of 5 and 3 free seats, options 1 to 3 show; with free seats not shown, options 1
        // to 5 show, and the rest are hidden.
        for (int i=0; i < countViewsHolder.size(); i++){

            if (performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed() && i < sector.getPriceCategories().get(0).getSeatsFreeCount() ){
                countViewsHolder.get(i).get().setVisibility(View.VISIBLE);
            }else if (!performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed()){
                countViewsHolder.get(i).get().setVisibility(View.VISIBLE);
            } else {
                countViewsHolder.get(i).get().setVisibility(View.GONE);
            }
        }

        // Example: if the basket holds two items for this sector and nothing was picked yet,
        // countValue becomes 2 and the second option is selected below.
        if (countValue == -1){
            countValue = BasketController.getBasket().getBasketItemsBySector(sector).size();
        }

        // Zero leaves nothing selected, and so does a count past the 8 option views.
        if (countValue > 0 && countValue <= countViewsHolder.size()){
            countViewsHolder.get(countValue -1).get().setSelected(true);
        }

    }

    public void setCountSectionCallback(CountSectionCallback listener){
        this.listener = listener;
    }

    public int getCountValue(){
        return countValue;
    }

    ///// inner classes

    private class OnOptionClickListener implements View.OnClickListener{
        int value;
        public OnOptionClickListener(int value){
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            // Every option is deselected first so that only the tapped one remains selected;
            // polulateViews then reselects it from countValue.
            for (WeakReference<View> c : countViewsHolder){
                c.get().setSelected(false);
            }

            countValue = value;
            v.setSelected(true);

            polulateViews();

            if (listener != null) {
                listener.onCountChanged(countValue);
            }

            dismiss();
        }

    }


    public interface CountSectionCallback {
        void onCountChanged(int countValue);
    }
}
