/*
 * Runs the seat-selection screen for one performance. It fetches a venue drawing, which is either
 * an SVG with a photo gallery, a bitmap with sector outlines, or nothing, and builds a
 * SeatSelectorView layout from it. Taps on seats and sectors become basket requests. showContent
 * is re-run whenever the layout or a basket clear finishes, and the layoutRequested,
 * layoutReceived and basketRemove flags decide whether it shows the loading view or builds the
 * full screen. Every request goes out through makeRequest and returns in onResponse, which picks a
 * Connection.ResponseTask subclass by request code, while BasketTasksControl counts running basket
 * requests so leaving the screen waits for them.
 */
package sk.quavania.android.purchase.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGElements;
import com.caverock.androidsvg.SVGParseException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.basket.Basket;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketExpireTimerListener;
import sk.quavania.android.purchase.basket.BasketInvalidListener;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.basket.BasketUpdateListener;
import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.fragments.BuyTickets.BasketAdapter;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicektsSectorPriceLegendDialogFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsSeatSelectorWaitDialog;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsTicektsCountDialogFragment;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.Const;
import sk.quavania.library.utils.Utils;

/**
 * The activity itself is the listener for the map, the basket adapter and BasketController, so one
 * instance is handed to SeatSelectorView, BasketAdapter and the controller's listener lists.
 */
public class BuyTicketsSeatSelectorActivity  extends Activity implements SeatSelectorView.SeatSelectorListener, BasketAdapter.BasketAdapterCallback, BasketUpdateListener, BasketExpireTimerListener, BasketInvalidListener {

    /**
     * Request codes let onResponse route each reply to its task; both basket-clear codes below go
     * to BasketRemove, which reads the code again to choose the message it shows.
     */
    private static final int RQ_UPDATE_SEATS = 112;
    /**
     * The {IdVenue} and {locality} placeholders are filled with plain String.replace in requestSvg
     * and requestSvgPhoto.
     */
    private static final String URL_GET_SVG = Const.SERVER + "venue/VenueSvgData/{IdVenue}?locality={locality}";
    private static final int REQUEST_CODE_GET_SVG = 113;
    private static final String URL_GET_SVG_PHOTO = Const.SERVER + "venue/VenueSvgPhoto/{IdVenue}?locality={locality}";
    private static final int REQUEST_CODE_GET_SVG_PHOTO = 117;
    private static final int RQ_BASKET_SEAT_ADD = 114;
    private static final int RQ_BASKET_N_SEAT_ADD = 115;
    private static final int RQ_BASKET_SEAT_REMOVE = 116;
    private static final int RQ_BASKET_REMOVE_INVALID_EXPIRED = 352;
    private static final int RQ_BASKET_REMOVE_INVALID_PERFORMANCES = 353;
    private static final String KEY_PERFORMANCE = "performance";
    private static final String KEY_LOCALITY = "locality";
    /**
     * An SVG element name that starts with this prefix names an n-seat sector; the rest of the
     * name is looked up as a sector name, so "Sektor B" resolves to sector "B".
     */
    public static final String KEY_NSEAT_SECTOR_PATH_PREFIX = "Sektor ";
    /**
     * Bundle keys for the basket-clear flags, written in onSaveInstanceState and read back in
     * initState.
     */
    public static final String KEY_BASKET_REMOVE_REQUESTED = "basketRemoveRequested";
    public static final String KEY_BASKET_REMOVE_RECEIVED = "basketRemoveReceived";
    /**
     * Added to the performance's maximum ticket count in both capacity checks; with 0 the limit is
     * exactly getMaxTicketCountAllowed.
     */
    private static final int MAX_TICKETS_OFFSET = 0;

    /**
     * Set once by showContent so the venue drawing is requested only once per instance; neither
     * layout flag is saved in onSaveInstanceState, so a recreated screen requests the layout
     * again.
     */
    private boolean layoutRequested;
    /**
     * True once the drawing arrived, the image load ended in any way, or no drawing is needed;
     * until then invalidateBasket returns early because initViews has not created its views.
     */
    private boolean layoutReceived;
    /**
     * Set by requestBasketRemove and cleared by BasketRemove.resultOk; while requested but not
     * received, showContent keeps the loading view instead of building the map.
     */
    private boolean basketRemoveRequested;
    private boolean basketRemoveReceived;

    /**
     * Filled by prepareSectorAreas only for bitmap venues and paired with bitmapLayout whenever
     * the overview layout is created in initViews or onBack.
     */
    ArrayList<SeatSelectorSectorArea> sectorAreas;
    /**
     * Filled by GetSvgTask from the positions of sector label texts; onSvgSectorClick zooms to the
     * stored point for a non-n-seat sector.
     */
    HashMap<Sector, PointF> svgSectorCoordinatesBySector = new HashMap<Sector, PointF>();
    SVG svg;
    /**
     * The photo reply can arrive before or after the SVG: initViews marks the layout if it is
     * already here, otherwise GetSvgPhotoTask marks the existing layout.
     */
    SeatSelectorGallery photoGallery;
    /**
     * Stays null when the image failed, was cancelled or was never requested; onBack,
     * invalidateStageButtons and the sector list use it to tell a bitmap venue apart.
     */
    Bitmap bitmapLayout;
    SeatSelectorView seatSelectorView;
    ViewGroup hoveringContentHolderView;
    View basketOverlayView;
    View basketContentHolderView;
    ViewGroup basketContentView;
    TextView basketTotalPriceView;
    TextView basketTotalSeats;
    View timeRemainingHolderView;
    TextView timeRemainingView;

    /**
     * onSeatHover and onSectorHover each clear the other field, so at most one of hoveredSeatPoint
     * and hoveredSectorId is non-null and generateHoveringContent can test them in order.
     */
    private SeatSelectorView.SeatPoint hoveredSeatPoint;
    private String hoveredSectorId;
    /**
     * The hover panels are inflated once on first use and reused, which lets
     * generateHoveringContent compare view identity before swapping.
     */
    View hoveringSeatView;
    View hoveringSeatAddSeatView;
    View hoveringSeatRemoveSeatView;
    TextView hoveringSeatSectorView;
    TextView hoveringSeatRowView;
    TextView hoveringSeatSeatView;
    View hoveringSeatSectorColorView;
    View hoveringSeatPriceHolder;
    TextView hoveringSeatPriceView;
    TextView hoveringSeatPriceCategoryView;
    View hoveringSeatStatusNotAvailableView;

    View hoveringSectorView;
    View hoveringSectorViewColorView;
    TextView hoveringSectorViewSectorView;
    TextView hoveringSectorViewPriceCategoryView;
    TextView hoveringSectorViewPriceView;

    View hoveringInfoView;
    TextView hoveringInfoTextView;

    View showVenueButton;
    View sectorListButton;
    View sectorListView;
    ViewGroup sectorListViewHolder;

    BasketAdapter basketSeatsAdapter;
    /**
     * Non-null while a remove confirmation is open; both remove paths skip showing another dialog
     * until cancel, confirm or dismiss sets it back to null.
     */
    ConfirmDialog removeSeatConfirmDialog;

    /**
     * Stays null until initViews, so BasketTasksControl checks it before changing visibility.
     */
    TextView progressText;

    private BasketTasksControl basketTasksControl = new BasketTasksControl();

