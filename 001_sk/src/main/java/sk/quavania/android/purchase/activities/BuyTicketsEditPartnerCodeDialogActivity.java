/*
 * Builds a dialog entirely in code: a code field, plus one checkbox for each basket item that can
 * still take a partner discount, each checkbox tagged with its BasketItem. The seatViews list is
 * the shared state: updateButton walks it to decide whether sending is allowed, and getPlacesIds
 * walks it to build the id string, so both depend on the checkboxes being built first. Pressing
 * the primary button sends the code through makeRequest with RQ_SET_PARTNER_CODE. The answer
 * arrives in onResponse, which hands it to SetPartnerCodeTask, and the loading view shown with the
 * request is hidden there in onDone.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;

/**
 * Applies a partner code to seats of the basket. The user edits the code and picks between the
 * discount's minimum and maximum number of seats not yet under a partner discount; the server's
 * answer replaces the basket, which redraws the discounts section through its listener.
 */
public class BuyTicketsEditPartnerCodeDialogActivity extends DialogActivity {

    /**
     * Intent extra keys that start writes and onCreate reads back; both sides must use the same
     * strings.
     */
    private static final String EXTRA_PERFORMANCE = "performance";
    private static final String EXTRA_PARTNER_DISCOUNT = "partnerDiscount";
    private static final String EXTRA_CODE = "code";
    /**
     * onResponse matches this request code, so answers to any other request reaching this dialog
     * are ignored.
     */
    private static final int RQ_SET_PARTNER_CODE = 13;

    /**
     * The discount being applied, read from the intent. Its seat limits drive updateButton and its
     * price rule drives the seat labels.
     */
    private PartnerDiscount partnerDiscount;
    private EditText codeView;
    /**
     * One checkbox for each eligible basket item, in basket order; each holds its BasketItem as
     * the view tag.
     */
    private final ArrayList<CheckBox> seatViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The basket may have expired while the buy screen was in the background.
        if (!BasketController.isInitializedAndValid()) {
            finish();
            return;
        }
        // These extras are read only after the basket check, so a dialog that finishes early never
        // touches them.
        partnerDiscount = getIntent().getParcelableExtra(EXTRA_PARTNER_DISCOUNT);
        Performance performance = getIntent().getParcelableExtra(EXTRA_PERFORMANCE);
        setTitle(partnerDiscount.getName());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeView = new EditText(this);
        codeView.setHint(R.string.partner_code_hint);
        // Pre-fills the code the caller passed; a null extra leaves the field empty.
        codeView.setText(getIntent().getStringExtra(EXTRA_CODE));
        layout.addView(codeView);

