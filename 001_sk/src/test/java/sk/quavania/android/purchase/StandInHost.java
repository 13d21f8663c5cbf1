package sk.quavania.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.utils.Const;
import stubs.ticketing.TicketingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of 001_sk's screens share: the ticketing stand-in, QuavaniaPurchase created the way a
 * host creates it, a plain host activity that starts the screens, and waiting for the replies.
 */
public abstract class StandInHost {

   protected TicketingServer server;
   protected Activity host;

   @Before
   public void createHost() throws Exception {
      dropInstance(); // one that a test class without this host left behind
      server = new TicketingServer(0);
      System.setProperty(Const.SERVER_PROPERTY, server.getUrl());
      create();
      host = Robolectric.setupActivity(Activity.class);
   }

   @After
   public void dropHost() throws Exception {
      server.stop();
      dropInstance();
   }

   /** Forgets the created instance, as a new process of the host would. */
   protected static void dropInstance() throws Exception {
      Field singleton = QuavaniaLibrary.class.getDeclaredField("singleton");
      singleton.setAccessible(true);
      singleton.set(null, null);
   }

   protected static void create() {
      QuavaniaPurchase.create(RuntimeEnvironment.getApplication(), new QuavaniaPurchase.Builder()
                  .setLocality(Locality.SK)
                  .setActivityStyleResId(R.style.QuavaniaPurchase_Theme)
                  .setDialogActivityStyleResId(R.style.QuavaniaPurchase_Theme_Dialog),
            new QuavaniaPurchase.QuavaniaPurchaseCallback() {
               public Intent getNativeLoginIntent(Context context) { return null; }
               public Intent getMyTicketsIntent(Context context) { return null; }
               public View createPaymentResultView(Context context, LayoutInflater inflater, ViewGroup parent, boolean payed) { return null; }
            });
   }

   /** The intent the host's start(...) call asked for. */
   protected Intent started() {
      return shadowOf(host).getNextStartedActivity();
   }

   /** Runs the main looper until the replies of the stand-in make done true. */
   protected static void await(BooleanSupplier done) throws InterruptedException {
      for (int i = 0; i < 1000; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         if (done.getAsBoolean())
            return;
         Thread.sleep(10);
      }
      throw new AssertionError("no answer in time");
   }

   /** All texts under the view, one a line. */
   protected static String texts(View view) {
      if (view instanceof TextView)
         return ((TextView) view).getText() + "\n";
      StringBuilder texts = new StringBuilder();
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
      return texts.toString();
   }
}
