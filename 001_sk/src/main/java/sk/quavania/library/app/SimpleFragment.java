package sk.quavania.library.app;

import android.support.v4.app.Fragment;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.ui.dialog.ErrorDialog;

/**
 * Base of the app's fragments: requests whose responses come back to onResponse on the main thread
 * while the fragment is added, and the error dialog.
 */
public class SimpleFragment extends Fragment {

	public void makeRequest(Request request) {
		new RequestTask(request).run(new RequestTask.RequestTaskCallback() {
			@Override
			public void onRequestTaskFinished(Response response) {
				// A fragment that was removed meanwhile has no screen to show the response on.
				if (isAdded()) {
					onResponse(response);
				}
			}
		});
	}

	public void onResponse(Response response) {
	}

	public void showError(int titleResId, int messageResId) {
		showError(getString(titleResId), getString(messageResId));
	}

	public void showError(String title, String message) {
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.show(getFragmentManager());
	}

	public boolean isFragmentReady() {
		return isAdded() && getActivity() != null && getView() != null;
	}
}