        // Seats already under a partner discount carry its token and cannot take another one.
        for (BasketItem basketItem : BasketController.getBasket().getBasketItems()) {
            if (basketItem.getOptionalDiscountToken() != null) continue;
            CheckBox seatView = new CheckBox(this);
            // The label starts with the sector name, or with nothing when the item has no sector.
            // Row and seat are added only for items with a row name.
            String text = basketItem.getSector() != null ? basketItem.getSector().getName() : "";
            if (basketItem.getRowName() != null) {
                text += ", " + getString(R.string.row_label) + " " + basketItem.getRowName()
                        + ", " + getString(R.string.seat_label) + " " + basketItem.getSeatName();
            }
            // Shows the old price as the basket formats it, then the price after discount with the
            // performance's currency symbol appended directly to it.
            text += ": " + basketItem.getPriceOriginalFormatted() + " → "
                    + partnerDiscount.getPriceAfterDiscount(basketItem.getPriceOriginal())
                    + performance.getCurrency().getSymbol();
            seatView.setText(text);
            // getPlacesIds later uses this tag to find the basket item behind a checked box.
            seatView.setTag(basketItem);
            // Pre-checks the first boxes up to the discount's maximum. The list size is read
            // before this box is added, so with a maximum of 2 the first two boxes start checked
            // and the third does not.
            seatView.setChecked(seatViews.size() < partnerDiscount.getSeatsMaximum());
            // The listener is attached after the initial setChecked, so pre-checking does not fire
            // it; each later tick re-evaluates the button.
            seatView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateButton();
                }
            });
            seatViews.add(seatView);
            layout.addView(seatView);
        }
        setContentView(layout);

        getPrimaryButton().setText(R.string.partner_code_check);
        getPrimaryButton().setVisibility(View.VISIBLE);
        getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetPartnerCode();
            }
        });
        // The dialog uses only the check button and the close button.
        getSecondButton().setVisibility(View.GONE);
        getCloseButton().setVisibility(View.VISIBLE);
        getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the initial enabled state, because no listener fired while the boxes were
        // pre-checked.
        updateButton();
    }

    /**
     * The code is sent for the chosen basket items, their ids joined by commas.
     */
    private String getPlacesIds() {
        // Checked items with ids 5 and 9 give "5,9". A comma is added only once something is
        // already written, so there is never a leading or trailing one; with nothing checked the
        // result is empty.
        StringBuilder placesIds = new StringBuilder();
        for (CheckBox seatView : seatViews) {
            if (!seatView.isChecked()) continue;
            if (placesIds.length() > 0) placesIds.append(',');
            placesIds.append(((BasketItem) seatView.getTag()).getId());
        }
        return placesIds.toString();
    }

    /**
     * Enables sending only when the number of checked boxes lies within the discount's minimum and
     * maximum. With minimum 2 and maximum 4, one checked box disables the button and three enable
     * it. The count > 0 test stops a minimum of 0 from allowing an empty selection.
     */
    private void updateButton() {
        int count = 0;
        for (CheckBox seatView : seatViews) {
            if (seatView.isChecked()) count++;
        }
        getPrimaryButton().setEnabled(count >= partnerDiscount.getSeatsMinimum()
                && count <= partnerDiscount.getSeatsMaximum() && count > 0);
    }

    private void requestSetPartnerCode() {
        // A blank or whitespace-only code sends nothing and shows no loading view.
        String code = codeView.getText().toString().trim();
        if (code.isEmpty()) return;
        // The request carries the discount, the trimmed code and the ids of the checked items from
        // getPlacesIds.
        makeRequest(BasketController.createRequestSetPartnerCode(partnerDiscount, code, getPlacesIds(),
                RQ_SET_PARTNER_CODE));
        showLoading();
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequest().getRequestCode() == RQ_SET_PARTNER_CODE) {
            new SetPartnerCodeTask(response).run();
        }
    }

    /**
     * Turns the server's answer into UI. Success updates the basket and closes the dialog; any
     * failure shows an error and leaves the dialog open for another try.
     */
    private class SetPartnerCodeTask extends Connection.ResponseTask {
        public SetPartnerCodeTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // The basket is updated before finish, so the screen underneath already holds the new
            // basket when this dialog closes.
            BasketController.updateBasket(content.getReturnedObject());
            finish();
        }

        @Override
        protected void onConnectionError() {
            // The base handling runs first, then this dialog shows its own connection error text.
            super.onConnectionError();
            showError(R.string.error_title, R.string.dialog_error_connection_error);
        }

        /**
         * Any answer but a success or a lost connection: a wrong code, too few or too many seats.
         */
        @Override
        protected boolean onError(int resultError) {
            // The result code is not inspected, so every such error shows the same text.
            showError(R.string.error_title, R.string.dialog_error_text);
            return true;
        }

        @Override
        protected void onDone() {
            // Hides the loading view that requestSetPartnerCode showed, after the base task's own
            // completion work.
            super.onDone();
            hideLoading();
        }
    }

    /**
     * Starts the dialog without asking for a result; its effect on the caller comes through the
     * basket update.
     */
    public static void start(Fragment fragment, Event event, Performance performance,
                             PartnerDiscount partnerDiscount, String code) {
        Intent intent = new Intent(fragment.getActivity(), BuyTicketsEditPartnerCodeDialogActivity.class);
        intent.putExtra(EXTRA_PERFORMANCE, performance);
        intent.putExtra(EXTRA_PARTNER_DISCOUNT, partnerDiscount);
        intent.putExtra(EXTRA_CODE, code);
        fragment.startActivity(intent);
    }
}
