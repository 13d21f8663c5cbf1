package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;

/**
 * Opens the payment page in the browser. When the user comes back, it starts the result screen
 * intent it was given and finishes, so the caller gets its request code answered.
 */
public class BuyTicketsOpenBrowserForPayActivity extends Activity {

    private static final String KEY_URL_TO_PAY = "urlToPay";
    private static final String KEY_RESULT_INTENT = "resultIntent";
    private static final String KEY_OPEN_BROWSER_FOR_PAY_REQUESTED = "openBrowserForPayRequested";

    private boolean openBrowserForPayRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        // Recreated after the browser was opened: the user is back from the payment.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN_BROWSER_FOR_PAY_REQUESTED)) {
            showResult();
            return;
        }
        openBrowserForPayRequested = true;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(KEY_URL_TO_PAY))));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a return from the browser restarts this stopped screen.
        showResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_OPEN_BROWSER_FOR_PAY_REQUESTED, openBrowserForPayRequested);
    }

    private void showResult() {
        startActivity((Intent) getIntent().getParcelableExtra(KEY_RESULT_INTENT));
        setResult(RESULT_OK);
        finish();
    }

    public static void start(Activity activity, String urlToPay, Intent resultIntent, int requestCode) {
        Intent intent = new Intent(activity, BuyTicketsOpenBrowserForPayActivity.class);
        intent.putExtra(KEY_URL_TO_PAY, urlToPay);
        intent.putExtra(KEY_RESULT_INTENT, resultIntent);
        activity.startActivityForResult(intent, requestCode);
    }
}
