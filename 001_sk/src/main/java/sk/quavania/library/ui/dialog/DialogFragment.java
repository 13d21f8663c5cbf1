package sk.quavania.library.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * A support DialogFragment whose dialog is a DialogBase. Subclasses fill the builder, then adjust
 * the dialog once its content exists.
 */
public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

	private DialogInterface.OnDismissListener onDismissListener;

	protected abstract void prepareDialogBuilder(DialogBase.Builder builder);

	/**
	 * Called once per created dialog, when getDialog() returns it and its content is inflated.
	 */
	protected abstract void adjustDialog(DialogBase dialog);

	protected abstract String getDialogTag();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBase.Builder builder = new DialogBase.Builder(getActivity());
		prepareDialogBuilder(builder);
		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adjustDialog((DialogBase) getDialog());
	}

	public void show(FragmentManager manager) {
		show(manager, getDialogTag());
	}

	public void show(FragmentManager manager, DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		show(manager);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
}
