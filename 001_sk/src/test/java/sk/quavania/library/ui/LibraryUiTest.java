/*
 * Exercises the library's UI parts under Robolectric: ConfirmDialog, the ErrorDialog shown through
 * showError on SimpleActivity and SimpleDialogActivity, a TabPagerIndicator bound to the library's
 * ViewPager, and ExpandCollapseAnimation. Host and DialogHost exist only to apply an AppCompat
 * theme to those activities. After each show or click the main looper is idled, so queued work
 * such as showing or dismissing a dialog runs before the checks.
 */
package sk.quavania.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.purchase.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.app.SimpleDialogActivity;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.ErrorDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryUiTest {

	public static class Host extends SimpleActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so it is in place when the base class creates
			// the activity.
			setTheme(R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
		}
	}

	public static class DialogHost extends SimpleDialogActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button inside the dialog's own view, then idles so the dismissal and the listener
	 * calls run.
	 */
	private static void click(android.support.v4.app.DialogFragment dialog, int buttonId) {
		dialog.getDialog().findViewById(buttonId).performClick();
		idle();
	}

	@Test
	public void confirmDialogAnswersReachTheirListeners() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<String> answers = new ArrayList<>();
		// A new dialog for each button: primary should report confirm and the second button
		// cancel, each followed by the dismiss listener.
		for (int buttonId : new int[] {R.id.quavania_lib_dialog_primary_button, R.id.quavania_lib_dialog_second_button}) {
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setMessage(host, android.R.string.dialog_alert_title);
			dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onCancel() {
					answers.add("cancel");
				}

				@Override
				public void onConfirm() {
					answers.add("confirm");
				}
			});
			dialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
				@Override
				public void onDismiss() {
					answers.add("dismiss");
				}
			});
			dialog.show(host.getSupportFragmentManager());
			idle();
			click(dialog, buttonId);
			// Either button must also remove the dialog from the fragment manager.
			assertFalse(dialog.isAdded());
		}
		assertEquals(List.of("confirm", "dismiss", "cancel", "dismiss"), answers);
	}

	@Test
	public void errorDialogFromShowErrorFinishesTheActivityOnlyWhenAsked() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The third argument true asks for the activity to finish once the error dialog is closed.
		host.showError(android.R.string.dialog_alert_title, android.R.string.untitled, true);
		idle();
		click((ErrorDialog) host.getSupportFragmentManager().findFragmentByTag("ErrorDialog"),
				R.id.quavania_lib_dialog_primary_button);
		assertTrue(host.isFinishing());

		DialogHost dialogHost = Robolectric.buildActivity(DialogHost.class).setup().get();
		// Without that argument the activity must stay open after the dialog is closed.
		dialogHost.showError(android.R.string.dialog_alert_title, android.R.string.untitled);
		idle();
		click((ErrorDialog) dialogHost.getSupportFragmentManager().findFragmentByTag("ErrorDialog"),
				R.id.quavania_lib_dialog_primary_button);
		assertFalse(dialogHost.isFinishing());
		dialogHost.showError(android.R.string.dialog_alert_title, android.R.string.untitled, true);
		idle();
		// Back closes it as well.
		((ErrorDialog) dialogHost.getSupportFragmentManager().findFragmentByTag("ErrorDialog")).getDialog().onBackPressed();
		idle();
		assertTrue(dialogHost.isFinishing());
	}

	/**
	 * Adapter of three empty pages; getIndicatorView gives the indicator one plain view per page.
	 */
	static class Pages extends PagerAdapter implements PagerAdapterInterface {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is added to the container and returned as its own key, which matches the
			// identity check in isViewFromObject.
			View page = new View(container.getContext());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View getIndicatorView(ViewGroup container, int position) {
			return new View(container.getContext());
		}
	}

	@Test
	public void tabIndicatorFollowsThePager() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		LinearLayout layout = new LinearLayout(host);
		// The library's own ViewPager widget, watched by the indicator through the support
		// library's page change listener.
		sk.quavania.library.ui.widget.ViewPager pager = new sk.quavania.library.ui.widget.ViewPager(host);
		TabPagerIndicator indicator = new TabPagerIndicator(host);
		layout.addView(pager, new LinearLayout.LayoutParams(300, 300));
		layout.addView(indicator);
		host.setContentView(layout);
		pager.setAdapter(new Pages());
		indicator.setViewPager(pager);
		final List<Integer> selected = new ArrayList<>();
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		// One indicator child per page, with the first page's child selected at the start.
		assertEquals(3, indicator.getChildCount());
		assertTrue(indicator.getChildAt(0).isSelected());

		// Moving the pager moves the selection. Clicking an indicator child moves the pager back,
		// and the listener sees 2 and then 1.
		pager.setCurrentItem(2);
		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(0).isSelected());
		indicator.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(List.of(2, 1), selected);
	}

	@Test
	public void collapseThenExpandRestoresTheView() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		LinearLayout layout = new LinearLayout(host);
		layout.setOrientation(LinearLayout.VERTICAL);
		android.widget.TextView view = new android.widget.TextView(host);
		// Two lines of text give the view a height above zero after layout.
		view.setText("A\nB");
		layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		host.setContentView(layout);
		idle();
		int height = view.getHeight();
		assertTrue(height > 0);

		final boolean[] finished = {false};
		ExpandCollapseAnimation.collapse(view, 100, new ExpandCollapseAnimation.CollapseListener() {
			@Override
			public void onCollapseFinish() {
				finished[0] = true;
			}
		});
		// Advances the clock well past the 100 ms duration so the collapse ends and its listener
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(finished[0]);
		assertEquals(View.GONE, view.getVisibility());

		// Expanding must bring back visibility, WRAP_CONTENT height and the height measured before
		// the collapse.
		ExpandCollapseAnimation.expand(view, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
		assertEquals(height, view.getHeight());
	}
}
