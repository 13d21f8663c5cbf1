package sk.quavania.library.app;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.ui.dialog.ErrorDialog;

/**
 * Base of the app's screens: requests whose responses come back to onResponse and
 * onResponseTransaction on the main thread, and the error dialog, which can close the screen.
 */
public class SimpleActivity extends AppCompatActivity implements ErrorDialog.ErrorDialogListener {

	/**
	 * Sends the request on its own thread (it may be called from any thread); the response reaches
	 * onResponse on the main thread, later.
	 */
	public void makeRequest(Request request) {
		new RequestTask(request).run(new RequestTask.RequestTaskCallback() {
			@Override
			public void onRequestTaskFinished(Response response) {
				onResponse(response);
			}
		});
	}

	public void onResponse(Response response) {
	}

	/**
	 * Sends all requests; onResponseTransaction is called once, when each has its response.
	 */
	public void makeRequestTransaction(int requestCode, Request... requests) {
		new RequestTransaction(requestCode, requests).run(new RequestTransaction.RequestTransactionCallback() {
			@Override
			public void onResponseTransaction(ResponseTransaction responseTransaction) {
				SimpleActivity.this.onResponseTransaction(responseTransaction);
			}
		});
	}

	public void onResponseTransaction(ResponseTransaction responseTransaction) {
	}

	public void showError(int titleResId, int messageResId) {
		showError(titleResId, messageResId, false);
	}

	/**
	 * @param finish whether this activity finishes when the dialog is closed
	 */
	public void showError(int titleResId, int messageResId, boolean finish) {
		showError(getString(titleResId), getString(messageResId), finish);
	}

	public void showError(String title, String message) {
		showError(title, message, false);
	}

	private void showError(String title, String message, boolean finish) {
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.setFinishActivity(finish);
		errorDialog.setErrorDialogListener(this);
		errorDialog.show(getSupportFragmentManager());
	}

	@Override
	public void onErrorDialogClosed(boolean finishActivity) {
		if (finishActivity) {
			finish();
		}
	}

	public Context getContext() {
		return this;
	}
}
