/*
 * Resolves an event, given either a numeric id or a text id, together with its performances, then
 * routes the user based on the first performance. onCreate reads the ids, and possibly one
 * prefilled performance, from saved state or intent extras. showContent then issues the event and
 * performance requests once, guarded by requested. Each response task sets its received flag and
 * calls showContent again. Only when both flags are true does it decide between an error for an
 * empty list, the purchase screen, a state error, or a web-only dialog. A connection error resets
 * all three flags, so the reload button starts the cycle over.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.fragments.BuyTickets.BuyTicketsPerformanceWebOnlyDialogFragment;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.Const;

/**
 * onResponse overrides the base hook and dispatches on the request codes set in requestEvent and
 * requestPerformances.
 */
public class BuyTicketsOpenBuyTicketsActivityDialogActivity extends DialogActivity {

	/**
	 * Text-id and numeric-id variants of the event URL; requestEvent uses the numeric one whenever
	 * eventId is non-zero and fills the placeholder by plain string replace.
	 */
	private static final String URL_GET_EVENT_BY_TEXT = Const.SERVER + "event/{txt}/txtout";
	private static final String URL_GET_EVENT = Const.SERVER + "event/{id}/out";
	private static final int GET_EVENT_REQUEST_CODE = 345;

	/**
	 * Same id or text choice for the performance list; purpose and minimal are fixed in the query
	 * string, and locality is appended as a URL param when the request is built.
	 */
	private static final String URL_GET_PERFORMANCES_BY_TEXT = Const.SERVER
			+ "performance/quickpurchaseout?txt={txt}&purpose=www&minimal=true";
	private static final String URL_GET_PERFORMANCES = Const.SERVER
			+ "performance/quickpurchaseout?id_event_out={id}&purpose=www&minimal=true";
	private static final int GET_PERFOMANCES_REQUEST_CODE = 346;

	private static final String KEY_EVENT_TEXT_ID = "eventTextId";
	private static final String KEY_EVENT_ID = "eventId";
	private static final String KEY_PERFORMANCE = "performance";

	private String eventTextId;
	/**
	 * Zero means no numeric id was supplied; both request methods then fall back to eventTextId,
	 * so a start call must set one of the two.
	 */
	private int eventId;
	private Event event;
	/**
	 * Non-null before any request only when a performance was passed in or a list was restored;
	 * requestPerformances then skips its network call.
	 */
	private ArrayList<Performance> performances;

	/**
	 * These three flags form the load state: requested stops showContent from issuing requests
	 * twice, and both received flags must be true before any routing happens. None of them is
	 * saved, so a recreated activity requests again.
	 */
	boolean requested;
	boolean receivedEvent;
	boolean receivedPerformances;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prepareData(savedInstanceState);

		showContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_EVENT_TEXT_ID, eventTextId);
		outState.putInt(KEY_EVENT_ID, eventId);
		// The fetched event is not saved, but a loaded performances list is, so after recreation
		// only the event is fetched again.
		outState.putParcelableArrayList("performances", performances);
	}

	private void prepareData(Bundle savedInstanceState) {
		// Saved state takes priority over the intent; a prefilled performance is wrapped in a
		// one-element list so showContent treats it like a server result.
		if (savedInstanceState != null) {
			eventTextId = savedInstanceState.getString(KEY_EVENT_TEXT_ID);
			eventId = savedInstanceState.getInt(KEY_EVENT_ID);
			performances = savedInstanceState.getParcelableArrayList("performances");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(KEY_EVENT_TEXT_ID)) {
				eventTextId = getIntent().getExtras().getString(KEY_EVENT_TEXT_ID);
			}
			if (getIntent().getExtras().containsKey(KEY_EVENT_ID)) {
				eventId = getIntent().getExtras().getInt(KEY_EVENT_ID);
			}
			if (getIntent().getExtras().containsKey(KEY_PERFORMANCE)) {
				performances = new ArrayList<Performance>();
				performances.add((Performance) getIntent().getExtras().getParcelable(KEY_PERFORMANCE));
			}
		}
	}

	private void showContent() {
		if (!requested) {
			setContentView(R.layout.loading);
			// set before requesting, requestPerformances may call showContent again
			requested = true;
			requestEvent();
			requestPerformances();
		}

		// Only the first performance decides the route. For example, quick purchase with state
		// Normal opens BuyTicketsActivity and finishes; any state other than Normal shows that
		// state's short and long texts; Normal without quick purchase falls to the web-only
		// dialog.
		if (receivedEvent && receivedPerformances) {
			if (performances.isEmpty()) {
				showError();
			} else if (performances.get(0).hasQuickPurchase()
					&& performances.get(0).getCurrentState() == PerformanceCurrentState.Normal) {
				goToBuyTicketActivity();
				finish();
			} else if (performances.get(0).getCurrentState() != PerformanceCurrentState.Normal) {
				showError(performances.get(0).getCurrentState().getDescriptionShortResId(), performances.get(0)
						.getCurrentState().getDescriptionResId(), true);
			} else {
				BuyTicketsPerformanceWebOnlyDialogFragment dialog = new BuyTicketsPerformanceWebOnlyDialogFragment();
				dialog.set(performances.get(0));
				// Finishing on dismiss closes this activity together with the dialog, so the
				// loading layout is not left on screen.
				dialog.show(getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						finish();
					}
				});
			}
		}
	}

	private void goToBuyTicketActivity() {
		// Passes the app-wide locality plus the first performance's id and its venue's id.
		BuyTicketsActivity.start(BuyTicketsOpenBuyTicketsActivityDialogActivity.this, QuavaniaPurchase.get()
				.getLocality(), performances.get(0).getID(), performances.get(0).getVenue().getID());
	}

	private void requestEvent() {
		String url;
		if (eventId != 0) {
			url = URL_GET_EVENT.replace("{id}", String.valueOf(eventId));
		} else {
			url = URL_GET_EVENT_BY_TEXT.replace("{txt}", eventTextId);
		}

		Request request = new Request(url, Event.class);
		request.addUrlParam("locality", QuavaniaPurchase.get().getLocality().getServerParam());
		request.setRequestCode(GET_EVENT_REQUEST_CODE);

		makeRequest(request);
	}

	private void requestPerformances() {
		// A prefilled list counts as already received. This nested showContent call is why
		// requested must be true before the requests start.
		if (performances != null) {
			receivedPerformances = true;
			showContent();
		} else {
			String url;
			if (eventId != 0) {
				url = URL_GET_PERFORMANCES.replace("{id}", String.valueOf(eventId));
			} else {
				url = URL_GET_PERFORMANCES_BY_TEXT.replace("{txt}", eventTextId);
			}

			Request request = new Request(url, Performance[].class);
			request.addUrlParam("locality", QuavaniaPurchase.get().getLocality().getServerParam());
			request.setRequestCode(GET_PERFOMANCES_REQUEST_CODE);

			makeRequest(request);
		}
	}
	
	/**
	 * The reload button clears all three flags, so showContent shows loading and requests again. A
	 * list already held in performances still skips its request.
	 */
	public void showConnectionError() {
		setContentView(R.layout.screen_error_connection_light);
		findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requested = false;
				receivedPerformances = false;
				receivedEvent = false;
				showContent();
			}
		});
	}
	
	public void showError() {
		showError(R.string.error_title, R.string.dialog_error_load_performance_text, true);
	}

	public static void start(Activity activity, String eventTextId) {
		Intent intent = new Intent(activity, BuyTicketsOpenBuyTicketsActivityDialogActivity.class);
		intent.putExtra(KEY_EVENT_TEXT_ID, eventTextId);
		activity.startActivity(intent);
	}

	public static void start(Fragment fragment, String eventTextId) {
		Intent intent = new Intent(fragment.getActivity(), BuyTicketsOpenBuyTicketsActivityDialogActivity.class);
		intent.putExtra(KEY_EVENT_TEXT_ID, eventTextId);
		fragment.startActivity(intent);
	}

	public static void start(Activity activity, int eventId) {
		Intent intent = new Intent(activity, BuyTicketsOpenBuyTicketsActivityDialogActivity.class);
		intent.putExtra(KEY_EVENT_ID, eventId);
		activity.startActivity(intent);
	}

	public static void start(Fragment fragment, int eventId) {
		Intent intent = new Intent(fragment.getActivity(), BuyTicketsOpenBuyTicketsActivityDialogActivity.class);
		intent.putExtra(KEY_EVENT_ID, eventId);
		fragment.startActivity(intent);
	}

	/**
	 * This overload fills both extras: the event-out id drives the event request, and the
	 * performance itself replaces the performance request.
	 */
	public static void start(Activity activity, Performance performance) {
		Intent intent = new Intent(activity, BuyTicketsOpenBuyTicketsActivityDialogActivity.class);
		intent.putExtra(KEY_EVENT_ID, performance.getEventOutId());
		intent.putExtra(KEY_PERFORMANCE, performance);
		activity.startActivity(intent);
	}

	@Override
	public void onResponse(Response response) {
		// Any request code other than these two is ignored.
		if (response.getRequest().getRequestCode() == GET_EVENT_REQUEST_CODE) {
			new GetEventTask(response).run();
		} else if (response.getRequest().getRequestCode() == GET_PERFOMANCES_REQUEST_CODE) {
			new GetPerformancesTask(response).run();
		}
	}

	private class GetEventTask extends Connection.ResponseTask {

		public GetEventTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			// Stores the event and marks it received; routing still waits for the performances
			// flag.
			event = (Event) content.getReturnedObject();
			receivedEvent = true;
			showContent();
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showConnectionError();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			showError();
		}

		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);
			showError();
		}
		
	}

	private class GetPerformancesTask extends Connection.ResponseTask {

		public GetPerformancesTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			// The array is copied into an ArrayList to match the field, which onSaveInstanceState
			// stores with putParcelableArrayList.
			performances = new ArrayList<Performance>(Arrays.asList((Performance[]) content.getReturnedObject()));
			receivedPerformances = true;
			showContent();
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			showConnectionError();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			showError();
		}

		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);
			showError();
		}
		
	}

}
