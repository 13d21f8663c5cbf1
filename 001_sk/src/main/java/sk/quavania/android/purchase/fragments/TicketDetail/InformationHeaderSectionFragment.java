/*
 * A fixed heading section that only inflates its layout, reads no ticket data and keeps the base
 * refresh, which does nothing.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;

import sk.quavania.android.purchase.R;

public class InformationHeaderSectionFragment extends TicketDetailSectionFragment
{
    //--------------------------------------
    // Lifecycle
    //--------------------------------------

    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.quavania_ticket_detail_information_header);
    }
}
