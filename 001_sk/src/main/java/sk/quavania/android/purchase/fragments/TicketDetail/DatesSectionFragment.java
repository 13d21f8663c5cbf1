/*
 * Shows when the package's first performance begins, followed by how far in the future that is,
 * and only while the performance detail is showing.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Utils;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.TextView;

public class DatesSectionFragment extends TicketDetailSectionFragment {
    TextView textView;

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.quavania_ticket_detail_dates_section);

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
        if(isPerformanceDetailShowing()) {
            // Only the first performance is used, even when the package lists several.
            TicketPerformance ticketPerformance = getTicketPackage().getTicketPerformances().get(0);
            String dateString = ticketPerformance.getDateFormatted();
            // An empty or missing formatted date falls back to the begin time formatted as
            // "d.M.yyyy HH:mm".
            if(dateString == null || dateString.isEmpty()) dateString = Utils.convertTimestamp(Utils.getTimestampFromDate(ticketPerformance.getBegin()), "d.M.yyyy HH:mm");
            dateString = dateString + " (";
            // The relative future text goes in parentheses after the date, giving "<date>
            // (<relative>)".
            dateString = dateString + Utils.convertToFutureString(getContext(), ticketPerformance.getBegin());
            dateString = dateString + ")";
            textView.setText(dateString);
        }
    }
}
