/*
 * Shows the package's venue name and full address on two lines, built again on every refresh.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;

import sk.quavania.android.purchase.R;
import sk.quavania.library.ui.widget.TextView;

public class CitiesSectionFragment extends TicketDetailSectionFragment {
    TextView textView;

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.quavania_ticket_detail_cities_section);

        initViews();

        populateViews();
    }

    @Override
    public void refresh() {
        populateViews();
    }

    private void initViews() {
        textView = findViewById(R.id.text);
    }

    private void populateViews() {
        StringBuilder text = new StringBuilder();
        text.append(getTicketPackage().getVenue().getName());
        // Produces "<venue name>\n<full address>" in a single text view.
        text.append("\n");
        text.append(getTicketPackage().getVenue().getFullAddress());
        textView.setText(text.toString());
    }
}
