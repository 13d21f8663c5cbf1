/*
 * Shows the event name as the section title, read through the host callback's performance, on
 * layout creation and again on each refresh after initialisation.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;

import sk.quavania.android.purchase.R;
import sk.quavania.library.ui.widget.TextView;

public class HeaderSectionFragment extends BuyTicketsSectionFragment
{
    TextView titleView;


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_header);
        initViews();
        populateViews();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.title);
    }

    private void populateViews()
    {
        // Needs the callback to be attached, because getEvent reads the event from the current
        // performance.
        titleView.setText(getEvent().getName());
    }


    @Override
    public void refresh()
    {
        if (isInited())
        {
            populateViews();
        }
    }
}
