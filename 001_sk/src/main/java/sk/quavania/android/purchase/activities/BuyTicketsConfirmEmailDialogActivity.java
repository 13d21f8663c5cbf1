/*
 * Shows a dialog asking the user to confirm an email address and returns the choice as the
 * activity result: RESULT_OK for confirm and RESULT_CANCELED for change. The address comes from
 * saved state first and otherwise from the start intent. When there is no address, an error layout
 * with only a close button is shown instead.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.TextView;

public class BuyTicketsConfirmEmailDialogActivity extends DialogActivity {

    private static final String KEY_EMAIL = "email";

    /**
     * Null when neither saved state nor the intent carries an address, and that selects the error
     * layout.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred to the intent extras.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_EMAIL)) {
            email = savedInstanceState.getString(KEY_EMAIL);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            email = getIntent().getExtras().getString(KEY_EMAIL);
        }

        if (email == null) {
            setContentView(R.layout.screen_error_default_light);
            // The reload action is hidden. Closing calls finish without setResult, so the caller
            // gets Android's default canceled result.
            findViewById(R.id.error_reload).setVisibility(View.GONE);
            getCloseButton().setVisibility(View.VISIBLE);
            getCloseButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setContentView(R.layout.buy_tickets_confirm_email_dialog);
            TextView emailView = (TextView) findViewById(R.id.email);
            emailView.setText(email + "\n");

            Button primBtn = getPrimaryButton();
            primBtn.setText(R.string.buy_ticket_email_confirm_ok);
            primBtn.setVisibility(View.VISIBLE);
            primBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

            Button secBtn = getSecondButton();
            secBtn.setText(R.string.buy_ticket_email_confirm_change);
            secBtn.setVisibility(View.VISIBLE);
            secBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Change returns RESULT_CANCELED, the same code the caller gets from the error
                    // layout or a back press, so the caller cannot tell these apart.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_EMAIL, email);
    }

    /**
     * Both overloads put the address under KEY_EMAIL and start for a result, so the given
     * requestCode comes back to the calling activity or fragment.
     */
    public static void start(Activity activity, int requestCode, String email) {
        Intent dialog = new Intent(activity, BuyTicketsConfirmEmailDialogActivity.class);
        dialog.putExtra(KEY_EMAIL, email);
        activity.startActivityForResult(dialog, requestCode);
    }

    public static void start(Fragment fragment, int requestCode, String email) {
        Intent dialog = new Intent(fragment.getActivity(), BuyTicketsConfirmEmailDialogActivity.class);
        dialog.putExtra(KEY_EMAIL, email);
        fragment.startActivityForResult(dialog, requestCode);
    }
}
