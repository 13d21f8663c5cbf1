/*
 * Shows a list of image URLs as swipeable pages in a dialog, with a "current/total" counter under
 * a tab indicator. The list comes from saved state when the activity is recreated, otherwise from
 * the launch intent. If the list is null, an error is shown and no views are built. Each page is a
 * WebView that renders a small HTML wrapper around one image URL. The inner adapter supplies both
 * the pages and the indicator tabs.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;

public class BuyTicketsShowImagesDialogActivity extends DialogActivity {

	/**
	 * Drives the page count, the counter text and each page's image. It stays null when neither
	 * saved state nor the intent supplied a list.
	 */
	private ArrayList<String> urls;

	private ViewPager viewPager;
	private TabPagerIndicator viewPagerIndicator;
	private TextView pageCount;

	private ImagePagerAdapter viewPagerAdapter;

	// events

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buy_tickets_show_images_dialog_activity);

		initScreen();
		initData(savedInstanceState);
		// Every later setup step reads urls.size(), so view setup is skipped when there is no
		// list.
		if (urls == null) {
			showError(R.string.error_title, R.string.dialog_error_text, true);
			return;
		}
		findViews();
		initViews();
		initButtons();
	}

	protected void initScreen() {
		// The width fills the screen and the height wraps the content; initViewsViewPagerHeight
		// later gives the pager a fixed height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving under "urls" lets initData restore the same list after recreation, without
		// reading the intent again.
		outState.putStringArrayList("urls", urls);
	}

	// init

	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			urls = savedInstanceState.getStringArrayList("urls");
		} else {
			// The launch key is "ulrs", the same key all three start methods write; if one side
			// changes, urls comes back null.
			urls = getIntent().getStringArrayListExtra("ulrs");
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPagerIndicator = (TabPagerIndicator) findViewById(R.id.indicator);
		pageCount = (TextView) findViewById(R.id.page_count);
	}

	private void initViews() {
		viewPagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPagerIndicator.setViewPager(viewPager);

		// The listener is registered on the indicator, not on the pager. Positions start at zero,
		// so position 2 of 5 shows "3/5".
		viewPagerIndicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPageCountText(position + 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Asks the pager to keep size-1 neighbours, which is every other page, so swiping back
		// does not rebuild a WebView and reload its image.
		viewPager.setOffscreenPageLimit(urls.size() - 1);

		// Sets the first counter value, because no page-change event fires for the initial page.
		setPageCountText(1);

		initViewsViewPagerHeight();
	}

	private void initButtons() {
		getCloseButton().setVisibility(View.VISIBLE);
		getCloseButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViewsViewPagerHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayHeight = metrics.heightPixels;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

		// The pager gets half the display height, so a 1920 px tall display gives a 960 px pager.
		// The cast requires the pager's parent in the layout to be a RelativeLayout.
		layoutParams.height = displayHeight / 2;

		viewPager.setLayoutParams(layoutParams);
	}

	// help

	private void setPageCountText(int number) {
		pageCount.setText(String.valueOf(number) + "/" + String.valueOf(urls.size()));
	}

	// static

	public static final void start(Activity activity, ArrayList<String> urls) {
		// The three start overloads differ only in the caller; the Fragment variant takes its
		// context from fragment.getActivity().
		Intent intent = new Intent(activity, BuyTicketsShowImagesDialogActivity.class);
		intent.putStringArrayListExtra("ulrs", urls);

		activity.startActivity(intent);
	}

	public static final void start(DialogActivity activity, ArrayList<String> urls) {
		Intent intent = new Intent(activity, BuyTicketsShowImagesDialogActivity.class);
		intent.putStringArrayListExtra("ulrs", urls);

		activity.startActivity(intent);
	}

	public static final void start(Fragment fragment, ArrayList<String> urls) {
		Intent intent = new Intent(fragment.getActivity(), BuyTicketsShowImagesDialogActivity.class);
		intent.putStringArrayListExtra("ulrs", urls);

		fragment.startActivity(intent);
	}

	/**
	 * Builds one page per URL and uses the page view itself as the key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements PagerAdapterInterface {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated without attaching and then added by hand, so destroyItem can
			// remove exactly the object returned here.
			View view = getLayoutInflater().inflate(R.layout.buy_tickets_show_images_dialog_activity_item, container, false);

			initView(view, position);

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private void initView(View view, int position) {
			WebView webView = (WebView) view.findViewById(R.id.webview);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			// The minimal initial scale, overview mode and wide viewport together make the image
			// start fully zoomed out to fit. Pinch zoom stays enabled while the on-screen zoom
			// buttons are hidden.
			webView.setInitialScale(1);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			// A table and table-cell layout centres the image vertically, width 100% stretches it,
			// and 3em side padding keeps it off the edges. The URL is inserted into src as-is.
			String data =
				("<style type='text/css'>html,body {margin: 0;padding: 0;width: 100%;height: 100%;}html {display: table;}body {display: table-cell;vertical-align: middle;text-align: center;}img{width: 100%;}</style>"
					+ "<html><body><img src=\"" + urls.get(position) + "\" style=\"padding-left: 3em; padding-right: 3em\"/></body></html>");

			webView.loadData(data, "text/html", "UTF-8");
		}

		@Override
		public View getIndicatorView(ViewGroup container, int position) {
			// Each indicator tab is a plain page_indicator view, and the position is not used.
			return getLayoutInflater().inflate(R.layout.page_indicator, container, false);
		}
	}
}
