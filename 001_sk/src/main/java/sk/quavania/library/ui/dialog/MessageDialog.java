/*
 * Holds the title, the message and the two-button layout that message dialogs share. The setters
 * store the texts, prepareDialogBuilder picks the message layout, and adjustDialog fills the views
 * once the dialog exists before handing both buttons to the subclass. onSaveInstanceState writes
 * both texts and onCreate reads them back before the dialog is built, so a recreated dialog needs
 * no new setter calls.
 */
package sk.quavania.library.ui.dialog;

import android.os.Bundle;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.TextView;

/**
 * The common part of ConfirmDialog and ErrorDialog: a title (hidden when empty), a message and two
 * buttons. Title and message are kept when the dialog is recreated.
 */
abstract class MessageDialog extends DialogFragment {

	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";

	private String title;
	private String message;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected abstract void adjustButtons(Button primaryButton, Button secondButton);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is null on first creation, and then the values from the setters
		// stand.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(KEY_TITLE);
			message = savedInstanceState.getString(KEY_MESSAGE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TITLE, title);
		outState.putString(KEY_MESSAGE, message);
	}

	@Override
	protected void prepareDialogBuilder(DialogBase.Builder builder) {
		builder.setContentView(R.layout.quavania_lib_message_dialog);
	}

	@Override
	protected void adjustDialog(DialogBase dialog) {
		TextView titleView = (TextView) dialog.findViewById(R.id.quavania_lib_dialog_title);
		titleView.setText(title);
		// Null or "" hides the title so it takes no space; setTitle("") gives GONE.
		titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) dialog.findViewById(R.id.quavania_lib_dialog_message)).setText(message);
		adjustButtons((Button) dialog.findViewById(R.id.quavania_lib_dialog_primary_button),
				(Button) dialog.findViewById(R.id.quavania_lib_dialog_second_button));
	}

	/**
	 * The simple class name is the fragment tag, so each subclass gets its own tag.
	 */
	@Override
	protected String getDialogTag() {
		return getClass().getSimpleName();
	}
}
