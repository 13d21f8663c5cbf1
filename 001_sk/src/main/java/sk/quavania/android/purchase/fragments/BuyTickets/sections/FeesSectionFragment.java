/*
 * Shows the payment fee line for the pay option chosen in the basket. The holder is visible only
 * when a pay option exists and reports fees; the text then carries the formatted fee amount, with
 * the currency placeholder removed. With an invalid basket nothing changes, so the views keep
 * their last state.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.library.ui.widget.TextView;

public class FeesSectionFragment extends BuyTicketsSectionFragment
{
    View feesHolder;
    TextView feesTextView;


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_fees);

        feesHolder = findViewById(R.id.fees_holder);
        feesTextView = (TextView) findViewById(R.id.fees);

        invalidateFees();
    }

    @Override
    public void refresh()
    {
        if (isInited())
        {
            invalidateFees();
        }
    }

    private void invalidateFees()
    {
        if (!BasketController.isInitializedAndValid())
        {
            return;
        }

        if (BasketController.getBasket().getPayOption() != null && BasketController.getBasket().getPayOption().hasFees())
        {
            feesHolder.setVisibility(View.VISIBLE);

            String feeAmount = BasketController.getBasket().getFeesFormatted();

            // TextUtils.replace returns a CharSequence that keeps the styling of the resource text
            // fetched with getText.
            CharSequence text = TextUtils.replace(getText(R.string.buy_ticket_section_fees_text),
                    new String[]{"{amount}", "{currency}"},
                    new String[]{feeAmount, ""});
            feesTextView.setText(text);
        }
        else
        {
            feesHolder.setVisibility(View.GONE);
        }
    }
}
