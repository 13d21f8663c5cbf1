/*
 * Collects the buyer's email for a ticket purchase. When the library reports an active app user,
 * that user's stored email is shown and used; otherwise the user must type an address or log in.
 * onPrepareBuyBasket is the gate the purchase flow calls before buying. For a guest it validates
 * the typed email, then opens a confirmation dialog and returns false until that dialog comes back
 * with RESULT_OK. The emailConfirmed flag links these steps: any edit clears it, and the dialog
 * result sets it and asks the callback to retry the purchase.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.BuyTicketsConfirmEmailDialogActivity;
import sk.quavania.android.purchase.basket.BuyBasketContentHolder;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;

public class AccountSectionFragment extends BuyTicketsSectionFragment
{
    /**
     * Passed to the confirm-email dialog and matched in onActivityResult. Only a result carrying
     * this code together with RESULT_OK marks the email as confirmed.
     */
    private static final int REQUEST_CODE_CONFIRM_EMAIL = 725;

    private View holderActiveUser;
    private View holderNoActiveUser;
    private EditText emailInput;
    private TextView emailView;

    /**
     * True only after the confirmation dialog returned OK for the current text. The text watcher
     * resets it on any change, so editing a confirmed address forces a new confirmation.
     */
    private boolean emailConfirmed;


    // ------ resources methods ------

    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_tickets_section_account);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks login state each time the fragment resumes, for example after the login flow
        // started by the login button, so the matching holder is shown.
        invalidate();
    }
    // ------ initialize methods ------

    private void initViews()
    {
        holderActiveUser = findViewById(R.id.holder_active_user);
        holderNoActiveUser = findViewById(R.id.holder_no_active_user);
        emailInput = (EditText) findViewById(R.id.email_input);
        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                emailConfirmed = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Login is handled by the hosting activity; the section switches views later
                // through invalidate on resume or refresh.
                getCallback().performLogin();
            }
        });
        emailView = (TextView) findViewById(R.id.email);
    }


    // ------ methods ------

    private void invalidate()
    {
        // Exactly one of the two holders is visible at a time. The stored email is shown only for
        // an active user.
        if (!QuavaniaLibrary.get().isActiveAppUser())
        {
            holderActiveUser.setVisibility(View.GONE);
            holderNoActiveUser.setVisibility(View.VISIBLE);
        }
        else
        {
            holderActiveUser.setVisibility(View.VISIBLE);
            holderNoActiveUser.setVisibility(View.GONE);
            emailView.setText(QuavaniaLibrary.get().getActiveAppUser().getEmail());
        }
    }


    // ------ public methods ------

    @Override
    public boolean onPrepareBuyBasket()
    {
        // Logged-in users skip both validation and confirmation.
        if (QuavaniaLibrary.get().isActiveAppUser())
        {
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (!checkInputEmail())
        {
            emailInput.requestFocus();
            return false;
        }

        // Example: a valid address on the first buy tap opens the dialog and returns false. On OK,
        // onActivityResult sets the flag and calls performBuyBasket again, and this time the
        // method reaches the final return true.
        if (!emailConfirmed)
        {
            String email = emailInput.getText().toString().trim();
            BuyTicketsConfirmEmailDialogActivity.start(this, REQUEST_CODE_CONFIRM_EMAIL, email);
            return false;
        }

        return true;
    }

    @Override
    public void onPrepareBuyTicketsRequest(BuyBasketContentHolder buyBasketContentHolder)
    {
        if (QuavaniaLibrary.get().isActiveAppUser())
        {
            buyBasketContentHolder.setEmail(QuavaniaLibrary.get().getActiveAppUser().getEmail());
        }
        else
        {
            // The text is trimmed the same way as in validation, so the address sent is the one
            // that was checked and confirmed.
            buyBasketContentHolder.setEmail(emailInput.getText().toString().trim());
        }
    }

    private boolean checkInputEmail()
    {
        String email = emailInput.getText().toString().trim();
        // Empty text after trimming gets the missing-email error. Non-empty text that fails
        // Patterns.EMAIL_ADDRESS gets the not-valid error, and focus then moves to the field in
        // onPrepareBuyBasket.
        if (email == null || email.isEmpty())
        {
            emailInput.setError(getString(R.string.buy_ticket_section_email_error));
            return false;
        }

        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            emailInput.setError(getText(R.string.buy_ticket_section_account_email_not_valid));
            return false;
        }

        return true;
    }


    @Override
    public void refresh()
    {
        // inited is set in onActivityCreated; before that, refresh does nothing.
        if (isInited())
        {
            invalidate();
        }
    }


    // ------ implement parent's virtual methods ------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CONFIRM_EMAIL && resultCode == Activity.RESULT_OK)
        {
            emailConfirmed = true;
            // Retries the purchase so the user need not tap buy again. This pass through
            // onPrepareBuyBasket returns true because the flag is now set.
            getCallback().performBuyBasket();
        }
    }
}
