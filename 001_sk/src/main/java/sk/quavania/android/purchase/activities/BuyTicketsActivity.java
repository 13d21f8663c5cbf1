/*
 * Runs the ticket purchase for one performance. One request transaction loads the performance and,
 * when a venue id is set, its seat layout. The server basket is then emptied, each answer goes
 * into a BasketController.InitBuilder, and the built basket is shown as one fragment per
 * BuyTicketsSection. The four requested/received flags record how far this sequence has got;
 * showContent is called again after every response, reload and reset, and takes the next step.
 * Buying gathers content from all section fragments, sends it, and opens the pay URL in a browser
 * activity whose return finishes this screen.
 */
package sk.quavania.android.purchase.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketControllerInitListener;
import sk.quavania.android.purchase.basket.BasketInvalidListener;
import sk.quavania.android.purchase.basket.BuyBasketContentHolder;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsSection;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.BuyTicketsSectionFragment;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.connection.ResponseTransactionProcessTask;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.Const;

/**
 * Acts as the callback for every section fragment (performance, login, buy) and as the listener
 * that BasketController tells when the shared basket stops being valid.
 */
public class BuyTicketsActivity extends Activity implements BuyTicketsSectionFragment.BuyTicketsSectionFragmentCallback,
        BasketInvalidListener {
    /**
     * Keys shared by the start methods, restoreData and onSaveInstanceState. Locality travels as
     * its enum name and is read back with Locality.valueOf, so the stored string must match a
     * constant name.
     */
    private static final String KEY_PERFORMANCE = "perfomance";
    private static final String KEY_PERFORMANCE_ID = "perfomanceId";
    private static final String KEY_LOCALITY = "locality";
    private static final String KEY_VENUE_ID = "venueId";
    private static final String KEY_OPEN_BROWSER_FOR_PAY_REQUESTED = "openBrowserForPayRequested";

    /**
     * makeRequestPerformance replaces {IdPerformance} with the id, so id 42 gives
     * performance/quickpurchasedetail/42 with the fixed query kept; locality is then added as a
     * further URL parameter.
     */
    private static final String URL_GET_PERFORMANCE = Const.SERVER + "performance/quickpurchasedetail/{IdPerformance}?purpose=www&includeEmptySectors=true";

    /**
     * Request codes route the answers. The two transaction members are found again by code in
     * ResponseTransactionTask, the clear and buy codes pick the task in onResponse, and
     * REQUEST_CODE_PAY_BANK is matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GET_PERFORMANCE = 343;
    private static final int REQUEST_CODE_GET_SEATS = 344;
    private static final int REQUEST_CODE_CLEAR_BASKET_AT_START = 345;
    private static final int REQUEST_CODE_BUY_BASKET = 355;
    private static final int REQUEST_CODE_PAY_BANK = 123;
    private static final int REQUEST_CODE_BUY_RESULT = 223;
    protected static final int REQUEST_CODE_LOGIN = 724;

    /**
     * Code of the whole performance/seats transaction; onResponseTransaction throws for any other.
     */
    private static final int REQUEST_CODE_TRANSACTION = 100;

    private int performanceId;
    private Locality locality;
    private int venueId;
    /**
     * When the screen is started through a start method this stays null until the transaction
     * answer arrives, because none of them puts a performance into the intent.
     */
    private Performance performance;

    /**
     * Collects the performance, seats, event and cleared-basket answer step by step. It is null
     * after state is restored, and showContent takes that to mean the basket already exists and
     * only needs the sections shown again.
     */
    private BasketController.InitBuilder basketControllerInitBuilder;

    private ArrayList<BuyTicketsSection> buyTicketsSections = new ArrayList<>();
    /**
     * Holds each fragment added or found by tag, in section order; performBuyBasket walks it and
     * removeSections empties it.
     */
    private ArrayList<BuyTicketsSectionFragment> buyTicketsSectionFragments = new ArrayList<>();
    private boolean openBrowserForPayRequested;

    /**
     * Progress flags read by showContent. requested/received cover the performance transaction and
     * clearBasketRequested/clearBasketReceived cover the basket-emptying call. Error handlers
     * reset the matching requested flag, so a reload repeats only the step that failed.
     */
    private boolean clearBasketRequested;
    private boolean clearBasketReceived;

    private boolean requested;
    private boolean received;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before showContent, which relies on the restored flags and fields.
        restoreData(savedInstanceState);

        setContentView(R.layout.buy_tickets_activity_layout);
        showContent();
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            performance = savedInstanceState.getParcelable(KEY_PERFORMANCE);
            performanceId = savedInstanceState.getInt(KEY_PERFORMANCE_ID);
            locality = Locality.valueOf(savedInstanceState.getString(KEY_LOCALITY));
            venueId = savedInstanceState.getInt(KEY_VENUE_ID);
            openBrowserForPayRequested = savedInstanceState.getBoolean(KEY_OPEN_BROWSER_FOR_PAY_REQUESTED);
            // A basket kept across a configuration change is shown again, not loaded and emptied.
            requested = received = clearBasketRequested = clearBasketReceived = BasketController.isInitializedAndValid();
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing performance id or venue id reads as 0, and a venue id of 0 means no seats
            // request is sent.
            performanceId = getIntent().getExtras().getInt(KEY_PERFORMANCE_ID);
            locality = Locality.valueOf(getIntent().getExtras().getString(KEY_LOCALITY));
            venueId = getIntent().getExtras().getInt(KEY_VENUE_ID);
            performance = getIntent().getExtras().getParcelable(KEY_PERFORMANCE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_PERFORMANCE, performance);
        outState.putInt(KEY_PERFORMANCE_ID, performanceId);
        outState.putString(KEY_LOCALITY, locality.name());
        outState.putInt(KEY_VENUE_ID, venueId);
        outState.putBoolean(KEY_OPEN_BROWSER_FOR_PAY_REQUESTED, openBrowserForPayRequested);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set only between onResume and onPause, so onBasketInvalid is reached
        // only while this screen is in front.
        BasketController.setBasketExpiredListener(this);

        // Expiry is checked again on return, since the listener was cleared while paused; an
        // expired basket reloads the screen from scratch, and an otherwise invalid basket closes
        // it.
        if (BasketController.isBasketExpired()) {
            resetActivity();
        } else if (BasketController.isInvalid()) {
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasketController.setBasketExpiredListener(null);
    }

    /**
     * BasketController holds static basket state, which this screen drops when destroyed for good.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation keeps the static basket, so the new instance can reuse it through
        // BasketController.isInitializedAndValid in restoreData.
        if (!isChangingConfigurations()) {
            BasketController.clear();
        }
    }

    @Override
    public boolean onBack() {
        // With items in the basket the user is asked first, and returning true consumes the back
        // press while the dialog decides.
        if (BasketController.getBasket() != null && !BasketController.getBasket().getBasketItems().isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.basket_info_dialog_out_from_buy_title));
            confirmDialog.setMessage(getString(R.string.basket_info_dialog_out_from_buy_text));
            confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    // do nothing
                }

                @Override
                public void onConfirm() {
                    // Empties both the server basket and the local static basket state before
                    // closing.
                    requestClearBasket();
                    BasketController.clear();
                    finish();
                }
            });
            confirmDialog.show(getSupportFragmentManager());
            return true;
        } else {
            return super.onBack();
        }
    }

    /**
     * Moves the loading sequence forward by one step per call, based on the flags. On a fresh
     * start the first call sends the transaction. After it succeeds, the next call sets the event
     * and sends the clear request. After that succeeds, the third call builds the basket and adds
     * the sections. After a rotation with a valid basket, all flags are true and the builder is
     * null, so only the sections are added again.
     */
    private void showContent() {
        if (!requested) {
            basketControllerInitBuilder = new BasketController.InitBuilder();
            performRequestTransaction();
        }

        // Needs the performance set by the transaction, hence the received check.
        if (received && !clearBasketRequested) {
            basketControllerInitBuilder.set(performance.getEvent());
            requestClearBasket();
        }

        if (received && clearBasketReceived && basketControllerInitBuilder == null) {
            invalidateSections();
            hideLoadings();
        } else if (received && clearBasketReceived) {
            // Sections are added only when the asynchronous build reports it has finished, and the
            // expiry listener is set again at that point.
            basketControllerInitBuilder.build(new BasketControllerInitListener() {
                @Override
                public void onInitFinished() {
                    BasketController.setBasketExpiredListener(BuyTicketsActivity.this);
                    invalidateSections();
                    hideLoadings();
                }
            });
        }
    }

    /**
     * Sends the performance request, plus the seats request when there is one, as a single
     * transaction so both answers reach onResponseTransaction together. requested is set at once
     * so later showContent calls do not send it again.
     */
    private void performRequestTransaction() {
        Request performanceRequest = makeRequestPerformance();
        Request seatsRequest = makeRequestSeats();
        if (seatsRequest != null) {
            makeRequestTransaction(REQUEST_CODE_TRANSACTION, new Request[] {performanceRequest, seatsRequest});
        } else {
            makeRequestTransaction(REQUEST_CODE_TRANSACTION, new Request[] {performanceRequest});
        }
        requested = true;
        showOpaqueLoading();
    }

    private Request makeRequestPerformance() {
        String url = URL_GET_PERFORMANCE.replace("{IdPerformance}", String.valueOf(performanceId));
        Request request = new Request(url, Performance.class);
        request.addUrlParam("locality", locality.getServerParam());
        request.setRequestCode(REQUEST_CODE_GET_PERFORMANCE);
        return request;
    }

    /**
     * Returns null when venueId is 0, which leaves the transaction with only the performance
     * request.
     */
    private Request makeRequestSeats() {
        if (venueId != 0) {
            return BasketController.createRequestGetSeats(performanceId, venueId, REQUEST_CODE_GET_SEATS);
        } else {
            return null;
        }
    }

    private void requestClearBasket() {
        // Set before sending so showContent does not send a second clear while this one is
        // pending.
        clearBasketRequested = true;
        Request request = BasketController.createRequestClearBasket(REQUEST_CODE_CLEAR_BASKET_AT_START);
        makeRequest(request);
    }

    private void requestBuyBasket(BuyBasketContentHolder buyBasketContentHolder) {
        // The email goes into the request extras so BuyBasketTask can read it from the answered
        // request; the reservation id is sent only when it is non-zero.
        Request request = BasketController.createBuyBasketRequest(buyBasketContentHolder.getContent(),
                REQUEST_CODE_BUY_BASKET);
        if (BasketController.getBasket().getReservationId() != 0) {
            request.addUrlParam("tmpIDRezervacia", String.valueOf(BasketController.getBasket().getReservationId()));
        }
        Bundle extras = new Bundle();
        extras.putString("email", buyBasketContentHolder.getEmail());
        request.setExtras(extras);
        makeRequest(request);
        showSemitransparentLoading();
    }

    private void invalidateSections() {
        prepareSections();
        addSectionsFragments();
    }

    /**
     * Every BuyTicketsSection constant is used, in declaration order.
     */
    private void prepareSections() {
        buyTicketsSections.clear();
        for (BuyTicketsSection section : BuyTicketsSection.values()) {
            buyTicketsSections.add(section);
        }
    }

    private void addSectionsFragments() {
        for (BuyTicketsSection eventSection : buyTicketsSections) {
            addSectionsFragment(eventSection);
        }
    }

    /**
     * Looks up each fragment by the tag eventSection_<name> first, so one kept by the fragment
     * manager across a rotation is reused rather than added twice. Either way it is recorded in
     * buyTicketsSectionFragments.
     */
    private void addSectionsFragment(BuyTicketsSection eventSection) {
        BuyTicketsSectionFragment frag = (BuyTicketsSectionFragment) getSupportFragmentManager().findFragmentByTag(
                "eventSection_" + eventSection.name());
        if (frag == null) {
            frag = eventSection.getInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.sections_holder, frag, "eventSection_" + eventSection.name());
            ft.commit();
        }
        buyTicketsSectionFragments.add(frag);
    }

    /**
     * Removes the recorded fragments in one transaction and forgets them, so the next
     * invalidateSections adds fresh ones.
     */
    private void removeSections() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (BuyTicketsSectionFragment sectionFragment : buyTicketsSectionFragments) {
            ft.remove(sectionFragment);
        }
        ft.commit();
        buyTicketsSections.clear();
        buyTicketsSectionFragments.clear();
    }

    @Override
    public void onBasketInvalid(BasketInvalidReason invalidReason) {
        // An expired basket is explained in a dialog and then loaded from scratch.
        // seatFromDifferentPerformance uses its own texts, and every other reason gets a generic
        // unknown-error text.
        if (invalidReason == BasketInvalidReason.expired) {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setTitle(getString(invalidReason.getDefaultTitleResId()));
            dialog.setMessage(getString(invalidReason.getDefaultTextResId()));
            dialog.show(getSupportFragmentManager());
            resetActivity();
        } else if (invalidReason == BasketInvalidReason.seatFromDifferentPerformance) {
            showError(invalidReason.getDefaultTitleResId(), invalidReason.getDefaultTextResId(), true);
        } else {
            showError(R.string.error_title, R.string.basket_info_dialog_invalid_basket_unknown_error, true);
        }
    }

    /**
     * Drops the sections and clears all four flags, so showContent starts over with a new builder,
     * a new transaction and then a new basket clear.
     */
    private void resetActivity() {
        removeSections();
        requested = false;
        received = false;
        clearBasketReceived = false;
        clearBasketRequested = false;
        showContent();
    }

    @Override
    public Performance getPerformance() {
        return performance;
    }

    @Override
    public void performLogin() {
        // Both dialogs are started with REQUEST_CODE_LOGIN; onActivityResult here acts only on the
        // pay code, so a login result goes only to super.
        if (QuavaniaPurchase.get().useNativeLogin()) {
            QuavaniaLoginWaitingDialogActivity.start(this, REQUEST_CODE_LOGIN);
        } else {
            QuavaniaLoginDialogActivity.start(this, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    public void performBuyBasket() {
        // A missing or empty basket only shows a toast.
        if (BasketController.getBasket() != null && !BasketController.getBasket().getBasketItems().isEmpty()) {
            // Each fragment can veto the purchase, and the first false stops here before anything
            // is gathered or sent.
            for (BuyTicketsSectionFragment frag : buyTicketsSectionFragments) {
                if (!frag.onPrepareBuyBasket()) {
                    return;
                }
            }
            BuyBasketContentHolder buyBasketContentHolder = new BuyBasketContentHolder();
            buyBasketContentHolder.setCardPayOptionId(String.valueOf(BasketController.getBasket().getPayOption()
                    .getID()));
            // Always takes the first pickup type of the basket's performance, so that list must
            // not be empty.
            buyBasketContentHolder.setPickupTypeId(String.valueOf(BasketController.getPerformance()
                    .getPickupTypes().get(0).getID()));
            // Fragments then fill the shared holder in section order.
            for (BuyTicketsSectionFragment frag : buyTicketsSectionFragments) {
                frag.onPrepareBuyTicketsRequest(buyBasketContentHolder);
            }
            requestBuyBasket(buyBasketContentHolder);
        } else {
            Toast.makeInfoText(getContext(), R.string.buy_ticket_error_buy_empty_basket).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pay browser activity is started with this code, so its return closes this screen
        // whatever the result code is.
        if (requestCode == REQUEST_CODE_PAY_BANK) {
            finish();
        }
    }

    /**
     * Passes only ids and the locality name; the performance itself is loaded by the transaction.
     */
    public static final void start(android.app.Activity activity, Locality locality, int performanceId, int venueId) {
        Intent intent = new Intent(activity, BuyTicketsActivity.class);
        intent.putExtra(KEY_PERFORMANCE_ID, performanceId);
        intent.putExtra(KEY_VENUE_ID, venueId);
        intent.putExtra(KEY_LOCALITY, locality.name());
        activity.startActivity(intent);
    }

    public static final void start(Fragment fragment, Locality locality, int performanceId, int venueId) {
        Intent intent = new Intent(fragment.getActivity(), BuyTicketsActivity.class);
        intent.putExtra(KEY_PERFORMANCE_ID, performanceId);
        intent.putExtra(KEY_VENUE_ID, venueId);
        intent.putExtra(KEY_LOCALITY, locality.name());
        fragment.startActivity(intent);
    }

    public static final void start(android.app.Activity activity, Event event, Performance performance) {
        // Uses the event's locality and the performance's venue id, so the performance must have a
        // venue.
        start(activity, event.getLocality(), performance.getID(), performance.getVenue().getID());
    }

    /**
     * Starts {@link BuyTicketsActivity} for a simple event, using the current purchase locality.
     */
    public static void start(android.app.Activity activity,
            sk.quavania.android.purchase.entities.simple.Event event) {
        Intent intent = new Intent(activity, BuyTicketsActivity.class);
        intent.putExtra(KEY_PERFORMANCE_ID, event.getId());
        intent.putExtra(KEY_VENUE_ID, event.getVenue().getId());
        // The simple event's id is passed as the performance id, and the locality comes from the
        // current purchase settings rather than the event.
        intent.putExtra(KEY_LOCALITY, QuavaniaPurchase.get().getLocality().name());
        activity.startActivity(intent);
    }

    /**
     * Routes single-request answers by request code; any code not listed is ignored.
     */
    public void onResponse(Response response) {
        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case REQUEST_CODE_CLEAR_BASKET_AT_START:
                // The emptying sent on leaving needs no answer, and must not build the basket again.
                if (!isFinishing()) {
                    new ClearBasketAtStartTask(response).run();
                }
                break;
            case REQUEST_CODE_BUY_BASKET:
                new BuyBasketTask(response).run();
                break;
            default:

                break;
        }
    }

    /**
     * Processes the performance and seats transaction; other transaction request codes are rejected.
     */
    @Override
    public void onResponseTransaction(ResponseTransaction responseTransaction) {
        super.onResponseTransaction(responseTransaction);

        int requestCode = responseTransaction.getRequestTransaction().getRequestCode();
        switch (requestCode) {
            case REQUEST_CODE_TRANSACTION:
                new ResponseTransactionTask(responseTransaction).run();
                break;
            default:
                throw new RuntimeException("Unknown request code for request transaction");
        }
    }

    /**
     * Handles the joint performance/seats answer. On either kind of error, requested is reset so
     * connectionErrorReload or errorReload send the transaction again.
     */
    private class ResponseTransactionTask extends ResponseTransactionProcessTask {

        public ResponseTransactionTask(ResponseTransaction responseTransaction) {
            super(responseTransaction);
        }

        /**
         * The performance must be stored before received is set and showContent runs, because
         * showContent reads performance.getEvent().
         */
        public void onTransactionOk() {
            initPerformance();
            initSeats();

            received = true;
            showContent();
        }

        @Override
        public void onTransactionConnectionError() {
            super.onTransactionConnectionError();
            showConnectionError();
            requested = false;
        }

        @Override
        public void onTransactionError() {
            super.onTransactionError();
            showErrorView();
            requested = false;
        }

        /**
         * Builds a minimal Event from the performance's locality, event id and name and attaches
         * it to the performance; showContent later passes it to the builder.
         */
        private void initPerformance() {
            Response performanceResponse = getResponseByRequestCode(REQUEST_CODE_GET_PERFORMANCE);
            performance = (Performance) performanceResponse.getResponseObject().getReturnedObject();
            Event event = new Event();
            event.setLocality(performance.getLocality());
            event.setId(performance.getEventOutId());
            event.setName(performance.getEventName());
            performance.setEvent(event);
            basketControllerInitBuilder.set(performance);
        }

        /**
         * There is no seats answer when venueId was 0 and no seats request was sent.
         */
        private void initSeats() {
            Response seatsResponse = getResponseByRequestCode(REQUEST_CODE_GET_SEATS);
            if (seatsResponse != null) {
                VenueLayoutSector[] venueLayoutSectors = (VenueLayoutSector[]) seatsResponse.getResponseObject()
                        .getReturnedObject();
                basketControllerInitBuilder.set(venueLayoutSectors);
            }
        }
    }

    /**
     * Handles the basket-emptying answer sent at start. A NoRecords status is treated like
     * success; other errors reset clearBasketRequested so a reload sends the request again.
     */
    private class ClearBasketAtStartTask extends Connection.ResponseTask {

        public ClearBasketAtStartTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            processValidRemoveBasketResponse();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showConnectionError();
            clearBasketRequested = false;
        }

        protected boolean onError(int resultError) {
            if (getResultStatus() == ResultStatus.NoRecords) {
                processValidRemoveBasketResponse();
            } else {
                showErrorView();
                clearBasketRequested = false;
            }
            return true;
        }

        private void processValidRemoveBasketResponse() {
            // Set before showContent so that call goes on to build the basket.
            clearBasketReceived = true;
            RemoveBasketResponse basketResponse = (RemoveBasketResponse) response.getResponseObject()
                    .getReturnedObject();
            basketControllerInitBuilder.set(basketResponse);
            showContent();
        }
    }

    /**
     * Handles the purchase answer. Success hands the pay URL and a prepared result intent to the
     * browser activity, and every outcome ends in onDone, which removes the overlay shown by
     * requestBuyBasket.
     */
    private class BuyBasketTask extends Connection.ResponseTask {

        public BuyBasketTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            QuickbuyResponse quickbuyResponse = (QuickbuyResponse) content.getReturnedObject();
            // Reads back the email that requestBuyBasket stored in the request extras.
            String email = response.getRequest().getExtras().getString("email");
            Intent intent = BuyTicketsResultActivity.getIntent(BuyTicketsActivity.this, getPerformance(),
                    quickbuyResponse, email);
            BuyTicketsOpenBrowserForPayActivity.start(BuyTicketsActivity.this, quickbuyResponse.getUrlToPay(), intent,
                    REQUEST_CODE_PAY_BANK);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showError(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        }

        protected boolean onError(int resultError) {
            // Reaching the seat limit gets its own message; every other error gets a generic one.
            if (getResultStatus() == ResultStatus.Reservation_MaxSeats_Achieved) {
                showError(R.string.dialog_error_title, R.string.buy_ticket_error_text_Reservation_MaxSeats_Achieved);
            } else {
                showError(R.string.dialog_error_title, R.string.dialog_error_text);
            }
            return true;
        }

        @Override
        protected void onDone() {
            super.onDone();
            hideLoadings();
        }

    }

    /**
     * At most one overlay is visible at a time, because showing one hides the other.
     */
    private void showSemitransparentLoading() {
        findViewById(R.id.loading_transparent).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_opaque).setVisibility(View.GONE);
    }

    private void hideSemitransparentLoading() {
        findViewById(R.id.loading_transparent).setVisibility(View.GONE);
    }

    private void showOpaqueLoading() {
        findViewById(R.id.loading_opaque).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_transparent).setVisibility(View.GONE);
    }

    private void hideOpaqueLoading() {
        findViewById(R.id.loading_opaque).setVisibility(View.GONE);
    }

    private void hideLoadings() {
        hideSemitransparentLoading();
        hideOpaqueLoading();
    }

    /**
     * Hides both overlays whenever an error view is shown.
     */
    @Override
    public void showConnectionError() {
        super.showConnectionError();
        hideLoadings();
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        hideLoadings();
    }

    @Override
    public void connectionErrorReload() {
        // A reload goes back through showContent, which resends whichever step had its flag reset
        // by the failing handler.
        super.connectionErrorReload();
        hideConnectionError();
        showContent();
    }

    @Override
    public void errorReload() {
        super.errorReload();
        hideErrorView();
        showContent();
    }

}
