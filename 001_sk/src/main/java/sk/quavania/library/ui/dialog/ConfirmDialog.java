/*
 * Builds a two-button confirmation on top of MessageDialog. The setters store button texts and
 * listeners, and adjustButtons applies them, so they must be set before it runs. Each button click
 * dismisses the dialog and then reports to the confirm listener. onDismiss forwards every closing
 * to the dismiss listener, whatever caused it.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import sk.quavania.library.ui.widget.Button;

/**
 * Asks a question. The primary button confirms, the second cancels; both close the dialog. Any
 * closing reaches the dismiss listener.
 */
public class ConfirmDialog extends MessageDialog {

	public interface ConfirmDialogListener {
		void onCancel();

		void onConfirm();
	}

	public interface ConfirmDialogDismissListener {
		void onDismiss();
	}

	private String primaryButtonText;
	private String secondButtonText;
	private ConfirmDialogListener confirmDialogListener;
	private ConfirmDialogDismissListener confirmDialogDismissListener;

	public void setTitle(Context context, int resId) {
		setTitle(context.getString(resId));
	}

	public void setMessage(Context context, int resId) {
		setMessage(context.getString(resId));
	}

	public void setPrimaryButton(Context context, int resId) {
		primaryButtonText = context.getString(resId);
	}

	public void setSecondButton(Context context, int resId) {
		secondButtonText = context.getString(resId);
	}

	public void setConfirmDialogListener(ConfirmDialogListener listener) {
		confirmDialogListener = listener;
	}

	public void setConfirmDialogDismissListener(ConfirmDialogDismissListener listener) {
		confirmDialogDismissListener = listener;
	}

	@Override
	protected void adjustButtons(Button primaryButton, Button secondButton) {
		// A text left null falls back to the platform's OK or Cancel string.
		primaryButton.setText(primaryButtonText != null ? primaryButtonText : getString(android.R.string.ok));
		secondButton.setText(secondButtonText != null ? secondButtonText : getString(android.R.string.cancel));
		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when no confirm listener is set. Both buttons behave
				// alike here and differ only in which listener method they call.
				dismiss();
				if (confirmDialogListener != null) {
					confirmDialogListener.onConfirm();
				}
			}
		});
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmDialogListener != null) {
					confirmDialogListener.onCancel();
				}
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base class handles the closing first, and only then is the optional dismiss listener
		// notified.
		super.onDismiss(dialog);
		if (confirmDialogDismissListener != null) {
			confirmDialogDismissListener.onDismiss();
		}
	}
}