    /**
     * Polls seat availability while the screen is resumed; started in onResume and stopped in
     * onPause.
     */
    UpdateSeatsAvailableStatusCountdownChecker updateSeatsAvailableTimer = new UpdateSeatsAvailableStatusCountdownChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before showContent, because showContent reads the restored basket-clear flags
        // to decide whether to keep the loading view.
        initState(savedInstanceState);
        showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are registered only for a usable basket; each one added here is removed in
        // onPause, so the activity receives basket events only while resumed.
        if(BasketController.isInitializedAndValid()) {
            BasketController.addBasketUpdateListener(this);
            BasketController.addBasketExpireTimerListener(this);
            BasketController.setBasketExpiredListener(this);
            // Updates the basket panel straight away, since basket updates made while paused were
            // not delivered to this listener.
            invalidateBasket();

            updateSeatsAvailableTimer.start();
        } else {
            // Without an initialized, valid basket the screen cannot show seats or prices, so it
            // closes.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        BasketController.removeBasketUpdateListener(this);
        BasketController.removeBasketExpireTimerListener(this);
        BasketController.setBasketExpiredListener(null);

        // Stopping here keeps the timer from sending seat refresh requests while the screen is
        // paused.
        updateSeatsAvailableTimer.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initState(Bundle savedInstanceState) {
        // restoreState resets the counter and dialog flag itself when the bundle is null, so a
        // fresh start begins with no running basket requests.
        basketTasksControl.restoreState(savedInstanceState);

        if(savedInstanceState != null) {
            basketRemoveRequested = savedInstanceState.getBoolean(KEY_BASKET_REMOVE_REQUESTED);
            basketRemoveReceived = savedInstanceState.getBoolean(KEY_BASKET_REMOVE_RECEIVED);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The running-request counter and wait-dialog flag are saved so that after recreation
        // taskEnd can still reach zero and finish the screen.
        basketTasksControl.saveState(outState);
        outState.putBoolean(KEY_BASKET_REMOVE_REQUESTED, basketRemoveRequested);
        outState.putBoolean(KEY_BASKET_REMOVE_RECEIVED, basketRemoveReceived);
    }

    @Override
    public boolean onBack() {
        // Matches the case where a bitmap venue is open but the map shows one sector's seats from
        // onBitmapSectorClick; back then returns to the sector overview instead of leaving.
        if(seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSvgLayout() == null
                && BasketController.getPerformance().getVenue().isShowImage()
                && bitmapLayout != null
                && seatSelectorView.getVenueLayout().getSeats() != null
                ) {

            // A new overview layout is built from the cached bitmap and sector areas, so the image
            // is not downloaded again.
            SeatSelectorView.VenueLayout venueLayout = new SeatSelectorView.VenueLayout(bitmapLayout, sectorAreas);
            venueLayout.setImplicitStage(BasketController.getPerformance().getVenue().isShowStage());
            seatSelectorView.setVenueLayout(venueLayout);
            generateHoveringContent();
            invalidateStageButtons();

            return true;
        } else if(basketTasksControl.onBackPressed()) {
            return true;
        }

        return super.onBack();
    }

    private void showContent() {
        // Without a valid basket nothing is built; onResume finishes the activity in that case.
        if(!BasketController.isInitializedAndValid()) {
            return;
        }

        // During a basket clear the map is not built; BasketRemove.onDone calls showContent again
        // after the reply.
        if(basketRemoveRequested && !basketRemoveReceived) {
            setContentView(R.layout.loading);
            return;
        }

        // The layoutRequested flag makes the drawing request happen only on the first call; later
        // calls come from load callbacks and reloads.
        if(!layoutRequested) {
            layoutRequested = true;
            requestLayout();
            setContentView(R.layout.loading);
        }

        // requestLayout can set layoutReceived synchronously when the venue has no SVG and no
        // image, so the same call goes on to build the full screen at once.
        if(layoutReceived) {
            setContentView(R.layout.seat_selector_activity);
            hideToolbar();
            initViews();
            invalidateBasket();
            generateHoveringContent();
            generateSectorList();
            invalidateStageButtons();
        }
    }

    /**
     * Chooses the drawing source from venue flags: SVG first, then a bitmap image, otherwise no
     * drawing at all.
     */
    private void requestLayout() {
        if(BasketController.getPerformance().getVenue().isHasSvg()) {
            // The SVG and its photo gallery are requested in parallel; only GetSvgTask marks the
            // layout as received.
            requestSvg();
            requestSvgPhoto();
        } else if(BasketController.getPerformance().getVenue().getImage() != null) {
            // Sector areas are prepared before the image load starts, so they are ready when the
            // load callback calls showContent.
            prepareSectorAreas();
            requestImage();
        } else {
            // With no drawing, initViews later falls back to a plain seat layout with each
            // sector's special points.
            layoutReceived = true;
        }
    }

    private void requestSvg() {
        String urlGetSvg = URL_GET_SVG;
        urlGetSvg = urlGetSvg.replace("{IdVenue}", String.valueOf(BasketController.getPerformance().getVenue().getID()));
        urlGetSvg = urlGetSvg.replace("{locality}", BasketController.getEvent().getLocality().getServerParam());

        // No result class is given, so GetSvgTask works on the raw body from
        // response.getResponse().
        Request requestSvg = new Request(urlGetSvg, null);
        requestSvg.setRequestCode(REQUEST_CODE_GET_SVG);
        makeRequest(requestSvg);
    }

    private void requestSvgPhoto() {
        String urlGetSvgPhoto = URL_GET_SVG_PHOTO;
        urlGetSvgPhoto = urlGetSvgPhoto.replace("{IdVenue}", String.valueOf(BasketController.getPerformance().getVenue().getID()));
        urlGetSvgPhoto = urlGetSvgPhoto.replace("{locality}", BasketController.getEvent().getLocality().getServerParam());

        // The reply is mapped to SeatSelectorGallery, which GetSvgPhotoTask casts from the
        // returned object.
        Request requestSvgPhoto = new Request(urlGetSvgPhoto, SeatSelectorGallery.class);
        requestSvgPhoto.setRequestCode(REQUEST_CODE_GET_SVG_PHOTO);
        makeRequest(requestSvgPhoto);
    }

    /**
     * Turns every sector of the performance into a clickable area for the bitmap layout, using the
     * sector's map coordinates as the outline and its id for onBitmapSectorClick.
     */
    private void prepareSectorAreas() {
        ArrayList<SeatSelectorSectorArea> sectorAreas = new ArrayList<SeatSelectorSectorArea>();

        for(Sector sector : BasketController.getPerformance().getSectors()) {
            SeatSelectorSectorArea sectorArea = new SeatSelectorSectorArea();
            sectorArea.id = sector.getID();
            sectorArea.label = sector.getName();
            sectorArea.points = sector.getMapCoords();

            if(sector.getPriceCategories() != null && sector.getPriceCategories().size() != 0) {
                // The first price category's color marks the sector, matching the color used in
                // the hover and sector-list panels.
                sectorArea.color = Utils.parseColor(sector.getPriceCategories().get(0).getColor());
            } else {
                Random rand = new Random();
                // nextInt(100) yields 0 to 99, so each channel is 150 to 249; equal channels give
                // a light gray that differs between sectors without price categories.
                int gray = rand.nextInt(100) + 150;
                sectorArea.color = Color.rgb(gray, gray, gray);
            }

            sectorAreas.add(sectorArea);
        }

        this.sectorAreas = sectorAreas;
    }

    private void requestImage() {
        // Every outcome except the start callback sets layoutReceived and calls showContent, so a
        // failed or cancelled load still opens the screen with bitmapLayout left null.
        QuavaniaLibrary.get().getImageLoader().getUIL().loadImage(
                BasketController.getPerformance().getVenue().getImage(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        layoutReceived = true;
                        showContent();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        bitmapLayout = loadedImage;
                        layoutReceived = true;
                        showContent();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        layoutReceived = true;
                        showContent();
                    }
                }
        );
    }

    private void initViews() {
        ArrayList<Seat> seats = BasketController.getSeats();

        // Builds the map layout in the same order as requestLayout: SVG venue, then image venue,
        // then a plain seat list.
        seatSelectorView = (SeatSelectorView)findViewById(R.id.seat_selector);
        SeatSelectorView.VenueLayout venueLayout = null;
        if(BasketController.getPerformance().getVenue().isHasSvg()) {
            // The SVG layout gets every seat of the performance from BasketController.getSeats.
            venueLayout = new SeatSelectorView.VenueLayout(svg, seats);

            // Covers the photo reply arriving before the SVG; if it arrives later, GetSvgPhotoTask
            // sets the flag on the layout instead.
            if(photoGallery != null) {
                venueLayout.setPhotoAvailable(true);
            }
        } else  if(BasketController.getPerformance().getVenue().isShowImage()) {
            venueLayout = new SeatSelectorView.VenueLayout(bitmapLayout, sectorAreas);
            venueLayout.setImplicitStage(BasketController.getPerformance().getVenue().isShowStage());
        } else {
            // The special points of all sectors are merged so the plain layout shows the whole
            // venue at once.
            ArrayList<VenueLayoutSpecialPoint> specialPoints = new ArrayList<VenueLayoutSpecialPoint>();

            for(Sector sector : BasketController.getSpecialPoints().keySet()) {
                specialPoints.addAll(BasketController.getSpecialPointForSector(sector));
            }

            venueLayout = new SeatSelectorView.VenueLayout(seats, specialPoints);
            venueLayout.setImplicitStage(BasketController.getPerformance().getVenue().isShowStage());
        }
        // The listener is attached before the layout is set.
        seatSelectorView.setSeatSelectorListener(this);
        seatSelectorView.setVenueLayout(venueLayout);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The continue and basket buttons do not close the screen directly: tryFinishThisActivity
        // waits for running basket requests first.
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basketTasksControl.tryFinishThisActivity();
            }
        });

        hoveringContentHolderView = (ViewGroup)findViewById(R.id.hovering_content_holder);

        // Tapping the dim overlay closes the expanded basket, the same toggle as tapping the
        // summary bar.
        basketOverlayView = findViewById(R.id.basket_overlay);
        basketOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBasketContent();
            }
        });
        basketContentHolderView = findViewById(R.id.basket_content_holder);
        basketContentView = (ViewGroup)findViewById(R.id.basket_content);
        basketTotalPriceView = (TextView)findViewById(R.id.price_total);
        basketTotalSeats = (TextView)findViewById(R.id.selected_seats_count);
        timeRemainingHolderView = findViewById(R.id.time_remaining_holder);
        timeRemainingView = (TextView)findViewById(R.id.time_remaining);
        // The adapter uses this activity both as context and as callback for remove and discount
        // clicks and for reading basket items.
        basketSeatsAdapter = new BasketAdapter(this, this);
        basketSeatsAdapter.setUseSimpleRemoveButton(true);
        basketSeatsAdapter.setShowDiscountSettings(true);

        findViewById(R.id.basket_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBasketContent();
            }
        });
        findViewById(R.id.button_basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basketTasksControl.tryFinishThisActivity();
            }
        });

        progressText = (TextView)findViewById(R.id.progress_text);

        // The sector list and show-venue buttons start hidden; invalidateStageButtons decides
        // which one appears for the current layout.
        sectorListButton = findViewById(R.id.button_sector_list);
        sectorListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectorList();
            }
        });
        showVenueButton = findViewById(R.id.button_show_venue);
        showVenueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sectorListView = findViewById(R.id.sector_list);
        sectorListViewHolder = (ViewGroup)findViewById(R.id.sector_list_holder);
    }

    private void toggleBasketContent() {
        // Visibility of the basket content is the toggle state; both directions animate for 100
        // ms.
        if(basketContentHolderView.getVisibility() == View.VISIBLE) {
            ExpandCollapseAnimation.collapse(basketContentHolderView, 100);

            // The overlay fades to zero and becomes INVISIBLE only when the fade ends, so it does
            // not vanish before the panel collapses.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(basketOverlayView, "alpha",  1f, 0f);
            fadeOut.setDuration(100);
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    basketOverlayView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            fadeOut.start();
        } else {
            ExpandCollapseAnimation.expand(basketContentHolderView, 100);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(basketOverlayView, "alpha",  0f, 1f);
            fadeIn.setDuration(100);
            fadeIn.start();
            // Made visible at once, so the fade-in from alpha 0 is drawn.
            basketOverlayView.setVisibility(View.VISIBLE);
        }
    }

    private void toggleSectorList() {
        if(sectorListView.getVisibility() == View.VISIBLE) {
            // The pivot is the view's top-right corner (x at 1.0 and y at 0.0 of its own size), so
            // the list shrinks toward and grows from the button's corner over 150 ms.
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            sa.setDuration(150);
            sa.setInterpolator(new AccelerateInterpolator());
            sectorListView.startAnimation(sa);
            sa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when the shrink ends, so the animation stays visible while
                    // it runs.
                    sectorListView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            sa.setDuration(150);
            sa.setInterpolator(new AccelerateInterpolator());
            // The list must be VISIBLE before the animation starts, or nothing would be drawn
            // while it grows.
            sectorListView.setVisibility(View.VISIBLE);
            sectorListView.startAnimation(sa);
        }
    }

    private void invalidateBasket() {
        // Basket events can arrive before initViews has created the basket views, so the panel is
        // refreshed only after the layout is received.
        if(!layoutReceived) {
            return;
        }

        // A null item list counts as an empty basket.
        int count = BasketController.getBasket().getBasketItems() != null ? BasketController.getBasket().getBasketItems().size() : 0;
        basketTotalPriceView.setText(BasketController.getBasket().getPriceTotalFormatted());
        basketTotalSeats.setText(String.valueOf(count));

        // The panel is rebuilt from scratch on every call, so rows for removed items do not
        // remain.
        basketContentView.removeAllViews();
        if(count == 0) {
            // An empty basket shows a placeholder row and a "--:--" countdown until
            // onBasketExpireTimerTick writes a real time.
            timeRemainingHolderView.setVisibility(View.VISIBLE);
            getLayoutInflater().inflate(R.layout.seat_selector_seats_adapter_empty, basketContentView, true);
            timeRemainingView.setText("--:--");
        } else {
            timeRemainingHolderView.setVisibility(View.VISIBLE);
            // Each basket item gets a divider followed by the adapter's row for the same index.
            for(int i = 0; i < BasketController.getBasket().getBasketItems().size(); i++) {
                getLayoutInflater().inflate(R.layout.seat_selector_seats_adapter_divider, basketContentView, true);
                View itemView = basketSeatsAdapter.getView(i, basketContentView);
                basketContentView.addView(itemView);
            }
        }
    }

    @Override
    public boolean onSvgSectorClick(String name) {
        if(name.startsWith(KEY_NSEAT_SECTOR_PATH_PREFIX)) {
            String sectorName = name.substring(KEY_NSEAT_SECTOR_PATH_PREFIX.length());
            final Sector sector = BasketController.getSectorByName(sectorName);

            if(sector != null) {
                addNSeatSectorSeats(sector);
                return true;
            }
        } else {
            // Without the prefix, the whole element name must equal a sector name.
            final Sector sector = BasketController.getSectorByName(name);

            if(sector != null) {

                if(sector.isNSeat()) {
                    addNSeatSectorSeats(sector);
                } else {
                    // The point comes from the sector label found in GetSvgTask; sectors without
                    // such a label do not zoom.
                    PointF sectorPoint = svgSectorCoordinatesBySector.get(sector);

                    if(sectorPoint != null) {
                        seatSelectorView.moveToAndZoom(sectorPoint, 0.4f);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onBitmapSectorClick(int id) {
        final Sector sector = BasketController.getSectorById(id);
        if(sector != null && sector.isNSeat()) {
            addNSeatSectorSeats(sector);
        } else {
            // The overview is swapped for one sector's seats and special points; onBack builds the
            // overview again from bitmapLayout and sectorAreas.
            SeatSelectorView.VenueLayout venueLayout = new SeatSelectorView.VenueLayout(BasketController.getSeatsBySector(sector), BasketController.getSpecialPointForSector(sector));
            venueLayout.setImplicitStage(BasketController.getPerformance().getVenue().isShowStage());
            seatSelectorView.setVenueLayout(venueLayout);
            generateHoveringContent();
            invalidateStageButtons();
        }

        return true;
    }

    @Override
    public void onSeatClick(SeatSelectorView.SeatPoint seatPoint) {
        performOnSeatClick(seatPoint);
    }

    private void performOnSeatClick(SeatSelectorView.SeatPoint seatPoint) {
        final Seat seat = (Seat) seatPoint;
        // Taps on unavailable seats change nothing but still redraw the map and hover panel below.
        if (seat.isAvailable()) {
            if (seatPoint.isSelected()) {
                performRemoveSeat(seat);
            } else {

                // The added seat is counted before sending: with a limit of 6 and 6 items in the
                // basket, 6 + 1 > 6 + 0 shows the full-basket error naming 6.
                if(BasketController.getBasket().getBasketItems().size() + 1 > BasketController.getPerformance().getMaxTicketCountAllowed() + MAX_TICKETS_OFFSET) {
                    String title = getString(R.string.basket_info_dialog_full_basket_title);
                    String message = getString(R.string.basket_info_dialog_full_basket_text);
                    message = message.replace("{count}", String.valueOf(BasketController.getPerformance().getMaxTicketCountAllowed() + MAX_TICKETS_OFFSET));
                    showError(title, message);
                } else {
                    // Zooms in to at least 2.4 on the tapped seat before adding it, and leaves a
                    // deeper zoom as it is.
                    if(seatSelectorView.getCurrentZoom() < 2.4f) {
                        seatSelectorView.moveToAndZoom(new PointF(seatPoint.getX(), seatPoint.getY()), 2.4f);
                    }

                    // The seat is not marked locally; the basket and map change only when
                    // BasketSeatAdd gets the reply.
                    requestBasketSeatAdd(seat);
                }
            }
        }

        // Runs for every tap, including rejected ones, so the map and hover panel match the
        // current state.
        seatSelectorView.requestInvalidate();
        generateHoveringContent();
    }

    private void performRemoveSeat(final Seat seat) {
        // A seat with no basket item is ignored, so no confirmation is shown.
        final BasketItem basketItem = BasketController.getBasket().getBasketItemBySeat(seat);
        if (basketItem == null) {
            return;
        }
        if (removeSeatConfirmDialog == null) {
            removeSeatConfirmDialog = new ConfirmDialog();
            // An item with an optional discount token gets the batch text, since its removal
            // concerns seats taken together, while a plain item gets the single-seat text.
            removeSeatConfirmDialog.setMessage(getContext(), basketItem.getOptionalDiscountToken() == null ? R.string.seat_selector_dialog_activity_confirm_seat_remove_text : R.string.seat_selector_dialog_activity_confirm_seats_from_batch_remove_text);
            removeSeatConfirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    removeSeatConfirmDialog = null;
                }

                @Override
                public void onConfirm() {
                    // The basket item is looked up again at confirm time, so the request uses the
                    // basket as it is after the dialog was open.
                    BasketItem basketItem = BasketController.getBasket().getBasketItemBySeat(seat);
                    requestBasketSeatRemove(basketItem);
                    seatSelectorView.requestInvalidate();
                    generateHoveringContent();
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
                @Override
                public void onDismiss() {
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onPhotoClick(String photoId) {
        // A leading underscore on the element id is dropped before the gallery lookup, so "_A" and
        // "A" find the same set.
        if(photoId.startsWith("_")) {
            photoId = photoId.substring(1);
        }

        // An id that matches no gallery set does nothing.
        GallerySet gallerySet = photoGallery.findSet(photoId);
        if(gallerySet != null) {
            ArrayList<String> urls = new ArrayList<String>();

            for(GalleryItem galleryItem : gallerySet.items) {
                // Each image URL is baseUrl, then the set id, a slash, and the item name, joined
                // with no extra separators.
                String url = photoGallery.baseUrl + gallerySet.id + "/" + galleryItem.name;
                urls.add(url);
            }

            BuyTicketsShowImagesDialogActivity.start(this, urls);
        }
    }

    @Override
    public void onSeatHover(SeatSelectorView.SeatPoint seatPoint) {
        // A new seat clears the hovered sector, so the seat panel takes priority on the next
        // redraw.
        if(hoveredSeatPoint != seatPoint) {
            hoveredSeatPoint = seatPoint;
            hoveredSectorId = null;
        }

        generateHoveringContent();
    }

    @Override
    public void onSectorHover(String id) {
        // Setting a sector clears the hovered seat; the ids are compared with != rather than
        // equals.
        if(hoveredSectorId != id) {
            hoveredSeatPoint = null;
            hoveredSectorId = id;
        }

        generateHoveringContent();
    }

    @Override
    public void onPhotoHover(String photoId) {

    }

    @Override
    public void onHoverLost() {
        // With nothing hovered, generateHoveringContent falls back to the hint text for the
        // current layout.
        hoveredSeatPoint = null;
        hoveredSectorId = null;

        generateHoveringContent();
    }

    private void generateHoveringContent() {
        hoveringContentHolderView.setVisibility(View.VISIBLE);

        View view = null;
        // Priority: an available hovered seat shows seat details, then an n-seat sector name that
        // resolves to a sector shows sector details, and anything else shows the hint text.
        if(hoveredSeatPoint != null && hoveredSeatPoint.isAvailable()) {
            hoveringContentHolderView.setVisibility(View.VISIBLE);
            view = generateSeatInfo();
        } else if(hoveredSectorId != null && hoveredSectorId.startsWith(KEY_NSEAT_SECTOR_PATH_PREFIX)) {
            String sectorName = hoveredSectorId.substring(KEY_NSEAT_SECTOR_PATH_PREFIX.length());
            Sector sector = BasketController.getSectorByName(sectorName);
            if(sector != null) {
                view = generateSectorInfo(sector);
                hoveringContentHolderView.setVisibility(View.VISIBLE);
            } else {
                view = generateInfoTextView();
            }
        } else {
            view = generateInfoTextView();
        }

        // The cached panel views keep their identity, so the holder's child is replaced only when
        // a different panel is needed, not on every hover event.
        if(view != hoveringContentHolderView.getChildAt(0)) {
            hoveringContentHolderView.removeAllViews();
            hoveringContentHolderView.addView(view);
        }
    }

    private View generateSeatInfo() {
        // The seat panel and its child views are inflated and looked up only on first use.
        if(hoveringSeatView == null) {
            hoveringSeatView = getLayoutInflater().inflate(R.layout.seat_selector_activity_hovering_content_seat, hoveringContentHolderView, false);
            hoveringSeatAddSeatView = hoveringSeatView.findViewById(R.id.add_seat);
            // Both buttons read hoveredSeatPoint at click time, so they act on the seat that is
            // hovered when tapped.
            hoveringSeatAddSeatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnSeatClick(hoveredSeatPoint);
                }
            });
            hoveringSeatRemoveSeatView = hoveringSeatView.findViewById(R.id.remove_seat);
            hoveringSeatRemoveSeatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnSeatClick(hoveredSeatPoint);
                }
            });
            hoveringSeatSectorColorView = hoveringSeatView.findViewById(R.id.sector_color);
            hoveringSeatPriceHolder = hoveringSeatView.findViewById(R.id.price_holder);
            hoveringSeatPriceView = (TextView)hoveringSeatView.findViewById(R.id.price);
            hoveringSeatPriceCategoryView = (TextView)hoveringSeatView.findViewById(R.id.price_category);
            hoveringSeatSectorView = (TextView)hoveringSeatView.findViewById(R.id.sector);
            hoveringSeatRowView = (TextView)hoveringSeatView.findViewById(R.id.row);
            hoveringSeatSeatView = (TextView)hoveringSeatView.findViewById(R.id.seat);
            hoveringSeatStatusNotAvailableView = hoveringSeatView.findViewById(R.id.status);
        }

        Seat seat = (Seat) hoveredSeatPoint;
        // The sector and price category are resolved from the seat through BasketController.
        Sector sector = BasketController.getSectorBySeat(seat);
        PriceCategory priceCategory = BasketController.getPriceCategoryBySeat(seat);

        hoveringSeatSectorColorView.setBackgroundColor(seat.getColor());
        hoveringSeatSectorView.setText(sector.getName());
        // A seat without a row label shows "-".
        if(seat.getRow() != null) {
            hoveringSeatRowView.setText(seat.getRow());
        } else {
            hoveringSeatRowView.setText("-");
        }
        if(seat != null) {
            hoveringSeatSeatView.setText(seat.getLabel());
        } else {
            hoveringSeatSeatView.setText("-");
        }

        // Without a price category, the panel shows "-" and an empty category name.
        if(priceCategory != null) {
            hoveringSeatPriceCategoryView.setText(priceCategory.getName());

            String currencySymbol = BasketController.getCurrency().getSymbol();
            String priceText = String.valueOf(priceCategory.getPrice()) + currencySymbol;
            StringBuilder servicesPriceText = new StringBuilder();
            // Mandatory services follow the price, comma-separated: a price of 25 with symbol "€"
            // and services of 2 and 1 gives "25€ (+2 €), (+1 €)".
            for(MandatoryService service : priceCategory.getMandatoryServices()) {
                if (servicesPriceText.length() > 0) {
                    servicesPriceText.append(", ");
                }
                servicesPriceText.append("(+").append(service.getPrice()).append(" ").append(currencySymbol).append(")");
            }
            hoveringSeatPriceView.setText(priceText + " " + servicesPriceText);
        } else {
            hoveringSeatPriceCategoryView.setText("");
            hoveringSeatPriceView.setText("-");
        }

        // Available seats show remove when selected and add when not; unavailable seats show the
        // status label and hide both buttons.
        if(seat.isAvailable()) {
            hoveringSeatStatusNotAvailableView.setVisibility(View.INVISIBLE);

            if(seat.isSelected()) {
                hoveringSeatRemoveSeatView.setVisibility(View.VISIBLE);
                hoveringSeatAddSeatView.setVisibility(View.INVISIBLE);
            } else {
                hoveringSeatRemoveSeatView.setVisibility(View.INVISIBLE);
                hoveringSeatAddSeatView.setVisibility(View.VISIBLE);
            }
        } else {
            hoveringSeatStatusNotAvailableView.setVisibility(View.VISIBLE);

            hoveringSeatAddSeatView.setVisibility(View.INVISIBLE);
            hoveringSeatRemoveSeatView.setVisibility(View.INVISIBLE);
        }

        return hoveringSeatView;
    }

    private View generateSectorInfo(final Sector sector) {
        // The sector panel is inflated once; only its texts, color and click target change per
        // sector.
        if(hoveringSectorView == null) {
            hoveringSectorView = getLayoutInflater().inflate(R.layout.seat_selector_activity_hovering_content_sector, hoveringContentHolderView, false);
            hoveringSectorViewColorView = hoveringSectorView.findViewById(R.id.sector_color);
            hoveringSectorViewSectorView = (TextView)hoveringSectorView.findViewById(R.id.sector);
            hoveringSectorViewPriceCategoryView = (TextView)hoveringSectorView.findViewById(R.id.price_category);
            hoveringSectorViewPriceView = (TextView)hoveringSectorView.findViewById(R.id.price);
        }

        // The view is reused, so the listener must point to the currently hovered sector
        hoveringSectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNSeatSectorSeats(sector);
            }
        });

        // Only the first price category is shown, the same one whose color marks the sector
        // elsewhere.
        if(sector.getPriceCategories().size() > 0) {
            PriceCategory priceCategory = sector.getPriceCategories().get(0);

            int sectorColor = Utils.parseColor(priceCategory.getColor());
            hoveringSectorViewColorView.setBackgroundColor(sectorColor);
            hoveringSectorViewSectorView.setText(sector.getName());
            hoveringSectorViewPriceCategoryView.setText("(" + priceCategory.getName() + ")");
            hoveringSectorViewPriceView.setText(String.valueOf(priceCategory.getPrice()) + " " + BasketController.getCurrency().getSymbol());
        } else {
            // A sector without categories gets a transparent swatch and "-" as price.
            hoveringSectorViewColorView.setBackgroundColor(Color.TRANSPARENT);
            hoveringSectorViewSectorView.setText(sector.getName());
            hoveringSectorViewPriceCategoryView.setText("");
            hoveringSectorViewPriceView.setText("-");
        }

        return hoveringSectorView;
    }

    private void addNSeatSectorSeats(final Sector sector) {
        // The count dialog opens only when the first price category exists and reports free seats;
        // otherwise an info toast is shown.
        if(sector.getPriceCategories().size() == 0 || !sector.getPriceCategories().get(0).hasFreeSeats()) {
            Toast.makeInfoText(
                    getContext(),
                    R.string.seat_selector_dialog_activity_n_seat_no_free_seats_toast).show();

            return;
        }

        BuyTicketsTicektsCountDialogFragment ticketsCountDialogFragment = new BuyTicketsTicektsCountDialogFragment();
        ticketsCountDialogFragment.set(BasketController.getPerformance());
        ticketsCountDialogFragment.set(sector);
        ticketsCountDialogFragment.setCountSectionCallback(new BuyTicketsTicektsCountDialogFragment.CountSectionCallback() {
            @Override
            public void onCountChanged(int count) {
                // The chosen count is the sector's new total: fewer than the sector's items in the
                // basket is sent straight away, more is checked against the limit first, and an
                // equal count sends nothing.
                int countBySector = BasketController.getBasket().getBasketItemsBySector(sector).size();
                if (count < countBySector) {
                    requestBasketNseatAdd(sector, count);
                } else if (count > countBySector) {
                    // Only the difference is counted: with a limit of 10 and 8 items, 3 of them in
                    // this sector, a count of 6 gives 8 - 3 + 6 = 11 and is refused, while 5 gives
                    // 10 and is sent.
                    if(BasketController.getBasket().getBasketItems().size() - countBySector + count > BasketController.getPerformance().getMaxTicketCountAllowed() + MAX_TICKETS_OFFSET) {
                        String title = getString(R.string.basket_info_dialog_full_basket_title);
                        String message = getString(R.string.basket_info_dialog_full_basket_text);
                        message = message.replace("{count}", String.valueOf(BasketController.getPerformance().getMaxTicketCountAllowed() + MAX_TICKETS_OFFSET));
                        showError(title, message);
                    } else {
                        requestBasketNseatAdd(sector, count);
                    }
                }
            }
        });
        ticketsCountDialogFragment.show(getSupportFragmentManager());
    }

    private void openPriceLegend() {
        BuyTicektsSectorPriceLegendDialogFragment sectorPriceLegendDialogFragment = new BuyTicektsSectorPriceLegendDialogFragment();
        sectorPriceLegendDialogFragment.setPerformance(BasketController.getPerformance());
        sectorPriceLegendDialogFragment.show(getSupportFragmentManager());
    }

    private View generateInfoTextView() {
        // The hint view is inflated once and its text chosen again on every call.
        if(hoveringInfoView == null) {
            hoveringInfoView = getLayoutInflater().inflate(R.layout.seat_selector_activity_hovering_content_info_text, hoveringContentHolderView, false);
            hoveringInfoTextView = (TextView) hoveringInfoView.findViewById(R.id.text);
        }

        // The checks run in order: a bitmap overview, then seats zoomed past 1.2, then an SVG with
        // seats, then seats only, and otherwise the generic hint.
        if(seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getBitmapLayout() != null) {
            hoveringInfoTextView.setText(R.string.seat_selector_dialog_activity_hovering_info_bitmap_layout);
        } else if(seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSeats() != null
                && !seatSelectorView.getVenueLayout().getSeats().isEmpty()
                && seatSelectorView.getCurrentZoom() > 1.2f) {
            hoveringInfoTextView.setText(R.string.seat_selector_dialog_activity_hovering_info_seat_tap);
        } else if(seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSvgLayout() != null
                && seatSelectorView.getVenueLayout().getSeats() != null
                && !seatSelectorView.getVenueLayout().getSeats().isEmpty()) {
            hoveringInfoTextView.setText(R.string.seat_selector_dialog_activity_hovering_info_svg_layout);
        } else if(seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSeats() != null
                && !seatSelectorView.getVenueLayout().getSeats().isEmpty()) {
            hoveringInfoTextView.setText(R.string.seat_selector_dialog_activity_hovering_info_just_seats);
        } else {
            hoveringInfoTextView.setText(R.string.seat_selector_dialog_activity_hovering_info_other);
        }

        return hoveringInfoView;
    }

    private void generateSectorList() {
        // Builds one row per sector and price category; sectors with a null category list get no
        // row.
        for(final Sector sector : BasketController.getPerformance().getSectors()) {
            if(sector.getPriceCategories() == null) {
                continue;
            }

            for(final PriceCategory priceCategory : sector.getPriceCategories()) {
                // A separator goes before every row except the first in the holder.
                if(sectorListViewHolder.getChildCount() > 0) {
                    sectorListViewHolder.addView(generateSeparator());
                }

                View view = generateSectorListItemView(sector, priceCategory);
                sectorListViewHolder.addView(view);
            }
        }
    }

    private View generateSectorListItemView(final Sector sector, final PriceCategory priceCategory) {
        // The row shows the category color, the sector name, the category name in parentheses and
        // the price with the currency symbol.
        View view = getLayoutInflater().inflate(R.layout.seat_selector_sector_list_item, sectorListViewHolder, false);

        TextView priceView = (TextView)view.findViewById(R.id.price);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView priceCategoryView = (TextView)view.findViewById(R.id.price_category);
        View colorView = view.findViewById(R.id.color);
        TextView freeSeatsView = (TextView)view.findViewById(R.id.free_seats);

        int color = Utils.parseColor(priceCategory.getColor());
        colorView.setBackgroundColor(color);

        String priceText = String.valueOf(priceCategory.getPrice()) + " " + BasketController.getCurrency().getSymbol();
        priceView.setText(priceText);

        String nameText = sector.getName();
        nameView.setText(nameText);

        String priceCategoryText = " (" + priceCategory.getName() + ")";
        priceCategoryView.setText(priceCategoryText);

        // The free-seat count in parentheses is shown only when the performance allows free seats
        // to be shown.
        if(!BasketController.getPerformance().isShowFreeSeats()) {
            freeSeatsView.setText("");
        } else {
            freeSeatsView.setText("(" + String.valueOf(priceCategory.getSeatsFreeCount()) + ")");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is routed by the kind of layout on screen: bitmap overviews open the
                // sector like a map tap, SVG layouts act as a tap on the sector's SVG name, and
                // other layouts only close the list.
                if(bitmapLayout != null
                        && seatSelectorView.getVenueLayout() != null
                        && seatSelectorView.getVenueLayout().getBitmapLayout() != null) {
                    onBitmapSectorClick(sector.getID());
                } else if(svg != null
                        && seatSelectorView.getVenueLayout() != null
                        && seatSelectorView.getVenueLayout().getSvgLayout() != null) {
                    onSvgSectorClick(sector.getName());
                }

                toggleSectorList();
            }
        });

        return view;
    }

    private View generateSeparator() {
        return getLayoutInflater().inflate(R.layout.seat_selector_sector_list_item_separator, sectorListViewHolder, false);
    }

    private void invalidateStageButtons() {
        // Both buttons are hidden first, so at most one is shown after the checks.
        sectorListButton.setVisibility(View.GONE);
        showVenueButton.setVisibility(View.GONE);

        // For a bitmap venue, the overview offers the sector list, while a single-sector view
        // offers the button that leads back to the venue.
        if(bitmapLayout != null) {
            if(seatSelectorView.getVenueLayout() != null && seatSelectorView.getVenueLayout().getBitmapLayout() != null) {
                sectorListButton.setVisibility(View.VISIBLE);
            } else {
                showVenueButton.setVisibility(View.VISIBLE);
            }
        } else if(svg != null && seatSelectorView.getVenueLayout() != null && seatSelectorView.getVenueLayout().getSvgLayout() != null ) {
            sectorListButton.setVisibility(View.VISIBLE);
        }
    }

    private void requestBasketSeatAdd(Seat seat) {
        // The seat id goes into the request extras next to the controller-built add request.
        Request request = BasketController.createRequestAddSeat(seat, RQ_BASKET_SEAT_ADD);
        Bundle extras = new Bundle();
        extras.putInt("seatId", seat.getId());
        request.setExtras(extras);
        makeRequest(request);
        // Every basket request increments the running counter; the matching response task calls
        // taskEnd in onDone.
        basketTasksControl.taskStart();
    }

    private void requestBasketNseatAdd(Sector sector, int count) {
        Request request = BasketController.createRequestAddNSeat(sector, count, RQ_BASKET_N_SEAT_ADD);
        makeRequest(request);
        basketTasksControl.taskStart();
    }

    private void requestBasketSeatRemove(BasketItem basketItem) {
        Request request = BasketController.createRequestRemoveBasketItem(basketItem, RQ_BASKET_SEAT_REMOVE);
        makeRequest(request);
        basketTasksControl.taskStart();
    }

    /**
     * Clears the whole basket under the given request code and sets the flags that keep
     * showContent on the loading view until BasketRemove handles the reply.
     */
    private void requestBasketRemove(int requestCode) {
        Request request = BasketController.createRequestClearBasket(requestCode);
        makeRequest(request);
        basketRemoveRequested = true;
        basketRemoveReceived = false;
        basketTasksControl.taskStart();
    }

    /**
     * Both overloads put the same extras; the locality is stored as the string from name().
     */
    public static void start(Fragment fragment, Performance performance, Locality locality, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), BuyTicketsSeatSelectorActivity.class);
        intent.putExtra(KEY_PERFORMANCE, performance);
        intent.putExtra(KEY_LOCALITY, locality.name());
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Performance performance, Locality locality, int requestCode) {
        Intent intent = new Intent(activity, BuyTicketsSeatSelectorActivity.class);
        intent.putExtra(KEY_PERFORMANCE, performance);
        intent.putExtra(KEY_LOCALITY, locality.name());
        activity.startActivityForResult(intent, requestCode);
    }

    public void onResponse(Response response) {
        // Dispatches each reply by its request code; a code not listed here throws a
        // RuntimeException.
        switch (response.getRequest().getRequestCode()) {
            case RQ_UPDATE_SEATS: {
                new UpdateSeatsTask(response).run();
            } break;
            case REQUEST_CODE_GET_SVG: {
                new GetSvgTask(response).run();
            } break;
            case RQ_BASKET_SEAT_ADD: {
                new BasketSeatAdd(response).run();
            } break;
            case RQ_BASKET_N_SEAT_ADD: {
                new BasketNseatAdd(response).run();
            } break;
            case RQ_BASKET_SEAT_REMOVE: {
                new BasketSeatRemove(response).run();
            } break;
            case REQUEST_CODE_GET_SVG_PHOTO: {
                new GetSvgPhotoTask(response).run();
            } break;
            case RQ_BASKET_REMOVE_INVALID_EXPIRED: {
                // Both clear-basket codes use BasketRemove, which checks the code again in
                // resultOk to choose the error message.
                new BasketRemove(response).run();
            } break;
            case RQ_BASKET_REMOVE_INVALID_PERFORMANCES: {
                new BasketRemove(response).run();
            } break;
            default: {
                throw new RuntimeException("Unknown request code");
            }
        }
    }

    @Override
    public void errorReload() {
        // After the base class reload handling, showContent is run again with the current flags.
        super.errorReload();
        showContent();
    }

    @Override
    public void connectionErrorReload() {
        super.connectionErrorReload();
        showContent();
    }

    @Override
    public void onRemoveBasketItemClick(final BasketItem basketItem) {
        // Same single-dialog rule as performRemoveSeat, but for a row in the basket panel, which
        // may belong to a seat not shown on the map.
        if (removeSeatConfirmDialog == null) {
            removeSeatConfirmDialog = new ConfirmDialog();
            removeSeatConfirmDialog.setMessage(getContext(), basketItem.getOptionalDiscountToken() == null ? R.string.seat_selector_dialog_activity_confirm_seat_remove_text : R.string.seat_selector_dialog_activity_confirm_seats_from_batch_remove_text);
            removeSeatConfirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    removeSeatConfirmDialog = null;
                }

                @Override
                public void onConfirm() {
                    // Unlike a remove from the map, the seat's selected flag is cleared locally
                    // right away so the map redraw below no longer shows it as selected.
                    requestBasketSeatRemove(basketItem);
                    Seat seat = BasketController.getSeatById(basketItem.getVenueSeatId());
                    if (seat != null) {
                        seat.setSelected(false);
                    }
                    seatSelectorView.requestInvalidate();
                    generateHoveringContent();
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
                @Override
                public void onDismiss() {
                    removeSeatConfirmDialog = null;
                }
            });
            removeSeatConfirmDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onDiscountClick(BasketItem basketItem) {
        BuyTicketsDiscountDialogActivity.start(this, basketItem.getId(), BasketController.getEvent().getLocality(), 0);
    }

    @Override
    public ArrayList<BasketItem> getBasketItems() {
        return BasketController.getBasket().getBasketItems();
    }

    @Override
    public void onBasketUpdate(Basket basket) {
        // Every basket change from BasketController rebuilds the basket panel.
        invalidateBasket();
    }

    @Override
    public void onBasketExpireTimerTick(Date validUntil, int secondsLeft) {
        // Ticks can come before initViews has created the countdown views, so they are ignored
        // until then.
        if(timeRemainingHolderView == null) {
            return;
        }
        // A null expiry hides the countdown and resets its text.
        if(validUntil == null) {
            timeRemainingHolderView.setVisibility(View.GONE);
            timeRemainingView.setText("--:--");

            return;
        } else {
            timeRemainingHolderView.setVisibility(View.VISIBLE);

            // The seconds are split into zero-padded minutes and seconds: 125 gives 2 and 5, shown
            // as "02:05", and 600 gives "10:00".
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;

            String time = minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
            time += ":";
            time += seconds > 9 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);

            timeRemainingView.setText(time);
        }
    }

    @Override
    public void onBasketInvalid(BasketInvalidReason invalidReason) {
        // The reason supplies its own title and text resources for the error.
        showError(invalidReason.getDefaultTitleResId(), invalidReason.getDefaultTextResId(), true);
    }

    /**
     * Help class tha helps to control all basket item tasks.
     */
    private class BasketTasksControl {
        /**
         * Bundle keys for the counter and wait-dialog flag, used by saveState and restoreState.
         */
        private static final String KEY_COUNTER = "basket_count_running_request";
        private static final String KEY_DIALOG_SHOWN = "dialog_shown";

        /**
         * Number of basket requests sent and not yet finished; taskStart raises it and each
         * response task's onDone lowers it.
         */
        private int basketCountRunningRequests;
        /**
         * True while the wait dialog is open; when the last running request ends, this flag makes
         * taskEnd finish the screen.
         */
        private boolean dialogShown;

        {
            basketCountRunningRequests = 0;
        }

        public void saveState(Bundle bundle) {
            // The counter and dialog flag are written to the activity's bundle in
            // onSaveInstanceState.
            bundle.putInt(KEY_COUNTER, basketCountRunningRequests);
            bundle.putBoolean(KEY_DIALOG_SHOWN, dialogShown);
        }

        public void restoreState(Bundle bundle) {
            // A null bundle means a fresh start, so the counter and flag are reset.
            if(bundle != null) {
                basketCountRunningRequests = bundle.getInt(KEY_COUNTER);
                dialogShown = bundle.getBoolean(KEY_DIALOG_SHOWN);
            } else {
                basketCountRunningRequests = 0;
                dialogShown = false;
            }
        }

        public synchronized void taskStart() {
            // The progress text is shown while at least one basket request runs.
            basketCountRunningRequests++;

            if(progressText != null) {
                progressText.setVisibility(View.VISIBLE);
            }
        }

        public synchronized void taskEnd() {
            // At zero the progress text is hidden, and if the user already tried to leave and the
            // wait dialog is up, the screen finishes now.
            basketCountRunningRequests--;

            if(basketCountRunningRequests == 0) {
                if(progressText != null) {
                    progressText.setVisibility(View.GONE);
                }

                if(dialogShown) {
                    dialogShown = false;
                    finish();
                }
            }
        }

        public boolean onBackPressed() {
            // With requests still running, leaving is blocked: the wait dialog is opened unless
            // already shown, and true tells callers the back action was consumed.
            if(basketCountRunningRequests > 0) {
                if(!dialogShown) {
                    showDialog();
                }

                return true;
            }

            return false;
        }

        public void tryFinishThisActivity() {
            // Finishes straight away when no basket request runs; otherwise the wait dialog defers
            // the finish to taskEnd.
            if(!onBackPressed()) {
                finish();
            }
        }

        private void showDialog() {
            // Shows a wait dialog and keeps it up until the running requests end.
            final BuyTicketsSeatSelectorWaitDialog dialog = new BuyTicketsSeatSelectorWaitDialog();
            dialog.setSeatSelectorWaitDialogActivityListener(new BuyTicketsSeatSelectorWaitDialog.SeatSelectorWaitDialogListener() {
                @Override
                public void onDialogDismiss() {
                    // A dismiss while requests still run reopens a new wait dialog, so the user
                    // cannot leave early; otherwise the flag is cleared and the screen stays open.
                    if(basketCountRunningRequests > 0) {
                        dialog.dismiss();
                        showDialog();
                    } else {
                        dialogShown = false;
                    }
                }
            });
            dialog.show(getSupportFragmentManager());
            // The flag is set after show so taskEnd knows to finish the screen once the counter
            // reaches zero.
            dialogShown = true;
        }
    }

    /**
     * Handles a single-seat add reply: a successful add updates the basket and redraws the map,
     * and any other outcome redraws and shows an add error.
     */
    private class BasketSeatAdd extends Connection.ResponseTask {
        public BasketSeatAdd(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            AddSeatResponse addSeatResponse = (AddSeatResponse) content.getReturnedObject();
            // A reply the server marks as not succeeded is treated as a result error with the
            // status from the content.
            if (addSeatResponse.isSucceeded()) {
                responseOk();
            } else {
                onResultError(content.getResultStatus());
            }
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);

            // An HTTP 200 reply with status Unknown and a body is still tried as a success, so
            // responseOk decides on the basket content.
            if(response.getResponseCode() == HttpURLConnection.HTTP_OK
                    && resultStatus == ResultStatus.Unknown
                    && response.getResponseObject() != null) {
                responseOk();
            } else {
                responseError();
            }
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            seatSelectorView.requestInvalidate();
            showError(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        }

        private void responseOk() {
            // Success needs an AddSeatResponse that carries a basket; otherwise the add error is
            // shown.
            if (response.getResponseObject().getReturnedObject() == null || ((AddSeatResponse) response.getResponseObject().getReturnedObject()).getBasket() == null) {
                responseError();
                return;
            }
            // The new basket goes to BasketController, whose update listeners then rebuild the
            // basket panel through onBasketUpdate.
            BasketController.updateBasket(response.getResponseObject().getReturnedObject());
            seatSelectorView.requestInvalidate();
        }

        private void responseError() {
            seatSelectorView.requestInvalidate();
            showError(R.string.seat_selector_dialog_activity_seat_add_error_title, R.string.seat_selector_dialog_activity_seat_add_error_message);
        }

        @Override
        protected void onDone() {
            super.onDone();
            basketTasksControl.taskEnd();
        }
    }

    /**
     * Handles the reply to setting an n-seat sector's ticket count; like the single-seat task, it
     * requires a basket in the reply before updating.
     */
    private class BasketNseatAdd extends Connection.ResponseTask {
        public BasketNseatAdd(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            responseOk();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);

            // The same HTTP 200 with status Unknown case as in BasketSeatAdd is tried as a
            // success.
            if(response.getResponseCode() == HttpURLConnection.HTTP_OK
                    && resultStatus == ResultStatus.Unknown
                    && response.getResponseObject() != null) {
                responseOk();
            } else {
                showError(R.string.seat_selector_dialog_activity_n_seat_add_error_title, R.string.seat_selector_dialog_activity_n_seat_add_error_message);
            }
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showError(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        }

        private void responseOk() {
            // Without a SetNSeatsResponse basket the n-seat error is shown and the basket is left
            // as it is.
            if (response.getResponseObject().getReturnedObject() == null || ((SetNSeatsResponse) response.getResponseObject().getReturnedObject()).getBasket() == null) {
                showError(R.string.seat_selector_dialog_activity_n_seat_add_error_title, R.string.seat_selector_dialog_activity_n_seat_add_error_message);
                return;
            }
            BasketController.updateBasket(response.getResponseObject().getReturnedObject());
        }

        @Override
        protected void onDone() {
            super.onDone();
            basketTasksControl.taskEnd();
        }
    }

    /**
     * Handles a seat removal reply: success replaces the basket and redraws, and errors redraw and
     * show the remove or connection error.
     */
    private class BasketSeatRemove extends Connection.ResponseTask {
        public BasketSeatRemove(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            BasketController.updateBasket(content.getReturnedObject());
            seatSelectorView.requestInvalidate();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);
            seatSelectorView.requestInvalidate();

            showError(R.string.seat_selector_dialog_activity_seat_remove_error_title, R.string.seat_selector_dialog_activity_seat_remove_error_message);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            seatSelectorView.requestInvalidate();
            showError(R.string.dialog_error_title, R.string.dialog_error_connection_error);
        }

        @Override
        protected void onDone() {
            super.onDone();
            basketTasksControl.taskEnd();
        }
    }

    /**
     * Handles the reply to clearing the whole basket, for either clear-basket request code.
     */
    private class BasketRemove extends Connection.ResponseTask {
        public BasketRemove(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            resultOk();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showConnectionError();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);

            // NoRecords counts as success, since there is then nothing left in the basket to
            // remove.
            if(resultStatus == ResultStatus.NoRecords) {
                // Ok
                resultOk();
            } else {
                // Fatal error
                showErrorView();
            }
        }

        @Override
        protected void onDone() {
            super.onDone();
            basketTasksControl.taskEnd();
            seatSelectorView = null;
            showContent();
        }

        private void resultOk() {
            // Ending the request state lets showContent leave the loading view.
            basketRemoveRequested = false;
            basketRemoveReceived = true;
            BasketController.updateBasket(response.getResponseObject().getReturnedObject());

            // The message depends on which clear request this reply answers.
            if(response.getRequest().getRequestCode() == RQ_BASKET_REMOVE_INVALID_EXPIRED) {
                 showError(
                         R.string.basket_info_dialog_reservation_expired_title,
                         R.string.basket_info_dialog_reservation_expired_text);
            } else if(response.getRequest().getRequestCode() == RQ_BASKET_REMOVE_INVALID_PERFORMANCES) {
                showError(
                        R.string.basket_info_dialog_different_performances_title,
                        R.string.basket_info_dialog_different_performances_text);
            }

            // The hover panel is emptied and layoutReceived reset, so the map views are not
            // treated as ready until the layout is marked received again.
            hoveringContentHolderView.removeAllViews();
            layoutReceived = false;
        }
    }

    /**
     * Applies the periodic seat availability reply; the timer is restarted in onDone.
     */
    private class UpdateSeatsTask extends Connection.ResponseTask {
        public UpdateSeatsTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // Updates are skipped while no map exists, such as during loading or after a basket
            // clear.
            if(seatSelectorView != null) {
                VenueLayoutSector[] venueLayoutSectors = (VenueLayoutSector[])content.getReturnedObject();

                BasketController.updateSeatsAvaialableStatus(venueLayoutSectors);
                seatSelectorView.requestInvalidate();
            }
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);
        }

        @Override
        protected void onDone() {
            super.onDone();
            // The running refresh timer is restarted after every response, whatever the result. The
            // next refresh therefore comes one full period after this one. A paused screen's timer
            // stays stopped until onResume.
            if(updateSeatsAvailableTimer.isRunning()) {
                updateSeatsAvailableTimer.restart();
            }
        }
    }

    private class GetSvgTask extends Connection.ResponseTask {
        public GetSvgTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // The SVG is taken from the raw response body, since the request was made without a
            // result class.
            String svgString = response.getResponse();

            try {
                // Attributes with the literal value "null" are removed, and a stroke written as
                // "stroke:#000000" is rewritten to "#000000", before the string is parsed.
                svgString = svgString.replaceAll("stroke-linecap=\"null\"", "");
                svgString = svgString.replaceAll("stroke-linejoin=\"null\"", "");
                svgString = svgString.replaceAll("stroke-dasharray=\"null\"", "");
                svgString = svgString.replaceAll("stroke=\"null\"", "");
                svgString = svgString.replaceAll("stroke=\"stroke:#000000\"", "stroke=\"#000000\"");
                svgString = svgString.replaceAll("stroke-width=\"null\"", "");

                // Each "(sector name)" placeholder in the drawing is replaced by that sector's
                // free-seat count, or removed when free seats are hidden.
                for(Sector sector : BasketController.getPerformance().getSectors()) {
                    if(!BasketController.getPerformance().isShowFreeSeats()) {
                        svgString = svgString.replace("(" + sector.getName() + ")", "");

                        continue;
                    }

                    // The count sums all price categories of the sector: categories with 4 and 7
                    // free seats turn "(B)" into "(11)" for sector "B".
                    int freeSeatsCount = 0;

                    for(PriceCategory priceCategory : sector.getPriceCategories()) {
                        freeSeatsCount += priceCategory.getSeatsFreeCount();
                    }

                    svgString = svgString.replace("(" + sector.getName() + ")", "(" + String.valueOf(freeSeatsCount) + ")");
                }

                // Parsing happens after the text replacements, so the parsed SVG shows the counts.
                svg = SVG.getFromString(svgString);

                // Text elements inside the group with this id act as sector labels. Their position
                // becomes the zoom target used by onSvgSectorClick.
                // Only labels made of exactly one text sequence are read. The text must equal a
                // sector name for a match.
                for(SVGElements.TextLabel svgTextTag : SVGElements.getTextLabels(svg, "_svg_sektory")) {
                    String svgTextTagValue = svgTextTag.getText();
                    Sector sector = BasketController.getSectorByName(svgTextTagValue);

                    if(sector != null) {
                        svgSectorCoordinatesBySector.put(sector, new PointF(svgTextTag.getX(), svgTextTag.getY()));
                    }
                }
            } catch (SVGParseException e) {
                // A parse failure shows the error view; the layout is not marked as received.
                e.printStackTrace();
                showErrorView();
                return;
            }

            // Only a parsed SVG marks the layout as received and builds the screen.
            layoutReceived = true;
            showContent();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showConnectionError();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);
            // A result error shows the error view; the layout stays not received.
            showErrorView();
        }
    }

    /**
     * Stores the photo gallery; it overrides only onResultOk, so other outcomes use the base
     * task's handling.
     */
    private class GetSvgPhotoTask extends Connection.ResponseTask {
        public GetSvgPhotoTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            photoGallery = (SeatSelectorGallery)content.getReturnedObject();

            // If the map already exists, the current layout is marked as having photos; otherwise
            // initViews sets the flag when it builds the layout.
            if(seatSelectorView != null) {
                seatSelectorView.getVenueLayout().setPhotoAvailable(true);
            }
        }
    }

    /**
     * Plain data for one clickable bitmap sector, filled by prepareSectorAreas and read by
     * SeatSelectorView through the SectorArea getters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SeatSelectorSectorArea implements SeatSelectorView.SectorArea {
        int id;
        String label;
        int color;
        ArrayList<Point> points;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public ArrayList<Point> getPoints() {
            return points;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getColor() {
            return color;
        }
    }

    /**
     * Jackson-mapped photo gallery: BaseUrl is the prefix of every image URL and Sets holds the
     * photo sets matched by id in onPhotoClick.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SeatSelectorGallery {
        @JsonProperty("BaseUrl")
        String baseUrl;
        @JsonProperty("Sets")
        ArrayList<GallerySet> sets;

        /**
         * Returns null when there are no sets or no set id equals setId.
         */
        public GallerySet findSet(String setId) {
            if(sets == null) {
                return null;
            }

            // Ids are compared with equals on each set's id, and the first matching set is
            // returned.
            for(GallerySet gallerySet : sets) {
                if(gallerySet.id.equals(setId)) {
                    return gallerySet;
                }
            }

            return null;
        }
    }

    /**
     * One photo set; its id is matched against SVG photo element ids after the leading underscore
     * is removed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GallerySet {
        @JsonProperty("Set")
        String id;
        @JsonProperty("Items")
        ArrayList<GalleryItem> items;
    }

    /**
     * One image in a set; its name is appended to the base URL and set id to form the image URL.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GalleryItem {
        @JsonProperty("No")
        int index;
        @JsonProperty("Name")
        String name;
    }

    /**
     * Sends a seat availability request once per period while the screen is resumed;
     * UpdateSeatsTask restarts it after each reply.
     */
    private class UpdateSeatsAvailableStatusCountdownChecker {
        /**
         * 60 * 1000 ms is one minute, used both as the first delay and as the repeat period.
         */
        private final int PERIOD = 60 * 1000;
        private TimerTask timerTask;
        private Timer timer;

        public void start() {
            // Any earlier timer is cancelled first, so only one timer runs.
            stop();

            timerTask = new TimerTask();
            timer = new Timer();
            // The first run comes a full period after start, not right away.
            timer.schedule(timerTask, PERIOD, PERIOD);
        }

        public void stop() {
            // Both the task and its Timer are cancelled, and clearing timerTask is what makes
            // isRunning return false.
            if(timerTask != null) {
                timerTask.cancel();
                timer.cancel();
                timerTask = null;
            }
        }

        public void restart() {
            start();
        }

        /**
         * onDone in UpdateSeatsTask uses this to restart only a timer that was not stopped by
         * onPause.
         */
        public boolean isRunning() {
            return timerTask != null;
        }

        /**
         * Runs on the java.util.Timer background thread and only sends the request; the reply is
         * handled through onResponse.
         */
        private class TimerTask extends java.util.TimerTask {

            @Override
            public void run() {
                // No request is sent while the basket is invalid or has no performance.
                if(BasketController.isInitializedAndValid() && BasketController.getPerformance() != null) {
                    Request request = BasketController.createRequestGetSeats(BasketController.getPerformance(), RQ_UPDATE_SEATS);
                    BuyTicketsSeatSelectorActivity.this.makeRequest(request);
                }
            }
        }
    }
}
