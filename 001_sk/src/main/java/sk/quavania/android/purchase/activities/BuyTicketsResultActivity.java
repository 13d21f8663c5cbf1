/*
 * Shows whether a ticket purchase ended paid or unpaid, using the performance, quickbuy response
 * and email passed as extras. Each onStart clears requested and calls showContent, which puts up a
 * loading layout and sends one request. An active app user gets the reservation detail request;
 * anyone else gets the card payment status request. The matching response task fills reservation
 * and calls showContent again, which shows a close button, renders the result and starts
 * SyncMyTicketsService. Failures replace the screen with an error layout whose reload button
 * repeats the same request directly.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.Ticketing.Reservations;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.Const;

/**
 * Opened for a result through start, or built as an Intent through the static getIntent for
 * callers that start it themselves.
 */
public class BuyTicketsResultActivity extends DialogActivity {

    public static final String TAG = "BuyTicketResultActivity";

	/**
	 * The reservation detail path takes the first reservation id and the locality's server param,
	 * and the same locality is also sent as a URL param.
	 */
	private static final String URL_GET_RESERVATION_DETAIL = Const.SERVER
			+ "ticketing/reservationdetail/{Id}/{Locality}";
	private static final int GET_RESERVATION_DETAIL_REQUEST_CODE = 348;

	/**
	 * Card payment status is looked up by the quickbuy response's own id, not by a reservation id.
	 */
	private static final String URL_GET_CARDPAY_STATUS = Const.SERVER + "cardpay/status/{Id}";
	private static final int GET_CARDPAY_STATUS_REQUEST_CODE = 350;

	private static final String KEY_QUICKBUY = "quickbuy";
	private static final String KEY_PERFORMANCE = "performance";
    private static final String KEY_EMAIL = "email";
	private static final String KEY_REQUESTED = "requested";

	private Performance performance;
	private QuickbuyResponse quickbuyResponse;
    /**
     * Guards showContent against sending a second request. onStart sets it back to false, so the
     * value restored from saved state is overwritten and every start fetches again.
     */
    private boolean requested = false;
    /**
     * Null until a response task fills it, and showContent keeps the loading layout while it stays
     * null after a request. The card payment path builds one locally with only the paid flag set.
     */
    private Reservations reservation;
    private String email;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restore(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Cleared on every start, so each start, including a return from another screen, sends the
		// request again.
		requested = false;

        showContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The reservation is not saved, so a recreated screen shows loading until the new request
		// answers.
		outState.putParcelable(KEY_PERFORMANCE, performance);
		outState.putParcelable(KEY_QUICKBUY, quickbuyResponse);
		outState.putBoolean(KEY_REQUESTED, requested);
        outState.putString(KEY_EMAIL, email);
	}

