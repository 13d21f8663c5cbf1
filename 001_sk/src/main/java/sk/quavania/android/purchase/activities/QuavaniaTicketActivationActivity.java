/*
 * Shows the tickets of one performance from a ticket package so they can be presented for
 * activation, with the window forced to full brightness and kept on. The package and the chosen
 * performance come from saved state or from intent extras, and restoreData must run before
 * showContent reads them. If no performance was given, a loading layout is shown and the
 * performance selector is started for a result; onActivityResult stores the returned performance
 * and calls showContent again. A pager holds one fragment per seat, and each page selection
 * redraws a single shared info panel with that seat's sector, row, seat and owner rows.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.android.purchase.entities.simple.Venue;
import sk.quavania.android.purchase.fragments.TicketActivation.TicketPageFragment;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;
import sk.quavania.library.utils.UtilsString;

/**
 * Activity that shows one performance's seats as pager pages, above an info panel that follows the
 * selected page.
 */
public class QuavaniaTicketActivationActivity extends Activity {

    private ViewPager pager;
    private TabPagerIndicator pagerIndicator;
    private PagerAdapter pagerAdapter;

    private TextView eventName;
    private TextView location;
    private TextView date;

    TicketPerformance ticketPerformance;

    TicketPackage ticketPackage;

    private View contentView;

    /**
     * Request code used to recognise the selector's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PERFORMANCE = 100;

    /**
     * These keys are used both for intent extras in the start methods and for the saved-state
     * bundle, so restoreData can read either source with the same constants.
     */
    private static final String KEY_TICKET_PERFORMANCE = "ticketPerformance";
    private static final String KEY_TICKET_PACKAGE = "ticektPackage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The brightness override and the keep-screen-on flag apply only to this activity's
        // window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before showContent, which dereferences ticketPackage straight away.
        restoreData(savedInstanceState);

