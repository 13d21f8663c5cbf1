/*
 * Shows where and when the performance takes place, using the performance supplied by the host
 * callback. The place line joins the venue name, address and city name. The date line uses the
 * performance's formatted description. Both holders are hidden when no performance is available,
 * and the content is rebuilt on every refresh after initialisation.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.library.ui.widget.TextView;

public class BasicInfoSectionFragment extends BuyTicketsSectionFragment
{
    TextView placeView;
    TextView dateView;


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_basic_info);

        initViews();
        populateViews();
    }

    private void initViews()
    {
        placeView = (TextView) findViewById(R.id.place);
        dateView = (TextView) findViewById(R.id.date);
    }

    private void populateViews()
    {
        // Example: name Hall, address Main 1 and city Town give "Hall," then a line break, then
        // "Main 1, Town". An empty address or city name drops that part along with its separator.
        StringBuilder placeText = new StringBuilder();
        if ((getPerformance() != null))
        {
            placeText.append(getPerformance().getVenue().getName());
            if ((getPerformance().getVenue().getAddress() != null) && (getPerformance().getVenue().getAddress().length() > 0))
            {
                placeText.append(",\n");
                placeText.append(getPerformance().getVenue().getAddress());
            }
            if ((getPerformance().getVenue().getCity() != null) && (getPerformance().getVenue().getCity().getName().length() > 0))
            {
                placeText.append(", ");
                placeText.append(getPerformance().getVenue().getCity().getName());
            }
            placeView.setText(placeText);

            // If the description is null or empty, the date view keeps its previous text, yet the
            // date holder is still made visible below.
            if (getPerformance().getFormattedDatetimeDescription() != null && !getPerformance().getFormattedDatetimeDescription().isEmpty())
            {
                dateView.setText(getPerformance().getFormattedDatetimeDescription());
            }

            findViewById(R.id.place_holder).setVisibility(View.VISIBLE);
            findViewById(R.id.date_holder).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.place_holder).setVisibility(View.GONE);
            findViewById(R.id.date_holder).setVisibility(View.GONE);
        }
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
