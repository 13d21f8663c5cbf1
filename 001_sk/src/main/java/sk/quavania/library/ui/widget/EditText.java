/*
 * The typeface is swapped at construction only: once the superclass constructor has set the
 * attributes, CustomFonts.apply picks a font for the current style.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Android EditText with the host app's custom font.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
		CustomFonts.apply(this);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFonts.apply(this);
	}

	public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CustomFonts.apply(this);
	}
}
