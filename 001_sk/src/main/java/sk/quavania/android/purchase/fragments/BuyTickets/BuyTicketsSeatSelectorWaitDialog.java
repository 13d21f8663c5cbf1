/*
 * Waiting dialog with content only, which tells an optional listener when it is dismissed.
 * onDismiss runs the base handling first and then notifies the listener, if one was set.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import android.content.DialogInterface;

import sk.quavania.android.purchase.R;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;

public class BuyTicketsSeatSelectorWaitDialog extends DialogFragment {


    /**
     * Class.toString gives "class " followed by the fully qualified name, and that string is also
     * returned as the dialog tag.
     */
    public static final String TAG = BuyTicketsSeatSelectorWaitDialog.class.toString();

    private SeatSelectorWaitDialogListener dismissListener;

    public interface SeatSelectorWaitDialogListener {
        public void onDialogDismiss();
    }

    public void setSeatSelectorWaitDialogActivityListener( SeatSelectorWaitDialogListener seatSelectorWaitDialogListener ) {
        dismissListener = seatSelectorWaitDialogListener;
    }

    @Override
    protected void prepareDialogBuilder( DialogBase.Builder builder ) {
        builder.setContentView( R.layout.seat_selector_wait_dialog );
    }

    @Override
    protected void adjustDialog( DialogBase dialog ) {

    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );
        if ( dismissListener != null ) {
            dismissListener.onDialogDismiss();
        }
    }
}
