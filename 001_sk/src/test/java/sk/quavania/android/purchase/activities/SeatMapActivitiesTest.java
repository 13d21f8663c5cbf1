/*
 * Checks that the seat selector and the venue preview each produce a venue layout of the right
 * kind for three performances. Each test first readies the shared BasketController: it fetches the
 * performance, its seats and a cleared basket through QuavaniaLibrary, feeds them to the init
 * builder and waits for the init to finish. Only then is each activity opened with the performance
 * and locality extras. The test then polls the activity's SeatSelectorView until a layout appears.
 */
package sk.quavania.android.purchase.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.StandInHost;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketControllerInitListener;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.utils.Const;

/**
 * The seat selector and the venue preview open on each venue kind of the ticketing stand-in:
 * performance 101 (SVG venue), 201 (bitmap with sector areas) and 301 (seats alone).
 */
@RunWith(RobolectricTestRunner.class)
public class SeatMapActivitiesTest extends StandInHost {


    /**
     * Turns the library's callback request into a blocking call. The callback stores the response
     * before raising the flag, so once await sees the flag the response can be read. The result is
     * the payload of the response object, which the caller casts.
     */
    private static Object fetch(Request request) throws InterruptedException {
        final AtomicReference<Response> response = new AtomicReference<Response>();
        final AtomicBoolean done = new AtomicBoolean();
        QuavaniaLibrary.get().makeRequest(request, new QuavaniaLibrary.RequestCallback() {
            @Override
            public void onResponseReady(Response r) {
                response.set(r);
                done.set(true);
            }
        });
        await(done::get);
        return response.get().getResponseObject().getReturnedObject();
    }

    /** Loads the performance and its seats and empties the basket, as the purchase screen does before it offers the seat map. */
    private Performance initBasket(int performanceId, int venueId) throws InterruptedException {
        // includeEmptySectors=true asks for sectors without free seats as well, and locality=sk
        // matches the SK locality passed to the screens.
        Performance performance = (Performance) fetch(new Request(Const.SERVER + "performance/quickpurchasedetail/" + performanceId + "?purpose=www&includeEmptySectors=true&locality=sk", Performance.class));
        // The builder takes an event as well as the performance, so one is made from the
        // performance's own locality, event id and name and attached to it.
        Event event = new Event();
        event.setLocality(performance.getLocality());
        event.setId(performance.getEventOutId());
        event.setName(performance.getEventName());
        performance.setEvent(event);
        BasketController.InitBuilder builder = new BasketController.InitBuilder().set(performance).set(event);
        // The seats and the cleared basket are fetched before build, so the builder has all its
        // parts when build runs.
        builder.set((VenueLayoutSector[]) fetch(BasketController.createRequestGetSeats(performanceId, venueId, 0)));
        builder.set((RemoveBasketResponse) fetch(BasketController.createRequestClearBasket(0)));
        final AtomicBoolean done = new AtomicBoolean();
        builder.build(new BasketControllerInitListener() {
            @Override
            public void onInitFinished() {
                done.set(true);
            }
        });
        // Returns only after onInitFinished, so the activities opened next find an initialised
        // basket.
        await(done::get);
        return performance;
    }

    private SeatSelectorView.VenueLayout open(Class<? extends Activity> activityClass, Performance performance) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        // The screens read the performance and the locality name from these extras.
        intent.putExtra("performance", performance);
        intent.putExtra("locality", Locality.SK.name());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        final AtomicBoolean shown = new AtomicBoolean();
        // Polls up to 500 times, running main-looper tasks and sleeping 10 ms each round, so the
        // test sleeps about five seconds at most before the assertion fails.
        for (int i = 0; i < 500 && !shown.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SeatSelectorView view = (SeatSelectorView) activity.findViewById(R.id.seat_selector);
            shown.set(view != null && view.getVenueLayout() != null);
            Thread.sleep(10);
        }
        assertTrue(shown.get());
        // Reads the view again after the loop rather than keeping the one seen inside it.
        return ((SeatSelectorView) activity.findViewById(R.id.seat_selector)).getVenueLayout();
    }

    @Test
    public void svgVenueOpensWithItsDrawingAndSeats() throws Exception {
        Performance performance = initBasket(101, 1);
        SeatSelectorView.VenueLayout layout = open(BuyTicketsSeatSelectorActivity.class, performance);
        assertNotNull(layout.getSvgLayout());
        assertFalse(layout.getSeats().isEmpty());
        // The preview is opened on the same initialised performance and has to show the same SVG
        // drawing.
        assertNotNull(open(BuyTicketsVenuePreviewActivity.class, performance).getSvgLayout());
    }

    @Test
    public void bitmapVenueOpensWithItsPicture() throws Exception {
        Performance performance = initBasket(201, 2);
        assertNotNull(open(BuyTicketsSeatSelectorActivity.class, performance).getBitmapLayout());
        assertNotNull(open(BuyTicketsVenuePreviewActivity.class, performance).getBitmapLayout());
    }

    @Test
    public void plainVenueOpensWithItsSeats() throws Exception {
        Performance performance = initBasket(301, 3);
        assertFalse(open(BuyTicketsSeatSelectorActivity.class, performance).getSeats().isEmpty());
        assertFalse(open(BuyTicketsVenuePreviewActivity.class, performance).getSeats().isEmpty());
    }
}
