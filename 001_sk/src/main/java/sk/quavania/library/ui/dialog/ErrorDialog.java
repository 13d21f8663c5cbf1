package sk.quavania.library.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import sk.quavania.library.ui.widget.Button;

/**
 * Tells of an error, with one button. Closing it by the button or by back reaches the listener,
 * with the flag that says whether the screen behind it ends. Without a listener (e.g. after the
 * screen was recreated) the activity is the listener when it implements ErrorDialogListener.
 */
public class ErrorDialog extends MessageDialog {

	public interface ErrorDialogListener {
		void onErrorDialogClosed(boolean finishActivity);
	}

	private static final String KEY_FINISH_ACTIVITY = "finishActivity";

	private boolean finishActivity;
	private ErrorDialogListener errorDialogListener;

	public void setErrorDialogListener(ErrorDialogListener listener) {
		errorDialogListener = listener;
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			finishActivity = savedInstanceState.getBoolean(KEY_FINISH_ACTIVITY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_FINISH_ACTIVITY, finishActivity);
	}

	@Override
	protected void adjustButtons(Button primaryButton, Button secondButton) {
		secondButton.setVisibility(View.GONE);
		primaryButton.setText(android.R.string.ok);
		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				notifyClosed();
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		notifyClosed();
	}

	private void notifyClosed() {
		ErrorDialogListener listener = errorDialogListener;
		if (listener == null && getActivity() instanceof ErrorDialogListener) {
			listener = (ErrorDialogListener) getActivity();
		}
		if (listener != null) {
			listener.onErrorDialogClosed(finishActivity);
		}
	}
}
