/*
 * Checks that the active app user set on QuavaniaPurchase survives a restart of the library.
 * start() clears the library singleton before creating QuavaniaPurchase again, so each call stands
 * for a fresh start. What it reports must come from the application's shared preferences. A second
 * case puts an unreadable user entry into those preferences and expects no user to be restored.
 */
package sk.quavania.library;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sk.quavania.android.purchase.ActiveAppUser;
import sk.quavania.android.purchase.QuavaniaPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in user kept through the app preferences across a new start of the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveAppUserStoreTest
{
   @After
   public void tearDown()
   {
      // Reset so the next case does not reuse this case's library.
      QuavaniaLibrary.singleton = null;
   }

   private static QuavaniaPurchase start()
   {
      // Cleared before create so this call acts as a new start of the library.
      QuavaniaLibrary.singleton = null;
      // The callback's intents and views are not needed here, so each hook returns null.
      QuavaniaPurchase.create(RuntimeEnvironment.getApplication(), new QuavaniaPurchase.Builder().setLocality(Locality.SK), new QuavaniaPurchase.QuavaniaPurchaseCallback()
      {
         @Override
         public Intent getNativeLoginIntent(Context context)
         {
            return null;
         }

         @Override
         public Intent getMyTicketsIntent(Context context)
         {
            return null;
         }

         @Override
         public View createPaymentResultView(Context context, LayoutInflater layoutInflater, ViewGroup parent, boolean payed)
         {
            return null;
         }
      });
      return QuavaniaPurchase.get();
   }

   @Test
   public void activeUserIsStoredAndRestored()
   {
      QuavaniaPurchase purchase = start();
      assertFalse(purchase.isActiveAppUser());
      purchase.setActiveAppUser(new ActiveAppUser("user", "user@example.com", "t0ken"));
      // Tickets are set before the change is announced; the check after the restart expects a
      // non-null ticket list back.
      purchase.getActiveAppUser().setTickets(new ArrayList<>());
      purchase.notifyAppUserChanged();

      purchase = start();
      assertTrue(purchase.isActiveAppUser());
      assertEquals("user@example.com", purchase.getActiveAppUser().getEmail());
      assertEquals("t0ken", purchase.getActiveAppUser().getToken());
      assertNotNull(purchase.getActiveAppUser().getTickets());
      // The restored token is also put into the request headers as a Bearer authorization.
      assertEquals("Bearer t0ken", QuavaniaLibrary.getRequestHeaders().get("Authorization"));

      // Removing the user must also clear the stored copy, so the next start has no user.
      purchase.removeActiveAppUser();
      assertFalse(start().isActiveAppUser());
   }

   @Test
   public void storedUserThatDoesNotFitIsDropped()
   {
      // Marks a user as stored but gives an array in place of a user object, in the same
      // preferences file the library uses.
      RuntimeEnvironment.getApplication().getSharedPreferences("quavania_library", Context.MODE_PRIVATE).edit()
            .putString("isPurchaseAppUser", "true").putString("purchaseAppUser", "[1, 2]").commit();

      assertFalse(start().isActiveAppUser());
      // A second start also has no user, so the outcome holds on later starts as well.
      assertFalse(start().isActiveAppUser());
   }
}
