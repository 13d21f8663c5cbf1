/*
 * Section that opens the ticket package description in the HTML content dialog when its holder is
 * tapped. The click listener is bound at layout creation and again on refresh.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.library.ui.widget.TextView;

public class AboutSectionFragment extends TicketDetailSectionFragment {
    TextView aboutView;

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.quavania_ticket_detail_about_section);

        initViews();

        populateViews();
    }

    @Override
    public void refresh() {
        // Refresh rebinds only once the fragment is ready; before that, onCreateLayout does the
        // binding itself.
        if (isFragmentReady()) populateViews();
    }

    private void initViews() {
        aboutView = findViewById(R.id.about);
    }

    private void populateViews() {
        findViewById(R.id.about_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavaniaHtmlContentDialogActivity.start(AboutSectionFragment.this, getTicketPackage().getDescription());
            }
        });
    }
}
