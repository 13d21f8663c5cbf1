/*
 * Base for activities shown as dialogs that inflates a frame with a title area, a content
 * container, a button row, a close button and a loading overlay. The setContentView,
 * addContentView and findViewById overrides all target only the inner container, while the frame's
 * controls are reached through getters. While the loading overlay is visible, the visible buttons
 * are disabled. Whether the overlay is showing is saved in the instance state and restored after
 * recreation.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.library.app.SimpleDialogActivity;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CircleButton;
import sk.quavania.library.ui.widget.TextView;

public abstract class DialogActivity extends SimpleDialogActivity {

	private static final String KEY_LOADING_VISIBLE = "loadingVisible";

	private ViewGroup contentView;

	private View titleViewHolder;
	private TextView titleView;

	private View buttons;

	private Button primaryButton;
	private Button secondButton;
	private CircleButton closeButton;

	private View loadingView;
	
	private final static String KEY_LOGIN_REQUIRED = "loginRequired";
	private final static String KEY_LOGIN_REQUESTED = "loginRequested";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTheme(QuavaniaPurchase.get().getDialogActivityStyleResId());
		// super bypasses the override below. initDialogViews must run next, because the overrides
		// and showLoading all use the fields it assigns.
		super.setContentView(R.layout.dialog_layout);
		initDialogViews();
		// Restoration comes after the views are found, since showLoading needs loadingView and the
		// buttons.
		if(savedInstanceState != null) {
			if(savedInstanceState.getBoolean(KEY_LOADING_VISIBLE)) {
				showLoading();
			}
		}
		errorDialog = new ErrorDialog();
		errorDialog.setErrorDialogListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is read back in onCreate so a recreated activity shows the loading overlay again.
		outState.putBoolean(KEY_LOADING_VISIBLE, loadingView.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * true makes the window fill the screen, and false sizes it to its content.
	 */
	protected void showWholeScreen(boolean value) {
		if(value) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else {
			getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private final void initDialogViews() {
		// super is required here: the override searches only contentView, which is still null and
		// does not hold the frame's views.
		titleView = (TextView) super.findViewById(R.id.title);
		titleViewHolder = (View) super.findViewById(R.id.title_holder);
		contentView = (ViewGroup) super.findViewById(R.id.content);
		buttons = (View) super.findViewById(R.id.buttons);
		primaryButton = (Button) super.findViewById(R.id.primary_button);
		secondButton = (Button) super.findViewById(R.id.second_button);
		closeButton = (CircleButton) super.findViewById(R.id.close_button);
		loadingView = (View) super.findViewById(R.id.holder_loading);
	}

	protected void setDialogBackground(int resId) {
		super.findViewById(R.id.content_holder).setBackgroundResource(resId);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentView.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentView);
	}

	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentView.removeAllViews();
		contentView.addView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		contentView.addView(view, params);
	}

	/**
	 * Only the content container is searched, so ids of the frame's own views return null here.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	/**
	 * Each setTitle variant also makes the title and its holder visible. No method here hides them
	 * again.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		titleViewHolder.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title, int color) {
		titleView.setText(title);
		titleView.setTextColor(color);
		titleView.setVisibility(View.VISIBLE);
		titleViewHolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
		titleView.setVisibility(View.VISIBLE);
		titleViewHolder.setVisibility(View.VISIBLE);
	}

	public void setTitle(int resId, int color) {
		titleView.setText(resId);
		titleView.setTextColor(color);
		titleView.setVisibility(View.VISIBLE);
		titleViewHolder.setVisibility(View.VISIBLE);
	}

	public void hideButtons() {
		buttons.setVisibility(View.GONE);
	}

	public void showButtons() {
		buttons.setVisibility(View.VISIBLE);
	}

	public Button getPrimaryButton() {
		return primaryButton;
	}

	public Button getSecondButton() {
		return secondButton;
	}

	public CircleButton getCloseButton() {
		return closeButton;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		// Only buttons visible at this moment are disabled. hideLoading likewise re-enables only
		// those visible when it runs.
		if (getPrimaryButton().getVisibility() == View.VISIBLE) {
			getPrimaryButton().setEnabled(false);
		}
		if (getSecondButton().getVisibility() == View.VISIBLE) {
			getSecondButton().setEnabled(false);
		}
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		if (getPrimaryButton().getVisibility() == View.VISIBLE) {
			getPrimaryButton().setEnabled(true);
		}
		if (getSecondButton().getVisibility() == View.VISIBLE) {
			getSecondButton().setEnabled(true);
		}
	}
	
	/**
	 * Returns the application context, not this activity.
	 */
	public Context getContext() {
		return getApplicationContext();
	}
}
