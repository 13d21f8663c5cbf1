/*
 * Shows exactly one of three info views: noPerformanceView when there is no performance,
 * noNeedPrintView when the performance's isTurniketVerify() is true, and needPrintView otherwise.
 * It is drawn once when the layout is created and again on each refresh after that.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;

public class PrintTicketInfoSectionFragment extends BuyTicketsSectionFragment{
	
	View noPerformanceView;
	View needPrintView;
	View noNeedPrintView;
	
	@Override
	protected void onCreateLayout(Bundle savedInstanceState) {
		super.onCreateLayout(savedInstanceState);
		
		setContentView(R.layout.buy_tickets_section_ticket_info);
		
		noPerformanceView = findViewById(R.id.ticket_info_no_perforamnce);
		needPrintView = findViewById(R.id.ticket_info_need_print);
		noNeedPrintView = findViewById(R.id.ticket_info_no_need_print);
		
		invalidateTicketInfo();
	}

	@Override
	public void refresh() {
		if (isInited()) {
			invalidateTicketInfo();
		}
	}

	private void invalidateTicketInfo() {
		// All three are hidden first so that only the chosen one stays visible after repeated
		// refreshes.
		noPerformanceView.setVisibility(View.GONE);
		needPrintView.setVisibility(View.GONE);
		noNeedPrintView.setVisibility(View.GONE);
		
		if (getPerformance() == null) {
			noPerformanceView.setVisibility(View.VISIBLE);
		} else if (getPerformance().isTurniketVerify()) {
			noNeedPrintView.setVisibility(View.VISIBLE);
		} else {
			needPrintView.setVisibility(View.VISIBLE);
		}
		
	}
	
	
}
