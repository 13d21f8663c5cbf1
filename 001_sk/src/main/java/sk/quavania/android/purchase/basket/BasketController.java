/*
 * Holds one process-wide shopping basket for a single event performance, together with the seat
 * map, sector and price-category lookups built from the venue layout. InitBuilder collects the
 * event, performance, venue layout and an initial basket response, and InitTask builds every
 * lookup off the main thread before swapping them into a fresh controller. The static
 * createRequest methods only build server requests with shared URL parameters; the caller runs
 * them and passes each parsed response back to updateBasket. updateBasket then replaces the
 * basket, restarts a countdown to the basket's validity date and notifies listeners that are held
 * through weak references.
 */
package sk.quavania.android.purchase.basket;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.Ticketing.Currency;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.PartnerDiscountResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutPriceCategory;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutRow;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSeat;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.utils.Const;
import sk.quavania.library.utils.Utils;

/**
 * Static facade over a single private instance; every public method reaches state through
 * getInstance(), so state is shared by all callers in the process until clear() drops the
 * instance.
 */
public final class BasketController {

    //URLS
    private static final String URL_PARAM_LOCALITY = "locality";
    /**
     * Query parameter names that prepareStandardRequest adds to every request built here.
     */
    private static final String URL_PARAM_USER_GUID = "pseudoUserGuid";

    /**
     * Templates whose brace-enclosed placeholders are filled by String.replace in the matching
     * createRequest method; a placeholder left unreplaced stays in the URL literally.
     */
    private static final String URL_REMOVE_BASKET = Const.SERVER + "basket/EmptyBasket";
    private static final String URL_DISCOUNT_SET = Const.SERVER + "basket/SetDiscount/{idSeatPerformance}/{idDiscount}";
    private static final String URL_DISCOUNT_REMOVE = Const.SERVER + "basket/RemoveDiscount/{idSeatPerformance}";
    private static final String URL_OPTIONAL_SERVICE_SET = Const.SERVER + "basket/SetOptionalService/{id_miesto}/{id_predstavenie_sluzba}/{id_kategoria_sluzba}/{id_sektor_sluzba}";
    private static final String URL_OPTIONAL_SERVICE_REMOVE = Const.SERVER + "basket/RemoveSeats/{IdSeatPerformance}";
    private static final String URL_GET_SEATS = Const.SERVER + "venue/SimpleVenue/{IdVenue}/{IdPerformance}";
    private static final String URL_SELECT_SEATS = Const.SERVER + "basket/SelectSeats/{IdPerformance}/{IdSector}/{IdPriceCategory}/{count}?emptyBasket=true";
    private static final String URL_ADD_SEAT = Const.SERVER + "basket/AddSeats/{IdPerformance}/{IdSeat}";
    private static final String URL_SET_N_SEAT = Const.SERVER + "basket/SetNSeats/{IdPerformance}/{count}/{IdSector}";
    private static final String URL_REMOVE_SEAT = Const.SERVER + "basket/RemoveSeats/{IdSeat}";
    private static final String URL_PARTNER_DISCOUNT = Const.SERVER + "basket/SetPartnerDiscount/{id_projekt}/{zaznam}/{zoznam_miest}";
    private static final String URL_BUY_BASKET = Const.SERVER + "basket/BasketBuy";

    /**
     * initialized turns true only when InitTask finishes; invalid turns true when a basket arrives
     * with a seat from another performance, and only a new instance (after clear or init) resets
     * either flag.
     */
    private boolean initialized = false;
    private boolean invalid = false;
    Event event;
    Performance performance;

    /**
     * The fields from here on are all assigned together in InitTask.onPostExecute, so they stay
     * null until initialization completes and the lookup getters below depend on that.
     */
    VenueLayoutSector[] venueLayoutSectors;
    ArrayList<Seat> seats;
    SparseArray<Seat> seatsById;
    HashMap<Sector, ArrayList<Seat>> seatsBySector;
    HashMap<Sector, ArrayList<VenueLayoutSpecialPoint>> specialPointsBySector;

