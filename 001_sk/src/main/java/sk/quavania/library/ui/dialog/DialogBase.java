/*
 * Builds a dialog with no title bar around a fixed base layout that holds a content container and
 * a close view. Builder collects a layout id and a close-button flag, and create puts the dialog
 * together in one pass: it sets the base layout, inflates the caller's layout into the container,
 * and then sets up the close view.
 */
package sk.quavania.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import sk.quavania.android.purchase.R;

/**
 * A dialog without a title bar that shows a content layout, with an optional round close button
 * in its top corner that dismisses it.
 */
public class DialogBase extends Dialog {

	private DialogBase(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private int contentLayoutResId;
		private boolean showingCloseButton;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(int layoutResId) {
			contentLayoutResId = layoutResId;
			return this;
		}

		public Builder setShowingCloseButton(boolean showingCloseButton) {
			this.showingCloseButton = showingCloseButton;
			return this;
		}

		public DialogBase create() {
			final DialogBase dialog = new DialogBase(context);
			// The no-title feature has to be requested before setContentView, or the window
			// rejects the request.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.quavania_lib_dialog_base);
			ViewGroup content = (ViewGroup) dialog.findViewById(R.id.quavania_lib_dialog_content);
			// Attaches the caller's layout inside the container; contentLayoutResId stays 0 if
			// setContentView was never called.
			dialog.getLayoutInflater().inflate(contentLayoutResId, content, true);
			View closeButton = dialog.findViewById(R.id.quavania_lib_dialog_close);
			closeButton.setVisibility(showingCloseButton ? View.VISIBLE : View.GONE);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
