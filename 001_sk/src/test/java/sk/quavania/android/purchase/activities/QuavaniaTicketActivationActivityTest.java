/*
 * Tests the ticket activation screen, which shows one barcode page per seat of a bought package.
 * On opening, the screen asks for a performance through
 * QuavaniaTicketPerformanceSelectorDialogActivity started for result. select builds that selector
 * from the recorded intent, lets a Pick act on it, and feeds its result code and intent back to
 * the screen. Once a performance is chosen, TicketPageFragment pages draw the barcodes, which
 * drawnPages waits for, and most tests first log in, buy through MyTicketsHost and open the first
 * synced package.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.MyTicketsHost;
import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.android.purchase.fragments.TicketActivation.TicketPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuavaniaTicketActivationActivityTest extends MyTicketsHost {

   /**
    * start only records an intent on host; started() returns it so the screen can be built with
    * setup.
    */
   private QuavaniaTicketActivationActivity open(TicketPackage ticketPackage) {
      QuavaniaTicketActivationActivity.start(host, ticketPackage);
      return Robolectric.buildActivity(QuavaniaTicketActivationActivity.class, started()).setup().get();
   }

   /** Opens the performance selector the screen asked for, lets pick run on it and hands its result back. */
   private static void select(QuavaniaTicketActivationActivity screen, Pick pick) {
      ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(QuavaniaTicketPerformanceSelectorDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
      Activity selector = Robolectric.buildActivity(QuavaniaTicketPerformanceSelectorDialogActivity.class, asked.intent).setup().get();
      pick.on(selector);
      // The selector's own result code and data are delivered, so a Pick that finishes without
      // choosing reaches the screen as such.
      shadowOf(screen).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
   }

   /**
    * One action on the built selector; the tests pass lambdas or Activity::finish.
    */
   private interface Pick {
      void on(Activity selector);
   }

   /** The barcodes the pages drew, one a seat, once they are drawn. */
   private static ArrayList<TicketPageFragment> drawnPages(final QuavaniaTicketActivationActivity screen, final int count) throws InterruptedException {
      final ArrayList<TicketPageFragment> pages = new ArrayList<>();
      await(() -> {
         // Cleared on every poll so pages found on an earlier try are not counted twice.
         pages.clear();
         // A page counts only when its view exists and its barcode ImageView holds a
         // BitmapDrawable, that is once the bitmap has been set.
         for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof TicketPageFragment && fragment.getView() != null
                  && ((ImageView) fragment.getView().findViewById(R.id.barcode)).getDrawable() instanceof BitmapDrawable)
               pages.add((TicketPageFragment) fragment);
         // The count must match exactly: two seats give two drawn pages, not merely at least two.
         return pages.size() == count;
      });
      return pages;
   }

   @Test
   public void onePerformanceGoesStraightToTheBarcodes() throws Exception {
      logIn();
      // Two seats of a single performance, so the package has one performance to activate.
      buyPaid(101, 1, 11, 2);
      TicketPackage hamlet = syncedTickets().get(0);
      TicketSeat seat = hamlet.getTicketPerformances().get(0).getTicketSeats().get(0);
      QuavaniaTicketActivationActivity screen = open(hamlet);

      // With one performance the selector answers at once, without a choice from the user.
      select(screen, selector -> assertTrue("answers at once", selector.isFinishing()));

      TicketPageFragment page = drawnPages(screen, 2).get(0);
      assertEquals(TicketBarcodeType.code_qr, seat.getBarcodeType());
      // The number is shown with a space after each character, e.g. 1234 becomes "1 2 3 4 " and,
      // trimmed, "1 2 3 4".
      assertEquals(seat.getBarcode().replaceAll("(.)", "$1 ").trim(), texts(page.getView().findViewById(R.id.code_number)).trim());
      assertEquals("Stalls", texts(screen.findViewById(R.id.sector_value)).trim());
   }

   @Test
   public void severalPerformancesGoThroughTheSelector() throws Exception {
      logIn();
      // This package spans two performances, so the selector lists two rows and a choice is
      // needed.
      buyPaid(302, 5, 51, 1);
      TicketPackage pass = syncedTickets().get(0);
      QuavaniaTicketActivationActivity screen = open(pass);

      select(screen, selector -> {
         RecyclerView list = selector.findViewById(R.id.recycler_view);
         // The list is measured and laid out so its rows exist before they are counted and tapped.
         list.measure(0, 0);
         list.layout(0, 0, 1080, 1920);
         assertEquals(2, list.getChildCount());
         list.getChildAt(0).performClick();
      });

      // The date shown is that of the first performance, the row that was tapped.
      assertEquals(pass.getTicketPerformances().get(0).getDateFormatted(), texts(screen.findViewById(R.id.date_text)).trim());
      drawnPages(screen, 1);
      assertEquals(TicketBarcodeType.code_code128b, pass.getTicketPerformances().get(0).getTicketSeats().get(0).getBarcodeType());
   }

   @Test
   public void closingTheSelectorEndsTheScreen() throws Exception {
      logIn();
      buyPaid(302, 5, 51, 1);
      QuavaniaTicketActivationActivity screen = open(syncedTickets().get(0));

      // Finishing the selector without a pick must end the activation screen.
      select(screen, Activity::finish);

      assertTrue(screen.isFinishing());
   }

   @Test
   public void aPrintOnlyPackageSaysItMustBePrinted() throws Exception {
      logIn();
      buyPaid(201, 3, 31, 1);
      QuavaniaTicketActivationActivity screen = open(syncedTickets().get(0));

      // A package that must be printed shows the print notice in a dialog.
      assertTrue(dialogTexts().contains(screen.getString(R.string.quavania_ticket_detail_activate_ticket_need_print)));
   }

   @Test
   public void everyBarcodeTypeTheServerNamesIsDrawn() {
      // Each name is mapped by TicketBarcodeType.forValue and must yield a non-null 300 by 100
      // barcode for the same 12-digit code.
      for (String name : new String[]{"", "QRCODE", "code 39", "2z5", "ean13", "code 128 b"})
         assertNotNull(name, TicketPageFragment.generateBarcode("100300001002", 300, 100, TicketBarcodeType.forValue(name)));
   }
}
