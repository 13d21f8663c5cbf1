/*
 * Extends the library's app user with the ticket packages the signed-in user holds and, for each
 * package, a list of change or cancellation records. setPerformanceChanges stores the records
 * under the package id. They can be read back either by the package or by one of its performances,
 * which reaches the same entry through its package id. Each stored entry records a validity moment
 * two months after it was created.
 */
package sk.quavania.android.purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import sk.quavania.android.purchase.entities.ChangeCancelation;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;

public class ActiveAppUser extends sk.quavania.library.ActiveAppUser
{
   /**
    * Keyed by TicketPackage id. A TicketPerformance finds the entry of its package through
    * getPackageId().
    */
   private HashMap<Integer, PerformanceChanges> performanceChanges = new HashMap<>();
   /**
    * Stays null until setTickets is called, so getTickets can return null.
    */
   private ArrayList<TicketPackage> tickets;

   public ActiveAppUser(String userName, String email, String token)
   {
      super(userName, email, token);
   }

   public ActiveAppUser(UserInfo userInfo)
   {
      super(userInfo.getUserName(), userInfo.getEmail(), userInfo.getToken());
   }

   public ArrayList<TicketPackage> getTickets()
   {
      return tickets;
   }

   public void setTickets(ArrayList<TicketPackage> tickets)
   {
      this.tickets = tickets;
   }

   /**
    * HashMap.put overwrites, so calling this again for the same package replaces the earlier list
    * and restarts its validity period.
    */
   public void setPerformanceChanges(TicketPackage ticketPackage, ArrayList<ChangeCancelation> changeCancelation)
   {
      PerformanceChanges performanceChanges = new PerformanceChanges(ticketPackage.getId(), changeCancelation);
      this.performanceChanges.put(ticketPackage.getId(), performanceChanges);
   }

   /**
    * Looks up the performance's package id rather than its own id, so all performances of one
    * package share one list.
    */
   public ArrayList<ChangeCancelation> getPerformanceChangeCancelation(TicketPerformance ticketPerformance)
   {
      if(performanceChanges == null)
         return null;
      // An unknown id yields null: nothing was stored for it.
      if(performanceChanges.get(ticketPerformance.getPackageId()) == null)
         return null;
      return performanceChanges.get(ticketPerformance.getPackageId()).getChangeCancellations();
   }

   public ArrayList<ChangeCancelation> getPerformanceChangeCancelation(TicketPackage ticketPackage)
   {
      if(performanceChanges == null)
         return null;
      if(performanceChanges.get(ticketPackage.getId()) == null)
         return null;
      return performanceChanges.get(ticketPackage.getId()).getChangeCancellations();
   }

   /**
    * Pairs one package's records with a moment after which isValid reports false.
    */
   public static class PerformanceChanges
   {
      /**
       * Receives the package id passed in by setPerformanceChanges.
       */
      private int performanceId;
      private ArrayList<ChangeCancelation> changeCancellations;
      private long timestampValidity;

      /**
       * Leaves every field at its default, so the validity moment is zero and isValid is false.
       */
      private PerformanceChanges()
      {
      }

      public PerformanceChanges(int performanceId, ArrayList<ChangeCancelation> changeCancellations)
      {
         this.performanceId = performanceId;
         this.changeCancellations = changeCancellations;
         this.timestampValidity = generateValidity();
      }

      /**
       * Adds two calendar months to the current time and returns epoch milliseconds; Calendar
       * clamps the day of month when the target month is shorter.
       */
      private long generateValidity()
      {
         Calendar calendar = Calendar.getInstance();
         calendar.add(Calendar.MONTH, 2);
         return calendar.getTime().getTime();
      }

      /**
       * True only while the current time is strictly before the stored moment.
       */
      public boolean isValid()
      {
         Date validity = new Date(timestampValidity);
         return validity.after(new Date());
      }

      public ArrayList<ChangeCancelation> getChangeCancellations()
      {
         return changeCancellations;
      }

      @Override
      public int hashCode()
      {
         return performanceId;
      }
   }

}
