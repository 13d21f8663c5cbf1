/*
 * Shows a dialog where the user picks one discount, or none, for a single basket item, and then
 * asks the server to apply that choice. onCreate reads the item id and locality, keeps only the
 * basket discounts that fit the item, and builds one row per option. Tapping a row goes through
 * onDiscountSelected, which either sends a set or remove request or just closes the dialog when
 * nothing changed. Responses pass from onResponse to SetRemoveTask, which updates the basket and
 * closes on success, or shows an error and resets the selection to the item's stored discount.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketInvalidListener;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.fragments.BuyTickets.BasketAdapter;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.HexagonRadioButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;

public class BuyTicketsDiscountDialogActivity extends DialogActivity implements
        BasketAdapter.BasketAdapterCallback, BasketInvalidListener {
    /**
     * These keys serve both the launch intent extras and the saved instance state, so restoreData
     * can read either bundle the same way.
     */
    private static final String EXTRA_BASKET_ITEM_ID = "basketItemId";
    private static final String EXTRA_LOCALITY = "locality";
    /**
     * Request codes tag the set and remove requests so onResponse and SetRemoveTask can tell their
     * responses apart.
     */
    private static final int RQ_DISCOUNT_SET = 11;
    private static final int RQ_DISCOUNT_REMOVE = 12;

    private LinearLayout contentContainer;

    private int basketItemId;
    private Locality locality;
    private BasketAdapter seatsAdapter;
    /**
     * Holds only the discounts this item may use, filled by initData; the "no discount" option is
     * a separate row, not an entry here.
     */
    private ArrayList<Discount> discounts = new ArrayList<>();
    /**
     * A null value means the "no discount" row is selected; it is compared by reference with the
     * item's current discount.
     */
    private Discount selectedDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_tickets_discount_activity);

        restoreData(savedInstanceState);
        initData();
        // initData calls finish when the basket item cannot be found; returning here skips
        // building views that would read that missing item.
        if (isFinishing()) {
            return;
        }
        findViews();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set only while resumed and cleared in onPause, so basket invalidation is
        // not delivered to a paused dialog; a basket already invalid on resume closes the dialog
        // at once.
        if (BasketController.isInitializedAndValid()) {
            BasketController.setBasketExpiredListener(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasketController.setBasketExpiredListener(null);
    }

    private void restoreData(Bundle savedInstanceState) {
        // After recreation the saved state is used instead of the intent extras; both hold the
        // same two keys.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        basketItemId = bundle.getInt(EXTRA_BASKET_ITEM_ID);
        // Locality.valueOf throws IllegalArgumentException when the stored string does not match a
        // constant name; the value is always written with name().
        locality = Locality.valueOf(bundle.getString(EXTRA_LOCALITY));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_BASKET_ITEM_ID, basketItemId);
        outState.putString(EXTRA_LOCALITY, locality.name());
    }

    private void initData() {
        BasketItem basketItem = getBasketItem();
        if (basketItem == null) {
            Toast.makeWarningText(getContext(), R.string.dialog_error_text).show();
            finish();
            return;
        }

        // Clearing first keeps entries from doubling if initData runs again on the same instance.
        discounts.clear();

        // Filtrujem slevy.
        ArrayList<Discount> discounts = BasketController.getBasket().getDiscounts();
        // The local list from the basket shadows the field, so the field is reached through
        // this.discounts.
        for (Discount discount : discounts) {
            // A price-category discount is kept only when its category id matches the item's; for
            // example, with an item in category 3, a discount for category 3 is kept and one for
            // category 5 is dropped, while discounts without a category are always kept.
            if (discount.isPriceCategoryDiscount()) {
                if (basketItem.getPriceCategory().getID() == discount.getIdPriceCategory()) {
                    this.discounts.add(discount);
                }
            } else {
                this.discounts.add(discount);
            }
        }


        // The starting selection mirrors the discount already stored on the item, so its row opens
        // checked.
        selectedDiscount = getBasketItem().getDiscount();
    }

    private void findViews() {
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
    }

    private void initViews() {
        // This activity is the adapter callback, and its getBasketItems returns a one-item list,
        // so the adapter renders only this item.
        seatsAdapter = new BasketAdapter(this, this);
        // Remove buttons, discounted price and discount settings are all hidden because this
        // header only identifies the item being edited.
        seatsAdapter.setAlwaysHideRemoveButton(true);
        seatsAdapter.setShowDiscountedPrice(false);
        seatsAdapter.setShowDiscountSettings(false);
        initContentContainer();

        getCloseButton().setVisibility(View.VISIBLE);
        getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initContentContainer() {
        // The container is rebuilt from scratch on each call, which is how a change in
        // selectedDiscount moves the checked radio button.
        contentContainer.removeAllViews();

        BasketItem basketItem = getBasketItem();

        // Position 0 is the only item in the adapter's list, so this is the item's header row.
        View header = seatsAdapter.getView(0, contentContainer);
        contentContainer.addView(header);

        // The "no discount" row reuses the discount row layout, with the price field hidden.
        View discountView = getLayoutInflater().inflate(R.layout.buy_tickets_discount_row_layout, contentContainer, false);
        TextView name = (TextView) discountView.findViewById(R.id.name);
        name.setText(getText(R.string.buy_ticket_discount_activity_no_discount));
        discountView.findViewById(R.id.discount).setVisibility(View.GONE);
        HexagonRadioButton hexaButton = (HexagonRadioButton) discountView.findViewById(R.id.hexagon_button);
        hexaButton.setChecked(selectedDiscount == null);

        discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDiscount = null;
                initContentContainer();
                // Passing null lets onDiscountSelected choose between a remove request, when the
                // item has a discount, and simply closing.
                onDiscountSelected(null);
            }
        });


        contentContainer.addView(discountView);

        for (Discount discount : discounts) {
            fillDiscountLayout(discount, basketItem);
        }
    }

    private void onDiscountSelected(Discount discount) {
        selectedDiscount = discount;
        initContentContainer();

        // With the item's discount A: tapping A matches by reference and closes, tapping another
        // discount B sends a set request, and tapping the "no discount" row sends a remove
        // request; a discount that is equal by value but a different instance still counts as a
        // change.
        if (selectedDiscount != null && getBasketItem().getDiscount() != selectedDiscount) {
            requestDiscountSet();
        } else if (selectedDiscount == null && getBasketItem().getDiscount() != null) {
            requestDiscountRemove();
        } else {
            finish();
        }
    }

    private void fillDiscountLayout(final Discount discount, final BasketItem basketItem) {
        View rootLayout = getLayoutInflater().inflate(R.layout.buy_tickets_discount_row_layout, contentContainer, false);
        TextView name = (TextView) rootLayout.findViewById(R.id.name);
        TextView discountView = (TextView) rootLayout.findViewById(R.id.discount);
        HexagonRadioButton hexaButton = (HexagonRadioButton) rootLayout.findViewById(R.id.hexagon_button);

        name.setText(discount.getName());
        // The price after discount is computed from the item's original price and joined with the
        // currency symbol, so for example a price of 7.5 with the symbol € shows as "7.5€".
        String discountText = String.valueOf(discount.getPriceAfterDiscount(basketItem.getPriceOriginal()) +
                BasketController.getCurrency().getSymbol());
        discountView.setText(discountText);
        // Reference equality decides which row shows as checked; at most one row matches because
        // the list is built from single instances.
        hexaButton.setChecked(discount == selectedDiscount);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDiscountSelected(discount);
            }
        });

        contentContainer.addView(rootLayout);
    }

    private BasketItem getBasketItem() {
        // Returns null when no basket exists; otherwise the result depends on getBasketItemById
        // for this stored id.
        return BasketController.getBasket() == null ? null : BasketController.getBasket().getBasketItemById(basketItemId);
    }

    @Override
    public void onBasketInvalid(BasketInvalidListener.BasketInvalidReason invalidReason) {
        showError(invalidReason.getDefaultTitleResId(), invalidReason.getDefaultTextResId(), true);
    }

    @Override
    public void onRemoveBasketItemClick(BasketItem basketItem) {
        // Nepouziva sa.
    }

    @Override
    public void onDiscountClick(BasketItem basketItem) {
        // Nepouziva sa.
    }

    @Override
    public ArrayList<BasketItem> getBasketItems() {
        // Wraps the single item in a new modifiable list for the adapter.
        return new ArrayList<>(Arrays.asList(getBasketItem()));
    }

    private void requestDiscountSet() {
        Request request = BasketController.createRequestSetDiscount(getBasketItem(),
                selectedDiscount, RQ_DISCOUNT_SET);
        makeRequest(request);
        // The loading indicator shown here is hidden in SetRemoveTask.onDone once the response has
        // been handled.
        showLoading();
    }

    private void requestDiscountRemove() {
        Request request = BasketController.createRequestRemoveDiscount(getBasketItem(), RQ_DISCOUNT_REMOVE);
        makeRequest(request);
        showLoading();
    }

    /**
     * Spusti tuto aktivitu.
     */
    public static final void start(Fragment fragment, int basketItemId, Locality locality, int requestCode) {
        // The locality is passed by constant name so restoreData can rebuild it with valueOf.
        Intent intent = new Intent(fragment.getActivity(), BuyTicketsDiscountDialogActivity.class);
        intent.putExtra(EXTRA_BASKET_ITEM_ID, basketItemId);
        intent.putExtra(EXTRA_LOCALITY, locality.name());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Spusti tuto aktivitu.
     */
    public static final void start(Activity activity, int basketItemId, Locality locality, int requestCode) {
        Intent intent = new Intent(activity, BuyTicketsDiscountDialogActivity.class);
        intent.putExtra(EXTRA_BASKET_ITEM_ID, basketItemId);
        intent.putExtra(EXTRA_LOCALITY, locality.name());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the other launchers, this one starts without a request code, so the caller gets no
     * result callback.
     */
    public static final void start(Activity activity, int basketItemId, Locality locality) {
        Intent intent = new Intent(activity, BuyTicketsDiscountDialogActivity.class);
        intent.putExtra(EXTRA_BASKET_ITEM_ID, basketItemId);
        intent.putExtra(EXTRA_LOCALITY, locality.name());
        activity.startActivity(intent);
    }

    @Override
    public void onResponse(Response response) {
        final int requestCode = response.getRequest().getRequestCode();
        // Only the two request codes of this dialog are handled; other responses are ignored here.
        if(requestCode == RQ_DISCOUNT_SET || requestCode == RQ_DISCOUNT_REMOVE) {
            new SetRemoveTask(response).run();
        }
    }

    private class SetRemoveTask extends Connection.ResponseTask {
        public SetRemoveTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // The basket is replaced with the server's returned object before the toast, so the
            // caller sees the updated discount once this dialog finishes.
            BasketController.updateBasket(response.getResponseObject().getReturnedObject());
            switch (response.getRequest().getRequestCode()) {
                case RQ_DISCOUNT_SET: {
                    Toast.makeInfoText(getContext(),
                            R.string.buy_ticket_discount_activity_discount_set).show();
                    break;
                }
                case RQ_DISCOUNT_REMOVE: {
                    Toast.makeInfoText(getContext(),
                            R.string.buy_ticket_discount_activity_discount_remove).show();
                    break;
                }
                default: {
                    // Only the two codes pass the filter in onResponse, so this branch is reached
                    // only if that filter changes.
                    throw new RuntimeException("Unknown request code");
                }
            }
            finish();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showError(R.string.error_title, R.string.dialog_error_connection_error);
            // Resetting to the stored discount and rebuilding returns the checked row to the
            // server-side state after a failed request, so the user can try again.
            selectedDiscount = getBasketItem().getDiscount();
            initContentContainer();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);
            Log.d("DiscountDialog", "onResultError: resultStatus: " + resultStatus.name());
            showError(R.string.error_title, R.string.dialog_error_text);
            // Same reset as for a connection error, so the rows again show the discount the item
            // really has.
            selectedDiscount = getBasketItem().getDiscount();
            initContentContainer();
        }

        @Override
        protected void onParseError() {
            super.onParseError();
            Log.d("DiscountDialog", "onParseError");
            showError(R.string.error_title, R.string.dialog_error_text);
            // A response that could not be parsed leaves the basket unchanged, so the selection is
            // put back the same way.
            selectedDiscount = getBasketItem().getDiscount();
            initContentContainer();
        }

        @Override
        protected void onNotAuthorized() {
            super.onNotAuthorized();
            Log.d("DiscountDialog", "onNotAuthorized");
            showError(R.string.error_title, R.string.dialog_error_text);
            // An unauthorized response is shown with the generic error text, and the selection is
            // restored as in the other error paths.
            selectedDiscount = getBasketItem().getDiscount();
            initContentContainer();
        }

        @Override
        protected void onServiceUnavailable() {
            super.onServiceUnavailable();
            Log.d("DiscountDialog", "onServiceUnavailable");
            showError(R.string.error_title, R.string.dialog_error_text);
            // An unavailable service is handled like the other errors: message, log entry and
            // restored selection.
            selectedDiscount = getBasketItem().getDiscount();
            initContentContainer();
        }

        @Override
        protected void onDone() {
            super.onDone();
            // Runs after the result callbacks, so the loading overlay clears on both success and
            // failure.
            hideLoading();
        }
    }
}
