/*
 * Base screen for this package that applies the app's theme, inflates a shared layout holding an
 * app bar with toolbar and logo, a content container and two error overlays, and keeps references
 * to each. Because the setContentView and addContentView overrides write into the inner container,
 * a subclass's own layout lands inside that frame. Both the system back key and the toolbar's
 * navigation icon pass through the overridable onBack hook. Each overlay's reload button hides its
 * overlay through errorReload or connectionErrorReload, which subclasses can extend.
 */
package sk.quavania.android.purchase.app;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.ui.widget.ImageView;

public abstract class Activity extends SimpleActivity {

	private AppBarLayout appBarView;
	private Toolbar toolbar;
	private ViewGroup contentView;

	private View errorView;
	private Button errorReloadButton;

	private View connectionErrorView;
	private Button connectionErrorReloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and before any view is inflated, or the
		// frame's views would not pick up its attributes.
		setTheme(QuavaniaPurchase.get().getStyleResId());
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Subclasses must call setContentView only after super.onCreate returns, because the
		// overrides below depend on contentView, which is assigned here.
		initLayout();
	}

	@Override
	public final void onBackPressed() {
		// Returning true from onBack consumes the press; false falls through to the default
		// behaviour, which finishes the activity.
		if (onBack() == false) {
			super.onBackPressed();
		}	
	}
	
	public boolean onBack() {
		return false;
	}
	
	private void initLayout() {
		// super is used so the call bypasses this class's override, which would dereference
		// contentView before it exists.
		super.setContentView(R.layout.activity_layout);
		View activityLayout = super.findViewById(R.id.coordinator_layout);
		appBarView = (AppBarLayout) activityLayout.findViewById(R.id.app_bar);
		toolbar = (Toolbar) activityLayout.findViewById(R.id.toolbar);

		// These run after appBarView and toolbar are assigned because both read them.
		initLogoImageViews();
		initBackButton();

		contentView = (ViewGroup) activityLayout
				.findViewById(android.R.id.content);
		errorView = (View) activityLayout.findViewById(R.id.error_view);
		errorReloadButton = (Button) activityLayout
				.findViewById(R.id.error_reload);
		errorReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorReload();
			}
		});
		connectionErrorView = (View) activityLayout
				.findViewById(R.id.connection_error_view);
		connectionErrorReloadButton = (Button) activityLayout
				.findViewById(R.id.connection_reload);
		connectionErrorReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectionErrorReload();
			}
		});
	}

	private void initBackButton() {
		Drawable upArrow = getResources().getDrawable(R.drawable.ic_appbar_back);
		// SRC_ATOP paints the themed colour over the icon's shape while keeping its transparency.
		upArrow.setColorFilter(getTintColor(), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(upArrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Routing through onBackPressed lets the same onBack hook handle both the
				// navigation icon and the system back key.
				onBackPressed();
			}
		});
	}

	protected void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	protected void hideToolbar() {
		toolbar.setVisibility(View.GONE);
	}

	private int getTintColor() {
		int[] attrs = {R.attr.tpp_toolbar_icons_color};
		TypedArray ta = obtainStyledAttributes(attrs);
		// Falls back to 0, a fully transparent colour, if the theme does not define the attribute.
		int color = ta.getColor(0, 0);
		ta.recycle();
		return color;
	}

	//centers app logo horizontally if it has a drawable
	private void initLogoImageViews() {
		final FrameLayout logoCenterCover = (FrameLayout) appBarView.findViewById(R.id.logo_center_cover);
		final ImageView logo = (ImageView) appBarView.findViewById(R.id.logo_center);
		// With no drawable there is nothing to centre, so no listener is registered.
		if(logo.getDrawable() == null) {
			return;
		}
		// Positions and widths are only known after layout, hence the global layout listener.
		logoCenterCover.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean done;
					@Override
					public void onGlobalLayout() {
						// The listener stays registered, but this flag makes only the first layout
						// pass change the margin.
						if(done) {
							return;
						}
						int[] location = new int[2];
						logo.getLocationOnScreen(location);
						int width = appBarView.getMeasuredWidth();
						int logoWidth = logo.getMeasuredWidth();
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
						// Example: app bar width 1080, logo at x 300 and 200 wide gives 540 - 300
						// - 100 = 140, so the logo shifts right by 140.
						int leftMargin =  width / 2 - location[0] - logoWidth / 2;
						mlp.setMargins(leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
						logo.setLayoutParams(mlp);

						done = true;
					}
				});

	}

	protected void refresh() {

	}

	@Override
	public void setContentView(int layoutResId) {
		contentView.removeAllViews();
		getLayoutInflater().inflate(layoutResId, contentView);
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
		// Null params fall back to addView's default layout params for the container.
		if (params == null) {
			contentView.addView(view);
		} else {
			contentView.addView(view, params);
		}
	}

	public void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
	}
	public void hideErrorView() {
		errorView.setVisibility(View.GONE);
	}

	/**
	 * The default only hides the overlay; subclasses override to reload their data.
	 */
	public void errorReload() {
		hideErrorView();
	}

	public void showConnectionError() {
		connectionErrorView.setVisibility(View.VISIBLE);
	}
	public void hideConnectionError() {
		connectionErrorView.setVisibility(View.GONE);
	}

	public void connectionErrorReload() {
		hideConnectionError();
	}
}
