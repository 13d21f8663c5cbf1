/*
 * Shows the basket's partner discounts and, when the performance uses discount types this screen
 * does not handle, a link area to the web. The whole section is hidden when none of the partner
 * list, other discounts or web link applies; the other-discounts check returns false and adds
 * nothing. Each partner row either offers a code input or shows that the discount is already used.
 * A non-empty code opens an edit dialog with this fragment as the caller. invalidate rebuilds
 * everything from the current basket on creation and on each refresh.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.BuyTicketsEditPartnerCodeDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;

public class DiscountsSectionFragment extends BuyTicketsSectionFragment
{
    /**
     * Discount type names handled in-app. Any other type listed by the performance turns on the
     * web link.
     */
    private static final String[] supportedDiscountTypes =
    {
            "VisitorDiscount",
            "PartnerDiscount"
    };

    private View layoutView;
    private ViewGroup partnerDiscountsContainer;
    private ViewGroup otherDiscountsContainer;
    private FrameLayout gotoWeb;


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_partner_discounts);

        findViews();
        invalidate();
    }


    private void findViews()
    {
        // layoutView wraps the whole section; refresh also uses it to tell whether the views have
        // been found.
        layoutView = findViewById(R.id.layout);
        partnerDiscountsContainer = (ViewGroup) findViewById(R.id.partner_discounts_container);
        otherDiscountsContainer = (ViewGroup) findViewById(R.id.other_discounts_container);
        gotoWeb = (FrameLayout) findViewById(R.id.goto_web);
    }

    private void invalidate()
    {
        if (showLayout())
        {
            layoutView.setVisibility(View.VISIBLE);
            initViews();
        }
        else
        {
            layoutView.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        if (showPartnerDiscountsViews())
        {
            partnerDiscountsContainer.setVisibility(View.VISIBLE);
            generateContentPartnerDiscounts();
        }
        else
        {
            partnerDiscountsContainer.setVisibility(View.GONE);
        }

        if (showOtherDiscountsViews())
        {
            otherDiscountsContainer.setVisibility(View.VISIBLE);
            generateContentOtherDiscounts();
        }
        else
        {
            otherDiscountsContainer.setVisibility(View.GONE);
        }

        gotoWeb.setVisibility(showGotoWebPageViews() ? View.VISIBLE : View.GONE);
    }

    private boolean showPartnerDiscountsViews()
    {
        // Requires a valid basket; a missing or invalid basket hides the partner list.
        return (BasketController.isInitializedAndValid() && !BasketController.getBasket().getPartnerDiscounts().isEmpty());
    }

    private boolean showOtherDiscountsViews()
    {
        // todo: to be implemented
        return false;
    }

    private boolean showGotoWebPageViews()
    {
        Collection<String> supportedTypes = Arrays.asList(supportedDiscountTypes);
        // A null list of used types means no web link is shown.
        if(getPerformance().getUsedDiscountTypes() == null)
            return false;

        Collection<String> usedTypes = Arrays.asList(getPerformance().getUsedDiscountTypes());
        // Copied into an ArrayList because the Arrays.asList view does not support removal.
        // Example: used types VisitorDiscount and StudentCard leave StudentCard, so the link
        // shows; PartnerDiscount alone leaves nothing, so it does not.
        Collection<String> unsupportedDiscountTypes = new ArrayList<String>(usedTypes);
        unsupportedDiscountTypes.removeAll(supportedTypes);

        return unsupportedDiscountTypes.size() != 0;
    }

    private boolean showLayout()
    {
        return showPartnerDiscountsViews() || showOtherDiscountsViews() || showGotoWebPageViews();
    }


    // ------ methods ------

    private void generateContentPartnerDiscounts()
    {
        partnerDiscountsContainer.removeAllViews();

        for (final PartnerDiscount partnerDiscount : BasketController.getBasket().getPartnerDiscounts())
        {
            // A separator goes before every row except the first, so separators sit only between
            // rows.
            if (partnerDiscountsContainer.getChildCount() > 0)
            {
                getLayoutInflater().inflate(R.layout.buy_tickets_section_discounts_partner_discount_separator, partnerDiscountsContainer, true);
            }

            View view = generatePartnerDiscount(partnerDiscount);
            if (view != null)
            {
                partnerDiscountsContainer.addView(view);
            }
        }
        // When the web link is shown, a trailing separator is added after the last partner row.
        if(showGotoWebPageViews())
        {
            getLayoutInflater().inflate(R.layout.buy_tickets_section_discounts_partner_discount_separator, partnerDiscountsContainer, true);
        }
    }

    private View generatePartnerDiscount(final PartnerDiscount partnerDiscount)
    {
        // attachToRoot is false because the caller adds the row, after any separator.
        View layout = getLayoutInflater().inflate(R.layout.buy_tickets_section_discounts_partner_discount_row_layout, partnerDiscountsContainer, false);

        TextView projectNameView = (TextView) layout.findViewById(R.id.project_name);
        projectNameView.setText(partnerDiscount.getName());
        projectNameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the discount name shows its description in an HTML dialog.
                QuavaniaHtmlContentDialogActivity.start(getActivity(), partnerDiscount.getDescription());
            }
        });

        final EditText inputView = (EditText) layout.findViewById(R.id.input);

        View buttonView = layout.findViewById(R.id.button_check);
        buttonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty or blank input does nothing. The code is trimmed before it is handed to
                // the dialog.
                if (!inputView.getText().toString().trim().isEmpty())
                {
                    // The trimmed code is passed along with the event, performance and discount.
                    // The dialog's result comes back to this fragment.
                    BuyTicketsEditPartnerCodeDialogActivity.start(DiscountsSectionFragment.this, getEvent(), getPerformance(), partnerDiscount, inputView.getText().toString().trim());
                }
            }
        });

        View inputHolderView = layout.findViewById(R.id.input_holder);
        View discountAppliedView = layout.findViewById(R.id.discount_applied);

        // A discount already used in the basket hides the input and shows the applied marker. Each
        // refresh rebuilds the rows, so this stays in step with the basket.
        if (BasketController.getBasket().isPartnerDiscountUsed(partnerDiscount))
        {
            inputHolderView.setVisibility(View.GONE);
            discountAppliedView.setVisibility(View.VISIBLE);
        }
        else
        {
            inputHolderView.setVisibility(View.VISIBLE);
            discountAppliedView.setVisibility(View.GONE);
        }

        return layout;
    }

    private void generateContentOtherDiscounts()
    {
        // todo: to be implemented
    }


    @Override
    public void refresh()
    {
        // inited
        if (layoutView != null)
        {
            invalidate();
        }
    }

}
