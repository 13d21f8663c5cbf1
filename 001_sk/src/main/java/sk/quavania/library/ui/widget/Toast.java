/*
 * Builds short toasts whose view is a padded, centred TextView with white text on a fixed
 * background colour. The two public factories differ only in the colour they pass to make.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

/**
 * Short toasts in two kinds: information (on dark grey) and warning (on orange), both with white
 * text.
 */
public class Toast extends android.widget.Toast {

	private static final int INFO_COLOR = 0xff424242;
	private static final int WARNING_COLOR = 0xffe65100;

	public Toast(Context context) {
		super(context);
	}

	public static Toast makeInfoText(Context context, int resId) {
		return make(context, resId, INFO_COLOR);
	}

	public static Toast makeWarningText(Context context, int resId) {
		return make(context, resId, WARNING_COLOR);
	}

	private static Toast make(Context context, int resId, int backgroundColor) {
		// The library's TextView is used so the toast text gets the custom font.
		android.widget.TextView textView = new TextView(context);
		textView.setText(resId);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(backgroundColor);
		textView.setGravity(Gravity.CENTER);
		// 12dp is cast to int; density 2.5 gives 30 px on each side.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(LENGTH_SHORT);
		return toast;
	}
}
