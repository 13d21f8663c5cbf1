/*
 * Checks the events screen against the ticketing test server. open() has the host start
 * QuavaniaEventsActivity, builds the screen from the intent that start asked for, and runs the
 * main looper until the list arrives. row() finds the laid-out row of one performance. The tests
 * cover the listed events, which rows start a purchase and which only show their state, the empty
 * state without a server, a restore while a request is pending, and the listener the host uses for
 * the same list.
 */
package sk.quavania.android.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.QuavaniaEventsActivity;
import sk.quavania.android.purchase.entities.simple.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The events list of the locality, what a tap on a row does, and the host's events request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class QuavaniaEventsActivityTest extends StandInHost {

   /**
    * getEvents stays null until the reply arrives, so callers get a set list, possibly empty, once
    * this returns.
    */
   private QuavaniaEventsActivity open() throws InterruptedException {
      QuavaniaEventsActivity.start(host);
      final QuavaniaEventsActivity events = Robolectric.buildActivity(QuavaniaEventsActivity.class, started()).setup().get();
      await(() -> events.getEvents() != null);
      return events;
   }

   /** The row that shows the performance. */
   private View row(QuavaniaEventsActivity events, int performanceId) {
      // Only rows laid out in the recycler's window are children, so a performance below the
      // screen fails as not shown even when it is in the list.
      RecyclerView list = events.findViewById(R.id.recycler_view);
      for (int i = 0; i < list.getChildCount(); i++)
         if (events.getEvents().get(list.getChildAdapterPosition(list.getChildAt(i))).getId() == performanceId)
            return list.getChildAt(i);
      throw new AssertionError(performanceId + " not shown");
   }

   @Test
   public void listsThePerformancesAndOpensThePurchasableOne() throws Exception {
      QuavaniaEventsActivity events = open();

      assertEquals(View.VISIBLE, events.findViewById(R.id.recycler_view).getVisibility());
      List<String> names = new ArrayList<>();
      for (Event event : events.getEvents())
         names.add(event.getId() + " " + event.getName() + " / " + event.getPlaceFormatted());
      // The list keeps one entry per performance, in the server's order: 101 and 102 are both
      // Hamlet at City Theatre.
      assertEquals("[101 Hamlet / City Theatre, 102 Hamlet / City Theatre, 201 Hockey: Kosice - Zilina / Winter Stadium, "
            + "301 Jazz Evening / Studio Club, 302 Jazz Evening / Studio Club]", names.toString());

      // 101 is purchasable: its tap starts BuyTicketsActivity with the performance id, its venue
      // id and the locality as extras.
      row(events, 101).performClick();
      Intent buy = shadowOf(events).getNextStartedActivity();
      assertEquals(BuyTicketsActivity.class.getName(), buy.getComponent().getClassName());
      assertEquals(101, buy.getIntExtra("perfomanceId", 0));
      assertEquals(1, buy.getIntExtra("venueId", 0));
      assertEquals("SK", buy.getStringExtra("locality"));
   }

   @Test
   public void soldOutAndWebOnlyRowsShowTheirStatus() throws Exception {
      QuavaniaEventsActivity events = open();

      // 102 is sold out and 301 sells only on the web; a tap shows that state as a toast and
      // starts no activity.
      row(events, 102).performClick();
      assertEquals(events.getString(R.string.performance_current_state_sold_out), ShadowToast.getTextOfLatestToast());
      row(events, 301).performClick();
      assertEquals(events.getString(R.string.performance_current_state_web_only), ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(events).getNextStartedActivity());
   }

   @Test
   public void withoutTheServerTheListIsEmpty() throws Exception {
      // Stopping the server before the screen opens makes the request fail, yet the screen still
      // sets a list, an empty one, and swaps the loading view for the empty view.
      server.stop();
      QuavaniaEventsActivity events = open();

      assertEquals(0, events.getEvents().size());
      assertEquals(View.VISIBLE, events.findViewById(R.id.empty_view).getVisibility());
      assertEquals(View.GONE, events.findViewById(R.id.loading).getVisibility());
   }

   @Test
   public void aScreenRestoredWhileWaitingAsksAgain() throws Exception {
      // A saved state that marks the events request as pending must still end in a shown list, so
      // the restored screen has to ask the server again.
      Bundle waiting = new Bundle();
      waiting.putBoolean("waitingForEvents", true);
      QuavaniaEventsActivity.start(host);
      final QuavaniaEventsActivity events = Robolectric.buildActivity(QuavaniaEventsActivity.class, started()).setup(waiting).get();
      await(() -> events.getEvents() != null);
      assertEquals(View.VISIBLE, events.findViewById(R.id.recycler_view).getVisibility());
   }

   @Test
   public void theHostGetsTheSameEvents() throws Exception {
      final List<Event> got = new ArrayList<>();
      final int[] answers = {0};
      // A listener may ask again from its callback: it gets the next list too.
      QuavaniaPurchase.get().requestEvents(new QuavaniaPurchase.GetEventsListener() {
         public void onEventsReady(ArrayList<Event> events) {
            got.addAll(events);
            if (++answers[0] == 1)
               QuavaniaPurchase.get().requestEvents(this);
         }
      });
      // Two answers of five events each give ten; index 2 comes from the first answer and is the
      // hockey match, which has no status.
      await(() -> answers[0] == 2);

      assertEquals(10, got.size());
      assertEquals("Hockey: Kosice - Zilina", got.get(2).getName());
      assertNull(got.get(2).getStatus());
   }
}
