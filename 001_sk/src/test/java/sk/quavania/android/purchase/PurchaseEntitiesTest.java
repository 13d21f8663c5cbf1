/*
 * Checks what the program builds from server replies and how two screens behave, under
 * Robolectric. requestPerformance sends a detail request through makeRequest and waits for the
 * callback, and several tests start from its result. parcelled passes any Parcelable through a
 * Parcel so fields can be compared after the restore. The last two tests drive activities through
 * their lifecycle with ActivityController and read what they start or load through Robolectric
 * shadows.
 */
package sk.quavania.android.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import sk.quavania.android.purchase.activities.BuyTicketsOpenBrowserForPayActivity;
import sk.quavania.android.purchase.activities.BuyTicketsResultActivity;
import sk.quavania.android.purchase.activities.QuavaniaArticleWebPageDialogActivity;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.Ticketing.EventReservation;
import sk.quavania.android.purchase.entities.Ticketing.GroupedReservationsDetail;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.android.purchase.entities.simple.TicketsObjectBuilder;
import sk.quavania.android.purchase.fragments.WebPageFragment;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.utils.Const;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entities as the program fills them from the ticketing stand-in (the performance
 * detail, the event list, a ticket package in a parcel), and the pay hand-off and article screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseEntitiesTest extends StandInHost {


    private Performance requestPerformance(int id) throws InterruptedException {
        // The AtomicReference carries the response from the callback thread to the waiting test
        // thread.
        final AtomicReference<Response> response = new AtomicReference<>();
        Request request = new Request(Const.SERVER + "performance/quickpurchasedetail/" + id
                + "?purpose=www&includeEmptySectors=true", Performance.class);
        QuavaniaPurchase.get().makeRequest(request, new QuavaniaPurchase.RequestCallback() {
            @Override
            public void onResponseReady(Response r) {
                response.set(r);
            }
        });
        // Blocks until the callback has stored a response; the cast below expects the reply parsed
        // as the Performance class given to the Request.
        await(() -> response.get() != null);
        return (Performance) response.get().getResponseObject().getReturnedObject();
    }

    @Test
    public void performanceDetailReadsVenueCityCurrencySectorsAndMandatoryServices() throws Exception {
        Performance performance = requestPerformance(101);

        assertEquals(101, performance.getID());
        assertEquals("City Theatre", performance.getVenue().getName());
        assertTrue(performance.getVenue().isHasSvg());
        assertTrue(performance.getVenue().isShowStage());
        assertEquals("Bratislava", performance.getVenue().getCity().getName());
        assertEquals("Main Street 1, 811 01 Bratislava", performance.getVenue().getFullAddress());
        // Latitude is a float, so it is compared with a tolerance of 0.0001.
        assertEquals(48.1435f, performance.getPosition().latitude, 0.0001);
        assertEquals("€", performance.getCurrency().getSymbol());
        // The first special element has no type but links to article 1.
        assertNull(performance.getSpecialElements().get(0).getType());
        assertEquals(Integer.valueOf(1), performance.getSpecialElements().get(0).getArticle().getId());

        Sector stalls = performance.getSectors().get(0);
        assertEquals("Stalls", stalls.getName());
        PriceCategory category = stalls.getPriceCategories().get(0);
        assertEquals("Cloakroom", category.getMandatoryServices().get(0).getName());
        // A zero delta demands a price of exactly 0.5, which a float holds without rounding.
        assertEquals(0.5f, category.getMandatoryServices().get(0).getPrice(), 0f);
        assertEquals("Cloakroom fee", category.getMandatoryServices().get(0).getDescription());
    }

    @Test
    public void eventListMarksOnlyNormalQuickPurchasePerformancesPurchasable() throws Exception {
        final AtomicReference<ArrayList<Event>> events = new AtomicReference<>();
        QuavaniaPurchase.get().requestEvents(new QuavaniaPurchase.GetEventsListener() {
            @Override
            public void onEventsReady(ArrayList<Event> list) {
                events.set(list);
            }
        });
        await(() -> events.get() != null);

        // Counts the events the loop has checked; events with other ids are skipped.
        int checked = 0;
        for (Event event : events.get()) {
            if (event.getId() == 101) {
                assertTrue(event.isPurchaseAvailable());
                assertEquals(1, event.getVenue().getId());
                assertEquals("Bratislava", event.getVenue().getCity());
                checked++;
            } else if (event.getId() == 102 || event.getId() == 301) {
                // sold out, and on sale only on the web
                assertFalse(event.isPurchaseAvailable());
                // Each event that cannot be bought must still carry a status.
                assertNotNull(event.getStatus());
                checked++;
            }
        }
        // Three matches are expected, for 101, 102 and 301 once each, so a missing id makes the
        // count fall short unless another one repeats.
        assertEquals(3, checked);
    }

    @Test
    public void ticketSeatWithOwnerInfoSurvivesTicketPackageParcel() throws Exception {
        Performance performance = requestPerformance(101);
        // JSON fields that MyTickets lacks are skipped instead of failing the read.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Begin is the fetched performance's start time in epoch milliseconds, so the ticket and
        // the performance share one time.
        SyncMyTicketsService.MyTickets tickets = mapper.readValue("{\"PerformanceId\":101,\"EventName\":\"Hamlet\","
                + "\"Begin\":" + performance.getBegin().getTime() + ",\"Tickets\":[{\"SeatId\":1234567,"
                + "\"SeatName\":\"7\",\"RowName\":\"3\",\"SectorName\":\"Stalls\",\"Price\":\"25\","
                + "\"Barcode\":\"QV-101-7\",\"BarcodeType\":\"qrcode\","
                + "\"OwnerInfo\":[{\"Name\":\"Holder\",\"Value\":\"Demo User\"}]}]}", SyncMyTicketsService.MyTickets.class);
        // The package is built from the fetched performance plus one ticket group holding one seat
        // with one owner-info entry.
        TicketPackage ticketPackage = TicketsObjectBuilder.build(new SyncMyTicketsService.MyPerformanceTickets(
                performance, new ArrayList<>(Arrays.asList(tickets))));

        // Every value checked below must have passed through writeToParcel and back through the
        // creator.
        TicketPackage restored = parcelled(ticketPackage);

        assertEquals("Main Street 1, 811 01 Bratislava", restored.getVenue().getFullAddress());
        // The longitude is a float and is compared with a 0.0001 delta.
        assertEquals(17.1077f, restored.getVenue().getLongitude(), 0.0001f);
        TicketSeat seat = restored.getTicketPerformances().get(0).getTicketSeats().get(0);
        assertEquals("3", seat.getRowName());
        assertEquals("Holder", seat.getOwnerInfo().get(0).getName());
        assertEquals("Demo User", seat.getOwnerInfo().get(0).getValue());
        // The ticket performance's own venue must also keep its city.
        assertEquals("Bratislava", restored.getTicketPerformances().get(0).getVenue().getCity());
    }

    /**
     * writeParcelable stores the class name with the data, so the read gives back a new instance
     * of the same type.
     */
    private static <T extends Parcelable> T parcelled(T object) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(object, 0);
        // Reading starts where writing stopped unless the position is reset to 0, and then nothing
        // would be read.
        parcel.setDataPosition(0);
        // The object's class loader lets readParcelable find that class's CREATOR.
        T restored = parcel.readParcelable(object.getClass().getClassLoader());
        // Returns the Parcel to the shared pool once the object has been read.
        parcel.recycle();
        return restored;
    }

    @Test
    public void parcelsKeepDiscountTypesAndPaymentDates() throws Exception {
        // The discount types must come back in the same order, VisitorDiscount then
        // PartnerDiscount.
        assertArrayEquals(new String[] {"VisitorDiscount", "PartnerDiscount"}, parcelled(requestPerformance(101)).getUsedDiscountTypes());

        EventReservation reservation = new EventReservation();
        // Any fixed date works here; the test only compares it before and after the round trip.
        reservation.setDateOfPayment(new Date(1765000000000L));
        assertEquals(reservation.getDateOfPayment(), parcelled(reservation).getDateOfPayment());
        // The grouped detail built from the reservation must carry the same payment date through
        // its own parcel.
        assertEquals(reservation.getDateOfPayment(), parcelled(new GroupedReservationsDetail(reservation)).getDateOfPayment());
    }

    @Test
    public void nullEnumNamesAndTheDuplicatesFlagAreRead() throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A null CurrentState is read as Unknown, not left null.
        assertEquals(PerformanceCurrentState.Unknown, mapper.readValue("{\"CurrentState\":null}", Performance.class).getCurrentState());
        assertNull(mapper.readValue("{\"Locality\":null}", QuickbuyResponse.class).getLocality());

        // Duplicates arrives as a one-element array, and the true inside it must be read as the
        // flag true.
        PartnerDiscount discount = mapper.readValue("{\"ProjectLink\":null,\"Duplicates\":[true]}", PartnerDiscount.class);
        assertNull(discount.getProjectLink());
        assertTrue(discount.isDuplicates());
    }

    @Test
    public void opensPayPageThenStartsResultScreenOnReturn() {
        Context context = RuntimeEnvironment.getApplication();
        Intent resultIntent = new Intent(context, BuyTicketsResultActivity.class).putExtra("email", "demo@quavania.example");
        // resultIntent is nested inside the intent so the screen can start it later.
        Intent intent = new Intent(context, BuyTicketsOpenBrowserForPayActivity.class)
                .putExtra("urlToPay", "http://127.0.0.1/pay/1").putExtra("resultIntent", resultIntent);

        ActivityController<BuyTicketsOpenBrowserForPayActivity> controller =
                Robolectric.buildActivity(BuyTicketsOpenBrowserForPayActivity.class, intent).setup();
        // After setup the screen has started a VIEW intent for the pay URL.
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/pay/1", browser.getDataString());
        // The screen stays alive while the browser is in front, so it can act when the user
        // returns.
        assertFalse(controller.get().isFinishing());

        // Mirrors leaving for the browser and coming back; after this the next started activity
        // must be the result screen.
        controller.pause().stop().restart().start().resume();
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(new ComponentName(context, BuyTicketsResultActivity.class), result.getComponent());
        // The extra set on resultIntent must reach the started screen unchanged.
        assertEquals("demo@quavania.example", result.getStringExtra("email"));
        // The pay screen finishes itself once it has handed over.
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Returns null until the fragment is added and has a view, so callers can poll it.
     */
    private static String shownHtml(QuavaniaArticleWebPageDialogActivity activity) {
        WebPageFragment fragment = (WebPageFragment) activity.getSupportFragmentManager().findFragmentByTag("webPageFragment");
        if (fragment == null || fragment.getView() == null) return null;
        // The WebView is expected to be the first child of the fragment's content view.
        WebView webView = (WebView) ((ViewGroup) fragment.getContentView()).getChildAt(0);
        // Reads the HTML last given to loadDataWithBaseURL, as Robolectric's WebView shadow
        // records it.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShownByWebPageFragmentSurvivesRecreation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuavaniaArticleWebPageDialogActivity.class)
                .putExtra("webId", 1);
        ActivityController<QuavaniaArticleWebPageDialogActivity> controller =
                Robolectric.buildActivity(QuavaniaArticleWebPageDialogActivity.class, intent).setup();
        String html = null;
        // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds
        // of sleep in all, until the loaded HTML appears.
        for (int i = 0; i < 500 && html == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            html = shownHtml(controller.get());
            Thread.sleep(10);
        }
        assertNotNull(html);
        // indexOf equal to lastIndexOf means the title text occurs exactly once, so it is not
        // shown twice.
        assertTrue(html, html.contains("<h2>Terms and conditions</h2>")
                && html.indexOf("Terms and conditions") == html.lastIndexOf("Terms and conditions"));

        // After recreate, a single idle must already show the article, with no polling.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        html = shownHtml(controller.get());
        assertNotNull(html);
        assertTrue(html, html.contains("<h2>Terms and conditions</h2>"));
    }
}
