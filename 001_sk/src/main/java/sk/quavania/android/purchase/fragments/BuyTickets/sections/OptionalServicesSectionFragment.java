/*
 * Lists the optional services offered across the seats in the basket, one row per service with its
 * unit price, total price, occupied count and plus and minus buttons. refresh rebuilds three maps
 * from the basket in prepareOptionalServices and, once the views exist, redraws the rows. A plus
 * or minus click sends a set or remove request tagged with a request code. onResponse routes the
 * response by that code to a task that stores the returned basket on success and shows a dialog on
 * failure. The task then calls refresh in onDone, which redraws the rows.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.TextView;

public class OptionalServicesSectionFragment extends BuyTicketsSectionFragment {

	/**
	 * Request codes sent with the set and remove requests; onResponse compares each response's
	 * request code against them to pick the task, so the two must stay distinct.
	 */
	private static final int RQ_OPTIONAL_SERVICE_SET = 154;
	private static final int RQ_OPTIONAL_SERVICE_REMOVE = 155;
	
	View holder;
	ViewGroup servicesHolder;
	
	/**
	 * Per service group, the sum of each seat's available count. Its keys decide which rows are
	 * drawn and in what order, and its emptiness decides whether the section is shown. Services
	 * from different seats fall into one group when OptionalService equality treats them as equal.
	 */
	HashMap<OptionalService, Integer> optionalServices = new HashMap<>();
	/**
	 * Per service group, the basket items offering it, in basket order; an item listing the same
	 * service twice is added twice.
	 */
	HashMap<OptionalService, ArrayList<BasketItem>> seatsByOptionalService = new HashMap<>();
	/**
	 * Per service group, each seat's own OptionalService instance, whose available and max counts
	 * the counting and click methods read. Seats are the inner keys, so a seat listing the service
	 * twice keeps only the last instance.
	 */
	HashMap<OptionalService, HashMap<BasketItem, OptionalService>> optionalServicesBySeatByOptionalService = new HashMap<>();

	@Override
	protected void onCreateLayout(Bundle savedInstanceState) {
		super.onCreateLayout(savedInstanceState);
		
		setContentView(R.layout.buy_tickets_section_optional_services);
		
		holder = findViewById(R.id.holder);
		servicesHolder = (ViewGroup) findViewById(R.id.services_holder);
	}

	@Override
	public void refresh() {
		// Without a valid basket nothing is rebuilt, and the rows keep their previous state,
		// including any loading overlay shown by a click.
		if (!BasketController.isInitializedAndValid()) {
			return;
		}
		
		prepareOptionalServices();
		
		// prepareOptionalServices runs even before the layout exists, but invalidate touches
		// holder and servicesHolder, which are assigned in onCreateLayout, so it waits for
		// isInited().
		if (isInited()) {
			invalidate();
		}
	}

	private void prepareOptionalServices() {
		// All three maps are cleared and refilled together so they describe the same basket;
		// generateOptionalServiceView reads the third map for every key of the first.
		optionalServices.clear();
		seatsByOptionalService.clear();
		optionalServicesBySeatByOptionalService.clear();
		
		for (BasketItem basketItem : BasketController.getBasket().getBasketItems()) {
			for (OptionalService service : basketItem.getOptionalServices()) {
				// Example: two seats each offering the same service with 1 and 2 available give
				// one entry with value 3.
				if (!optionalServices.containsKey(service)) {
					optionalServices.put(service, service.getAvailableCount());
				} else {
					int totalServices = optionalServices.get(service) + service.getAvailableCount();
					optionalServices.put(service, totalServices);
				}
				
				ArrayList<BasketItem> seatsForService = seatsByOptionalService.get(service);
				if (seatsForService == null) {
					seatsForService = new ArrayList<>();
					seatsByOptionalService.put(service, seatsForService);
				}
				seatsForService.add(basketItem);
				
				HashMap<BasketItem, OptionalService> optionalServiceForSeat = optionalServicesBySeatByOptionalService.get(service);
				if (optionalServiceForSeat == null) {
					optionalServiceForSeat = new HashMap<>();
					optionalServicesBySeatByOptionalService.put(service, optionalServiceForSeat);
				}
				optionalServiceForSeat.put(basketItem, service);
			}
		}
		
	}

	private void invalidate() {
		// With no service on any seat the whole section is hidden, and the old rows are left in
		// servicesHolder.
		if (hasOptionalServices()) {
			holder.setVisibility(View.VISIBLE);
			generateOptionalServices();
		} else {
			holder.setVisibility(View.GONE);
		}
	}

	private boolean hasOptionalServices() {
		if (optionalServices.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	private void generateOptionalServices() {
		// Rows are rebuilt from scratch on every invalidate, which also drops any loading overlay
		// a click made visible. Row order follows HashMap key iteration, so it is not fixed across
		// refreshes.
		servicesHolder.removeAllViews();
         
        for (final OptionalService optionalService : optionalServices.keySet()) {
        	// A separator goes before every row except the first, judged by whether anything has
        	// been added yet.
        	if (servicesHolder.getChildCount() > 0) {
            	View separatorView = generateSeparatorView();
            	servicesHolder.addView(separatorView);
            }
        	
        	View view = generateOptionalServiceView(optionalService);
        	if (view != null) {
	        	servicesHolder.addView(view);
        	}
        	
        }
	}

	private View generateSeparatorView() {
		return getLayoutInflater().inflate(R.layout.buy_tickets_section_optional_services_separator, servicesHolder, false);
	}
	
	private View generateOptionalServiceView(final OptionalService optionalService) {

		// count is how many of this service are taken across all seats, and countMax is the total
		// the seats allow; together they set the total price, the number shown and which buttons
		// are visible.
		int count = getCountOfOccupiedOptionalServices(optionalService);
		int countMax = getMaxAvailableCountOfOptionalServices(optionalService);
		
		final View serviceView = getLayoutInflater().inflate(R.layout.buy_tickets_section_optional_services_row, servicesHolder, false);

		TextView nameView = (TextView) serviceView.findViewById(R.id.name);
		nameView.setText(optionalService.getName());
		
		TextView priceView = (TextView) serviceView.findViewById(R.id.price);
		priceView.setText(optionalService.getPrice() + " " + getPerformance().getCurrency().getSymbol());
		
		TextView priceTotalView = (TextView) serviceView.findViewById(R.id.price_total);
		// Total is unit price times occupied count; for example, price 3 and count 2 show 6
		// followed by the currency symbol.
		priceTotalView.setText((optionalService.getPrice() * count) + " " + getPerformance().getCurrency().getSymbol());

		TextView countView = (TextView) serviceView.findViewById(R.id.input_count);
		countView.setText(String.valueOf(count));
		
		View plusView = serviceView.findViewById(R.id.button_plus);
		plusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onPlusClick(optionalService);
				// Overlay and spinner stay up until the response's onDone refreshes and replaces
				// this row view.
				serviceView.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
				serviceView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			}
		});
		
		View minusView = serviceView.findViewById(R.id.button_minus);
		minusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onMinusClick(optionalService);
				serviceView.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
				serviceView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			}
		});
		
		// Minus is hidden at zero and plus at the maximum; INVISIBLE keeps their space so the row
		// layout does not shift.
		if (count == 0) {
			minusView.setVisibility(View.INVISIBLE);
		} else {
			minusView.setVisibility(View.VISIBLE);
		}
		
		if (count == countMax) {
			plusView.setVisibility(View.INVISIBLE);
		} else {
			plusView.setVisibility(View.VISIBLE);
		}
		
		return serviceView;
	}

	/**
	 * Occupied count is the summed maximum minus the summed available count over the seats.
	 * Example: one seat with max 2 and 1 available and another with max 2 and 2 available give 4
	 * minus 3 = 1.
	 */
	private int getCountOfOccupiedOptionalServices(OptionalService optionalService) {
		int count = 0;
		int maxCount = 0;
		HashMap<BasketItem, OptionalService> optionalServiceForSeat = optionalServicesBySeatByOptionalService.get(optionalService);
		for (BasketItem basketItem : optionalServiceForSeat.keySet()) {
			OptionalService service = optionalServiceForSeat.get(basketItem);
			count += service.getAvailableCount();
			maxCount += service.getMaxAvailableCount();
		}
		return maxCount - count;
	}

	/**
	 * Sums the per-seat available counts for a group; it reads the third map, so the service must
	 * be a key there.
	 */
	private int getCountOfOptionalServices(OptionalService optionalService) {
		int count = 0;
		HashMap<BasketItem, OptionalService> optionalServiceForSeat = optionalServicesBySeatByOptionalService.get(optionalService);
		for (BasketItem basketItem : optionalServiceForSeat.keySet()) {
			OptionalService service = optionalServiceForSeat.get(basketItem);
			count += service.getAvailableCount();
		}
		return count;
	}
	
	/**
	 * Summed per-seat maximum; when it equals the occupied count no seat has any left, which is
	 * why the plus button is hidden then.
	 */
	private int getMaxAvailableCountOfOptionalServices(OptionalService optionalService) {
		int count = 0;
		HashMap<BasketItem, OptionalService> optionalServiceForSeat = optionalServicesBySeatByOptionalService.get(optionalService);
		for (BasketItem basketItem : optionalServiceForSeat.keySet()) {
			OptionalService service = optionalServiceForSeat.get(basketItem);
			count += service.getMaxAvailableCount();
		}
		return count;
	}
	
	/**
	 * Picks the first seat, in the inner map's iteration order, whose own instance still has at
	 * least one available, and sends one set request for it. The group key, not the seat's
	 * instance, goes into the request. If no seat has any left, nothing is sent.
	 */
	private void onPlusClick(OptionalService optionalService) {
		HashMap<BasketItem, OptionalService> optionalServicesForSeat = optionalServicesBySeatByOptionalService.get(optionalService);
		for (BasketItem basketItem : optionalServicesForSeat.keySet()) {
			OptionalService service = optionalServicesForSeat.get(basketItem);
			if (service.getAvailableCount() > 0) {
				requestForSetOptionalService(optionalService, basketItem);
				break;
			}
		}
	}
	
	private void requestForSetOptionalService(OptionalService optionalService, BasketItem basketItem) {
		Request request = BasketController.createRequestSetOptionalService(basketItem, optionalService, RQ_OPTIONAL_SERVICE_SET);
		makeRequest(request);
	}
	
	private void onMinusClick(OptionalService optionalService) {
		// Removes the first selected ticket service of this group's service on the first seat that has one.
		// Seats with none are skipped, and at most one request is sent.
		HashMap<BasketItem, OptionalService> seats = optionalServicesBySeatByOptionalService.get(optionalService);
		for (BasketItem basketItem : seats.keySet()) {
			for (TicketService optionalTicketService : basketItem.getSelectedOptionalTicketServices()) {
				if (optionalTicketService.isSameThat(seats.get(basketItem))) {
					requestForRemoveOptionalService(optionalTicketService);
					return;
				}
			}
		}
	}
	
	private void requestForRemoveOptionalService(TicketService optionalService) {
		Request request = BasketController.createRequestRemoveOptionalService(optionalService, RQ_OPTIONAL_SERVICE_REMOVE);
		makeRequest(request);
	}

	/**
	 * Routes a response by the request code it was sent with; responses with any other code are
	 * ignored here.
	 */
	public void onResponse(Response response) {
		if (response.getRequest().getRequestCode() == RQ_OPTIONAL_SERVICE_SET) {
			new SetOptionalServiceTask(response).run();
		} else if (response.getRequest().getRequestCode() == RQ_OPTIONAL_SERVICE_REMOVE) {
			new RemoveOptionalServiceTask(response).run();
		}
	}
	
	/**
	 * Handles the set response: on success the returned object replaces the basket, and on failure
	 * an add-specific or generic error dialog is shown.
	 */
	private class SetOptionalServiceTask extends Connection.ResponseTask {

		public SetOptionalServiceTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			BasketController.updateBasket(content.getReturnedObject());
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showError(R.string.error_title, R.string.dialog_error_connection_error);
		}

		protected boolean onError(int resultError) {
			// i request correctly, but server returned error
			if (getResultStatus() != null) {
				showError(R.string.error_title, R.string.buy_ticket_section_optional_services_add_error);
			} else {
				showError(R.string.error_title, R.string.dialog_error_text);
			}
			return true;
		}
		
		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);
			
			showError(R.string.error_title, R.string.buy_ticket_section_optional_services_add_error);
			
		}

		@Override
		protected void onDone() {
			super.onDone();
			// Refreshing rebuilds the maps from the updated basket and redraws the rows, which
			// removes the overlay left by the click.
			OptionalServicesSectionFragment.this.refresh();
		}
		
	}
	
	/**
	 * Follows the same flow as SetOptionalServiceTask for the remove request, except that onError
	 * always shows the generic error text and onResultError is not overridden.
	 */
	private class RemoveOptionalServiceTask extends Connection.ResponseTask {

		public RemoveOptionalServiceTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			BasketController.updateBasket(content.getReturnedObject());
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showError(R.string.error_title, R.string.dialog_error_connection_error);
		}

		protected boolean onError(int resultError) {
			showError(R.string.error_title, R.string.dialog_error_text);
			return true;
		}
		
		@Override
		protected void onDone() {
			super.onDone();
			OptionalServicesSectionFragment.this.refresh();
		}
		
	}

}