        showContent();
    }

    /**
     * Checks the package in a fixed order: no performances gives an error, a package that cannot
     * be activated gives another error, a missing performance opens the selector, and otherwise
     * the activation layout is built. It runs from onCreate and again from onActivityResult; by
     * the second call ticketPerformance is set, so the last branch runs.
     */
    private void showContent() {
        if (ticketPackage.getTicketPerformances() == null || ticketPackage.getTicketPerformances().isEmpty()) {
            showError(R.string.error_title, R.string.screen_error_default_text, true);

            return;
        }

        if (!ticketPackage.isActivationAvailable()) {
            showError(R.string.error_title, R.string.quavania_ticket_detail_activate_ticket_need_print, true);

            return;
        }

        if (ticketPerformance == null) {
            setContentView(R.layout.loading);

            // The reply arrives in onActivityResult; if the selector is cancelled, this activity
            // finishes.
            QuavaniaTicketPerformanceSelectorDialogActivity.start(this, ticketPackage, REQUEST_CODE_SELECT_PERFORMANCE);
        } else {
            setContentView(R.layout.ticket_activation_activity);

            findViews();
            initViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the chosen performance lets a recreated activity skip the selector and go
        // straight to the layout.
        outState.putParcelable(KEY_TICKET_PERFORMANCE, ticketPerformance);
        outState.putParcelable(KEY_TICKET_PACKAGE, ticketPackage);
    }

    /**
     * Saved state takes precedence over the intent. The one-argument start puts no performance
     * extra, so on a fresh launch ticketPerformance stays null and showContent opens the selector.
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ticketPerformance = savedInstanceState.getParcelable(KEY_TICKET_PERFORMANCE);
            ticketPackage = savedInstanceState.getParcelable(KEY_TICKET_PACKAGE);
        } else {
            ticketPerformance = getIntent().getExtras().getParcelable(KEY_TICKET_PERFORMANCE);
            ticketPackage = getIntent().getExtras().getParcelable(KEY_TICKET_PACKAGE);
        }
    }

    private void findViews() {
        contentView = findViewById(R.id.content);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerIndicator = (TabPagerIndicator) findViewById(R.id.indicator);

        eventName = (TextView) findViewById(R.id.event_name);
        location = (TextView) findViewById(R.id.location_text);
        date = (TextView) findViewById(R.id.date_text);
    }

    /**
     * The pager is set up first, so pagerAdapter exists when its count is checked at the end.
     */
    private void initViews() {
        initViewsPager();

        if (ticketPerformance == null) {
            return;
        }

        eventName.setText(ticketPerformance.getName());

        Venue venue = ticketPerformance.getVenue();

        // The location starts from the venue name; address and city are appended through
        // appendToString only when they are non-null and non-empty.
        String locationString = UtilsString.appendToString("", venue.getName());
        if (venue.getAddress() != null && !venue.getAddress().isEmpty()) {
            locationString = UtilsString.appendToString(locationString, venue.getAddress());
        }
        if (venue.getCity() != null && !venue.getCity().isEmpty()) {
            locationString = UtilsString.appendToString(locationString, venue.getCity());
        }
        location.setText(locationString);

        date.setText(ticketPerformance.getDateFormatted());

        findViewById(R.id.info_holder).setSelected(true);

        // No page-change event fires for the page shown at start, so seat 0 is filled in directly.
        // The count check avoids get(0) on an empty seat list.
        if (pagerAdapter.getCount() > 0) refreshTicketInfo(0);
    }

    private void initViewsPager() {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pagerIndicator.setViewPager(pager);

        // Keeps every seat page alive rather than recreating them on swipe. For example, 4 seats
        // give a limit of 3, so all four fragments stay created.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        // Posted so the indicator rebuilds its tabs on a later turn of the main thread, after this
        // setup has finished.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pagerIndicator.notifyDataSetChanged();
            }
        });

        initViewsPagerListener();
    }

    private void initViewsPagerListener() {
        // The listener is registered on the indicator, which has been bound to the pager. Only
        // page selection is used, to redraw the shared info panel.
        pagerIndicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTicketInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Position indexes getTicketSeats() directly, the same indexing the adapter uses in getItem.
     */
    public void refreshTicketInfo(int position) {
        fillTicketInfo(ticketPerformance.getTicketSeats().get(position), position, contentView);
    }

    /**
     * Redraws the single shared panel in place, so each call must undo whatever the previous seat
     * left behind: the row block is shown or hidden each time, and owner rows are cleared before
     * new ones are added.
     */
    private View fillTicketInfo(TicketSeat seat, int position, View infoView) {
        infoView.setSelected(true);

        TextView title = (TextView) infoView.findViewById(R.id.name);
        String titleString = getString(R.string.quavania_ticket_detail_tickets_section_ticket_name);
        // "{index}" in the title template becomes the 1-based page number; for example, position 0
        // shows as 1.
        titleString = titleString.replace("{index}", String.valueOf(position + 1));
        title.setText(titleString);

        TextView sector = (TextView) infoView.findViewById(R.id.sector_value);
        sector.setText(seat.getSectorName());

        // The row and seat block appears if either the row name or the seat name is non-empty. A
        // non-empty side is appended after a space; for example, seat "12" with side "L" shows "12
        // L".
        if ((seat.getRowName() != null && !seat.getRowName().isEmpty()) || (seat.getSeatName() != null && !seat.getSeatName().isEmpty())) {
            infoView.findViewById(R.id.row_holder).setVisibility(View.VISIBLE);

            TextView row = (TextView) infoView.findViewById(R.id.row_value);
            row.setText(seat.getRowName());

            TextView place = (TextView) infoView.findViewById(R.id.seat_value);

            if (seat.getSeatSide() != null && !seat.getSeatSide().isEmpty()) {
                place.setText(seat.getSeatName() + " " + seat.getSeatSide());
            } else {
                place.setText(seat.getSeatName());
            }
        } else {
            infoView.findViewById(R.id.row_holder).setVisibility(View.GONE);
        }

        ViewGroup ownerInfoHolder = (ViewGroup) infoView.findViewById(R.id.owner_info_holder);
        // Without clearing, the owner rows of previously viewed seats would pile up in this
        // holder.
        ownerInfoHolder.removeAllViews();

        if (seat.getOwnerInfo() != null && !seat.getOwnerInfo().isEmpty()) {
            for (OwnerInfo ownerInfo : seat.getOwnerInfo()) {
                View rowView = getLayoutInflater().inflate(R.layout.ticekt_activation_seat_owner_info, ownerInfoHolder, false);

                TextView rowTitle = (TextView) rowView.findViewById(R.id.title);
                rowTitle.setText(ownerInfo.getName());

                TextView rowValue = (TextView) rowView.findViewById(R.id.value);
                rowValue.setText(ownerInfo.getValue());

                ownerInfoHolder.addView(rowView);
            }
        }

        // The same view that was passed in; refreshTicketInfo ignores it.
        return infoView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call only.
        if (requestCode == REQUEST_CODE_SELECT_PERFORMANCE) {
            // A cancelled selection leaves no performance to show, so the screen closes instead of
            // staying on the loading layout.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                // Read under the selector's public result key, not this class's own key constant.
                ticketPerformance = data.getExtras().getParcelable(QuavaniaTicketPerformanceSelectorDialogActivity.KEY_TICKET_PERFORMANCE);

                showContent();
            }
        }
    }

    /**
     * Starts without a performance, so the selector opens first.
     */
    public static void start(final android.app.Activity activity, TicketPackage ticketPackage) {
        Intent intent = new Intent(activity, QuavaniaTicketActivationActivity.class);
        intent.putExtra(KEY_TICKET_PACKAGE, ticketPackage);
        activity.startActivity(intent);
    }

    /**
     * Starts with a performance, so the selector is skipped; the package checks in showContent
     * still apply.
     */
    public static void start(final android.app.Activity activity, TicketPackage ticketPackage, TicketPerformance ticketPerformance) {
        Intent intent = new Intent(activity, QuavaniaTicketActivationActivity.class);
        intent.putExtra(KEY_TICKET_PACKAGE, ticketPackage);
        intent.putExtra(KEY_TICKET_PERFORMANCE, ticketPerformance);
        activity.startActivity(intent);
    }

    /**
     * Creates one TicketPageFragment per seat. pages records the live fragment at each position:
     * instantiateItem adds to it and destroyItem nulls the entry.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter implements PagerAdapterInterface {
        SparseArray<Fragment> pages = new SparseArray<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TicketPageFragment frag = new TicketPageFragment();

            Bundle args = new Bundle();
            args.putParcelable("seat", ticketPerformance.getTicketSeats().get(position));
            // The barcode type travels as its enum ordinal, so the fragment reading it must map it
            // back using the same enum order.
            args.putInt("barcodeType", ticketPerformance.getTicketSeats().get(position).getBarcodeType().ordinal());
            frag.setArguments(args);

            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment restored by the FragmentManager or a new one from
            // getItem; both cases are recorded.
            TicketPageFragment frag = (TicketPageFragment) super.instantiateItem(container, position);

            pages.put(position, frag);

            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The position key is kept with a null value instead of being removed.
            pages.put(position, null);
        }

        @Override
        public int getCount() {
            // A null seat list counts as zero pages.
            if (ticketPerformance.getTicketSeats() == null) {
                return 0;
            }

            return ticketPerformance.getTicketSeats().size();
        }

        /**
         * Each indicator tab is inflated from the same layout; position does not change it.
         */
        @Override
        public View getIndicatorView(ViewGroup container, int position) {
            return getLayoutInflater().inflate(R.layout.page_indicator, container, false);
        }

        /**
         * Asks each recorded fragment to refresh, skipping the null entries left by destroyed
         * pages.
         */
        public void refreshPages() {
            for (int i = 0; i < pages.size(); i++) {
                TicketPageFragment frag = (TicketPageFragment) pages.get(i);

                if (frag != null) {
                    frag.refresh();
                }
            }
        }
    }
}
