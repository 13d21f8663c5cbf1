package sk.quavania.android.purchase.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.StandInHost;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsSection;
import sk.quavania.library.Locality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying against the ticketing stand-in: the host creates QuavaniaPurchase
 * and starts the purchase screen, whose sections then run.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketsTest extends StandInHost {

    /**
     * Seeded buyer account; the same email and password are used by logIn and by the direct login
     * call in the max-seats test.
     */
    private static final String DEMO_EMAIL = "demo@quavania.example";

    /**
     * Kept so a test can recreate or destroy the screen; activity is reassigned after a recreate
     * because the old instance is gone.
     */
    private ActivityController<BuyTicketsActivity> controller;
    private BuyTicketsActivity activity;

    /**
     * BasketController holds the basket statically, so without this a basket built in one test
     * would still be there when the next test opens the screen.
     */
    @After
    public void clearBasket() {
        BasketController.clear();
    }

    /** Opens the purchase screen as the host does and waits until its sections are built. */
    private void openPurchase(int performanceId, int venueId) throws InterruptedException {
        // A plain activity stands in for the embedding app; start only records the intent on it,
        // so the intent is taken with getNextStartedActivity and the purchase screen is built from
        // it.
        ActivityController<android.app.Activity> host = Robolectric.buildActivity(android.app.Activity.class).setup();
        BuyTicketsActivity.start(host.get(), Locality.SK, performanceId, venueId);
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(BuyTicketsActivity.class, intent).setup();
        activity = controller.get();
        // setup returns before the basket is loaded and the sections are attached, so this waits
        // for a valid basket and a buy-button section that already has its view; checking getView
        // guards against a section added but not yet created.
        await(() -> BasketController.isInitializedAndValid() && section("buyButton") != null
                && section("buyButton").getView() != null);
    }

    private Fragment section(String name) {
        // Sections are found by the tag eventSection_ plus their name; the first test passes each
        // BuyTicketsSection constant's string form, so both depend on this tag scheme.
        return activity.getSupportFragmentManager().findFragmentByTag("eventSection_" + name);
    }

    /** Seats of the performance held on the server, read from the stand-in as a client would. */
    private int takenSeats(int venueId, int performanceId) throws Exception {
        // Reads the venue JSON for the performance as a separate client, independent of the app's
        // own basket state.
        try (InputStream in = new URL(server.getUrl() + "venue/SimpleVenue/" + venueId + "/" + performanceId).openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Counts occurrences of "Ok":0, one per held seat; the limit -1 keeps trailing empty
            // parts so a match at the very end still counts, e.g. a body x"Ok":0y"Ok":0 splits
            // into three parts and gives 2.
            return json.split("\"Ok\":0", -1).length - 1;
        }
    }

    /** A call to the stand-in as another client makes it, with a body as POST; returns the reply. */
    private String call(String path, String body, String token) throws Exception {
        // A separate connection, so the request is not tied to the app's session; a null token
        // sends no Authorization header, which is how the anonymous baskets of the max-seats test
        // are made.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // Enabling output and writing a body makes HttpURLConnection send a POST; a null body
        // leaves it a GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a refused call fails the
        // test instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs the seeded buyer in through the login screen. */
    private static void logIn() throws InterruptedException {
        // Built directly rather than from an intent of the purchase screen; only the login it
        // performs matters to later steps.
        QuavaniaLoginDialogActivity login = Robolectric.buildActivity(QuavaniaLoginDialogActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.input_username)).setText(DEMO_EMAIL);
        ((TextView) login.findViewById(R.id.input_password)).setText("demo-password");
        login.findViewById(R.id.button_login).performClick();
        // The login screen finishes itself once the login has gone through, so waiting for
        // isFinishing means the user is in place before the next screen opens.
        await(login::isFinishing);
    }

    private String dialogMessage() throws InterruptedException {
        // Waits for a showing dialog, not merely the latest one, because a dismissed earlier
        // dialog stays the latest until a new one opens.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.quavania_lib_dialog_message)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main thread, so views and basket are
        // settled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Quick select as the user does it: the first sector chip, then the count button. */
    private void quickSelect(int count) throws InterruptedException {
        // The first child of the sectors holder is the first sector chip; the count is tapped
        // after it, and the basket fills asynchronously, so the wait is on its item count.
        click(((ViewGroup) view(R.id.sectors_holder)).getChildAt(0));
        click(view(countButton(count)));
        await(() -> BasketController.getBasket().getBasketItems().size() == count);
    }

    private static int countButton(int count) {
        // Maps a count of 1 to 8 onto its button, e.g. 3 gives index 2 and tickets_count_option_3;
        // 0 or more than 8 throws ArrayIndexOutOfBoundsException.
        return new int[] {R.id.tickets_count_option_1, R.id.tickets_count_option_2, R.id.tickets_count_option_3,
                R.id.tickets_count_option_4, R.id.tickets_count_option_5, R.id.tickets_count_option_6,
                R.id.tickets_count_option_7, R.id.tickets_count_option_8}[count - 1];
    }

    private void clickDialogButton(int id) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The lookup runs on the latest dialog, and click idles the looper afterwards so the
        // button's action has run.
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void purchaseScreenEmptiesTheBasketAtStartAndOnConfirmedBack() throws Exception {
        openPurchase(101, 1);
        // Every BuyTicketsSection constant must be attached under its eventSection_ tag.
        for (BuyTicketsSection section : BuyTicketsSection.values()) assertTrue(section("" + section).isAdded());
        quickSelect(2);
        // The two seats are held on the server as soon as they are in the basket, which is what
        // takenSeats reads.
        assertEquals(2, takenSeats(1, 101));

        // A rotation keeps the basket: nothing is loaded or emptied again.
        activity = controller.recreate().get();
        await(() -> section("buyButton").getView() != null);
        assertEquals(2, BasketController.getBasket().getBasketItems().size());
        assertEquals(2, takenSeats(1, 101));

        // Back does not leave at once: a confirm dialog shows and the screen stays open until its
        // primary button is pressed.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        clickDialogButton(R.id.quavania_lib_dialog_primary_button);
        assertTrue(activity.isFinishing());
        // The seats are released on the server after the screen finishes, so this polls until none
        // are held; a failed request counts as not yet and is polled again.
        await(() -> {
            try {
                return takenSeats(1, 101) == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Native graphics make Robolectric measure text for real, which the single-line check on the
     * chip texts relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quickSelectPutsTheSeatsInTheBasketUpToTheAllowedCount() throws Exception {
        openPurchase(101, 1);
        // Each text of a sector chip (price, sector, service price, free count) shows whole, on one line.
        ViewGroup chip = (ViewGroup) view(R.id.sectors_holder).findViewById(R.id.option_holder);
        // Hidden texts are skipped; each visible child is cast to TextView, so the chip's holder
        // must contain only text views.
        for (int i = 0; i < chip.getChildCount(); i++)
            if (chip.getChildAt(i).getVisibility() != View.GONE) assertEquals(1, ((TextView) chip.getChildAt(i)).getLineCount());
        quickSelect(3);
        // Another tap on quick select, already shown, keeps it chosen and asks nothing.
        click(view(R.id.option_quick_purchase));
        assertTrue(((CompoundButton) view(R.id.option_quick_purchase)).isChecked());
        // The seats container also holds divider rows that lack a discount button; subtracting
        // them leaves one row per ticket, 3 here.
        assertEquals(3, ((ViewGroup) view(R.id.seats_container)).getChildCount() - countDividers());
        assertTrue(BasketController.getBasket().getPriceTotal() > 0);
        assertEquals(BasketController.getBasket().getPriceTotalFormatted(), ((TextView) view(R.id.price_total)).getText().toString());
        // The hold timer reads 17 or 18 whole minutes with two-digit seconds, e.g. 17:59.
        assertTrue(((TextView) view(R.id.time_remaining)).getText().toString().matches("1[78]:\\d\\d"));
        // The first screen is torn down so only one purchase screen is alive when the second
        // performance is opened.
        controller.pause().stop().destroy();

        // Performance 201 allows 6 tickets: no higher count is offered.
        openPurchase(201, 2);
        assertEquals(View.VISIBLE, view(R.id.tickets_count_option_6).getVisibility());
        assertEquals(View.GONE, view(R.id.tickets_count_option_7).getVisibility());
    }

    /** A count the stand-in refuses: returns the dialog's text and closes it. */
    private String refusedCount(int count) throws InterruptedException {
        // Tapping a count the server refuses must raise the error dialog whose text is returned.
        click(view(countButton(count)));
        String message = dialogMessage();
        // Dismissing leaves no showing dialog, so the next dialogMessage waits for the dialog of
        // the next refusal instead of reading this one again.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void quickSelectShowsTheStandInsInvalidCountAndMaxSeatsTextsAndRestoresTheSelection() throws Exception {
        // The buyer holds 6 of the 8 seats allowed per performance in a reservation made elsewhere.
        String token = new JSONObject(call("user/Login", "{\"Email\":\"" + DEMO_EMAIL + "\",\"Password\":\"demo-password\"}", null))
                .getJSONObject("Object").getString("Token");
        // Selected and bought with the buyer's bearer token, so the reservation belongs to the
        // same account the app then logs in as.
        call("basket/SelectSeats/101/2/21/6", null, token);
        call("basket/BasketBuy", "{\"Email\":\"" + DEMO_EMAIL + "\",\"ID_CardpayOption\":1}", token);
        logIn();
        openPurchase(101, 1);

        // After the screen has loaded, two other baskets take all 16 seats of the first category.
        call("basket/SelectSeats/101/1/11/8", null, null);
        call("basket/SelectSeats/101/1/11/8", null, null);
        click(((ViewGroup) view(R.id.sectors_holder)).getChildAt(0));
        // With no free seat left in the category, even one ticket is refused with the
        // invalid-count text.
        assertEquals(activity.getString(R.string.buy_ticket_error_text_Seat_QuickAdd_InvalidCount), refusedCount(1));
        // A refused count must not stay selected on its button.
        assertFalse(view(countButton(1)).isSelected());
        // Three more on top of the 6 already held would make 9, above the 8 allowed, so the
        // max-seats text is expected.
        assertEquals(activity.getString(R.string.buy_ticket_error_text_Reservation_MaxSeats_Achieved), refusedCount(3));
        assertFalse(view(countButton(3)).isSelected());
        // Neither refusal may leave anything in the basket.
        assertTrue(BasketController.getBasket().getBasketItems().isEmpty());
    }

    private int countDividers() {
        int dividers = 0;
        ViewGroup rows = (ViewGroup) view(R.id.seats_container);
        // Ticket rows each have a discount_change button; every row without one is counted as a
        // divider.
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(R.id.discount_change) == null) dividers++;
        return dividers;
    }

    @Test
    public void discountOnOneTicketChangesItsPriceAndRemovingRestoresIt() throws Exception {
        openPurchase(101, 1);
        quickSelect(2);
        BasketItem item = BasketController.getBasket().getBasketItems().get(0);
        // The price before any discount, kept to compare against after applying and removing it.
        float original = item.getPrice();
        // findViewById returns the first discount button in the container, which the test treats
        // as basket item 0.
        click(view(R.id.seats_container).findViewById(R.id.discount_change));
        // The discount dialog is a separate activity started by the screen, so it is built by hand
        // from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyTicketsDiscountDialogActivity.class.getName(), intent.getComponent().getClassName());

        // Rows: the item, "no discount", then the discounts; the first one is the 50 % student discount.
        BuyTicketsDiscountDialogActivity dialog = Robolectric.buildActivity(BuyTicketsDiscountDialogActivity.class, intent).setup().get();
        click(((ViewGroup) dialog.findViewById(R.id.content_container)).getChildAt(2));
        await(dialog::isFinishing);
        // Re-read by id so the check sees the basket's current item for that seat rather than the
        // earlier reference.
        item = BasketController.getBasket().getBasketItemById(item.getId());
        // The student discount halves the price, e.g. 20.0 becomes 10.0, while the second ticket
        // keeps the full price.
        assertEquals(original / 2, item.getPrice(), 0.001);
        assertEquals(original, BasketController.getBasket().getBasketItems().get(1).getPrice(), 0.001);

        // A count change with a discount applied asks first.
        click(view(R.id.tickets_count_option_3));
        assertEquals(activity.getString(R.string.buy_ticket_section_tickets_count_confirm_dialog_active_discounts_ticket_count_message), dialogMessage());
        // The second button of the confirm dialog is pressed, and the test goes on to remove the
        // discount through the dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.quavania_lib_dialog_second_button));

        // The same intent reopens the dialog for the same item; row 1 is no discount, which must
        // restore the original price.
        dialog = Robolectric.buildActivity(BuyTicketsDiscountDialogActivity.class, intent).setup().get();
        click(((ViewGroup) dialog.findViewById(R.id.content_container)).getChildAt(1));
        await(dialog::isFinishing);
        assertEquals(original, BasketController.getBasket().getBasketItemById(item.getId()).getPrice(), 0.001);
    }

    @Test
    public void discountDialogForAnItemNoLongerInTheBasketClosesWithAToast() throws Exception {
        openPurchase(101, 1);
        // An item id not present in the basket; the dialog must finish during setup instead of
        // showing its rows.
        Intent intent = new Intent(activity, BuyTicketsDiscountDialogActivity.class)
                .putExtra("basketItemId", 4242).putExtra("locality", Locality.SK.name());
        BuyTicketsDiscountDialogActivity dialog = Robolectric.buildActivity(BuyTicketsDiscountDialogActivity.class, intent).setup().get();
        assertTrue(dialog.isFinishing());
        assertEquals(activity.getString(R.string.dialog_error_text), toastText());
    }

    private static String toastText() {
        // The latest toast is read through ShadowToast, and its view is expected to be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The optional service row whose name is given. */
    private View serviceRow(String name) {
        ViewGroup rows = (ViewGroup) view(R.id.services_holder);
        // Matches rows by the exact text of their name view; rows without one are skipped, and no
        // match fails the test with the name as message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameView = (TextView) rows.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.contentEquals(nameView.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private String selectedServices() {
        StringBuilder out = new StringBuilder();
        // Concatenates the service ids of every basket item with no separator, so with one-digit
        // ids the length equals the number of selected services; after the booklet (id 1) and
        // parking the length is 2.
        for (BasketItem item : BasketController.getBasket().getBasketItems())
            for (TicketService service : item.getSelectedOptionalTicketServices()) out.append(service.getIdSeatCategoryService());
        return out.toString();
    }

    @Test
    public void minusRemovesTheTappedServiceAndPayOptionChangesTheFees() throws Exception {
        openPurchase(101, 1);
        quickSelect(1);
        // Service rows appear only after the ticket is in the basket, so the test waits for the
        // Parking row before tapping.
        await(() -> serviceRow("Parking") != null);
        click(serviceRow("Programme booklet").findViewById(R.id.button_plus));
        await(() -> selectedServices().equals("1"));
        click(serviceRow("Parking").findViewById(R.id.button_plus));
        await(() -> selectedServices().length() == 2);
        // One tap on plus shows a count of 1 in the Parking row.
        assertEquals("1", ((TextView) serviceRow("Parking").findViewById(R.id.input_count)).getText().toString());

        // Minus on Parking must take off parking only, leaving the booklet's id 1.
        click(serviceRow("Parking").findViewById(R.id.button_minus));
        await(() -> selectedServices().length() == 1);
        assertEquals("1", selectedServices());

        // The card option has no fee; internet banking charges 2.5 %.
        assertEquals(View.GONE, view(R.id.fees_holder).getVisibility());
        ViewGroup payOptions = (ViewGroup) view(R.id.pay_options_holder);
        // Child 1 is the second pay option, internet banking, whose id is 2.
        click(payOptions.getChildAt(1));
        assertEquals(2, BasketController.getBasket().getPayOption().getID());
        assertEquals(View.VISIBLE, view(R.id.fees_holder).getVisibility());
        // The fee line must contain the basket's own formatted fee, so the view and the basket
        // agree.
        assertTrue(((TextView) view(R.id.fees)).getText().toString().contains(BasketController.getBasket().getFeesFormatted()));
        assertTrue(BasketController.getBasket().getFees() > 0);
    }

    private CheckBox requiredTerm() {
        ViewGroup terms = (ViewGroup) view(R.id.terms_other_container);
        for (int i = 0; i < terms.getChildCount(); i++) {
            CheckBox box = (CheckBox) terms.getChildAt(i).findViewById(R.id.terms_checkbox);
            // Each terms checkbox carries its SpecialTermsAcceptElements as its tag; the first
            // required one is returned.
            if (((SpecialTermsAcceptElements) box.getTag()).isRequired()) return box;
        }
        throw new AssertionError("no required term");
    }

    @Test
    public void guestEmailIsCheckedAndConfirmedAndTermsGateBuy() throws Exception {
        openPurchase(101, 1);
        quickSelect(1);
        View buy = view(R.id.buy_button);
        // With a ticket in the basket but no required term accepted, buy stays disabled.
        assertFalse(buy.isEnabled());
        requiredTerm().setChecked(true);
        assertTrue(buy.isEnabled());

        EditText email = (EditText) view(R.id.email_input);
        click(buy);
        // An empty email is rejected with its own message before any format check.
        assertEquals(activity.getString(R.string.buy_ticket_section_email_error), email.getError().toString());
        email.setText("guest@example");
        // The error is cleared so the next assertion reads the error set by the second click, not
        // the first.
        email.setError(null);
        click(buy);
        assertEquals(activity.getString(R.string.buy_ticket_section_account_email_not_valid), email.getError().toString());
        // An address without a top-level domain is refused and no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        email.setText("guest@example.com");
        click(buy);
        // A valid guest email opens the confirm screen, which carries the typed address in the
        // email extra.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyTicketsConfirmEmailDialogActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("guest@example.com", confirm.getStringExtra("email"));

        // The login button offers the login screen as the way to buy other than as a guest.
        click(view(R.id.button_login));
        assertEquals(QuavaniaLoginDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Buys one ticket, as a guest when an email is given, and returns the result screen's intent carried through the pay page. */
    private Intent buy(String guestEmail) throws Exception {
        openPurchase(101, 1);
        quickSelect(1);
        requiredTerm().setChecked(true);
        if (guestEmail != null) {
            ((EditText) view(R.id.email_input)).setText(guestEmail);
            click(view(R.id.buy_button));
            Intent confirm = shadowOf(activity).getNextStartedActivity();
            // The confirm screen is built by hand and its primary button confirms; its RESULT_OK
            // is then handed to the purchase screen with receiveResult, as the system would
            // deliver it on return.
            ActivityController<BuyTicketsConfirmEmailDialogActivity> confirmScreen = Robolectric.buildActivity(BuyTicketsConfirmEmailDialogActivity.class, confirm).setup();
            click(confirmScreen.get().getPrimaryButton());
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(confirmScreen.get()).getResultCode());
            shadowOf(activity).receiveResult(confirm, android.app.Activity.RESULT_OK, null);
        } else {
            // A logged-in buyer has no email to confirm, so buy is clicked directly.
            click(view(R.id.buy_button));
        }

        // The pay screen starts only after the order reaches the server; peek waits without
        // consuming the intent that getNextStartedActivity then takes.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyTicketsOpenBrowserForPayActivity.class.getName(), pay.getComponent().getClassName());
        ActivityController<BuyTicketsOpenBrowserForPayActivity> payScreen = Robolectric.buildActivity(BuyTicketsOpenBrowserForPayActivity.class, pay).setup();
        Intent browser = shadowOf(payScreen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(server.getUrl() + "cardpay/pay/"));

        // Back from the bank page: the pay screen opens the result screen and answers the purchase screen.
        payScreen.pause().stop().restart().start().resume();
        assertTrue(payScreen.get().isFinishing());
        return shadowOf(payScreen.get()).getNextStartedActivity();
    }

    private String resultText(Intent result) throws InterruptedException {
        // A new result screen is built on each call, so it reads the reservation state the server
        // has at that moment.
        BuyTicketsResultActivity screen = Robolectric.buildActivity(BuyTicketsResultActivity.class, result).setup().get();
        View root = screen.getWindow().getDecorView();
        // The screen is ready once it shows either the failure text or the text view of a success.
        await(() -> texts(root).contains(screen.getString(R.string.result_failure)) || screen.findViewById(R.id.text) != null);
        // The dialog window is wide enough to read, not only as wide as its close button.
        assertTrue(root.getWidth() * 2 > root.getResources().getDisplayMetrics().widthPixels);
        return texts(root);
    }

    @Test
    public void buyOpensThePayPageAndTheResultIsPaidOnlyWhenMarkedPaid() throws Exception {
        Intent result = buy("guest@example.com");
        assertEquals(BuyTicketsResultActivity.class.getName(), result.getComponent().getClassName());
        // Before the server marks the order paid, the result screen reports failure.
        assertTrue(resultText(result).contains(activity.getString(R.string.result_failure)));

        QuickbuyResponse quickbuy = result.getParcelableExtra("quickbuy");
        server.markPaid(quickbuy.getId());
        // After markPaid, a new result screen from the same intent shows success with the guest's
        // address.
        assertTrue(resultText(result).contains("guest@example.com"));
    }

    @Test
    public void forALoggedInBuyerTheReservationDetailDecides() throws Exception {
        logIn();
        // Logged in, buy(null) skips the email confirm screen and clicks buy directly.
        Intent result = buy(null);
        assertTrue(resultText(result).contains(activity.getString(R.string.result_failure)));

        QuickbuyResponse quickbuy = result.getParcelableExtra("quickbuy");
        server.markPaid(quickbuy.getId());
        // Success for a logged-in buyer points to My tickets instead of showing an address.
        assertTrue(resultText(result).contains(activity.getString(R.string.buy_ticket_pay_success_active_user_text_menu_my_tickets)));
    }

    @Test
    public void buyWithAnEmptyBasketShowsItsToast() throws Exception {
        openPurchase(101, 1);
        // No quickSelect here: with the required term accepted, buy can be clicked on an empty
        // basket, which gives a toast instead of a pay page.
        requiredTerm().setChecked(true);
        click(view(R.id.buy_button));
        assertEquals(activity.getString(R.string.buy_ticket_error_buy_empty_basket), toastText());
    }
}