    /**
     * Seats picked locally through createRequestAddSeat, kept in pick order; a new instance starts
     * with an empty list.
     */
    private ArrayList<Seat> selectedSeats = new ArrayList<>();

    SparseArray<PriceCategory> priceCategoriesById;
    HashMap<Seat, PriceCategory> priceCategoriesBySeat;
    SparseArray<Sector> sectorsById;
    HashMap<Seat, Sector> sectorsBySeat;
    HashMap<String, Sector> sectorByName;
    @Nullable
    Basket basket;
    /**
     * Listeners are held weakly so that registering here does not keep a screen alive; entries
     * whose referent has been collected are skipped when notifying and pruned on removal.
     */
    ArrayList<WeakReference<BasketUpdateListener>> basketUpdateListeners = new ArrayList<>();
    ArrayList<WeakReference<BasketExpireTimerListener>> basketExpireTimerListeners = new ArrayList<>();
    WeakReference<BasketInvalidListener> basketInvalidListener;
    /**
     * Static, so the timer reference is shared across instances and survives clear(), which only
     * cancels it.
     */
    static CountDownTimer basketValidityTimer;
    public static final long BASKET_VALIDITY_TIME = (1000 * 60 * 18); //18 minutes in milliseconds

    /**
     * Created eagerly, but clear() sets it to null, so getInstance() lazily creates a replacement
     * with empty state.
     */
    private static BasketController instance = new BasketController();

    private BasketController() {
    }

    /**
     * Returns the current instance, creating a blank one if clear() discarded the previous; not
     * synchronized, so it assumes calls on a single thread.
     */
    private static BasketController getInstance() {

        if (instance == null) {
            instance = new BasketController();
        }

        return instance;
    }

    /**
     * Cancels the validity countdown and drops every listener, then discards the instance so that
     * the next getInstance() starts from defaults (initialized false, invalid false, no basket, no
     * selected seats).
     */
    public static void clear() {
        if(getInstance().basketValidityTimer != null) {
            getInstance().basketValidityTimer.cancel();
        }
        getInstance().basketUpdateListeners.clear();
        getInstance().basketExpireTimerListeners.clear();
        getInstance().basketInvalidListener = null;
        instance = null;
    }

    /**
     * Builds all lookup tables in doInBackground without touching the controller, then publishes
     * them at once in onPostExecute on the main thread, so readers never see a half-built map.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {

        Event event;
        Performance performance;
        VenueLayoutSector[] venueLayoutSectors;

        RemoveBasketResponse removeBasketResponse;

        /**
         * Task-local copies of the controller's lookup fields; they become the controller's fields
         * by reference when onPostExecute runs.
         */
        SparseArray<PriceCategory> priceCategoriesById = new SparseArray<>();
        HashMap<Seat, PriceCategory> priceCategoriesBySeat = new HashMap<>();
        SparseArray<Sector> sectorsById = new SparseArray<>();
        ArrayList<Seat> seats = new ArrayList<>();
        SparseArray<Seat> seatsById = new SparseArray<>();
        HashMap<Sector, ArrayList<Seat>> seatsBySector = new HashMap<>();
        HashMap<Seat, Sector> sectorsBySeat = new HashMap<>();
        HashMap<String, Sector> sectorByName = new HashMap<>();
        /**
         * Holds the same sectors as sectorsById and is used by prepareSeats to attach each venue
         * sector to its performance sector.
         */
        SparseArray<Sector> performanceSectorsById = new SparseArray<>();
        HashMap<Sector, ArrayList<VenueLayoutSpecialPoint>> specialPointsBySector = new HashMap<>();

        Basket basket;
        BasketControllerInitListener listener;

        public InitTask(InitBuilder builder, BasketControllerInitListener listener) {
            this.event = builder.event;
            this.performance = builder.performance;
            this.venueLayoutSectors = builder.venueLayoutSectors;
            this.removeBasketResponse = builder.removeBasketResponse;
            this.listener = listener;
        }

