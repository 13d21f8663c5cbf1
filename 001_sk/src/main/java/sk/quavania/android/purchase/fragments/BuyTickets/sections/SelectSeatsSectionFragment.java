/*
 * Hosts two child fragments, quick and normal seat selection, and uses a pair of radio buttons to
 * choose which one is visible. optionNormalSelected holds that choice, survives recreation through
 * the saved instance state, and drives invalidateSeatSelectFragmentVisibility. Choosing normal
 * opens the seat selector activity. Switching from normal back to quick while the basket has items
 * first asks the user, then clears the basket through a server request. If that request fails,
 * RemoveBasketTask switches back to normal. onPrepareBuyBasket combines both children's
 * pending-request flags to decide whether buying may continue.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.BuyTicketsSeatSelectorActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.Toast;

public class SelectSeatsSectionFragment extends BuyTicketsSectionFragment {

    RadioButton optionQuick;
    RadioButton optionNormal;
    /**
     * Saved under the key "optionNormalSelected" and restored before the first
     * showAppropriateFragment call.
     */
    boolean optionNormalSelected = false;

    SelectSeatsQuickSelectFragment quickSelectFragment;
    SelectSeatsNormalSelectFragment normalSelectFragment;

    /**
     * Request code of the clear-basket request, matched in onResponse.
     */
    private static final int REQUEST_CODE_REMOVE_BASKET = 200;
    
    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.buy_tickets_section_select_seats);

        // The order matters: the saved choice must be restored before showAppropriateFragment
        // reads it, and the views and child fragments must be looked up before they are checked or
        // shown.
        restoreData(savedInstanceState);
        findViews();
        initViews();
        initFragments();
        showAppropriateFragment();
        setGravityFromFragments();
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("optionNormalSelected", optionNormalSelected);
    }

    private void restoreData(Bundle savedInstanceState){
        if(savedInstanceState != null){
            this.optionNormalSelected = savedInstanceState.getBoolean("optionNormalSelected");
        }
    }
    
    private void findViews(){
        this.optionQuick = (RadioButton) findViewById(R.id.option_quick_purchase);
        this.optionNormal = (RadioButton) findViewById(R.id.option_normal_purchase);
    }

    private void initViews(){
        this.optionQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuickSelectSeatOptionClick();
            }
        });
        this.optionNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNormalSeatSelect(true);   // true - open the activity
            }
        });
    }

    private void initFragments(){
        // Both child fragments are declared in the layout and are found by id;
        // invalidateSeatSelectFragmentVisibility needs both references.
        this.quickSelectFragment = (SelectSeatsQuickSelectFragment) getChildFragmentManager().findFragmentById(R.id.quick_select_seats_fragment);
        this.normalSelectFragment = (SelectSeatsNormalSelectFragment) getChildFragmentManager().findFragmentById(R.id.normal_select_seats_fragment);
    }

    private void showAppropriateFragment(){
        // Restoring with normal selected passes true, so the seat selector activity opens again.
        if(this.optionNormalSelected)   selectNormalSeatSelect(true);
        else                            selectQuickSeatSelect();
    }

    private void setGravityFromFragments(){
        // When the performance has exactly one sector and that sector is an NSeat sector, the
        // normal option is hidden and the quick option is aligned to the left.
        if(getPerformance().getSectors().size() == 1  && getPerformance().getSectors().get(0).isNSeat()){
            this.optionNormal.setVisibility(View.GONE); // only one sector and it is an NSeat sector
            optionQuick.setGravity(Gravity.LEFT);
        }
    }



    private void onQuickSelectSeatOptionClick(){
        // if no tickets in basket, it is safe to reset the whole quick select and change current view
        if(BasketController.getBasket().getBasketItems().isEmpty()){
            quickSelectFragment.resetFragment(SelectSeatsQuickSelectFragment.ResetFragmentSettings.Whole);
            selectQuickSeatSelect();
        }else if(optionNormalSelected){
            // there are already tickets in basket from normal select, ask user whether to delete all items from basket and continue;
            // with quick select already shown, the tap changes nothing
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getContext(), R.string.basket_info_dialog_out_from_buy_title);
            confirmDialog.setMessage(getContext(), R.string.buy_ticket_confirm_choose_seats_option_text);
            confirmDialog.setPrimaryButton(getContext(), R.string.buy_ticket_confirm_choose_seats_option_button_positive);
            confirmDialog.setSecondButton(getContext(), R.string.buy_ticket_confirm_choose_seats_option_button_cancel);
            confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override public void onCancel() {}
                @Override public void onConfirm() {
                    // The basket is cleared asynchronously, yet the view switches to quick at
                    // once; RemoveBasketTask switches back to normal if the clear fails.
                    requestClearBasket();
                    quickSelectFragment.resetFragment(SelectSeatsQuickSelectFragment.ResetFragmentSettings.Whole);
                    selectQuickSeatSelect();
                }
            });

            // Keeps normal shown as checked while the dialog is open; only onConfirm switches to
            // quick.
            optionQuick.setChecked(false);
            optionNormal.setChecked(true);
            confirmDialog.show(getChildFragmentManager());
        }
    }

    public void selectQuickSeatSelect(){
        optionQuick.setChecked(true);
        optionNormal.setChecked(false);
        this.optionNormalSelected = false;
        invalidateSeatSelectFragmentVisibility();
    }

    /**
     * Passing false updates the selection and visibility without opening the seat selector;
     * RemoveBasketTask uses this to revert after a failed clear.
     */
    public void selectNormalSeatSelect(boolean startActivity){
        optionQuick.setChecked(false);
        optionNormal.setChecked(true);
        this.optionNormalSelected = true;

        if(startActivity){
            BuyTicketsSeatSelectorActivity.start(this, getPerformance(), getEvent().getLocality(), 0);
        }
        invalidateSeatSelectFragmentVisibility();
    }

    /**
     * Hides one child and shows the other in a single transaction, so the two never appear
     * together.
     */
    private void invalidateSeatSelectFragmentVisibility(){
        if(optionNormalSelected){
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(quickSelectFragment);
            ft.show(normalSelectFragment);
            ft.commit();
        } else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.show(this.quickSelectFragment);
            ft.hide(this.normalSelectFragment);
            ft.commit();
        }
    }


    @Override
    public void refresh(){
        this.quickSelectFragment.refresh();
        this.normalSelectFragment.refresh();
    }

    @Override
    public boolean onPrepareBuyBasket() {
        // Buying is allowed only when neither child has a request in flight; for example, a
        // pending seat removal in the normal child makes this return false.
        boolean hasPendingRequest = false;
        if(quickSelectFragment != null) hasPendingRequest |= this.quickSelectFragment.hasPendingRequests();
        if(normalSelectFragment != null) hasPendingRequest |= this.normalSelectFragment.hasPendingRequests();
        return !hasPendingRequest;
    }

    private void requestClearBasket(){
        // The loading indicator shown here is hidden again in RemoveBasketTask.onDone.
        this.showLoading();
        Request req = BasketController.createRequestClearBasket(REQUEST_CODE_REMOVE_BASKET);
        makeRequest(req);
    }

    public void onResponse(Response response) {
        int code = response.getRequest().getRequestCode();
        // Only the clear-basket code is handled; responses with any other code are ignored.
        switch (code) {
            case REQUEST_CODE_REMOVE_BASKET:
                new RemoveBasketTask(response).run();
                break;
        }
    }

    private class RemoveBasketTask extends Connection.ResponseTask {

        public RemoveBasketTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // Puts the now-empty basket returned by the server into BasketController.
            BasketController.updateBasket(content.getReturnedObject());
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            // A connection failure shows a warning toast instead of a dialog, then reselects
            // normal without reopening the seat selector.
            Toast.makeWarningText(getContext(), R.string.screen_error_connection_text).show();
            selectNormalSeatSelect(false);
        }

        protected boolean onError(int errorCode) {
            showError(R.string.dialog_error_title, R.string.dialog_error_text);
            // Any error code shows a generic dialog and reverts to normal selection, because the
            // basket may still hold its items.
            selectNormalSeatSelect(false);
            return true;
        }

        @Override
        protected void onDone() {
            // Hides the loading indicator shown by requestClearBasket.
            super.onDone();
            hideLoading();
        }
    }

}
