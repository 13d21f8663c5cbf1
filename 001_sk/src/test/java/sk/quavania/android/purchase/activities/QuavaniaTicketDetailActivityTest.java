/*
 * Drives the ticket detail screen under Robolectric for tickets bought and synced through the
 * MyTicketsHost helpers, then checks which named sections the screen adds and what they show. Each
 * test logs in, buys paid seats, takes the first package the sync delivers and opens the screen
 * for it through the activity's own start method. Sections are looked up by fragment tag, so a
 * missing section reads as null, and the text helpers are used only on sections that must exist.
 * The changes section fills in after setup, which is why those tests wait, and the offline cases
 * are made by switching the server address.
 */
package sk.quavania.android.purchase.activities;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.MyTicketsHost;
import sk.quavania.android.purchase.entities.ChangeCancelation;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.fragments.TicketDetail.ChangesSectionFragment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuavaniaTicketDetailActivityTest extends MyTicketsHost {

   /**
    * Goes through the activity's start method with host rather than a hand-made intent, then
    * builds and sets up the screen from started(), so it has to follow that start call.
    */
   private QuavaniaTicketDetailActivity open(TicketPackage ticketPackage) {
      QuavaniaTicketDetailActivity.start(host, ticketPackage);
      return Robolectric.buildActivity(QuavaniaTicketDetailActivity.class, started()).setup().get();
   }

   private static Fragment section(QuavaniaTicketDetailActivity screen, String name) {
      // Each section fragment is tagged with this prefix plus its name, e.g.
      // "eventReservationSection_map"; null means the screen did not add that section.
      return screen.getSupportFragmentManager().findFragmentByTag("eventReservationSection_" + name);
   }

   private static String sectionTexts(QuavaniaTicketDetailActivity screen, String name) {
      return texts(section(screen, name).getView());
   }

   @Test
   public void aSinglePerformanceShowsItsSections() throws Exception {
      logIn();
      // Performance 101, sector 1, price category 11, two seats; the sync then delivers this
      // purchase as the first package.
      buyPaid(101, 1, 11, 2);
      TicketPackage hamlet = syncedTickets().get(0);

      final QuavaniaTicketDetailActivity screen = open(hamlet);

      assertTrue(sectionTexts(screen, "header").contains("Hamlet"));
      String tickets = sectionTexts(screen, "tickets");
      assertTrue(tickets, tickets.contains("(2)") && tickets.contains("Stalls") && tickets.contains("demo@quavania.example"));
      String dates = sectionTexts(screen, "dates").trim();
      // One date ending in the relative mark and only one opening bracket, so the date is shown
      // once.
      assertTrue(dates, dates.endsWith("(in 7 days)") && dates.indexOf('(') == dates.lastIndexOf('('));
      assertTrue(sectionTexts(screen, "cities").contains("City Theatre\nMain Street 1"));
      assertNotNull("venue with coordinates", section(screen, "map"));
      assertNull(section(screen, "performances"));

      // The changes arrive after the screen is set up, so the test waits before reading or
      // clicking them; the next line checks that they were also stored for the user.
      await(() -> sectionTexts(screen, "changes").contains("Cast change"));
      assertNotNull("kept for offline use", QuavaniaPurchase.get().getActiveAppUser().getPerformanceChangeCancelation(hamlet));
      ((ViewGroup) section(screen, "changes").getView().findViewById(R.id.changes_holder)).getChildAt(0).performClick();
      // getNextStartedActivity takes the intent off the queue, so the check after the about click
      // sees a new start, not this one.
      assertEquals(QuavaniaHtmlContentDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      section(screen, "about").getView().findViewById(R.id.about_holder).performClick();
      assertEquals(QuavaniaHtmlContentDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void severalPerformancesListEachWithItsSeats() throws Exception {
      logIn();
      // Performance 302 is a pass covering two performances, and two seats make two tickets.
      buyPaid(302, 5, 51, 2);
      TicketPackage pass = syncedTickets().get(0);
      assertEquals(2, pass.getTicketPerformances().size());
      assertEquals(2, pass.getTicketsCount());
      // The changes kept for the pass are found through each of its performances.
      ArrayList<ChangeCancelation> changes = new ArrayList<>();
      QuavaniaPurchase.get().getActiveAppUser().setPerformanceChanges(pass, changes);
      for (TicketPerformance performance : pass.getTicketPerformances())
         assertSame(changes, QuavaniaPurchase.get().getActiveAppUser().getPerformanceChangeCancelation(performance));

      QuavaniaTicketDetailActivity screen = open(pass);

      // A pass shows a list of performances in place of the single dates section.
      assertNull(section(screen, "dates"));
      assertEquals(2, ((ViewGroup) section(screen, "performances").getView().findViewById(R.id.holder)).getChildCount());
      // Each performance entry of a pass carries the same tickets: they are listed once, a separator before each.
      assertTrue(sectionTexts(screen, "tickets").contains("(" + pass.getTicketsCount() + ")"));
      // With 2 tickets the holder has 2 separators and 2 ticket rows, so 4 children.
      assertEquals(2 * pass.getTicketsCount(), ((ViewGroup) section(screen, "tickets").getView().findViewById(R.id.tickets_holder)).getChildCount());
   }

   @Test
   public void offlineChangesComeFromTheStoredListOrShowTheConnectionError() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 1);
      TicketPackage hamlet = syncedTickets().get(0);
      goOffline();

      // Two screens are opened while offline, so one can be retried with its reload button and the
      // other with refresh().
      final QuavaniaTicketDetailActivity offline = open(hamlet), refreshed = open(hamlet);
      await(() -> section(offline, "changes").getView().findViewById(R.id.connection_reload) != null
            && section(refreshed, "changes").getView().findViewById(R.id.connection_reload) != null);

      goOnline();
      section(offline, "changes").getView().findViewById(R.id.connection_reload).performClick();
      await(() -> sectionTexts(offline, "changes").contains("Cast change"));
      // A refresh after the connection error shows what it loads, not the error again.
      ((ChangesSectionFragment) section(refreshed, "changes")).refresh();
      await(() -> sectionTexts(refreshed, "changes").contains("Cast change"));

      // The changes loaded online were stored, so a screen opened offline afterwards shows them
      // and no reload button.
      goOffline();
      final QuavaniaTicketDetailActivity again = open(hamlet);
      await(() -> sectionTexts(again, "changes").contains("Cast change"));
      assertNull(section(again, "changes").getView().findViewById(R.id.connection_reload));
   }

   @Test
   public void withoutAPackageTheScreenShowsTheError() {
      // Built without an intent, so no ticket package reaches the screen and it has to show its
      // default error dialog.
      QuavaniaTicketDetailActivity screen = Robolectric.buildActivity(QuavaniaTicketDetailActivity.class).setup().get();

      assertTrue(dialogTexts().contains(screen.getString(R.string.screen_error_default_text)));
   }

}
