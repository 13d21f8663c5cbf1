/*
 * Renders the performance's special terms as checkboxes, together with a buy button that stays
 * disabled until every required term is checked. Each checkbox carries its terms element as its
 * tag. Both the enable check and the request builder therefore read state straight from the views
 * rather than from a separate list. On refresh with a valid basket, the button label shows the
 * basket total, and tapping the button hands the purchase to the host callback. When the purchase
 * request is prepared, every checkbox's state is encoded as quoted key and boolean pairs.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.QuavaniaArticleWebPageDialogActivity;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BuyBasketContentHolder;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.TextUtils;

public class BuyButtonSectionFragment extends BuyTicketsSectionFragment 
{
    private LinearLayout termsOtherContainer;
    private Button buyButton;


    // ------ resources methods ------

    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.buy_tickets_section_buy_button_fragment);

        // Views must be found before initViews, which fills the terms container and sets the
        // initial button state.
        findViews();
        initViews();
    }


    // ------ initialize methods ------

    private void findViews()
    {
        termsOtherContainer = (LinearLayout) findViewById(R.id.terms_other_container);
        buyButton = (Button) findViewById(R.id.buy_button);
    }

    private void initViews()
    {
        initTerms();
        initButton();
    }

    private void initTerms()
    {
        // Clearing first keeps a rebuild from duplicating rows.
        termsOtherContainer.removeAllViews();
        for (SpecialTermsAcceptElements element : getPerformance().getSpecialElements())
        {
            View view = createTermItem(element);
            termsOtherContainer.addView(view);
        }
    }

    private View createTermItem(SpecialTermsAcceptElements element)
    {
        // Inflated with attachToRoot false so the layout params come from the container; initTerms
        // adds the row itself.
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.buy_tickets_section_buy_button_terms_checkbox_item, termsOtherContainer, false);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.terms_checkbox);
        // The initial checked state comes from the element, so terms that start checked already
        // count toward enabling the button.
        checkBox.setChecked(element.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                anyCheckBoxClick();
            }
        });
        // The tag is how mandatoryTermsChecked and onPrepareBuyTicketsRequest map a checkbox back
        // to its element and key.
        checkBox.setTag(element);
        TextView textView = (TextView) layout.findViewById(R.id.terms_checkbox_text);

        final TypedValue typedValue = new TypedValue();
        // The link colour is resolved from the current theme attribute, so the clickable title
        // follows the theme.
        getActivity().getTheme().resolveAttribute(R.attr.tpp_text_link_color, typedValue, true);
        final int color = typedValue.data;

        // With no article id (null or 0), the title is inserted as plain text. Otherwise the
        // {terms_of_use} placeholder becomes a clickable span.
        if((element.getArticle().getId() == null) || (element.getArticle().getId() == 0))
        {
            String text = getString(R.string.buy_ticket_section_buy_button_terms_text).replace("{terms_of_use}", element.getArticle().getTitle());
            textView.setText(text);
        }
        else
        {
            TextUtils.updateTextWithClickableText(getContext(),
                    textView,
                    R.string.buy_ticket_section_buy_button_terms_text,
                    element.getArticle().getTitle(),
                    "{terms_of_use}",
                    new ClickableSpan()
                    {
                        @Override
                        public void onClick(View widget)
                        {
                        // Inline articles open in an in-app dialog. Others open in an external
                        // viewer at the locality's server URL plus /article/ and the id; for
                        // example, id 12 gives serverUrl/article/12.
                        if (element.isInline())
                        {
                            QuavaniaArticleWebPageDialogActivity.start(getActivity(), element.getArticle().getId());
                        }
                        else
                        {
                            String url = getPerformance().getLocality().getServerUrl() + "/article/" + element.getArticle().getId();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        }
                    },
                    color);
        }

        return layout;
    }

    private boolean mandatoryTermsChecked()
    {
        boolean allGood = true;
        // Stops at the first required box that is unchecked. With no rows, or no required terms,
        // the result is true, so the button starts enabled.
        for (int i = 0; i < termsOtherContainer.getChildCount(); i++)
        {
            View view = termsOtherContainer.getChildAt(i).findViewById(R.id.terms_checkbox);
            // Rows without a CheckBox under terms_checkbox are skipped.
            if(view instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) view;
                SpecialTermsAcceptElements element = (SpecialTermsAcceptElements)checkBox.getTag();
                if(element.isRequired())
                {
                    if(!checkBox.isChecked())
                    {
                        allGood = false;
                        break;
                    }
                }
            }
        }
        return allGood;
    }

    private boolean anyCheckBoxClick()
    {
        boolean buttonEnabled = mandatoryTermsChecked();
        // Runs on every checkbox change, so the button tracks the required terms as they change.
        buyButton.setEnabled(buttonEnabled);
        return buttonEnabled;
    }


    private void initButton()
    {
        buyButton.setEnabled(mandatoryTermsChecked());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().performBuyBasket();
            }
        });
    }

    // ------ methods ------

    private void updateTotalPrice()
    {
        // Without a valid basket, the label is left as it was.
        if (!BasketController.isInitializedAndValid())
        {
            return;
        }

        String textButton = getString(R.string.buy_ticket_buy_button_with_total_price);
        textButton = textButton.replace("{price}", BasketController.getBasket().getPriceTotalFormatted());
        // The {currency} placeholder is removed, leaving only the formatted total in the label.
        textButton = textButton.replace("{currency}", "");
        if (buyButton != null)
        {
            buyButton.setText(textButton);
        }
    }


    @Override
    public void refresh()
    {
        if (isInited())
        {
            updateTotalPrice();
        }
    }


    // ------ implement parent's virtual methods ------


    @Override
    public void onPrepareBuyTicketsRequest(BuyBasketContentHolder buyBasketContentHolder) {
        // Example: two rows with keys a (checked) and b (unchecked) give "a":true, "b":false. The
        // string has no enclosing braces and is empty when there are no terms.
        StringBuilder specialTermsAcceptElements = new StringBuilder();

        // prepare data for ticket reservation
        for (int i = 0; i < termsOtherContainer.getChildCount(); i++)
        {
            View view = termsOtherContainer.getChildAt(i).findViewById(R.id.terms_checkbox);
            if(view instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) view;
                SpecialTermsAcceptElements element = (SpecialTermsAcceptElements)checkBox.getTag();
                // A separator is added only before the second and later entries.
                if(specialTermsAcceptElements.length() > 0)
                {
                    specialTermsAcceptElements.append(", ");
                }
                String toAppend = "\"" + element.getKey() + "\":" + (checkBox.isChecked() ? "true" : "false");
                specialTermsAcceptElements.append(toAppend);
            }
        }
        buyBasketContentHolder.setSpecialTermsAcceptElementsValues(specialTermsAcceptElements.toString());
    }

}
