/*
 * Shows one row per pay option of the basket's performance, with its name, description and payment
 * icons. Each row's radio is checked when its ID matches the basket's current pay option. Tapping
 * a different row stores that option in the basket and notifies the basket controller. refresh
 * rebuilds all rows once the layout exists.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.TextView;

public class PayOptionsSectionFragment extends BuyTicketsSectionFragment {

	ViewGroup payOptionsHolder;
	
	@Override
	protected void onCreateLayout(Bundle savedInstanceState) {
		super.onCreateLayout(savedInstanceState);
		
		setContentView(R.layout.buy_tickets_section_pay_options);
		
		payOptionsHolder = (ViewGroup) findViewById(R.id.pay_options_holder);
		
		invalidatePayOptions();
	}
	
	private void invalidatePayOptions() {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		payOptionsHolder.removeAllViews();
		
		for (PayOption payOption : BasketController.getPerformance().getPayOptions()) {
			View view = createPayOptionView(payOption);
			payOptionsHolder.addView(view);
		}
	}
	
	private View createPayOptionView(final PayOption payOption) {
		View view = getLayoutInflater().inflate(R.layout.buy_tickets_section_pay_option_item, payOptionsHolder, false);
		
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio);
		// Options are matched by ID, not by object identity, so a basket holding a different
		// instance of the same option still checks this row.
		if (payOption.getID() == BasketController.getBasket().getPayOption().getID()) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		
		TextView nameView = (TextView) view.findViewById(R.id.pay_option_name);
		// Name and description views are hidden when their text is null or empty rather than left
		// blank.
		if (payOption.getName() != null && !payOption.getName().isEmpty()) {
			nameView.setText(payOption.getName());
		} else {
			nameView.setVisibility(View.GONE);
		}
		
		TextView descriptionView = (TextView) view.findViewById(R.id.pay_option_description);
		if (payOption.getDescription() != null && !payOption.getDescription().isEmpty()) {
			descriptionView.setText(payOption.getDescription());
		} else {
			descriptionView.setVisibility(View.GONE);
		}
		
		ViewGroup iconsHolder = (ViewGroup) view.findViewById(R.id.icons_holder);
		for (String iconName : payOption.getIcons()) {
			// The icon address is filled in from a template with the performance locality's server
			// parameter and the icon name; one icon view is added per name, and its image is
			// requested through loadImage.
			String iconUrl = "https://www.shop.example/Content/images/icons/pay/{locality}/{iconName}";
			iconUrl = iconUrl.replace("{locality}", getPerformance().getLocality().getServerParam());
			iconUrl = iconUrl.replace("{iconName}", iconName);
			
			View iconItemView = getLayoutInflater().inflate(R.layout.buy_tickets_section_pay_option_icon_item, iconsHolder, false);
			ImageView iconImageView = (ImageView) iconItemView.findViewById(R.id.icon);
			iconsHolder.addView(iconItemView);
			
			QuavaniaPurchase.get().loadImage(iconUrl, iconImageView);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the already selected option does nothing. The radio states are not
				// touched here, so the checked mark moves only when the rows are rebuilt.
				if (payOption.getID() != BasketController.getBasket().getPayOption().getID()) {
					BasketController.getBasket().setPayOption(payOption);
					BasketController.notifyBasketChanged();
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void refresh() {
		if (isInited()) {
			invalidatePayOptions();
		}
	}

	
	
}