        /**
         * Indexes sectors and price categories first because prepareSeats resolves each seat's
         * sector and color through those maps; the basket is built without a previous basket.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //prepare sectors and price categories
            for (Sector sector : performance.getSectors()) {
                // SparseArray.put overwrites, so a repeated ID keeps the sector seen last.
                sectorsById.put(sector.getID(), sector);
                for (PriceCategory priceCategory : sector.getPriceCategories()) {
                    priceCategoriesById.put(priceCategory.getID(), priceCategory);
                }
                // Keys by display name; two sectors with the same name leave only the later one
                // reachable by getSectorByName.
                sectorByName.put(sector.getName(), sector);
                performanceSectorsById.put(sector.getID(), sector);
            }

            //prepare seats
            prepareSeats();

            //prepare Basket
            basket = BasketBuilder.build(removeBasketResponse, null);

            // Picks the first pay option as the default when the performance lists any; otherwise
            // the basket's pay option is left as BasketBuilder made it.
            if (performance.getPayOptions() != null && performance.getPayOptions().size() > 0) {
                basket.setPayOption(performance.getPayOptions().get(0));
            }

            return null;
        }

        /**
         * Walks sector, then price category, then row, then seat, creating one Seat per venue seat
         * and one special point per row that has a seat list; absent venueLayoutSectors leaves
         * every seat map empty.
         */
        private void prepareSeats() {
            if (venueLayoutSectors == null) return;
            for (VenueLayoutSector venueSector : venueLayoutSectors) {

                ArrayList<Seat> seatPointsForSector = new ArrayList<>();
                // Venue sectors without price categories get no entry in seatsBySector or
                // specialPointsBySector.
                if (venueSector.priceCategories != null) {

                    // Null when the layout has a sector ID the performance does not list; the
                    // seats are then mapped to a null sector.
                    Sector sector = performanceSectorsById.get(venueSector.id);
                    ArrayList<VenueLayoutSpecialPoint> specialPointsForSector = new ArrayList<>();

                    for (VenueLayoutPriceCategory priceCategory : venueSector.priceCategories) {
                        if (priceCategory.rows == null) continue;
                        for (VenueLayoutRow row : priceCategory.rows) {
                            if (row.seats == null) continue;
                            for (VenueLayoutSeat venueSeat : row.seats) {
                                // Looks up the price category from the performance by the layout's
                                // category ID; when none matches, the seat gets a null price
                                // category and the color parsed from a null string.
                                PriceCategory performancePriceCategory = priceCategoriesById.get(priceCategory.id);
                                String colorStr = performancePriceCategory != null ? performancePriceCategory.getColor() : null;
                                int color = Utils.parseColor(colorStr);
                                Seat seat = new Seat(venueSeat.getId(), venueSeat.getX(), venueSeat.getY(), row.getName(), venueSeat.getName(), color, venueSeat.isAvailable());
                                seat.setAvailable(venueSeat.isAvailable());
                                seats.add(seat);
                                seatsById.put(seat.getId(), seat);
                                seatPointsForSector.add(seat);
                                sectorsBySeat.put(seat, sector);
                                priceCategoriesBySeat.put(seat, performancePriceCategory);
                            }
                            // A label marker placed at the row's own coordinates with the row
                            // name, so the map can show row names next to the seats.
                            VenueLayoutSpecialPoint specialPoint = new VenueLayoutSpecialPoint(row.getX(), row.getY(), row.getName());
                            specialPointsForSector.add(specialPoint);
                        }
                    }

                    // sectorsById and performanceSectorsById hold the same sectors, so this key is
                    // the same object as sector above.
                    seatsBySector.put(sectorsById.get(venueSector.id), seatPointsForSector);
                    specialPointsBySector.put(sector, specialPointsForSector);
                }
            }
        }

