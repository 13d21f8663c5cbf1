/*
 * Shows the basket's tickets for the normal seat-selection path, lets the user open the seat
 * selector, set discounts or remove a seat, and counts down until the basket expires.
 * populateViews rebuilds the ticket list from BasketController whenever refresh is called, using
 * BasketAdapter rows separated by divider layouts. Removing a seat first asks for confirmation,
 * then sends a server request; onResponse matches the request code and hands the response to
 * SeatRemoveTask, which puts the returned basket into BasketController. pendingRequestSeatRemove
 * stays true from the moment the removal is sent until the task's onDone, and hasPendingRequests
 * exposes it to the parent section.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.BuyTicketsDiscountDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketExpireTimerListener;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.fragments.BuyTickets.BasketAdapter;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;

public class SelectSeatsNormalSelectFragment extends BuyTicketsSectionFragment implements BasketAdapter.BasketAdapterCallback, BasketExpireTimerListener {

    /**
     * Request code passed to the discount dialog activity that onDiscountClick starts.
     */
    private static final int REQUEST_CODE_DISCOUNT = 111;
    /**
     * Request code of the seat-removal request; onResponse matches on it to choose SeatRemoveTask.
     */
    private static final int REQUEST_CODE_BASKET_SEAT_REMOVE = 351;

    TextView totalPriceView;
    private LinearLayout ticketContainer;
    BasketAdapter basketSeatsAdapter;
    private LinearLayout timeRemainingCover;
    private TextView timeRemaining;
    View emptyView;
    View selectMoreSeatsView;

    /**
     * Read through hasPendingRequests, so SelectSeatsSectionFragment.onPrepareBuyBasket can refuse
     * to buy while a removal is in flight.
     */
    private boolean pendingRequestSeatRemove;
    /**
     * Non-null only while a removal dialog is open. A remove tap while it is set is ignored, so
     * repeated taps do not stack dialogs.
     */
    ConfirmDialog removeSeatConfirmDialog;
    
    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.buy_tickets_section_select_seats_normal_select);

        // The views must be found and the adapter created before populateViews uses them.
        initViews();
        populateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timer ticks arrive only between onResume and onPause, so a paused fragment stops
        // updating its countdown.
        BasketController.addBasketExpireTimerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BasketController.removeBasketExpireTimerListener(this);
    }

    private void initViews() {
        this.ticketContainer = (LinearLayout) findViewById(R.id.tickets_container);
        this.totalPriceView = (TextView) findViewById(R.id.price_total);
        this.basketSeatsAdapter = new BasketAdapter(getActivity(), this);
        basketSeatsAdapter.setUseSimpleRemoveButton(true);
        basketSeatsAdapter.setShowDiscountSettings(true);
        basketSeatsAdapter.setAlwaysHideRemoveButton(false);
        this.timeRemainingCover = (LinearLayout) findViewById(R.id.time_remaining_cover);
        this.timeRemaining = (TextView) findViewById(R.id.time_remaining);
        this.emptyView = findViewById(R.id.empty_view);

        // Both buttons open the same seat selector for the current performance and the event's
        // locality; selectMoreSeatsView is shown only when the basket has items.
        findViewById(R.id.select_seats_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyTicketsSeatSelectorActivity.start(SelectSeatsNormalSelectFragment.this, getPerformance(), getEvent().getLocality(), 0);
            }
        });
        selectMoreSeatsView = findViewById(R.id.select_more_seats_button);
        selectMoreSeatsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyTicketsSeatSelectorActivity.start(SelectSeatsNormalSelectFragment.this, getPerformance(), getEvent().getLocality(), 0);

            }
        });
    }

    private void populateViews(){
        // Without a valid basket the views are left as they were, not cleared.
        if(!BasketController.isInitializedAndValid()) return;
        ticketContainer.removeAllViews();
        totalPriceView.setText(BasketController.getBasket().getPriceTotalFormatted());

        // A null item list counts as empty, so the time cover and the empty view are still set
        // correctly.
        int ticketCount = BasketController.getBasket().getBasketItems() != null ? BasketController.getBasket().getBasketItems().size() : 0;
        timeRemainingCover.setVisibility(ticketCount != 0 ? View.VISIBLE : View.GONE);

        ticketContainer.removeAllViews();
        if(0 == ticketCount) {
            selectMoreSeatsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Adds a divider above every row plus one after the last, so n items give 2n+1
            // children; for 2 items that is divider, item, divider, item, divider.
            for (int i = 0; i < BasketController.getBasket().getBasketItems().size(); i++) {
                getLayoutInflater().inflate(R.layout.buy_tickets_basket_seats_divider,  ticketContainer, true);
                View view = basketSeatsAdapter.getView(i, ticketContainer);
                ticketContainer.addView(view);
            }
            getLayoutInflater().inflate(R.layout.buy_tickets_basket_seats_divider,  ticketContainer, true);
            selectMoreSeatsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void refresh(){
        // Skipped until the fragment reports itself initialized, because populateViews uses views
        // that are only set in initViews.
        if(!isInited()) return;
        populateViews();
    }

    public boolean hasPendingRequests(){
        return pendingRequestSeatRemove;
    }

    @Override
    public void onRemoveBasketItemClick(final BasketItem basketItem) {
        if(removeSeatConfirmDialog == null){
            removeSeatConfirmDialog = new ConfirmDialog();
            // The message is chosen from the item that opened the dialog: an item with an optional
            // discount token gets the batch-removal text instead of the single-seat text.
            removeSeatConfirmDialog.setMessage(getContext(),
                    basketItem.getOptionalDiscountToken() == null ? R.string.buy_ticket_confirm_seat_remove_text : R.string.buy_ticket_confirm_seats_from_batch_remove_text);
            // The cancel, confirm and dismiss paths all clear the field, so the next remove tap
            // can open a new dialog.
            removeSeatConfirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    removeSeatConfirmDialog = null;
                }
                @Override
                public void onConfirm() {
                    requestRemoveSeat(basketItem);
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
                @Override public void onDismiss() {
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.show(getChildFragmentManager());
        }
    }

    @Override
    public void onBasketExpireTimerTick(Date expiryDate, int secondsTillExpiration) {
        // Ticks can arrive before initViews has run, while the cover is still null.
        if(timeRemainingCover == null) return;

        // A null expiry date hides the countdown and resets its text to a placeholder.
        if(expiryDate == null){
            timeRemainingCover.setVisibility(View.GONE);
            timeRemaining.setText("--:--");
        } else{
            timeRemainingCover.setVisibility(View.VISIBLE);

            // Formats the time as mm:ss, adding a leading zero below 10. For example, 125 seconds
            // gives minutes 2 and seconds 5, so "02:05", and 600 seconds gives "10:00". Minutes
            // are not capped, so 6000 seconds gives "100:00".
            int minutes = secondsTillExpiration / 60;
            int seconds = secondsTillExpiration % 60;
            String result = minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
            result += ":";
            result += seconds > 9 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);
            timeRemaining.setText(result);
        }
    }

    @Override
    public void onDiscountClick(BasketItem basketItem) {
        BuyTicketsDiscountDialogActivity.start(this, basketItem.getId(), getEvent().getLocality(), REQUEST_CODE_DISCOUNT);
    }

    @Override
    public ArrayList<BasketItem> getBasketItems() {
        // Feeds the adapter's rows directly from the controller's current basket list.
        return BasketController.getBasket().getBasketItems();
    }

    private void requestRemoveSeat(BasketItem seat) {
        // The flag is set before the request goes out, so onPrepareBuyBasket sees it at once.
        pendingRequestSeatRemove = true;
        Request request = BasketController.createRequestRemoveBasketItem(seat, REQUEST_CODE_BASKET_SEAT_REMOVE);
        this.makeRequest(request);
        this.showLoading();
    }

    public void onResponse(Response response) {
        int code = response.getRequest().getRequestCode();
        // Only the seat-removal code is handled; responses with any other code are ignored here.
        switch (code) {
            case REQUEST_CODE_BASKET_SEAT_REMOVE:
                new SeatRemoveTask(response).run();
                break;
        }
    }

    private class SeatRemoveTask extends Connection.ResponseTask {

        public SeatRemoveTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // Replaces the controller's basket with the server's copy after the removal. This task
            // does not redraw the list itself.
            BasketController.updateBasket(content.getReturnedObject());
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showError(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        }

        /**
         * Shows a generic error dialog for any error code and returns true.
         */
        protected boolean onError(int errorCode) {
            showError(R.string.dialog_error_title, R.string.dialog_error_text);
            return true;
        }

        @Override
        protected void onDone() {
            // Hides the loading indicator shown by requestRemoveSeat and clears the pending flag,
            // so the buy step is no longer blocked.
            super.onDone();
            hideLoading();
            pendingRequestSeatRemove = false;
        }
    }
}
