/*
 * Runs the login, host-login, registration and logout screens against the ticketing test server,
 * with its own setup in place of the shared base class. The callback hands out nativeLoginIntent,
 * which only the host-login tests set. Helpers fill and submit the forms, and await runs the main
 * looper while requests are in flight. The host-login tests call openWaitingScreen, runHostLogin
 * and returnFromHostLogin in that order, because each reads the fields the one before it set.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.QuavaniaLoginFromAppTokenService;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.utils.Const;
import stubs.ticketing.TicketingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the ticketing stand-in: the host creates QuavaniaPurchase, then the screens run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The account the server accepts with demo-password; both the form login and the host login
     * must end with it as the active user.
     */
    private static final String EMAIL = "demo@quavania.example";

    private TicketingServer server;
    private Application app;
    /**
     * Read by getNativeLoginIntent; it stays null unless openWaitingScreen set it.
     */
    private Intent nativeLoginIntent;

    /** The host's own login screen: it hands its e-mail and app token to the library and returns OK. */
    public static class HostLoginActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The token comes from the extra the test put on nativeLoginIntent, and this call
            // starts QuavaniaLoginFromAppTokenService, which runHostLogin then creates by hand.
            // The result is OK even for a refused token; the wrong-token test relies on the
            // waiting screen still ending CANCELED.
            QuavaniaPurchase.get().performUserLogIn(this, EMAIL, getIntent().getStringExtra("appToken"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new TicketingServer(0);
        System.setProperty(Const.SERVER_PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // create fails while an instance exists, so one left by another test class is cleared
        // first; the property must already point at this server.
        resetLibrary();
        createLibrary();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetLibrary();
    }

    private void createLibrary() {
        QuavaniaPurchase.create(app, new QuavaniaPurchase.Builder().setLocality(Locality.SK)
                .setActivityStyleResId(R.style.QuavaniaPurchase_Theme)
                .setDialogActivityStyleResId(R.style.QuavaniaPurchase_Theme_Dialog),
                new QuavaniaPurchase.QuavaniaPurchaseCallback() {
                    @Override
                    public Intent getNativeLoginIntent(Context context) {
                        return nativeLoginIntent;
                    }

                    @Override
                    public Intent getMyTicketsIntent(Context context) {
                        return null;
                    }

                    @Override
                    public View createPaymentResultView(Context context, LayoutInflater layoutInflater, ViewGroup parent, boolean payed) {
                        return null;
                    }
                });
    }

    /**
     * Setting QuavaniaLibrary's private static singleton to null lets create run again in the next
     * test.
     */
    private static void resetLibrary() throws Exception {
        Field singleton = QuavaniaLibrary.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until the condition holds; replies arrive there from the request threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps before each idle, for up to 500 rounds of 10 ms, about five seconds; the assert
        // after the loop fails with timed out if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String dialogMessage() throws InterruptedException {
        // getLatestDialog keeps the last dialog of the test, so a second check needs
        // ShadowDialog.reset first, or it reads the old message.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.quavania_lib_dialog_message)).getText().toString();
    }

    private static String toastText() {
        // Form checks show the toast at once on click, so callers read it without waiting.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private QuavaniaLoginDialogActivity login(String email, String password) {
        // A fresh screen on each call, so text or results from an earlier call do not carry over.
        QuavaniaLoginDialogActivity activity = Robolectric.buildActivity(QuavaniaLoginDialogActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.input_username)).setText(email);
        ((TextView) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void loginWithPasswordSetsTheActiveUser() throws Exception {
        QuavaniaLoginDialogActivity activity = login(EMAIL, "demo-password");
        // The screen finishes only after the server's reply, so its result and the active user can
        // be checked from here on.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(EMAIL, QuavaniaPurchase.get().getActiveAppUser().getEmail());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        QuavaniaLoginDialogActivity activity = login(EMAIL, "");
        // An empty password is refused on the screen itself; a wrong one goes to the server, and
        // the refusal comes back as a dialog.
        assertEquals(app.getString(R.string.quavania_login_empty_fields), toastText());

        activity = login(EMAIL, "wrong-password");
        assertEquals(app.getString(R.string.quavania_login_error_credentials), dialogMessage());
        assertFalse(QuavaniaPurchase.get().isActiveAppUser());
    }

    private ActivityController<QuavaniaLoginWaitingDialogActivity> waitingScreen;
    private QuavaniaLoginWaitingDialogActivity waiting;
    private ShadowActivity.IntentForResult hostLogin;
    private ServiceController<QuavaniaLoginFromAppTokenService> service;

    /**
     * The intent must be set before setup, since the waiting screen starts the host login for
     * result while it is set up; hostLogin keeps that request for the later steps.
     */
    private void openWaitingScreen(String appToken) {
        nativeLoginIntent = new Intent(app, HostLoginActivity.class).putExtra("appToken", appToken);
        waitingScreen = Robolectric.buildActivity(QuavaniaLoginWaitingDialogActivity.class).setup();
        waiting = waitingScreen.get();
        hostLogin = shadowOf(waiting).getNextStartedActivityForResult();
    }

    /** Runs the host login that the waiting screen started; Robolectric starts no service by itself, so this does. */
    private void runHostLogin() {
        // Built from the intent the waiting screen sent, so it sees the appToken extra.
        Robolectric.buildActivity(HostLoginActivity.class, hostLogin.intent).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // The started service is created and given start id 1; registering its binder lets the
        // waiting screen's bindService connect to this instance.
        service = Robolectric.buildService(QuavaniaLoginFromAppTokenService.class, started).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.get().onBind(started));
    }

    private void returnFromHostLogin(int resultCode) throws InterruptedException {
        shadowOf(waiting).receiveResult(hostLogin.intent, resultCode, null);
        await(waiting::isFinishing);
    }

    @Test
    public void hostLoginWithAppTokenLogsInThroughTheService() throws Exception {
        openWaitingScreen("demo-app-token");
        runHostLogin();
        returnFromHostLogin(Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
        assertEquals(EMAIL, QuavaniaPurchase.get().getActiveAppUser().getEmail());
    }

    @Test
    public void hostLoginThatFailsOrIsCancelledReturnsCanceled() throws Exception {
        openWaitingScreen("wrong-token");
        runHostLogin();
        // The service's run has ended before the screen binds: the screen must not wait for it.
        await(() -> !service.get().isRunning);
        // The host returns OK, but with the token refused the waiting screen still ends CANCELED
        // and nobody is logged in.
        returnFromHostLogin(Activity.RESULT_OK);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
        assertFalse(QuavaniaPurchase.get().isActiveAppUser());

        // A null token and no runHostLogin: the host cancels, no service is created, and the
        // screen returns CANCELED.
        openWaitingScreen(null);
        returnFromHostLogin(Activity.RESULT_CANCELED);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
    }

    @Test
    public void aRecreatedWaitingScreenLogsInOnceAndLeavesNoBinding() throws Exception {
        openWaitingScreen("demo-app-token");
        // Recreating before the host login ends must not start it again; openWaitingScreen already
        // consumed the first request.
        waiting = waitingScreen.recreate().get();
        assertNull("no second host login", shadowOf(waiting).getNextStartedActivityForResult());

        // The service's login waits on a server that answers nothing until the bound screen is recreated.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Nothing reads or answers on this socket, so the service's request stays pending.
            // Closing the socket at the end of the try, after the second recreate, makes that
            // request fail.
            System.setProperty(Const.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            runHostLogin();
            shadowOf(waiting).receiveResult(hostLogin.intent, Activity.RESULT_OK, null);
            waiting = waitingScreen.recreate().get();
        }
        await(waiting::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
        // The recreated screen ends CANCELED, and no service connection is left bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private QuavaniaRegisterDialogActivity register(String email, String password) {
        // A fresh screen that checks the terms box, so only the e-mail and password decide the
        // outcome.
        QuavaniaRegisterDialogActivity activity = Robolectric.buildActivity(QuavaniaRegisterDialogActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.input_email)).setText(email);
        ((TextView) activity.findViewById(R.id.input_password)).setText(password);
        ((android.widget.CheckBox) activity.findViewById(R.id.terms_of_use_agreement)).setChecked(true);
        activity.findViewById(R.id.button_register).performClick();
        return activity;
    }

    @Test
    public void registerNewEmailOnceOnly() throws Exception {
        register("new@quavania.example", "new-password");
        assertEquals(app.getString(R.string.quavania_register_info_register_success), dialogMessage());
        // Clears the first dialog so dialogMessage waits for the reply to the second registration,
        // which the server refuses because the e-mail is now used.
        ShadowDialog.reset();
        register("new@quavania.example", "new-password");
        assertEquals(app.getString(R.string.quavania_register_info_register_error_email_already_used), dialogMessage());
    }

    @Test
    public void registerRefusesIncompleteForm() {
        // A blank e-mail counts as empty, a string without e-mail form is refused, and " short "
        // is refused as too short; each error shows as a toast.
        register(" ", "new-password");
        assertEquals(app.getString(R.string.quavania_register_error_empty_fields), toastText());
        register("not-an-email", "new-password");
        assertEquals(app.getString(R.string.quavania_register_error_email_not_valid), toastText());
        register("new@quavania.example", " short ");
        assertEquals(app.getString(R.string.quavania_register_error_password_length), toastText());

        QuavaniaRegisterDialogActivity activity = Robolectric.buildActivity(QuavaniaRegisterDialogActivity.class).setup().get();
        // With nothing filled in and the terms box unchecked, the register button starts disabled.
        assertFalse(activity.findViewById(R.id.button_register).isEnabled());
    }

    @Test
    public void registerTermsLinkOpensTheTermsPage() {
        QuavaniaRegisterDialogActivity activity = Robolectric.buildActivity(QuavaniaRegisterDialogActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.terms_of_use_agreement_text);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, QuavaniaArticleWebPageDialogActivity.class), next.getComponent());
        assertEquals("GTC", next.getStringExtra(QuavaniaArticleWebPageDialogActivity.KEY_WEB_ALIAS));
    }

    @Test
    public void logoutRemovesTheLocalUser() throws Exception {
        QuavaniaLoginDialogActivity login = login(EMAIL, "demo-password");
        await(login::isFinishing);
        // The logout screen needs no input: it runs on start and finishes OK, after which there is
        // no active user.
        QuavaniaLogoutDialogActivity activity = Robolectric.buildActivity(QuavaniaLogoutDialogActivity.class).setup().get();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(QuavaniaPurchase.get().getActiveAppUser());
    }
}
