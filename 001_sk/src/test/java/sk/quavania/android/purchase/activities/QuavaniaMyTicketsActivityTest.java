/*
 * Tests the My tickets list screen under Robolectric with MyTicketsHost, which supplies the host
 * activity, login, paid purchases and a way to run queued background work synchronously. Each
 * screen is opened through QuavaniaMyTicketsActivity.start and built from the intent that start
 * recorded. The tests cover the screen with no user, with a user who has no tickets, a recreate
 * during loading, and what each row's taps open.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.MyTicketsHost;
import sk.quavania.android.purchase.entities.simple.TicketPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuavaniaMyTicketsActivityTest extends MyTicketsHost {

   /**
    * start only records an intent on host; started() returns it so the screen can be built with
    * setup.
    */
   private QuavaniaMyTicketsActivity open() {
      QuavaniaMyTicketsActivity.start(host);
      return Robolectric.buildActivity(QuavaniaMyTicketsActivity.class, started()).setup().get();
   }

   @Test
   public void withoutAUserTheScreenOffersTheLogin() {
      QuavaniaMyTicketsActivity screen = open();

      assertEquals(View.VISIBLE, screen.findViewById(R.id.no_active_user_holder).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
      screen.findViewById(R.id.button_login).performClick();
      assertEquals(QuavaniaLoginDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void aUserWithoutTicketsSeesTheEmptyState() throws Exception {
      logIn();
      QuavaniaMyTicketsActivity screen = open();
      // Loading stays visible until the queued ticket load is run.
      assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());

      // Running the queued work synchronously is what ends loading before the next checks.
      runEnqueuedSync();

      assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
   }

   @Test
   public void aScreenRecreatedWhileLoadingGetsTheTickets() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 1);
      QuavaniaMyTicketsActivity.start(host);
      ActivityController<QuavaniaMyTicketsActivity> controller = Robolectric.buildActivity(QuavaniaMyTicketsActivity.class, started()).setup();

      // The recreate happens before the queued load runs, so its result must reach the new
      // instance, not the destroyed one.
      QuavaniaMyTicketsActivity screen = controller.recreate().get();
      runEnqueuedSync();

      assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_view).getVisibility());
   }

   @Test
   public void theRowsOpenTheDetailAndTheActivation() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 1);
      buyPaid(201, 3, 31, 1);
      QuavaniaMyTicketsActivity screen = open();
      runEnqueuedSync();

      android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
      assertEquals(View.VISIBLE, list.getVisibility());
      // A RecyclerView creates child views only once measured and laid out, so a 1080 by 1920
      // layout is forced before counting rows.
      list.measure(0, 0);
      list.layout(0, 0, 1080, 1920);
      assertEquals(2, list.getChildCount());
      // The hockey package is the first row and Hamlet the second.
      View hockey = list.getChildAt(0), hamlet = list.getChildAt(1);
      assertTrue(texts(hamlet).contains("Hamlet"));

      hamlet.performClick();
      Intent detail = shadowOf(screen).getNextStartedActivity();
      assertEquals(QuavaniaTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
      // The detail screen gets the tapped package as a parcelable extra; Hamlet's package has id
      // 101.
      assertEquals(101, ((TicketPackage) detail.getParcelableExtra("ticketPackage")).getId());

      hamlet.findViewById(R.id.activate_button).performClick();
      assertEquals(QuavaniaTicketActivationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

      // The hockey row's activate info opens a dialog saying the ticket must be printed.
      hockey.findViewById(R.id.activate_info).performClick();
      assertTrue(dialogTexts().contains(screen.getString(R.string.quavania_ticket_detail_activate_ticket_need_print)));
   }
}
