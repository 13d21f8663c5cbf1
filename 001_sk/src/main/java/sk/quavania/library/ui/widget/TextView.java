/*
 * Applies the custom typeface once, at the end of each constructor, after the XML attributes have
 * set the style. Toast builds its text with this class, so toasts share the font.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Android TextView with the host app's custom font.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
		CustomFonts.apply(this);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFonts.apply(this);
	}

	public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CustomFonts.apply(this);
	}
}
