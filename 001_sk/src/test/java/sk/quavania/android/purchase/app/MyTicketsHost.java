package sk.quavania.android.purchase.app;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import sk.quavania.android.purchase.ActiveAppUser;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.StandInHost;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.utils.Const;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of my tickets share: the demo user logged in on the stand-in, purchases bought through
 * its HTTP API and marked paid by the test, and the system's part of running the enqueued tickets sync.
 */
public abstract class MyTicketsHost extends StandInHost {

   /** JobIntentService keeps its enqueuers, with the job scheduler of the first test's application, statically. */
   @Before
   public void forgetEnqueuers() throws Exception {
      Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
      enqueuers.setAccessible(true);
      ((Map<?, ?>) enqueuers.get(null)).clear();
   }

   /** Logs the demo user in on the stand-in and makes it the active user, as the login screens do. */
   protected void logIn() throws Exception {
      JsonObject body = new JsonObject();
      body.addProperty("Email", "demo@quavania.example");
      body.addProperty("Password", "demo-password");
      JsonObject user = call("POST", "user/Login", null, body);
      QuavaniaPurchase.get().setActiveAppUser(new ActiveAppUser(user.get("UserName").getAsString(),
            user.get("Email").getAsString(), user.get("Token").getAsString()));
   }

   /** Buys count seats of one price category for the active user and marks the payment paid. */
   protected void buyPaid(int performance, int sector, int category, int count) throws Exception {
      String token = QuavaniaPurchase.get().getActiveAppUser().getToken();
      call("GET", "basket/SelectSeats/" + performance + "/" + sector + "/" + category + "/" + count, token, null);
      JsonObject buy = new JsonObject();
      buy.addProperty("Email", "demo@quavania.example");
      buy.addProperty("ID_CardpayOption", 1);
      server.markPaid(call("POST", "basket/BasketBuy", token, buy).get("ID").getAsInt());
   }

   private JsonObject call(String method, String path, String token, JsonObject body) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
      connection.setRequestMethod(method);
      if (token != null)
         connection.setRequestProperty("Authorization", "Bearer " + token);
      if (body != null) {
         connection.setDoOutput(true);
         try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
         }
      }
      try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
         return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("Object");
      }
   }

   /** Points the client at a port where nothing answers, as when the device is offline. */
   protected static void goOffline() throws Exception {
      try (ServerSocket socket = new ServerSocket(0)) {
         System.setProperty(Const.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
      }
   }

   protected void goOnline() {
      System.setProperty(Const.SERVER_PROPERTY, server.getUrl());
   }

   /** Does the job scheduler's part: runs the enqueued sync work until it ends, as JobIntentService would. */
   protected static void runEnqueuedSync() throws Exception {
      JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
      assertNotNull("sync enqueued", scheduler.getPendingJob(SyncMyTicketsService.JOB_ID));
      final SyncMyTicketsService service = Robolectric.setupService(SyncMyTicketsService.class);
      Thread work = new Thread(() -> service.onHandleWork(new Intent()));
      work.start();
      await(() -> !work.isAlive());
      scheduler.cancel(SyncMyTicketsService.JOB_ID);
   }

   /** Held here: requestMyTickets keeps its listeners weakly. */
   protected final ArrayList<ArrayList<TicketPackage>> delivered = new ArrayList<>();
   protected final QuavaniaPurchase.MyTicketsChangeListener listener = delivered::add;

   /** My tickets as requestMyTickets delivers them once the sync ran. */
   protected ArrayList<TicketPackage> syncedTickets() throws Exception {
      delivered.clear();
      QuavaniaPurchase.get().requestMyTickets(listener);
      runEnqueuedSync();
      shadowOf(Looper.getMainLooper()).idle();
      return delivered.get(0);
   }

   /** The texts of the dialog shown last, such as an error. */
   protected static String dialogTexts() {
      shadowOf(Looper.getMainLooper()).idle();
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertNotNull("a dialog", dialog);
      return texts(dialog.getWindow().getDecorView());
   }
}
