/*
 * Lets the user pick a sector with a price category and a ticket count from one to eight, then
 * asks the server to pick that many seats into the shared basket. The choice lives in an Option,
 * which is parcelled across state saves and copied into a backup before each change so that a
 * failed request can put it back. Each change sends a select-seats or clear-basket request through
 * makeRequest. The response is routed by request code to a task that updates BasketController,
 * undoes the choice on failure and then redraws the whole screen. While the fragment is resumed,
 * the basket expiry timer drives the countdown and the total price.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.activities.BuyTicketsDiscountDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsVenuePreviewActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketExpireTimerListener;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.fragments.BuyTickets.BasketAdapter;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.Utils;

/**
 * Serves as the basket adapter's callback for listing the picked seats with their discount
 * settings, and as a listener of the basket expiry timer.
 */
public class SelectSeatsQuickSelectFragment extends BuyTicketsSectionFragment
        implements BasketAdapter.BasketAdapterCallback, BasketExpireTimerListener {
    private static final String TAG = "QuickSelectSeatsFrag";

    /**
     * The first code is for an activity whose result comes back through onActivityResult. The
     * other three tag basket requests, and onResponse uses them to choose the response task and
     * the error handling.
     */
    private final static int REQUEST_CODE_DISCOUNT_DIALOG = 100;
    private final static int REQUEST_CODE_SELECT_SEAT = 101;
    private final static int REQUEST_CODE_SELECT_SEAT_REMOVE_BASKET_AFTER_ERROR = 102;
    private final static int REQUEST_CODE_REMOVE_BASKET = 103;

    /**
     * -1 marks that no price category is picked; showTicketsCountViews then shows the sector
     * warning instead of the count buttons.
     */
    private final int TICKET_PRICE_UNKNOWN = -1;

    /**
     * Raised by each request helper and lowered in each task's onDone, so it counts requests whose
     * response handling has not finished; hasPendingRequests reads it.
     */
    private int pendingRequestCount;
    private TextView showStageView;
    private LinearLayout sectorSublayout;
    private HorizontalScrollView sectorHolderScrollView;
    private LinearLayout sectorHolder;
    private View countHolder;
    private View sectorWarning;
    /**
     * Index i holds the button for a count of i + 1. findViews fills it in the order 1 to 8, and
     * showTicketsCountViews relies on that order.
     */
    private ArrayList<WeakReference<View>> countViewsHolder = new ArrayList<>();
    private TextView timeRemaining;
    private TextView totalPriceView;
    private View basketSummaryHolder;
    private LinearLayout seatsCover;
    private TextView seatsChoose;
    private LinearLayout seatsContainer;

    /**
     * Price per ticket of the picked category, or TICKET_PRICE_UNKNOWN. It is set in
     * onSectorChanged, and this class only compares it with the unknown value.
     */
    private float ticketSinglePrice = TICKET_PRICE_UNKNOWN;
    private Option option = new Option();
    /**
     * Copy of option taken just before a change is sent. The response tasks put it back on failure
     * and clear it on success.
     */
    private Option optionBackup;
    /**
     * Blocks a second start of the discount dialog until its result arrives in onActivityResult.
     */
    private boolean discountDialogStarted;

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_select_seats_quick_select);

        // Restoring runs before showContent so that a restored sector and count are drawn instead
        // of the defaults.
        restoreData(savedInstanceState);

        findViews();
        initViews();
        showContent();
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            option = savedInstanceState.getParcelable("option");
            ticketSinglePrice = savedInstanceState.getFloat("ticketSinglePrice", 0.0F);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("option",option);
        outState.putFloat("ticketSinglePrice", ticketSinglePrice);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so the countdown and the total stop updating when the
        // fragment is paused; onPause removes the same listener.
        BasketController.addBasketExpireTimerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BasketController.removeBasketExpireTimerListener(this);
    }

    private void findViews() {
        showStageView = (TextView)findViewById(R.id.show_stage);
        countHolder = findViewById(R.id.count_holder);
        sectorWarning = findViewById(R.id.sector_warning);
        sectorSublayout = (LinearLayout) findViewById(R.id.sector_sublayout);
        sectorHolderScrollView = (HorizontalScrollView)findViewById(R.id.sectors_holder_scrollview);
        sectorHolder = (LinearLayout)findViewById(R.id.sectors_holder);
        seatsCover = (LinearLayout)findViewById(R.id.seats_cover);
        seatsChoose = (TextView)findViewById(R.id.seats_choose);
        basketSummaryHolder = findViewById(R.id.basket_summary);
        totalPriceView = (TextView)findViewById(R.id.price_total);
        timeRemaining = (TextView)findViewById(R.id.time_remaining);
        seatsContainer = (LinearLayout)findViewById(R.id.seats_container);

        // Cleared before refilling so that buttons from an earlier layout do not stay in front and
        // shift the count-to-index mapping.
        countViewsHolder.clear();
        findTicketOptionView(1, R.id.tickets_count_option_1);
        findTicketOptionView(2, R.id.tickets_count_option_2);
        findTicketOptionView(3, R.id.tickets_count_option_3);
        findTicketOptionView(4, R.id.tickets_count_option_4);
        findTicketOptionView(5, R.id.tickets_count_option_5);
        findTicketOptionView(6, R.id.tickets_count_option_6);
        findTicketOptionView(7, R.id.tickets_count_option_7);
        findTicketOptionView(8, R.id.tickets_count_option_8);
    }

    /**
     * value is the ticket count that the button stands for. When the basket holds any item with an
     * active discount or partner discount, a click first asks for confirmation; otherwise the
     * count is applied at once.
     */
    private void findTicketOptionView(final int value, int res) {
        View view = findViewById(res);
        countViewsHolder.add(new WeakReference<>(view));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BasketController.getBasket().hasAnyBasketItemActiveDiscount() || BasketController.getBasket().hasAnyBasketItemActivePartnerDiscount()) {
                    showConfirmActiveDiscountsDialog(value);
                } else {
                    processChangeTicketCount(value);
                }
            }
        });
    }

    /**
     * Cancelling does nothing, so the option and the basket stay as they were; confirming applies
     * the count.
     */
    private void showConfirmActiveDiscountsDialog(final int ticketCount) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_active_discounts_ticket_count_title);
        dialog.setMessage(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_active_discounts_ticket_count_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                processChangeTicketCount(ticketCount);
            }
        });
        dialog.show(getChildFragmentManager());
    }

    /**
     * The backup is taken before ticketCount changes so that a failed request restores the old
     * count. The buttons are redrawn at once, before the server answers. The plain select code
     * means that an error with a status only shows a message and restores the option.
     */
    private void processChangeTicketCount(int ticketCount) {
        optionBackup = option.copy();
        option.ticketCount = ticketCount;
        showTicketsCountViews();
        requestBasketSelectSeat(REQUEST_CODE_SELECT_SEAT);
    }

    private void initViews() {
        View.OnClickListener showStageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the venue preview for the current performance with request code 0, which
                // onActivityResult passes on to the parent class's handling.
                BuyTicketsVenuePreviewActivity.start(SelectSeatsQuickSelectFragment.this, getPerformance(), getEvent().getLocality(), 0);
            }
        };
        setUnderlineText(showStageView, R.string.buy_ticket_section_sector_show_image, showStageClickListener);

        // The cast requires the parent fragment to be a SelectSeatsSectionFragment; the click
        // switches it to its normal seat selection.
        View.OnClickListener seatsChooseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectSeatsSectionFragment) getParentFragment()).selectNormalSeatSelect(true);
            }
        };
        setUnderlineText(seatsChoose, R.string.buy_ticket_section_tickets_selected_seats_choose_own, seatsChooseClickListener);
        // Hidden in the same single-sector case in which showContent hides the sector list.
        seatsChoose.setVisibility(isSingleSectorNseat() ? View.GONE : View.VISIBLE);
    }

    private void setUnderlineText(TextView view, int textRes, View.OnClickListener clickListener) {
        SpannableString showStageText = new SpannableString(getString(textRes));
        // The span covers the whole length, so the entire label is underlined.
        showStageText.setSpan(new UnderlineSpan(), 0, showStageText.length(), 0);
        view.setText(showStageText);
        view.setOnClickListener(clickListener);
    }

    private void showContent() {
        // Nothing is drawn until the views exist, a performance is set and the basket is
        // initialized and valid; refresh comes back here later.
        if (sectorHolder == null || getPerformance() == null || !BasketController.isInitializedAndValid()) {
            return;
        }
        ArrayList<Sector> sectors = getPerformance().getSectors();
        // Defaults apply only when neither sector nor category is set, so a restored or clicked
        // choice is kept. A performance with exactly one sector holding exactly one price category
        // is picked automatically. Any other performance starts with an empty option, which also
        // drops the ticket count; one sector with two categories, for example, leaves both unset
        // and shows the sector warning.
        if (option.selectedSector == null && option.selectedPriceCategory == null) {
            boolean oneSectorPeformance = sectors.size() == 1 && sectors.get(0).getPriceCategories().size() == 1;
            if (oneSectorPeformance) {
                option.selectedSector = sectors.get(0);
                option.selectedPriceCategory = option.selectedSector.getPriceCategories().get(0);
            } else {
                option.reset();
            }
        }

        // Runs before the sector list is built, so ticketSinglePrice already matches the current
        // category when the count buttons are drawn.
        onSectorChanged(option.selectedSector, option.selectedPriceCategory);

        if (isSingleSectorNseat()) {
            sectorSublayout.setVisibility(View.GONE);
        } else {
            sectorSublayout.setVisibility(View.VISIBLE);
            generateSectors();
        }

        showTicketsCountViews();

        fillBasketSummary();

        generateSeatsViews();
    }

    /**
     * Hidden when the basket is empty. It also runs on every timer tick, so the total follows
     * basket updates.
     */
    private void fillBasketSummary() {
        if (BasketController.getBasket().getBasketItems().isEmpty()) {
            basketSummaryHolder.setVisibility(View.GONE);
        } else {
            basketSummaryHolder.setVisibility(View.VISIBLE);
            totalPriceView.setText(BasketController.getBasket().getPriceTotalFormatted());
        }
    }

    /**
     * The adapter gets this fragment as its callback. The fragment answers getBasketItems from the
     * basket and opens the discount dialog from onDiscountClick.
     */
    private void generateSeatsViews() {
        BasketAdapter seatsAdapter = new BasketAdapter(getActivity(), this);
        seatsAdapter.setShowDiscountedPrice(true);
        seatsAdapter.setShowDiscountSettings(true);
        seatsAdapter.setAlwaysHideRemoveButton(true);

        ArrayList<BasketItem> seats = BasketController.getBasket().getBasketItems();
        if (seats != null && !seats.isEmpty()) {
            seatsCover.setVisibility(View.VISIBLE);

            // Cleared first so that repeated refreshes do not stack rows. Each item gets a divider
            // above it, so two items give divider, item, divider, item.
            seatsContainer.removeAllViews();
            for (int i = 0; i < seats.size(); i++) {
                // add divider
                getLayoutInflater().inflate(R.layout.buy_tickets_basket_seats_divider, seatsContainer, true);
                seatsContainer.addView(seatsAdapter.getView(i, seatsContainer));
            }
        } else {
            seatsCover.setVisibility(View.GONE);
        }
    }

    /**
     * True only when there is exactly one sector and its isNSeat is true; in that case the sector
     * list and the own-seat link are hidden.
     */
    private boolean isSingleSectorNseat() {
        ArrayList<Sector> sectors = getPerformance().getSectors();

        boolean singleSector = sectors.size() == 1;
        return singleSector && sectors.get(0).isNSeat();
    }

    private void showTicketsCountViews() {
        // The warning replaces the count buttons until a price category has supplied a price.
        if (ticketSinglePrice == TICKET_PRICE_UNKNOWN) {
            sectorWarning.setVisibility(View.VISIBLE);
            countHolder.setVisibility(View.GONE);
        } else {
            sectorWarning.setVisibility(View.GONE);
            countHolder.setVisibility(View.VISIBLE);
        }

        // MAX_VALUE means no limit while no category is picked, so only the performance maximum
        // hides buttons below. With a category, the limit is the smaller of free seats and the
        // maximum. Free seats count only when the performance shows them and the category has
        // some.
        int availableSeats = Integer.MAX_VALUE;
        if (option.selectedPriceCategory != null) {
            if (getPerformance().isShowFreeSeats() && option.selectedPriceCategory.hasFreeSeats()) {
                if (option.selectedPriceCategory.getSeatsFreeCount() < getPerformance().getMaxTicketCountAllowed()) {
                    availableSeats = option.selectedPriceCategory.getSeatsFreeCount();
                } else {
                    availableSeats = getPerformance().getMaxTicketCountAllowed();
                }
            } else {
                availableSeats = getPerformance().getMaxTicketCountAllowed();
            }
        }

        // A count above the limit is cut down to it. Example: with 3 free seats, a maximum of 8
        // and a count of 5, the button at index 4 is deselected and the count becomes 3.
        if (option.ticketCount > availableSeats) {
            countViewsHolder.get(option.ticketCount - 1).get().setSelected(false);
            option.ticketCount = availableSeats;
        }

        // Button i, which stands for count i + 1, stays visible only while i is below both the
        // maximum and the limit; a limit of 3 keeps indices 0 to 2. A maximum of zero or less
        // hides the warning and the buttons and shows the max-tickets-reached view instead.
        if (getPerformance().getMaxTicketCountAllowed() > 0) {
            for (int i = 0; i < countViewsHolder.size(); i++) {
                if (i < getPerformance().getMaxTicketCountAllowed() && i < availableSeats) {
                    countViewsHolder.get(i).get().setVisibility(View.VISIBLE);
                } else {
                    countViewsHolder.get(i).get().setVisibility(View.GONE);
                }
            }
        } else {
            sectorWarning.setVisibility(View.GONE);
            countHolder.setVisibility(View.GONE);
            findViewById(R.id.max_tickets_reached_view).setVisibility(View.VISIBLE);
        }

        // Only the button at index ticketCount - 1 is selected, so the unknown count of -1 selects
        // none.
        for (int i = 0; i < countViewsHolder.size(); i++) {
            boolean isSelected = option.ticketCount - 1 == i;
            countViewsHolder.get(i).get().setSelected(isSelected);
        }
    }

    /**
     * Rebuilt from scratch on each call. Only price categories with free seats get an item, so a
     * sector whose categories have no free seats does not appear. Items follow the order of the
     * sectors, then of each sector's categories.
     */
    private void generateSectors() {
        sectorHolder.removeAllViews();
        if (getPerformance() == null || getPerformance().getSectors() == null) {
            return;
        }

        for (Sector sector : getPerformance().getSectors()) {
            for (PriceCategory priceCategory : sector.getPriceCategories()) {
                if (priceCategory.hasFreeSeats()) {
                    View view = generateSectorLayout(sector, priceCategory);
                    sectorHolder.addView(view);
                }
            }
        }
    }

    /**
     * Builds one list item for a sector and price category pair; clicking the item goes to
     * onSectorClick.
     */
    private View generateSectorLayout(final Sector sector, final PriceCategory priceCategory) {
        final View view = getLayoutInflater().inflate(R.layout.buy_tickets_section_select_seats_quick_select_item, sectorHolder, false);

        final View optionView = view.findViewById(R.id.option_holder);
        TextView priceView = (TextView) view.findViewById(R.id.price);
        TextView nameView =(TextView) view.findViewById(R.id.name);
        TextView priceCategoryView =(TextView) view.findViewById(R.id.price_category);
        TextView priceMandatoryServicesView =(TextView) view.findViewById(R.id.mandatory_services_price);
        TextView freeSeatsView =(TextView) view.findViewById(R.id.free_seats);
        RadioButton radioButton = (RadioButton)view.findViewById(R.id.radio_button);

        // Each item's own copy of the background is tinted with the category color. The color is set
        // differently for each drawable type; any other type keeps its own color.
        int color = Utils.parseColor(priceCategory.getColor());
        Drawable background = ContextCompat.getDrawable(getActivity(), R.drawable.buy_tickets_section_select_seats_quick_sector_item_color_background).mutate();

        if (background instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(color);
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(color);
        }

        // setBackground exists from Jelly Bean on; older versions use the older setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            optionView.setBackground(background);
        } else {
            optionView.setBackgroundDrawable(background);
        }

        String currencySymbol = getPerformance().getCurrency().getSymbol();
        // String.valueOf on the float price gives text such as "25.0", followed by a space and the
        // currency symbol.
        String priceText = String.valueOf(priceCategory.getPrice()) + " " + currencySymbol;
        priceView.setText(priceText);

        // Adds up the prices of all mandatory services. A non-zero sum is shown as "(+", the sum,
        // the symbol and ")"; services of 1.5 and 0.5 give "(+2.0" and the symbol. INVISIBLE
        // rather than GONE keeps the view's space in the item.
        float priceMandatoryServices = 0;
        ArrayList<MandatoryService> mandatoryServices = priceCategory.getMandatoryServices();
        for(MandatoryService mandatoryService : mandatoryServices){
            priceMandatoryServices += mandatoryService.getPrice();
        }
        if(priceMandatoryServices != 0){
            priceMandatoryServicesView.setVisibility(View.VISIBLE);
            priceMandatoryServicesView.setText("(" + "+" + String.valueOf(priceMandatoryServices) + currencySymbol +")");
        }
        else {
            priceMandatoryServicesView.setVisibility(View.INVISIBLE);
        }

        nameView.setText(sector.getName());

        String priceCategoryText = priceCategory.getName();
        priceCategoryView.setText(priceCategoryText);
        if(QuavaniaPurchase.get().showPriceCategoryName()){
            priceCategoryView.setVisibility(View.VISIBLE);
        }
        else {
            priceCategoryView.setVisibility(View.GONE);
        }

        // The free-seat text is always set; only its visibility follows the performance's
        // isShowFreeSeats flag.
        String freeSeatsText = "(" + String.valueOf(priceCategory.getSeatsFreeCount()) + ")";
        if(!getPerformance().isShowFreeSeats()){
            freeSeatsView.setVisibility(View.GONE);
        }
        else {
            freeSeatsView.setVisibility(View.VISIBLE);
        }
        freeSeatsView.setText(freeSeatsText);

        // Sector and category are matched by ID rather than by reference, so a restored or
        // refreshed object still matches. The category is compared only after the sector matches.
        boolean isSelectedSector = option.selectedSector != null && option.selectedSector.getID() == sector.getID();
        boolean isSelectedPriceCategory = isSelectedSector && option.selectedPriceCategory.getID() == priceCategory.getID();
        // For the picked item, selection is posted and runs after generateSectors has added the
        // item to sectorHolder. Only then can selectSectorOption find the item among the holder's
        // children and scroll to it. Focus is posted once more. All other items are unchecked.
        if (isSelectedPriceCategory) {
            radioButton.post(new Runnable() {
                @Override
                public void run() {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocus();
                        }
                    });
                    selectSectorOption(view, sector, priceCategory);
                }
            });
            view.setSelected(true);
        } else {
            radioButton.setChecked(false);
            view.setSelected(false);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSectorClick(view, sector, priceCategory);
            }
        });

        // Light category colors get black text. Pure white gives 1.0 and pure green 0.7152, both
        // above 0.7; pure red gives 0.2126 and keeps the layout's text colors.
        float luminance = getColorLuminance(color);
        if (luminance > 0.7) {
            int lowLuminanceTextColor = Color.BLACK;
            nameView.setTextColor(lowLuminanceTextColor);
            priceCategoryView.setTextColor(lowLuminanceTextColor);
            priceView.setTextColor(lowLuminanceTextColor);
            freeSeatsView.setTextColor(lowLuminanceTextColor);
        }

        return view;
    }

    /*
       Counts the relative Luminance for a color

       returns float in range [0, 1] where 1 is for white
     */
    private float getColorLuminance(int color) {
        // Each channel is scaled to 0..1 and then linearized: a value below 0.03928 is divided by
        // 12.92, any other is raised as shown. The weights add up to 1. For white, each channel is
        // 1.0, (1.055 / 1.055)^2.4 is 1, and the sum is 1.0.
        double red = Color.red(color) / 255.0;
        red = red < 0.03928 ? red / 12.92 : Math.pow((red + 0.055) / 1.055, 2.4);

        double green = Color.green(color) / 255.0;
        green = green < 0.03928 ? green / 12.92 : Math.pow((green + 0.055) / 1.055, 2.4);

        double blue = Color.blue(color) / 255.0;
        blue = blue < 0.03928 ? blue / 12.92 : Math.pow((blue + 0.055) / 1.055, 2.4);

        return (float) (0.2126 * red + 0.7152 * green + 0.0722 * blue);
    }

    /**
     * There are three cases. With a sector and a count already chosen and enough free seats in the
     * clicked category, the seats are requested again for it, after confirmation if discounts are
     * active. With too few free seats, a dialog offers to clear the basket; a count of 4 against 2
     * free seats, for example, leads there. Without a chosen sector or count, the item is only
     * selected locally and no request is sent.
     */
    private void onSectorClick(final View view, final Sector sector, final PriceCategory priceCategory) {
        if (option.selectedSector != null && option.isTicketCountSelected()) {
            if (option.ticketCount <= priceCategory.getSeatsFreeCount()) {
                if (BasketController.getBasket().hasAnyBasketItemActiveDiscount() || BasketController.getBasket().hasAnyBasketItemActivePartnerDiscount()) {
                    showConfirmSectorActiveDiscountsDialog(view, sector, priceCategory);
                } else {
                    processChangeSector(view, sector, priceCategory);
                }
            } else {
                showConfirmRemoveBasketDialog(view, sector, priceCategory);
            }
        } else {
            selectSectorOption(view, sector, priceCategory);
        }
    }

    private void showConfirmSectorActiveDiscountsDialog(final View view, final Sector sector, final PriceCategory priceCategory) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_active_discounts_sector_title);
        dialog.setMessage(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_active_discounts_sector_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                processChangeSector(view, sector, priceCategory);
            }
        });
        dialog.show(getChildFragmentManager());
    }

    /**
     * Uses the request code that, on an error with a status, clears the basket and resets the
     * whole fragment instead of restoring the option.
     */
    private void processChangeSector(View view, Sector sector, PriceCategory priceCategory) {
        optionBackup = option.copy();
        selectSectorOption(view, sector, priceCategory);
        requestBasketSelectSeat(REQUEST_CODE_SELECT_SEAT_REMOVE_BASKET_AFTER_ERROR);
    }

    private void showConfirmRemoveBasketDialog(final View view, final Sector sector, final PriceCategory priceCategory) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_change_sector_title);
        dialog.setMessage(getContext(), R.string.buy_ticket_section_tickets_count_confirm_dialog_change_sector_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The backup is taken first, then the count is set to -1 (unknown), so after the
                // basket is cleared the user picks a new count for the new category.
                optionBackup = option.copy();
                option.ticketCount = -1;

                selectSectorOption(view, sector, priceCategory);

                requestBasketClear(REQUEST_CODE_REMOVE_BASKET);
            }
        });
        dialog.show(getChildFragmentManager());
    }

    /**
     * Checks and selects only the clicked item, unchecks the others, and scrolls the clicked one
     * to the center. Example: an item at left 300 with width 200 in a scroll view 400 wide gives
     * 300 + 100 - 200 = 200. The choice is then stored, and the price and count buttons are
     * updated.
     */
    private void selectSectorOption(View view, Sector sector, PriceCategory priceCategory) {
        for (int i = 0; i < sectorHolder.getChildCount(); i++) {
            View optionView = sectorHolder.getChildAt(i);
            RadioButton radioButton = (RadioButton)optionView.findViewById(R.id.radio_button);
            if (view == optionView) {
                radioButton.setChecked(true);
                optionView.setSelected(true);
                int scrollTo = optionView.getLeft() + (optionView.getMeasuredWidth()/2) - sectorHolderScrollView.getMeasuredWidth() / 2;
                // select the clicked view and scroll it in the middle of the screen
                sectorHolderScrollView.smoothScrollTo(scrollTo, 0);
            } else {
                if (radioButton != null) {
                    radioButton.setChecked(false);
                    optionView.setSelected(false);
                }
            }
        }
        option.selectedSector = sector;
        option.selectedPriceCategory = priceCategory;
        onSectorChanged(sector, priceCategory);
    }

    /**
     * The sector argument is not read. The price comes from the category, or falls back to unknown
     * when the category is null, and then the count buttons are redrawn.
     */
    private void onSectorChanged(Sector sector, PriceCategory priceCategory) {
        if (priceCategory != null) {
            ticketSinglePrice = priceCategory.getPrice();
        } else {
            ticketSinglePrice = TICKET_PRICE_UNKNOWN;
        }
        showTicketsCountViews();
    }

    @Override
    public void refresh() {
        // Only runs after the fragment has been initialized; both response tasks call it from
        // onDone.
        if (isInited()) {
            showContent();
        }
    }

    public boolean hasPendingRequests() {
        return pendingRequestCount != 0;
    }

    /**
     * Whole also clears the sector and category, and both settings clear the count and the price.
     * With OnlyTicketCount the kept category restores the price when refresh reaches
     * onSectorChanged, so in effect only the count is lost.
     */
    public void resetFragment(ResetFragmentSettings settings) {
        if (settings == ResetFragmentSettings.Whole) {
            option.reset();
        }
        option.ticketCount = -1;
        ticketSinglePrice = TICKET_PRICE_UNKNOWN;
        refresh();
    }

    @Override
    public void onRemoveBasketItemClick(BasketItem basketItem) {
        // not used
    }

    @Override
    public void onDiscountClick(BasketItem basketItem) {
        // The flag is cleared only when a result with REQUEST_CODE_DISCOUNT_DIALOG arrives.
        if (!discountDialogStarted) {
            discountDialogStarted = true;
            BuyTicketsDiscountDialogActivity.start(this, basketItem.getId(), getEvent().getLocality(), REQUEST_CODE_DISCOUNT_DIALOG);
        }
    }

    @Override
    public void onBasketExpireTimerTick(Date validUntil, int secondsLeft) {
        // The total is refreshed on every tick. A null validUntil shows "--:--". Otherwise the
        // minutes and seconds are each zero-padded below 10: 125 seconds gives "02:05" and 600
        // gives "10:00".
        fillBasketSummary();
        if (validUntil == null) {
            timeRemaining.setText("--:--");
        } else {
            int minutes = secondsLeft / 60;
            int sec = secondsLeft % 60;

            String time = minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
            time += ":";
            time += sec > 9 ? String.valueOf(sec) : "0" + String.valueOf(sec);

            timeRemaining.setText(time);
        }
    }

    @Override
    public ArrayList<BasketItem> getBasketItems() {
        return BasketController.getBasket().getBasketItems();
    }

    private void requestBasketSelectSeat(int requestCode) {
        // The request is built from the current option, so callers must update option before
        // calling. The counter rises before sending, and the loading view is shown after.
        pendingRequestCount++;
        Request request = BasketController.createRequestSelectSeats(
                option.selectedSector, option.selectedPriceCategory, option.ticketCount,
                requestCode);
        makeRequest(request);
        showLoading();
    }

    private void requestBasketClear(int requestCode) {
        pendingRequestCount++;
        Request request = BasketController.createRequestClearBasket(requestCode);
        makeRequest(request);
        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The discount dialog's result only allows the dialog to open again; every other code goes
        // to the parent class.
        if (requestCode == REQUEST_CODE_DISCOUNT_DIALOG) {
            discountDialogStarted = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResponse(Response response) {
        // Both select codes go to NSeatSetTask and the clear code goes to RemoveBasketTask; any
        // other code throws.
        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case REQUEST_CODE_SELECT_SEAT:
            case REQUEST_CODE_SELECT_SEAT_REMOVE_BASKET_AFTER_ERROR:
                new NSeatSetTask(response).run();
                break;
            case REQUEST_CODE_REMOVE_BASKET:
                new RemoveBasketTask(response).run();
                break;
            default:
                throw new RuntimeException("Unknown request code");
        }
    }

    /**
     * Holds the chosen sector, price category and ticket count. copy is shallow: the new Option
     * shares the same Sector and PriceCategory objects.
     */
    private static class Option implements Parcelable {
        /**
         * Same -1 value that the fragment writes directly to ticketCount to mean no count.
         */
        private final int TICKET_COUNT_UNKNOWN = -1;

        private Sector selectedSector;
        private PriceCategory selectedPriceCategory;
        private int ticketCount = TICKET_COUNT_UNKNOWN;

        public Option() {
        }

        public Option copy() {
            Option newOption = new Option();
            newOption.selectedSector = selectedSector;
            newOption.selectedPriceCategory = selectedPriceCategory;
            newOption.ticketCount = ticketCount;
            return newOption;
        }

        public void reset() {
            selectedSector = null;
            selectedPriceCategory = null;
            ticketCount = TICKET_COUNT_UNKNOWN;
        }

        public boolean isTicketCountSelected() {
            return ticketCount != TICKET_COUNT_UNKNOWN;
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        /**
         * Reads sector, category and count in the same order that writeToParcel writes them, so a
         * change to one method needs the same change in the other.
         */
        protected Option(Parcel in) {
            selectedSector = in.readParcelable(Sector.class.getClassLoader());
            selectedPriceCategory = in.readParcelable(PriceCategory.class.getClassLoader());
            ticketCount = in.readInt();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(selectedSector, flags);
            dest.writeParcelable(selectedPriceCategory, flags);
            dest.writeInt(ticketCount);
        }
    }

    /**
     * Handles the responses to both select-seat request codes.
     */
    private class NSeatSetTask extends Connection.ResponseTask {
        public NSeatSetTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // The basket returned by the server replaces the controller's basket, and the backup
            // is dropped because the change went through.
            BasketController.updateBasket(response.getResponseObject().getReturnedObject());
            optionBackup = null;
        }

        /**
         * A known result status is handled by request code. Without a status the generic error is
         * shown and the selection goes back to its state before the request.
         */
        protected boolean onError(int resultError) {
            if (getResultStatus() != null) {
                int requestCode = response.getRequest().getRequestCode();
                switch (requestCode) {
                    case REQUEST_CODE_SELECT_SEAT:
                        errorSelectSeat(getResultStatus());
                        break;
                    case REQUEST_CODE_SELECT_SEAT_REMOVE_BASKET_AFTER_ERROR:
                        errorSelectSeatRemove();
                        break;
                    default:
                        throw new RuntimeException("Unknown request code");
                }
            } else {
                showError(R.string.dialog_error_title, R.string.dialog_error_text);
                restoreOption();
            }
            // Loading is hidden here as well as in onDone.
            hideLoading();
            return true;
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            Toast.makeWarningText(getContext(),
                    R.string.screen_error_connection_text)
                    .show();
            restoreOption();
        }

        @Override
        protected void onDone() {
            // Runs after success or failure: it lowers the request counter, hides loading and
            // redraws from the current basket and option.
            super.onDone();
            pendingRequestCount--;
            hideLoading();
            refresh();
        }

        /**
         * Three quick-add statuses get their own messages and any other status gets the generic
         * one; in every case the option is restored.
         */
        private void errorSelectSeat(ResultStatus resultStatus) {
            int errorMessageRes;
            switch (resultStatus) {
                case Seat_QuickAdd_InvalidCount:
                    errorMessageRes = R.string.buy_ticket_error_text_Seat_QuickAdd_InvalidCount;
                    break;
                case Seat_QuickAdd_InvalidInput:
                    errorMessageRes = R.string.buy_ticket_error_text_Seat_QuickAdd_InvalidInput;
                    break;
                case Reservation_MaxSeats_Achieved:
                    errorMessageRes = R.string.buy_ticket_error_text_Reservation_MaxSeats_Achieved;
                    break;
                default:
                    errorMessageRes = R.string.dialog_error_text;
                    break;
            }

            showError(R.string.dialog_error_title, errorMessageRes);
            restoreOption();
        }

        /**
         * The seats could not be moved to the new sector. After the message, the basket is cleared
         * with a request of its own and the whole fragment is reset. The backup copies the current
         * option, which already holds the new sector, so a failed clear restores that choice. The
         * clear request raises the pending count once more.
         */
        private void errorSelectSeatRemove() {
            showError(R.string.dialog_error_title, R.string.buy_ticket_error_text_change_not_empty_sector);
            optionBackup = option.copy();
            requestBasketClear(REQUEST_CODE_REMOVE_BASKET);
            resetFragment(ResetFragmentSettings.Whole);
        }

        /**
         * Puts back the copy taken before the change; that copy object itself becomes the option.
         */
        private void restoreOption() {
            option = optionBackup;
        }
    }

    /**
     * Handles clear-basket responses. On success, the returned basket replaces the controller's
     * basket. Any error shows the generic message and restores the option.
     */
    private class RemoveBasketTask extends Connection.ResponseTask {
        public RemoveBasketTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            BasketController.updateBasket(content.getReturnedObject());
            optionBackup = null;
        }

        protected boolean onError(int resultError) {
            showError(R.string.dialog_error_title, R.string.dialog_error_text);
            restoreOption();
            return true;
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            Toast.makeWarningText(getContext(),
                    R.string.screen_error_connection_text)
                    .show();
            restoreOption();
        }

        @Override
        protected void onDone() {
            super.onDone();
            pendingRequestCount--;
            hideLoading();
            refresh();
        }

        private void restoreOption() {
            option = optionBackup;
        }
    }

    /**
     * Whole clears the full choice, while OnlyTicketCount keeps the sector and category and clears
     * only the count and the price.
     */
    public enum ResetFragmentSettings {
        Whole, OnlyTicketCount
    }
}
