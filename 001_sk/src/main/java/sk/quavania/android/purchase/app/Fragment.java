/*
 * Base fragment that wraps subclass content in a frame with a content container and a loading
 * overlay. The frame is inflated in onCreate, so setContentView works before the view is
 * requested. onCreateView calls the onCreateLayout hook and then returns the frame. Both methods
 * are final, which fixes this order.
 */
package sk.quavania.android.purchase.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sk.quavania.android.purchase.R;
import sk.quavania.library.app.SimpleFragment;

public abstract class Fragment extends SimpleFragment {

	private View layoutView;
	private ViewGroup contentView;
	private View loadingView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareLayout(savedInstanceState);
	}

	private void prepareLayout(Bundle savedInstanceState) {
		// The frame is inflated with no parent and is only attached when onCreateView returns it.
		layoutView = (View) getLayoutInflater().inflate(R.layout.fragment_layout, null);
		contentView = (ViewGroup) layoutView.findViewById(R.id.fragment_main_content);
		loadingView = (View) layoutView.findViewById(R.id.fragment_loading);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Subclasses fill the container here, typically by calling setContentView.
		onCreateLayout(savedInstanceState);
		return layoutView;
	}
	
	public View getContentView() {
		return contentView;
	}

	protected void onCreateLayout(Bundle savedInstanceState) {
		
	}

	public void setContentView(final int layoutResId) {
		contentView.removeAllViews();
		getLayoutInflater().inflate(layoutResId, contentView, true);
	}

	public void setContentView(final View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}

	public void setContentView(final View view, final FrameLayout.LayoutParams params) {
		contentView.removeAllViews();
		contentView.addView(view, params);
	}

	public void clearContentView() {
		contentView.removeAllViews();
	}

	/**
	 * Searches only the content container, not the loading overlay.
	 */
	public <T extends View> T findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

}