        /**
         * Runs on the main thread after doInBackground, replacing the controller wholesale and
         * only then reporting completion.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the current instance together with its listeners and timer, so any listener
            // registered between init() and this point is lost; listeners should be added after
            // onInitFinished.
            clear(); //clear old controller
            getInstance().event = event;
            getInstance().performance = performance;
            getInstance().seats = seats;
            getInstance().seatsById = seatsById;
            getInstance().seatsBySector = seatsBySector;
            getInstance().priceCategoriesById = priceCategoriesById;
            getInstance().priceCategoriesBySeat = priceCategoriesBySeat;
            getInstance().sectorsById = sectorsById;
            getInstance().sectorsBySeat = sectorsBySeat;
            getInstance().sectorByName = sectorByName;
            getInstance().specialPointsBySector = specialPointsBySector;
            getInstance().basket = basket;

            // Set after every field is assigned, so isInitialized() true means all lookups and the
            // basket are in place.
            getInstance().initialized = true;
            if (listener != null) listener.onInitFinished();
        }
    }

    /**
     * Collects init inputs through overloads of set chosen by argument type; nothing is checked,
     * and a missing performance makes doInBackground fail when it reads the sectors.
     */
    public static class InitBuilder {

        Event event;
        Performance performance;
        VenueLayoutSector[] venueLayoutSectors;
        RemoveBasketResponse removeBasketResponse;

        public InitBuilder() {
        }

        public InitBuilder set(Event event) {
            this.event = event;
            return this;
        }

        public InitBuilder set(Performance performance) {
            this.performance = performance;
            return this;
        }

        public InitBuilder set(RemoveBasketResponse basketResponse) {
            this.removeBasketResponse = basketResponse;
            return this;
        }

        public InitBuilder set(VenueLayoutSector[] venueLayoutSectors) {
            this.venueLayoutSectors = venueLayoutSectors;
            return this;
        }

        /**
         * Starts asynchronous initialization; the listener is called on the main thread once the
         * new state is in place.
         */
        public void build(BasketControllerInitListener listener) {
            BasketController.init(this, listener);
        }

    }

    /**
     * Resets the controller before starting the task so that old listeners and the timer stop
     * while the new data loads.
     */
    private static void init(InitBuilder builder, BasketControllerInitListener listener) {
        getInstance();
        clear();
        getInstance().new InitTask(builder, listener).execute();
    }

    /**
     * Chooses the BasketBuilder overload by the response's runtime type and merges it with the
     * current basket; setBasket then validates the result, restarts the timer and notifies
     * listeners.
     */
    public static void updateBasket(Object responseObject) {
        if (responseObject instanceof RemoveBasketResponse) {
            setBasket(BasketBuilder.build((RemoveBasketResponse) responseObject, getBasket()));
        } else if (responseObject instanceof AddSeatResponse) {
            setBasket(BasketBuilder.build((AddSeatResponse) responseObject, getBasket()));
        } else if (responseObject instanceof SetNSeatsResponse) {
            setBasket(BasketBuilder.build((SetNSeatsResponse) responseObject, getBasket()));
        } else if (responseObject instanceof PartnerDiscountResponse) {
            setBasket(BasketBuilder.build((PartnerDiscountResponse) responseObject, getBasket()));
        } else {
            // Any other response type throws; a null response fails in getClass() with a
            // NullPointerException, since every instanceof test is false for null.
            throw new IllegalArgumentException("Unsupported class: " + responseObject.getClass().getName());
        }
    }

    /**
     * Reads the venue from the performance, so the performance must carry a venue.
     */
    public static Request createRequestGetSeats(Performance performance, int requestCode) {
        return createRequestGetSeats(performance.getID(), performance.getVenue().getID(), requestCode);
    }


