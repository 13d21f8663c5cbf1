/*
 * All three constructors pass their arguments up and then call CustomFonts.apply, which keeps the
 * default font when the library is not set up or no font source exists.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Android CheckBox with the host app's custom font.
 */
public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context) {
		super(context);
		CustomFonts.apply(this);
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFonts.apply(this);
	}

	public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CustomFonts.apply(this);
	}
}