	private void restore(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			performance = savedInstanceState.getParcelable(KEY_PERFORMANCE);
			quickbuyResponse = savedInstanceState.getParcelable(KEY_QUICKBUY);
			requested = savedInstanceState.getBoolean(KEY_REQUESTED);
            email = savedInstanceState.getString(KEY_EMAIL);
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			performance = getIntent().getExtras().getParcelable(KEY_PERFORMANCE);
			quickbuyResponse = getIntent().getExtras().getParcelable(KEY_QUICKBUY);
            email = getIntent().getExtras().getString(KEY_EMAIL);
		}
	}

	/**
	 * Started for a result, so the caller receives onActivityResult with requestCode; the email is
	 * later substituted into the success text.
	 */
	public static void start(Activity activity, Performance performance, QuickbuyResponse quickbuyResponse, String email, int requestCode) {
		final Intent intent = new Intent(activity, BuyTicketsResultActivity.class);
		intent.putExtra(KEY_PERFORMANCE, performance);
		intent.putExtra(KEY_QUICKBUY, quickbuyResponse);
        intent.putExtra(KEY_EMAIL, email);
		activity.startActivityForResult(intent, requestCode);
	}

	public static Intent getIntent(Activity activity, Performance performance, QuickbuyResponse quickbuyResponse, String email) {
		final Intent intent = new Intent(activity, BuyTicketsResultActivity.class);
		intent.putExtra(KEY_PERFORMANCE, performance);
		intent.putExtra(KEY_QUICKBUY, quickbuyResponse);
        intent.putExtra(KEY_EMAIL, email);
		return intent;
	}

	private void showContent() {
        // Without a quickbuy response there is no id to query, so an error is shown and nothing is
        // requested.
        if (quickbuyResponse == null) {
            showError(R.string.error_title, R.string.screen_error_default_text, true);
			return;
		}
        // Three states: the first call sends the request, a pending request keeps the loading
        // layout, and a filled reservation renders the result.
        if (!requested) {
			setContentView(R.layout.loading);
            if (QuavaniaLibrary.get().isActiveAppUser()) {
				requestForReservationDetail();
			} else {
                requestForCardpayStatus();
			}
            requested = true;
        } else if (reservation == null) {
            setContentView(R.layout.loading);
		} else {
            getCloseButton().setVisibility(View.VISIBLE);
            getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            showResultContent();
			// The ticket sync starts each time a result is rendered, whether paid or unpaid.
			SyncMyTicketsService.start(this);
		}
		
	}

	private void showResultContent() {
		setContentView(R.layout.buy_tickets_result_activity_empty);

		ViewGroup resultContentHolder = (ViewGroup) findViewById(R.id.result_content_holder);
		// The app-wide purchase object may supply its own result view for the paid flag; the
		// built-in success or failure layouts are used only when it returns null.
		View customView = QuavaniaPurchase.get().createPaymentResultView(this, getLayoutInflater(), resultContentHolder, reservation.isPayed());

		if (customView != null) {
			// The view is added only when the holder has no children after the call, so it is
			// never added twice.
			if (resultContentHolder.getChildCount() == 0) {
				resultContentHolder.addView(customView);
			}
		} else {
			if (reservation.isPayed()) {
				showPayedSuccess();
			} else {
				showPayedFailure();
			}
		}
	}

	private void showPayedSuccess() {
		setContentView(R.layout.buy_tickets_result_activity_success);
		TextView message = (TextView) findViewById(R.id.text);

        // Three messages are possible. A performance without turnstile verification gets the print
        // text with {Email} filled in. Otherwise an active app user gets a link to My Tickets, and
        // anyone else gets the text naming the email.
        if (!performance.isTurniketVerify()) {
            CharSequence email_message = TextUtils.replace(getText(R.string.buy_ticket_pay_success_need_print_text),
                    new String[] {"{Email}"}, new String[] {email});
            message.setText(email_message);
        }

        else if (QuavaniaLibrary.get().isActiveAppUser()) {
			// The {MenuItem} placeholder becomes clickable text; tapping it opens My Tickets and
			// finishes this screen.
			sk.quavania.library.utils.TextUtils.updateTextWithClickableText(
					getContext(), message, R.string.buy_ticket_pay_success_active_user_text,
					R.string.buy_ticket_pay_success_active_user_text_menu_my_tickets,
					"{MenuItem}", new ClickableSpan() {
						@Override
						public void onClick(View view) {
							startActivity(QuavaniaPurchase.get().getMyTicketsIntent(getContext()));
							finish();
						}
					});
		} else {
			String noActiveUserMessage = getString(R.string.buy_ticket_pay_success_noactive_user_text).replace(
                    "{Email}", email != null ? email : "");
			message.setText(noActiveUserMessage);
		}
	}

	private void showPayedFailure() {
		setContentView(R.layout.buy_tickets_result_activity_failure);
	}

	private void requestForReservationDetail() {
		String url = URL_GET_RESERVATION_DETAIL;
		// Only the first reservation id is used, so getReservationIds must return at least one
		// element.
		url = url.replace("{Id}", String.valueOf(quickbuyResponse.getReservationIds()[0]));
		url = url.replace("{Locality}", quickbuyResponse.getLocality().getServerParam());
		Request request = new Request(url, GET_RESERVATION_DETAIL_REQUEST_CODE, 1, Reservations.class);
		request.addUrlParam("locality", quickbuyResponse.getLocality().getServerParam());
		makeRequest(request);
	}

	private void requestForCardpayStatus() {
		String url = URL_GET_CARDPAY_STATUS;
		url = url.replace("{Id}", String.valueOf(quickbuyResponse.getId()));

		Request request = new Request(url, GET_CARDPAY_STATUS_REQUEST_CODE, 1, EmptyObject.class);
		request.addUrlParam("locality", quickbuyResponse.getLocality().getServerParam());
		makeRequest(request);

	}

	@Override
	public void onResponse(Response response) {
        Log.i("Test", "response: " + response.getResponse());
			switch (response.getRequest().getRequestCode()) {
			case GET_RESERVATION_DETAIL_REQUEST_CODE:
				new ReservationDetailTask(response).run();
				break;
			case GET_CARDPAY_STATUS_REQUEST_CODE:
				new CardpayStatusTask(response).run();
				break;
			default:
                // Unknown codes are only logged, and the screen stays as it is.
                Log.e(TAG, "Neznamy request code");
				break;
			}
	}

	private class ReservationDetailTask extends Connection.ResponseTask {
		public ReservationDetailTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			// The detail response carries the paid flag that showResultContent reads.
			reservation = (Reservations) content.getReturnedObject();
            showContent();
		}

		@Override
		protected void onNotAuthorized() {
			super.onNotAuthorized();
			Log.e("BuyTicketResult", "onNotAuthorized: ");
			setContentView(R.layout.screen_error_default_light);
			// Not authorized, parse and result errors all share the default error layout. Reload
			// calls requestForReservationDetail directly without touching requested.
			findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForReservationDetail();
				}
			});
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			setContentView(R.layout.screen_error_default_light);
			findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForReservationDetail();
				}
			});
		}

		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);
			setContentView(R.layout.screen_error_default_light);
			findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForReservationDetail();
				}
			});
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			setContentView(R.layout.screen_error_connection_light);
			findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForReservationDetail();
				}
			});
		}

	}

	private class CardpayStatusTask extends Connection.ResponseTask {
		public CardpayStatusTask(Response response) {
			super(response);
		}

        @Override
        public void onResultOk(ResponseObject content) {
			reservation = new Reservations();
            // Ok ends in a paid result and Cardpay_NoRecords in an unpaid one.
            if (content.getResultStatus() == ResultStatus.Ok) {
				reservation.setIsPayed(true);
                showContent();
			} else if (content.getResultStatus() == ResultStatus.Cardpay_NoRecords) {
				reservation.setIsPayed(false);
				showContent();
			}
        }

		@Override
		protected void onNotAuthorized() {
			super.onNotAuthorized();
			Log.e("BuyTicketResult", "onNotAuthorized: ");
			setContentView(R.layout.screen_error_default_light);
			findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForCardpayStatus();
				}
			});
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			Log.e("BuyTicketResult", "onParseError");
			setContentView(R.layout.screen_error_default_light);
			findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setContentView(R.layout.loading);
					requestForCardpayStatus();
				}
			});
		}

		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);
            // No card payment record arrives here as a result error but is shown as an unpaid
            // result, not as a failure.
            if (resultStatus == ResultStatus.Cardpay_NoRecords) {
				reservation = new Reservations();
				reservation.setIsPayed(false);
			    showContent();
			} else {
				setContentView(R.layout.screen_error_default_light);
				findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setContentView(R.layout.loading);
						requestForCardpayStatus();
					}
				});
			}
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			setContentView(R.layout.screen_error_connection_light);
			findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reload reissues the status request directly; showContent runs again only
					// when that response ends in a result.
					setContentView(R.layout.loading);
					requestForCardpayStatus();
				}
			});
		}

	}
}