    /**
     * The response is parsed as an array of layout sectors, the input that InitBuilder.set and
     * updateSeatsAvaialableStatus expect.
     */
    public static Request createRequestGetSeats(int performanceId, int venueId, int requestCode) {
        String url = URL_GET_SEATS
                .replace("{IdVenue}", String.valueOf(venueId))
                .replace("{IdPerformance}", String.valueOf(performanceId));
        Request request = new Request(url, VenueLayoutSector[].class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Reads the performance from the controller, so it must be initialized; the URL also asks the
     * server to empty the basket before it picks ticketCount seats of the given sector and price
     * category.
     */
    public static Request createRequestSelectSeats(Sector selectedSector, PriceCategory
            selectedPriceCategory, int ticketCount, int requestCode) {
        String url = URL_SELECT_SEATS
                .replace("{IdPerformance}", String.valueOf(getInstance().performance.getID()))
                .replace("{IdSector}", String.valueOf(selectedSector.getID()))
                .replace("{IdPriceCategory}", String.valueOf(selectedPriceCategory.getID()))
                .replace("{count}", String.valueOf(ticketCount));
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Marks the seat selected locally when the request is built, before any server reply, so a
     * failed request leaves the seat in selectedSeats until it is removed.
     */
    public static Request createRequestAddSeat(Seat seat, int requestCode) {
        String url = URL_ADD_SEAT
                .replace("{IdPerformance}", String.valueOf(getInstance().performance.getID()))
                .replace("{IdSeat}", String.valueOf(seat.getId()));
        //PERFORM SELECT
        getInstance().selectedSeats.add(seat);
        seat.setSelected(true);
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Asks the server for ticketCount seats in a sector without naming seats; the reply is parsed
     * as SetNSeatsResponse, which updateBasket handles.
     */
    public static Request createRequestAddNSeat(Sector selectedSector, int ticketCount, int requestCode) {
        String url = URL_SET_N_SEAT
                .replace("{IdPerformance}", String.valueOf(getInstance().performance.getID()))
                .replace("{count}", String.valueOf(ticketCount))
                .replace("{IdSector}", String.valueOf(selectedSector.getID()));
        Request request = new Request(url, SetNSeatsResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * The URL uses the basket item's own ID, while the local seat is found through its venue seat
     * ID and deselected right away, even before the request is run.
     */
    public static Request createRequestRemoveBasketItem(BasketItem basketItem,
                                                       int requestCode) {
        String url = URL_REMOVE_SEAT
                .replace("{IdSeat}", String.valueOf(basketItem.getId()));

        //PERFORM DESELECT
        Seat seat = getInstance().seatsById.get(basketItem.getVenueSeatId());
        // Items whose venue seat is not in the loaded layout have nothing to deselect locally.
        if (seat != null) {
            seat.setSelected(false);
            getInstance().selectedSeats.remove(seat);
        }
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * The reply is parsed as RemoveBasketResponse, the same type InitBuilder accepts as the
     * starting basket.
     */
    public static Request createRequestClearBasket(int requestCode) {
        Request request = new Request(URL_REMOVE_BASKET, RemoveBasketResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Discounts are set per basket item; the reply is the full basket as AddSeatResponse.
     */
    public static Request createRequestSetDiscount(BasketItem basketItem, Discount discount,
                                                   int requestCode) {
        String url = URL_DISCOUNT_SET
                .replace("{idSeatPerformance}", String.valueOf(basketItem.getId()))
                .replace("{idDiscount}", String.valueOf(discount.getIdDiscount()));
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    public static Request createRequestRemoveDiscount(BasketItem basketItem, int requestCode) {
        String url = URL_DISCOUNT_REMOVE
                .replace("{idSeatPerformance}", String.valueOf(basketItem.getId()));
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }


    /**
     * Fills all four path segments from the basket item and the chosen service, such as item 7
     * with service IDs 3, 5 and 9 giving SetOptionalService/7/3/5/9.
     */
    public static Request createRequestSetOptionalService(BasketItem basketItem,
                                                          OptionalService optService,
                                                          int requestCode) {
        String url = URL_OPTIONAL_SERVICE_SET
                .replace("{id_miesto}", String.valueOf(basketItem.getId()))
                .replace("{id_predstavenie_sluzba}", String.valueOf(optService.getIdPerformanceService()))
                .replace("{id_kategoria_sluzba}", String.valueOf(optService.getIdSeatCategoryService()))
                .replace("{id_sektor_sluzba}", String.valueOf(optService.getIdSectorService()));
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Uses the service's seat ID in the RemoveSeats endpoint.
     */
    public static Request createRequestRemoveOptionalService(TicketService ticketService,
                                                             int requestCode) {
        String url = URL_OPTIONAL_SERVICE_REMOVE
                .replace("{IdSeatPerformance}", String.valueOf(ticketService.getIdSeat()));
        Request request = new Request(url, AddSeatResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * codeText is encoded as one path segment; placesIds goes into the path as given.
     */
    public static Request createRequestSetPartnerCode(PartnerDiscount partnerDiscount,
                                                      String codeText, String placesIds,
                                                      int requestCode) {
        // For example, code text "AB 12" becomes "AB%2012" in the path, while placesIds is
        // inserted as it stands.
        String url = URL_PARTNER_DISCOUNT
                .replace("{id_projekt}", String.valueOf(partnerDiscount.getProjectId()))
                .replace("{zaznam}", Uri.encode(codeText))
                .replace("{zoznam_miest}", placesIds);
        Request request = new Request(url, PartnerDiscountResponse.class);
        prepareStandardRequest(request);
        request.setRequestCode(requestCode);
        return request;
    }

    /**
     * Sends content as a POST body and parses the reply as QuickbuyResponse;
     * prepareStandardRequest runs last, after the method is set.
     */
    public static Request createBuyBasketRequest(String content, int requestCode) {
        Request request = new Request(URL_BUY_BASKET, QuickbuyResponse.class);
        request.setContent(content);
        request.setRequestCode(requestCode);
        request.setMethod(Request.METHOD_POST);
        prepareStandardRequest(request);
        return request;
    }


    /**
     * Uses the event's locality once an event is set, otherwise the purchase module's global
     * locality.
     */
    private static void prepareStandardRequest(Request request) {
        Locality locality = getInstance().event != null ? getInstance().event.getLocality() : QuavaniaPurchase.get().getLocality();
        request.addUrlParam(URL_PARAM_LOCALITY, locality.getServerParam());
        // The pseudo user GUID is sent only when no app user is active and the current basket has
        // one, so anonymous users stay tied to the same server basket.
        if (!QuavaniaLibrary.get().isActiveAppUser() && getInstance().basket != null && getInstance().basket.getPseudoUserGuid() != null) {
            request.addUrlParam(URL_PARAM_USER_GUID, getInstance().basket.getPseudoUserGuid());
        }
    }


    /**
     * Passes the current basket, which may be null, to every live update listener.
     */
    public static void notifyBasketChanged() {
        //notify listeners
        for (WeakReference<BasketUpdateListener> listener : getInstance().basketUpdateListeners) {
            if (listener == null || listener.get() == null) continue;
            listener.get().onBasketUpdate(getInstance().basket);
        }
    }

    @Nullable
    public static Basket getBasket() {
        return getInstance().basket;
    }

    /**
     * Rejects the whole basket if any item belongs to another performance: it marks the controller
     * invalid, tells the invalid listener, and keeps the previous basket without restarting the
     * timer or notifying update listeners.
     */
    private static void setBasket(Basket basket) {
        for (BasketItem basketItem : basket.getBasketItems()) {
            if (basketItem.getPerformanceId() != getPerformance().getID()) {
                getInstance().invalid = true;
                if (getInstance().basketInvalidListener != null && getInstance().basketInvalidListener.get() != null) {
                    getInstance().basketInvalidListener.get().onBasketInvalid(BasketInvalidListener.BasketInvalidReason.seatFromDifferentPerformance);
                }
                return;
            }
        }
        // Replaced before the timer restarts because initBasketValidityTimer reads validity
        // through getBasket().
        getInstance().basket = basket;
        initBasketValidityTimer();
        notifyBasketChanged();
    }

    /**
     * Restarts the countdown whenever a new basket is accepted; each tick sends expire listeners
     * the time left, and a null time with 0 means no countdown is running.
     */
    private static void initBasketValidityTimer() {
        Date basketValidity = getBasket().getValidity();
        // With no validity date the countdown stops; listeners get the null/0 signal only if a
        // timer was running.
        if (basketValidity == null) {
            if (getInstance().basketValidityTimer != null) {
                getInstance().basketValidityTimer.cancel();
                getInstance().basketValidityTimer = null;
                for (WeakReference<BasketExpireTimerListener> listener : getInstance().basketExpireTimerListeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onBasketExpireTimerTick(null, 0);
                    }
                }
            }
            getInstance().basketValidityTimer = null;
            return;
        }
        // Cancels the previous countdown so that only one timer ticks at a time.
        if (getInstance().basketValidityTimer != null) {
            getInstance().basketValidityTimer.cancel();
            getInstance().basketValidityTimer = null;
        }
        // Ticks every 250 ms; the remaining time is recomputed from the wall clock on each tick,
        // not taken from millisUntilFinished.
        getInstance().basketValidityTimer = new CountDownTimer(basketValidity.getTime(), 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A later basket may have lost its validity date, and then the countdown stops
                // without expiring the basket.
                if (getBasket().getValidity() == null) {
                    this.cancel();
                    getInstance().basketValidityTimer = null;
                    for (WeakReference<BasketExpireTimerListener> listener : getInstance().basketExpireTimerListeners) {
                        if (listener != null && listener.get() != null) {
                            listener.get().onBasketExpireTimerTick(null, 0);
                        }
                    }
                    return;
                }
                // Seconds passed to listeners are truncated, so 2,750 ms left is shown as 2.
                long millisToEnd = getBasket().getValidity().getTime() - System.currentTimeMillis();
                Date validityTill = new Date(millisToEnd);
                for (WeakReference<BasketExpireTimerListener> listener : getInstance().basketExpireTimerListeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onBasketExpireTimerTick(validityTill, (int) (millisToEnd/1000));
                    }
                }
                // Finishes as soon as less than one second is left, calling onFinish directly
                // after cancel() so expiry handling runs at once.
                if(millisToEnd < 1000) {
                    this.cancel();
                    this.onFinish();
                }
            }

            // Expiry: clears the timer reference, sends null/0 to expire listeners, marks the
            // basket expired and reports the expired reason.
            @Override
            public void onFinish() {
                getInstance().basketValidityTimer = null;
                for (WeakReference<BasketExpireTimerListener> listener : getInstance().basketExpireTimerListeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onBasketExpireTimerTick(null, 0);
                    }
                }
                // After this, isBasketExpired() is true and isInitializedAndValid() false until a
                // new basket or a new instance.
                getBasket().setExpired(true);
                if (getInstance().basketInvalidListener != null && getInstance().basketInvalidListener.get() != null) {
                    getInstance().basketInvalidListener.get().onBasketInvalid(BasketInvalidListener.BasketInvalidReason.expired);
                }
            }
        }.start();
    }

    /**
     * Each call adds a new weak entry, so adding the same listener twice notifies it twice until
     * it is removed.
     */
    public static void addBasketUpdateListener(BasketUpdateListener listener) {
        getInstance().basketUpdateListeners.add(new WeakReference<BasketUpdateListener>(listener));
    }

    /**
     * Removes every entry for this listener by identity, and also prunes null entries and entries
     * whose listener has been collected.
     */
    public static void removeBasketUpdateListener(BasketUpdateListener listener) {
        Iterator<WeakReference<BasketUpdateListener>> it = getInstance().basketUpdateListeners.iterator();
        while (it.hasNext()) {
            WeakReference<BasketUpdateListener> weakReference = it.next();
            if (weakReference == null) {
                it.remove();
            } else if (weakReference.get() == null) {
                it.remove();
            } else if (weakReference.get() == listener) {
                it.remove();
            }
        }
    }

    /**
     * Only one invalid listener is kept; a new call replaces the previous one.
     */
    public static void setBasketExpiredListener(BasketInvalidListener listener) {
        getInstance().basketInvalidListener = new WeakReference<>(listener);
    }

    public static void addBasketExpireTimerListener(BasketExpireTimerListener listener) {
        getInstance().basketExpireTimerListeners.add(new WeakReference<BasketExpireTimerListener>(listener));
    }

    /**
     * Same identity match and pruning as removeBasketUpdateListener.
     */
    public static void removeBasketExpireTimerListener(BasketExpireTimerListener listener) {
        Iterator<WeakReference<BasketExpireTimerListener>> it = getInstance().basketExpireTimerListeners.iterator();
        while (it.hasNext()) {
            WeakReference<BasketExpireTimerListener> weakReference = it.next();
            if (weakReference == null) {
                it.remove();
            } else if (weakReference.get() == null) {
                it.remove();
            } else if (weakReference.get() == listener) {
                it.remove();
            }
        }
    }

    public static Event getEvent() {
        return getInstance().event;
    }

    public static Performance getPerformance() {
        return getInstance().performance;
    }

    public static ArrayList<Seat> getSeats() {
        return getInstance().seats;
    }

    public static ArrayList<Seat> getSelectedSeats() {
        return getInstance().selectedSeats;
    }

    public static boolean isInitialized() {
        return getInstance().initialized;
    }

    /**
     * True only when the basket is not expired, InitTask has finished, and no basket from another
     * performance was rejected.
     */
    public static boolean isInitializedAndValid() {
        return !isBasketExpired() && getInstance().initialized && !getInstance().invalid;
    }

    /**
     * With no basket the basket counts as not expired.
     */
    public static boolean isBasketExpired() {
        if (getInstance().basket == null) return false;
        return getInstance().basket.isExpired();
    }

    /**
     * Null for unknown IDs; before initialization seatsById is null and this throws.
     */
    @Nullable
    public static Seat getSeatById(int seatId) {
        return getInstance().seatsById.get(seatId);
    }

    public static ArrayList<Seat> getSeatsBySector(Sector sector) {
        return getInstance().seatsBySector.get(sector);
    }

    public static PriceCategory getPriceCategoryById(int priceCategoryId) {
        return getInstance().priceCategoriesById.get(priceCategoryId);
    }

    public static PriceCategory getPriceCategoryBySeat(Seat seat) {
        return getInstance().priceCategoriesBySeat.get(seat);
    }

    public static Sector getSectorById(int sectorId) {
        return getInstance().sectorsById.get(sectorId);
    }

    @Nullable
    public static Sector getSectorBySeat(Seat seat) {
        return getInstance().sectorsBySeat.get(seat);
    }

    @Nullable
    public static Sector getSectorByName(String name) {
        return getInstance().sectorByName.get(name);
    }

    public static HashMap<Sector, ArrayList<VenueLayoutSpecialPoint>> getSpecialPoints() {
        return getInstance().specialPointsBySector;
    }

    public static ArrayList<VenueLayoutSpecialPoint> getSpecialPointForSector(Sector sector) {
        return getInstance().specialPointsBySector.get(sector);
    }

    /**
     * Refreshes availability of known seats from a newly fetched layout; seats missing from the
     * map are skipped and no new seats are added.
     */
    public static void updateSeatsAvaialableStatus(VenueLayoutSector[] venueLayoutSectors) {
        for (VenueLayoutSector venueSector : venueLayoutSectors) {
            if (venueSector.priceCategories == null) continue;
            for (VenueLayoutPriceCategory priceCategory : venueSector.priceCategories) {
                if (priceCategory.rows == null) continue;
                for (VenueLayoutRow row : priceCategory.rows) {
                    if (row.seats == null) continue;
                    for (VenueLayoutSeat venueSeat : row.seats) {
                        Seat seat = getSeatById(venueSeat.getId());
                        if (seat == null) continue;
                        // seats already in the basket keep their state
                        if (seat != null && getBasket().getBasketItemBySeat(seat) != null && getBasket().getBasketItemBySeat(seat).getVenueSeatId() == seat.getId())
                            continue;

                        // Sets only availability; selection and price category stay as they were.
                        seat.setAvailable(venueSeat.isAvailable());
                    }
                }
            }
        }
    }

    /**
     * Requires an initialized performance.
     */
    public static Currency getCurrency() {
        return getInstance().performance.getCurrency();
    }

    /**
     * Set only by setBasket; it stays true until the instance is replaced.
     */
    public static boolean isInvalid() {
        return getInstance().invalid;
    }
}
