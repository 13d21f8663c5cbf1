/*
 * Checks the sync of "my tickets" end to end, using the log-in, purchase, sync, network and wait
 * helpers inherited from MyTicketsHost. One case checks that a sync turns a paid purchase into a
 * ticket package and stores it in QuavaniaPurchase. Another checks that a request made while a
 * sync runs joins that sync and schedules no second job. The last checks that a failed sync keeps
 * the stored packages and leaves no syncing or loading flag set.
 */
package sk.quavania.android.purchase.app;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketSeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncMyTicketsServiceTest extends MyTicketsHost {

   @Test
   public void syncBuildsThePackagesOfPaidPurchases() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 2);

      // The result is later compared with what QuavaniaPurchase holds, so the sync must both
      // return and store the same packages.
      ArrayList<TicketPackage> packages = syncedTickets();

      assertEquals(1, packages.size());
      TicketPackage hamlet = packages.get(0);
      assertEquals(101, hamlet.getId());
      assertEquals("Hamlet", hamlet.getName());
      assertTrue(hamlet.isActivationAvailable());
      assertEquals(1, hamlet.getTicketPerformances().size());
      ArrayList<TicketSeat> seats = hamlet.getTicketPerformances().get(0).getTicketSeats();
      assertEquals(2, seats.size());
      assertEquals("Stalls", seats.get(0).getSectorName());
      assertEquals("demo@quavania.example", seats.get(0).getOwnerInfo().get(0).getValue());
      assertEquals(packages, QuavaniaPurchase.get().getTickets());
      // Once the sync has delivered, the loading flag must be cleared again.
      assertFalse(QuavaniaPurchase.get().isMyTicketsLoading());
   }

   @Test
   public void aSecondRequestDuringTheSyncJoinsIt() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 1);
      QuavaniaPurchase.get().requestMyTickets(listener);
      // The job scheduled by requestMyTickets is cancelled so the test can run the service's work
      // itself, on a thread it controls, and make the second request while that work is still
      // running.
      JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
      scheduler.cancel(SyncMyTicketsService.JOB_ID);
      final SyncMyTicketsService service = Robolectric.setupService(SyncMyTicketsService.class);
      Thread work = new Thread(() -> service.onHandleWork(new android.content.Intent()));
      work.start();
      // Blocks until the service reports a running sync, so the second request below arrives
      // during it rather than before or after.
      await(SyncMyTicketsService::isSyncing);

      final ArrayList<ArrayList<TicketPackage>> second = new ArrayList<>();
      QuavaniaPurchase.MyTicketsChangeListener secondListener = second::add;
      QuavaniaPurchase.get().requestMyTickets(secondListener);
      // With no pending job, the second request has been attached to the running sync instead of
      // scheduling another one.
      assertNull("no second sync", scheduler.getPendingJob(SyncMyTicketsService.JOB_ID));

      await(() -> !work.isAlive());
      // Runs anything queued on the main looper, so deliveries to the listeners happen before they
      // are counted.
      shadowOf(Looper.getMainLooper()).idle();
      // Each of the two listeners gets exactly one delivery from the single sync, and the second
      // one's list holds the one bought package.
      assertEquals(1, delivered.size());
      assertEquals(1, second.size());
      assertEquals(1, second.get(0).size());
   }

   @Test
   public void aFailedSyncKeepsTheStoredPackagesAndLeavesNoSyncStuck() throws Exception {
      logIn();
      buyPaid(101, 1, 11, 1);
      assertEquals(1, syncedTickets().size());

      goOffline();
      // With the network off the sync fails, yet the package stored by the earlier sync is still
      // reported.
      assertEquals("stored package kept", 1, syncedTickets().size());
      assertFalse(SyncMyTicketsService.isSyncing());
      assertFalse(QuavaniaPurchase.get().isMyTicketsLoading());

      // A later purchase is synced normally after going back online, so the failed sync left
      // nothing blocking the next one.
      goOnline();
      buyPaid(201, 3, 31, 1);
      assertEquals(2, syncedTickets().size());
   }
}
