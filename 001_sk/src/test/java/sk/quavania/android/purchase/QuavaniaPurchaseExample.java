/*
 * Runs the library once the way a host app would and shows the result. It starts the ticketing
 * test server and sets its address as the server property before QuavaniaPurchase is created with
 * the SK locality and the project's themes. A plain activity then starts the events screen, and
 * the test waits for the screen's list. It prints each laid-out row with its name, date, place and
 * sale state, and draws the window into target/quavania-events.png.
 */
package sk.quavania.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sk.quavania.android.purchase.activities.QuavaniaEventsActivity;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.library.Locality;
import sk.quavania.library.utils.Const;
import stubs.ticketing.TicketingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of 001_sk: the host app's part on the Android host (Robolectric). It starts the ticketing
 * stand-in, points quavania.server at it, creates QuavaniaPurchase with the project's themes, opens the
 * events list, prints the rows it shows and saves a screenshot to target/quavania-events.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class QuavaniaPurchaseExample {

   @Test
   public void start() throws Exception {
      TicketingServer server = new TicketingServer(0);
      // The property is set before create, so the library's requests go to this server.
      System.setProperty(Const.SERVER_PROPERTY, server.getUrl());

      // Only the events list is shown here, so all three host callbacks return null.
      QuavaniaPurchase.create(RuntimeEnvironment.getApplication(), new QuavaniaPurchase.Builder()
                  .setLocality(Locality.SK)
                  .setActivityStyleResId(R.style.QuavaniaPurchase_Theme)
                  .setDialogActivityStyleResId(R.style.QuavaniaPurchase_Theme_Dialog),
            new QuavaniaPurchase.QuavaniaPurchaseCallback() {
               public Intent getNativeLoginIntent(Context context) { return null; }
               public Intent getMyTicketsIntent(Context context) { return null; }
               public View createPaymentResultView(Context context, LayoutInflater inflater, ViewGroup parent, boolean payed) { return null; }
            });

      Activity host = Robolectric.setupActivity(Activity.class);
      QuavaniaEventsActivity.start(host);
      // start() only records the request on the host, because Robolectric launches nothing by
      // itself, so the screen is built from that recorded intent.
      QuavaniaEventsActivity events = Robolectric.buildActivity(QuavaniaEventsActivity.class,
            shadowOf(host).getNextStartedActivity()).setup().get();
      // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper so the
      // server's reply is delivered; getEvents stays null until then.
      for (int i = 0; i < 1000 && events.getEvents() == null; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      // One more idle after the list arrives lets the recycler lay out its rows before they are
      // counted.
      shadowOf(Looper.getMainLooper()).idle();

      RecyclerView list = (RecyclerView) events.findViewById(R.id.recycler_view);
      ArrayList<Event> shown = events.getEvents();
      // The child count can be below the list size, since only rows that fit the w411dp-h891dp
      // window are laid out.
      System.out.println(list.getChildCount() + " of " + shown.size() + " events shown:");
      for (int i = 0; i < list.getChildCount(); i++) {
         View row = list.getChildAt(i);
         // Each child is mapped to its event through its adapter position, not its child index.
         Event event = shown.get(list.getChildAdapterPosition(row));
         System.out.println(text(row, R.id.name) + " | " + text(row, R.id.date) + " | " + text(row, R.id.place)
               + " | " + (event.isPurchaseAvailable() ? "on sale" : event.getStatus()));
      }

      View screen = events.getWindow().getDecorView();
      // Native graphics mode makes draw() produce real pixels at the decor view's measured size.
      // PNG is lossless, so the quality of 100 has no effect. The target directory must exist, or
      // the stream cannot be opened.
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      File png = new File("target/quavania-events.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: " + png.getAbsolutePath());
      server.stop();
   }

   private static String text(View row, int id) {
      return ((TextView) row.findViewById(id)).getText().toString();
   }
}
