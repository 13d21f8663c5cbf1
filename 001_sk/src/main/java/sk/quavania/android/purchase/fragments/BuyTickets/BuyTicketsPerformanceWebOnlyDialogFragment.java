/*
 * Dialog that offers to open a performance's web page in a browser. The performance is given
 * through set before the dialog is shown and is kept in the saved state as a Parcelable under
 * "performance". If no performance is available when the dialog is adjusted, the dialog dismisses
 * itself. The button sends an ACTION_VIEW intent for a URL made from the locality's server URL,
 * "/Performance/" and the performance id.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;

public class BuyTicketsPerformanceWebOnlyDialogFragment extends DialogFragment {

    private Performance performance;

    public void set( Performance performance ) {
        this.performance = performance;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( savedInstanceState != null ) {
            performance = savedInstanceState.getParcelable( "performance" );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        outState.putParcelable( "performance", performance );
    }

    @Override
    protected void prepareDialogBuilder( DialogBase.Builder builder ) {
        builder.setContentView( R.layout.buy_tickets_performance_web_only_dialog_layout );
        builder.setShowingCloseButton( true );
    }

    @Override
    protected void adjustDialog( DialogBase dialog ) {

        if ( performance == null ) {
            dismiss();
            return;
        }

        // The URL is built once, so every tap uses the same value. Example: a server URL S and id
        // 42 give S/Performance/42.
        final String url = performance.getLocality().getServerUrl() + "/Performance/" + performance.getID();

        dialog.findViewById( R.id.web_button ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent();
                intent.setAction( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( url ) );
                startActivity( intent );
            }
        } );
    }

    @Override
    protected String getDialogTag() {
        return null;
    }
}
