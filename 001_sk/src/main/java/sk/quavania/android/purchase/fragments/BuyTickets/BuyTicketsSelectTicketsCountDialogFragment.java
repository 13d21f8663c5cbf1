/*
 * Shows a dialog where the user picks how many tickets, 1 to 8, to take in one sector of a
 * performance, and reports the pick through CountSectionCallback. A caller sets the performance,
 * the sector and the callback before showing it. onCreate restores saved values, then adjustDialog
 * wires the eight option views in initViews and sets their visibility and selection in
 * polulateViews. A click stores the count, notifies the callback and dismisses the dialog. The
 * callback is never written to the Bundle, so a dialog recreated from saved state has none.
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

public class BuyTicketsSelectTicketsCountDialogFragment extends DialogFragment {
    private static final int REQEUST_CODE_SELECT_SEAT = 100;

    private static final int COUNT_MAXIMUM = 10;

    TextView sectorView;

    /**
     * Holds the eight option views in order, so index i is the option for i + 1 tickets;
     * polulateViews and the click listener both rely on that order.
     */
    ArrayList<WeakReference<View>> countViewsHolder = new ArrayList<WeakReference<View>>();

    /**
     * -1 means nothing chosen yet; polulateViews then replaces it with the number of basket items
     * already held for this sector.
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

        // Runs before adjustDialog, so a recreated dialog has its performance and sector back
        // before polulateViews reads them.
        restoreData(savedInstanceState);

    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setContentView(R.layout.buy_tickets_select_tickets_count_dialog_fragment);
        builder.setShowingCloseButton(true);
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // initViews must come first, because polulateViews reads sectorView and the holder list
        // that initViews fills.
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
        // The performance and sector are saved as Parcelables because polulateViews needs both
        // after recreation.
        outState.putParcelable("performance", performance);
        outState.putParcelable("sector", sector);
    }

    private void restoreData(Bundle savedInstanceState){
        // On a first creation there is no saved state, and the values passed to set() stay as they
        // are.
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

        // Without a callback the pick cannot be reported, so the dialog is dismissed, though the
        // rest of this method still runs.
        if (listener == null) {
            dismiss();
        }

        sectorView.setText(getString(R.string.buy_ticket_section_seat_selector_seat_sector_label) + " " + sector.getName());

        // An option is shown when its index is below the performance's ticket limit and, if free
        // seats are shown, also below the free-seat count of the sector's first price category.
        // With a limit of 4 and 2 free seats, options 1 and 2 show and 3 to 8 are hidden; with
        // free seats not shown, options 1 to 4 show.
        for (int i=0; i < countViewsHolder.size(); i++){

            if (performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed() && i < sector.getPriceCategories().get(0).getSeatsFreeCount() ){
                countViewsHolder.get(i).get().setVisibility(View.VISIBLE);
            }else if (!performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed()){
                countViewsHolder.get(i).get().setVisibility(View.VISIBLE);
            } else {
                countViewsHolder.get(i).get().setVisibility(View.GONE);
            }
        }

        // Example: with three basket items for this sector and no earlier pick, countValue becomes
        // 3 and the third option is selected below.
        if (countValue == -1){
            countValue = BasketController.getBasket().getBasketItemsBySector(sector).size();
        }

        // A count of 0 selects nothing, and so does a count past the 8 option views.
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
            // Clears all options so only the clicked one stays selected; polulateViews then
            // selects that same view again from countValue.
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
        public void onCountChanged(int countValue);
    }
}
