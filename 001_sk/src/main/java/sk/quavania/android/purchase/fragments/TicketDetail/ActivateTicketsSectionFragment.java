/*
 * Section with a button that starts ticket activation for the package. When the package does not
 * allow activation, the button is replaced by a notice to print the tickets.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;
import sk.quavania.library.ui.widget.Button;

public class ActivateTicketsSectionFragment extends TicketDetailSectionFragment {

    @Override
    public void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.quavania_ticket_detail_activate_tickets);

        Button activateButton = findViewById(R.id.activate);
        View needPrintView = findViewById(R.id.need_print);

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavaniaTicketActivationActivity.start(getActivity(), getTicketPackage());
            }
        });

        // Checked only at layout creation; refresh does nothing, so a later change in availability
        // is not shown.
        if(!getTicketPackage().isActivationAvailable()) {
            activateButton.setVisibility(View.GONE);
            needPrintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
    }
}
