/*
 * Shows the details of one ticket package as a vertical stack of section fragments. The package is
 * read from saved state, or from the intent on first launch; if it is missing, an error is shown
 * and nothing is built. prepareSections picks the section order depending on whether the package
 * has a single performance. addSectionsFragments then attaches one fragment per section, reusing
 * fragments found by tag after recreation. The fragments read the package and the
 * single-performance flag back through the callback interface this activity implements.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.fragments.TicketDetail.TicketDetailSection;
import sk.quavania.android.purchase.fragments.TicketDetail.TicketDetailSectionFragment;

public class QuavaniaTicketDetailActivity extends Activity implements TicketDetailSectionFragment.TicketDetailSectionFragmentCallback {

    private static final String KEY_TICKET_PACKAGE = "ticketPackage";

    TicketPackage ticketPackage;

    private ArrayList<TicketDetailSection> sections;
    private ArrayList<TicketDetailSectionFragment> sectionFragments;
    /**
     * Maps each section to its fragment; filled together with sectionFragments.
     */
    private HashMap<TicketDetailSection, TicketDetailSectionFragment> sectionFragmentsBySection;

    public QuavaniaTicketDetailActivity() {
        sections = new ArrayList<>();
        sectionFragments = new ArrayList<>();
        sectionFragmentsBySection = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restore(savedInstanceState);

        // The error is shown before any layout is set, and the return skips building sections that
        // would dereference the null package.
        if (ticketPackage == null) {
            showError(R.string.error_title, R.string.screen_error_default_text, true);

            return;
        }

        setContentView(R.layout.quavania_ticket_detail_activity);

        initViews();
        prepareSections();
        addSectionsFragments();
    }

    private void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ticketPackage = savedInstanceState.getParcelable(KEY_TICKET_PACKAGE);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            ticketPackage = getIntent().getExtras().getParcelable(KEY_TICKET_PACKAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_TICKET_PACKAGE, ticketPackage);
    }

    private void initViews() {
    }

    @Override
    public boolean isPerformanceDetailShowing() {
        // A single-performance package uses the performance-detail section layout.
        return ticketPackage.isSinglePerformance();
    }

    private void prepareSections() {
        // The single-performance order includes dates. The multi-performance order replaces it
        // with a performances list placed before the information header. In both, the map is added
        // only when the venue exists and both coordinates are non-zero; for example, latitude 0
        // leaves the map out.
        if (isPerformanceDetailShowing()) {
            sections.add(TicketDetailSection.header);
            sections.add(TicketDetailSection.activate);
            sections.add(TicketDetailSection.tickets);
            sections.add(TicketDetailSection.informationHeader);
            sections.add(TicketDetailSection.dates);
            sections.add(TicketDetailSection.cities);

            if (ticketPackage.getVenue() != null && ticketPackage.getVenue().getLongitude() != 0f && ticketPackage.getVenue().getLatitude() != 0f) {
                sections.add(TicketDetailSection.map);
            }

            sections.add(TicketDetailSection.about);
            sections.add(TicketDetailSection.changes);
        } else {
            sections.add(TicketDetailSection.header);
            sections.add(TicketDetailSection.activate);
            sections.add(TicketDetailSection.tickets);
            sections.add(TicketDetailSection.performances);
            sections.add(TicketDetailSection.informationHeader);
            sections.add(TicketDetailSection.cities);

            if (ticketPackage.getVenue() != null && ticketPackage.getVenue().getLongitude() != 0f && ticketPackage.getVenue().getLatitude() != 0f) {
                sections.add(TicketDetailSection.map);
            }

            sections.add(TicketDetailSection.about);
            sections.add(TicketDetailSection.changes);
        }
    }

    private void addSectionsFragments() {
        for (TicketDetailSection eventSection : sections) {
            addSectionsFragment(eventSection);
        }
    }

    private void addSectionsFragment(TicketDetailSection eventSection) {
        // The tag is derived from the section name. After recreation the FragmentManager has
        // already restored the fragments, so finding one by tag avoids adding a duplicate.
        TicketDetailSectionFragment frag = (TicketDetailSectionFragment) getSupportFragmentManager().findFragmentByTag("eventReservationSection_" + eventSection.name());

        if (frag == null) {
            frag = eventSection.getInstance();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.sections_holder, frag, "eventReservationSection_" + eventSection.name());
            // Each section is committed in its own transaction, in the list's order, so fragments
            // are added to the holder in section order.
            ft.commit();
        }

        // Both collections are updated whether the fragment was found or newly created, so they
        // always cover every prepared section.
        sectionFragments.add(frag);
        sectionFragmentsBySection.put(eventSection, frag);
    }

    @Override
    public TicketPackage getTicketPackage() {
        return ticketPackage;
    }

    public static void start(final android.app.Activity activity, TicketPackage ticketPackage) {
        Intent intent = new Intent(activity, QuavaniaTicketDetailActivity.class);
        intent.putExtra(KEY_TICKET_PACKAGE, ticketPackage);
        activity.startActivity(intent);
    }
}
