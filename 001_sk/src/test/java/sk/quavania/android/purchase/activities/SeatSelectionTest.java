/*
 * Exercises the purchase flow around the seat map under Robolectric. Each test opens the purchase
 * screen for a performance and venue, waits for the shared BasketController, then builds the seat
 * selector or the venue preview from the intent the purchase screen's buttons start. Seats are
 * picked by calling the selector's click handlers, and the test waits until the basket holds the
 * expected number of items. Dialogs are found as the last showing DialogFragment and read by their
 * text, which covers the confirm, error and full-basket cases. The purchase screen kept in a field
 * is reused for the price legend and the partner code.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.StandInHost;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicektsSectorPriceLegendDialogFragment;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seat map, the venue preview, the price legend and the partner code, started from the purchase screen against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeatSelectionTest extends StandInHost {

   /**
    * Set by openPurchase; every helper that clicks on the purchase screen needs it set first.
    */
   private BuyTicketsActivity purchase;

   /** Opens the purchase screen as the host does and waits until its basket is ready. */
   private void openPurchase(int performanceId, int venueId) throws InterruptedException {
      BuyTicketsActivity.start(host, Locality.SK, performanceId, venueId);
      purchase = Robolectric.buildActivity(BuyTicketsActivity.class, started()).setup().get();
      // Waits both for the basket init and for the purchase options to be laid out, because later
      // helpers click those options.
      await(() -> BasketController.isInitializedAndValid() && purchase.findViewById(R.id.option_normal_purchase) != null);
   }

   /** "Choose own seats" on the purchase screen, then the seat map it starts, once its layout is shown. */
   private BuyTicketsSeatSelectorActivity openSeatSelector() throws InterruptedException {
      purchase.findViewById(R.id.option_normal_purchase).performClick();
      // The selector is built from the intent the purchase screen started, so it gets whatever
      // extras that screen puts in.
      Intent intent = shadowOf(purchase).getNextStartedActivity();
      final BuyTicketsSeatSelectorActivity selector = Robolectric.buildActivity(BuyTicketsSeatSelectorActivity.class, intent).setup().get();
      // The layout appears only after setup, so the selector is returned once it shows one.
      await(() -> layoutOf(selector) != null);
      return selector;
   }

   /** "Show stage" on the purchase screen, then the view-only preview it starts. */
   private BuyTicketsVenuePreviewActivity openPreview() {
      purchase.findViewById(R.id.show_stage).performClick();
      // Nothing is awaited here; each caller waits for the layout it expects, which differs
      // between venues.
      return Robolectric.buildActivity(BuyTicketsVenuePreviewActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
   }

   private static SeatSelectorView.VenueLayout layoutOf(android.app.Activity activity) {
      SeatSelectorView view = (SeatSelectorView) activity.findViewById(R.id.seat_selector);
      // Null before the view exists or before it has a layout, so await conditions can call it at
      // any time.
      return view == null ? null : view.getVenueLayout();
   }

   /** The dialog fragment shown last, or null. */
   private static DialogFragment shownDialog(android.support.v4.app.FragmentActivity activity) {
      DialogFragment shown = null;
      // Fragments are scanned in manager order and each showing dialog overwrites the previous
      // match, so the last one showing wins.
      for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
         if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing())
            shown = (DialogFragment) fragment;
      return shown;
   }

   private static String dialogText(android.support.v4.app.FragmentActivity activity) {
      DialogFragment shown = shownDialog(activity);
      // Empty when nothing is shown, so a shown dialog without any text counts as no dialog for
      // hasDialog.
      return shown == null ? "" : texts(shown.getDialog().getWindow().getDecorView());
   }

   private static void clickInDialog(android.support.v4.app.FragmentActivity activity, int id) {
      // Throws if no dialog is showing, so callers await hasDialog first.
      shownDialog(activity).getDialog().findViewById(id).performClick();
   }

   private static boolean hasDialog(android.support.v4.app.FragmentActivity activity) {
      return !dialogText(activity).isEmpty();
   }

   /** Taps a seat on the map and waits for the basket to hold count items. */
   private static void tapAndWait(BuyTicketsSeatSelectorActivity selector, Seat seat, final int count) throws InterruptedException {
      selector.onSeatClick(seat);
      // The wait is for the exact count, not for any change, so a tap that adds none or too many
      // keeps the wait from ending.
      await(() -> BasketController.getBasket().getBasketItems().size() == count);
   }

   @Test
   public void svgVenueAddsAndRemovesSeatsAndContinueReturnsTheBasket() throws Exception {
      openPurchase(101, 1);
      final BuyTicketsSeatSelectorActivity selector = openSeatSelector();
      Seat first = (Seat) layoutOf(selector).getSeats().get(0), second = (Seat) layoutOf(selector).getSeats().get(1);
      tapAndWait(selector, first, 1);
      tapAndWait(selector, second, 2);
      assertTrue(first.isSelected() && second.isSelected());

      // Tapping a selected seat again asks for confirmation instead of removing the seat; the
      // primary button confirms the removal.
      selector.onSeatClick(second);
      await(() -> hasDialog(selector));
      assertTrue(dialogText(selector).contains(selector.getString(R.string.seat_selector_dialog_activity_confirm_seat_remove_text)));
      clickInDialog(selector, R.id.quavania_lib_dialog_primary_button);
      await(() -> BasketController.getBasket().getBasketItems().size() == 1);
      assertFalse(second.isSelected());

      // Continue finishes the selector, and the basket keeps only the first seat.
      selector.findViewById(R.id.continue_button).performClick();
      assertTrue(selector.isFinishing());
      assertEquals(first.getId(), BasketController.getBasket().getBasketItems().get(0).getVenueSeatId());
   }

   @Test
   public void seatTakenByAnotherBasketIsRefused() throws Exception {
      openPurchase(101, 1);
      final BuyTicketsSeatSelectorActivity selector = openSeatSelector();
      Seat seat = (Seat) layoutOf(selector).getSeats().get(0);
      // Adds the seat on the server under another pseudo user, so this client's add request for
      // that seat fails.
      new URL(server.getUrl() + "basket/AddSeats/101/" + seat.getId() + "?pseudoUserGuid=another-buyer").openStream().close();

      selector.onSeatClick(seat);
      await(() -> hasDialog(selector));
      assertTrue(dialogText(selector).contains(selector.getString(R.string.seat_selector_dialog_activity_seat_add_error_title)));
      assertTrue(BasketController.getBasket().getBasketItems().isEmpty());
   }

   @Test
   public void plainVenueOverTheMaximumShowsTheFullBasket() throws Exception {
      // Performance 302 on venue 3 has plain seats; four taps fill the basket, with counts 1, 2, 3
      // and 4 awaited in turn.
      openPurchase(302, 3);
      final BuyTicketsSeatSelectorActivity selector = openSeatSelector();
      List<? extends SeatSelectorView.SeatPoint> seats = layoutOf(selector).getSeats();
      for (int i = 0; i < 4; i++)
         tapAndWait(selector, (Seat) seats.get(i), i + 1);

      // The fifth seat is refused: the dialog shows the full-basket string with {count} replaced
      // by 4, and the basket keeps four items.
      selector.onSeatClick(seats.get(4));
      await(() -> hasDialog(selector));
      assertTrue(dialogText(selector).contains(selector.getString(R.string.basket_info_dialog_full_basket_text).replace("{count}", "4")));
      assertEquals(4, BasketController.getBasket().getBasketItems().size());
   }

   @Test
   public void bitmapSectorOfUnnumberedPlacesAsksTheCount() throws Exception {
      openPurchase(201, 2);
      final BuyTicketsSeatSelectorActivity selector = openSeatSelector();
      assertNotNull(layoutOf(selector).getBitmapLayout());
      // Sector 3 holds unnumbered places, so the click asks how many rather than adding a seat;
      // option 3 adds three items.
      selector.onBitmapSectorClick(3);
      await(() -> hasDialog(selector));
      clickInDialog(selector, R.id.tickets_count_option_3);
      await(() -> BasketController.getBasket().getBasketItems().size() == 3);
   }

   @Test
   public void priceLegendListsTheCategoriesOrSaysThereAreNone() throws Exception {
      openPurchase(101, 1);
      BuyTicektsSectorPriceLegendDialogFragment legend = new BuyTicektsSectorPriceLegendDialogFragment();
      // Given the basket's performance, the legend lists its price categories, such as Stalls, and
      // hides the empty view.
      legend.setPerformance(BasketController.getPerformance());
      legend.show(purchase.getSupportFragmentManager());
      await(() -> dialogText(purchase).contains("Stalls"));
      assertEquals(View.GONE, legend.getDialog().findViewById(R.id.empty_view).getVisibility());
      legend.dismiss();

      // A second legend without a performance shows only the empty view.
      final BuyTicektsSectorPriceLegendDialogFragment empty = new BuyTicektsSectorPriceLegendDialogFragment();
      empty.show(purchase.getSupportFragmentManager());
      await(() -> empty.getDialog() != null && empty.getDialog().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
   }

   @Test
   public void previewShowsTheVenueAndItsPhotos() throws Exception {
      openPurchase(101, 1);
      final BuyTicketsVenuePreviewActivity preview = openPreview();
      // The photo gallery is filled separately from the layout, so both are awaited before a photo
      // is clicked.
      await(() -> layoutOf(preview) != null && layoutOf(preview).getSvgLayout() != null && preview.photoGallery != null);

      preview.onPhotoClick("_stage");
      Intent photos = shadowOf(preview).getNextStartedActivity();
      BuyTicketsShowImagesDialogActivity pager = Robolectric.buildActivity(BuyTicketsShowImagesDialogActivity.class, photos).setup().get();
      // The pager opens on the first of the venue's two photos.
      assertEquals("1/2", ((TextView) pager.findViewById(R.id.page_count)).getText().toString());
   }

   @Test
   public void previewOfTheBitmapVenueShowsTheSeatsOfATappedSector() throws Exception {
      openPurchase(201, 2);
      final BuyTicketsVenuePreviewActivity preview = openPreview();
      await(() -> layoutOf(preview) != null && layoutOf(preview).getBitmapLayout() != null);

      // The map point at the middle of the view is the middle of sector 6's area on the picture.
      SeatSelectorView map = (SeatSelectorView) preview.findViewById(R.id.seat_selector);
      // Centring on picture point (200, 70) at zoom 1 puts that point under the view's middle.
      map.moveToAndZoom(new PointF(200, 70), 1f);
      long now = SystemClock.uptimeMillis();
      // A down and an up at the same spot 50 ms apart make a tap rather than a drag.
      map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
      map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
      // The tap replaces the picture with the seats of the tapped sector: twelve, the same list
      // BasketController gives for sector 6.
      assertNull(layoutOf(preview).getBitmapLayout());
      assertEquals(12, layoutOf(preview).getSeats().size());
      assertEquals(BasketController.getSeatsBySector(BasketController.getSectorById(6)), layoutOf(preview).getSeats());
   }

   @Test
   public void partnerCodeIsCheckedAndApplied() throws Exception {
      openPurchase(101, 1);
      final BuyTicketsSeatSelectorActivity selector = openSeatSelector();
      tapAndWait(selector, (Seat) layoutOf(selector).getSeats().get(0), 1);
      selector.findViewById(R.id.continue_button).performClick();
      // Continue returns to the purchase screen, and the test waits until that screen shows the
      // partner code form.
      await(() -> purchase.findViewById(R.id.button_check) != null);

      purchase.findViewById(R.id.button_check).performClick();
      // With the input still empty, the check starts no activity.
      assertNull(shadowOf(purchase).getNextStartedActivity());

      purchase.findViewById(R.id.project_name).performClick();
      // The project name opens the HTML content dialog.
      assertEquals(QuavaniaHtmlContentDialogActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());

      ((EditText) purchase.findViewById(R.id.input)).setText("WRONG-CODE");
      purchase.findViewById(R.id.button_check).performClick();
      // A non-empty code makes the check start the partner code dialog; confirming a code the
      // server rejects shows the error dialog.
      final BuyTicketsEditPartnerCodeDialogActivity wrong = Robolectric.buildActivity(BuyTicketsEditPartnerCodeDialogActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
      assertEquals(View.VISIBLE, wrong.getPrimaryButton().getVisibility());
      wrong.getPrimaryButton().performClick();
      await(() -> hasDialog(wrong));
      assertTrue(dialogText(wrong).contains(wrong.getString(R.string.dialog_error_text)));

      ((EditText) purchase.findViewById(R.id.input)).setText(" PARTNER-2026 ");
      purchase.findViewById(R.id.button_check).performClick();
      final BuyTicketsEditPartnerCodeDialogActivity right = Robolectric.buildActivity(BuyTicketsEditPartnerCodeDialogActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
      right.getPrimaryButton().performClick();
      await(() -> right.isFinishing());
      assertEquals(View.VISIBLE, purchase.findViewById(R.id.discount_applied).getVisibility());
   }
}
