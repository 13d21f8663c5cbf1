/*
 * Each constructor ends with CustomFonts.apply, so radio buttons inflated from XML and those made
 * in code both get the typeface that matches their style, or keep their own if none is available.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Android RadioButton with the host app's custom font.
 */
public class RadioButton extends android.widget.RadioButton {

	public RadioButton(Context context) {
		super(context);
		CustomFonts.apply(this);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFonts.apply(this);
	}

	public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CustomFonts.apply(this);
	}
}
