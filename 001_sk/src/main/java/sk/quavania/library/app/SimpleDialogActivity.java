package sk.quavania.library.app;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sk.quavania.library.ui.dialog.ErrorDialog;

/**
 * Base of the app's dialog screens: a SimpleActivity whose errors show in errorDialog.
 */
public class SimpleDialogActivity extends SimpleActivity {

	protected ErrorDialog errorDialog;

	/**
	 * @param finish whether this activity finishes when the dialog is closed
	 */
	@Override
	public void showError(int titleResId, int messageResId, boolean finish) {
		if (errorDialog == null) {
			errorDialog = new ErrorDialog();
			errorDialog.setErrorDialogListener(this);
		}
		errorDialog.setTitle(getString(titleResId));
		errorDialog.setMessage(getString(messageResId));
		errorDialog.setFinishActivity(finish);
		errorDialog.show(getSupportFragmentManager());
	}

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
