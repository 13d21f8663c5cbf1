/*
 * Drives the screen that takes an event id, a text id or a performance and decides where to go
 * next; each test calls start before open builds the activity from started(). Results are read
 * from the activity it starts while finishing, from the texts of the latest shown dialog, or from
 * its attached fragments. The last test makes loading fail by pointing the server property at a
 * stopped server, then points it back and taps reload.
 */
package sk.quavania.android.purchase;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.activities.BuyTicketsOpenBuyTicketsActivityDialogActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsPerformanceWebOnlyDialogFragment;
import sk.quavania.library.connection.Request;
import sk.quavania.library.utils.Const;
import stubs.ticketing.TicketingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event opened by id, text id or performance is routed by its first performance. */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketsOpenBuyTicketsActivityDialogActivityTest extends StandInHost {

   /**
    * setup runs the lifecycle up to resumed, so loading is under way when open returns.
    */
   private BuyTicketsOpenBuyTicketsActivityDialogActivity open() {
      return Robolectric.buildActivity(BuyTicketsOpenBuyTicketsActivityDialogActivity.class, started()).setup().get();
   }

   private void assertOpensPurchase(final BuyTicketsOpenBuyTicketsActivityDialogActivity open, int performanceId) throws InterruptedException {
      // The next started activity is read only once the screen is finishing, after it has made its
      // choice.
      await(open::isFinishing);
      Intent buy = shadowOf(open).getNextStartedActivity();
      assertEquals(BuyTicketsActivity.class.getName(), buy.getComponent().getClassName());
      // getIntExtra falls back to 0, so a missing extra fails for every expected id.
      assertEquals(performanceId, buy.getIntExtra("perfomanceId", 0));
   }

   private String dialogShown() throws InterruptedException {
      // Waits for a dialog that exists and is showing. Callers pass the returned texts as the
      // assertion message, so a failure shows what was on screen.
      await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
      return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
   }

   @Test
   public void anEventIdOnSaleOpensThePurchase() throws Exception {
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, 2);
      assertOpensPurchase(open(), 201);
   }

   @Test
   public void aTextIdOnSaleOpensThePurchase() throws Exception {
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, "hamlet");
      assertOpensPurchase(open(), 101);
   }

   @Test
   public void aSoldOutPerformanceShowsItsState() throws Exception {
      final List<Performance> hamlet = new ArrayList<>();
      // Fetches event 1's performances directly so the screen can be handed a Performance object;
      // get(1) below needs two or more of them.
      QuavaniaPurchase.get().makeRequest(new Request(Const.SERVER + "performance/quickpurchaseout?id_event_out=1&purpose=www&minimal=true",
            Performance[].class), response -> {
         for (Performance performance : (Performance[]) response.getResponseObject().getReturnedObject())
            hamlet.add(performance);
      });
      await(() -> !hamlet.isEmpty());

      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, hamlet.get(1));
      open();
      String dialog = dialogShown();
      // Both the short and the long sold-out texts must appear.
      assertTrue(dialog, dialog.contains(host.getString(R.string.performance_current_state_sold_out_short)));
      assertTrue(dialog, dialog.contains(host.getString(R.string.performance_current_state_sold_out)));
   }

   @Test
   public void aWebOnlyPerformanceShowsTheWebOnlyDialog() throws Exception {
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, 3);
      final BuyTicketsOpenBuyTicketsActivityDialogActivity open = open();
      // The route is shown only by the attached web-only dialog fragment; no text is checked.
      await(() -> {
         for (Fragment fragment : open.getSupportFragmentManager().getFragments())
            if (fragment instanceof BuyTicketsPerformanceWebOnlyDialogFragment)
               return true;
         return false;
      });
   }

   @Test
   public void anUnknownIdCannotBeLoaded() throws Exception {
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, 99);
      open();
      String dialog = dialogShown();
      assertTrue(dialog, dialog.contains(host.getString(R.string.dialog_error_load_performance_text)));
   }

   @Test
   public void anEventWithoutPerformancesCannotBeLoaded() throws Exception {
      // An event with no performances ends in the same load error as an unknown id.
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, "summer-festival");
      open();
      String dialog = dialogShown();
      assertTrue(dialog, dialog.contains(host.getString(R.string.dialog_error_load_performance_text)));
   }

   @Test
   public void aRecreatedScreenKeepsItsEvent() throws Exception {
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, "hamlet");
      ActivityController<BuyTicketsOpenBuyTicketsActivityDialogActivity> controller =
            Robolectric.buildActivity(BuyTicketsOpenBuyTicketsActivityDialogActivity.class, started()).setup();
      // recreate destroys and rebuilds the activity, so opening 101 after it shows that the text
      // id was kept.
      controller.recreate();
      assertOpensPurchase(controller.get(), 101);
   }

   @Test
   public void aConnectionErrorReloadsBothRequests() throws Exception {
      // A server that is started and stopped at once gives a URL nothing answers on, so the
      // requests fail and the reload view appears.
      TicketingServer down = new TicketingServer(0);
      down.stop();
      System.setProperty(Const.SERVER_PROPERTY, down.getUrl());
      BuyTicketsOpenBuyTicketsActivityDialogActivity.start(host, 2);
      final BuyTicketsOpenBuyTicketsActivityDialogActivity open = open();
      await(() -> open.findViewById(R.id.connection_reload) != null);
      // Lets work still in flight end, and runs what it posted to the main looper, before the
      // server is switched back.
      Thread.sleep(300);
      shadowOf(Looper.getMainLooper()).idle();

      System.setProperty(Const.SERVER_PROPERTY, server.getUrl());
      // Reload must send the requests again to the restored server and then open performance 201.
      open.findViewById(R.id.connection_reload).performClick();
      assertOpensPurchase(open, 201);
   }
}
