/*
 * Each constructor calls CustomFonts.apply after the superclass has read the attributes and style,
 * so the bold or italic style already set decides which typeface is asked for.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Android Button with the host app's custom font.
 */
public class Button extends android.widget.Button {

	public Button(Context context) {
		super(context);
		CustomFonts.apply(this);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFonts.apply(this);
	}

	public Button(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		CustomFonts.apply(this);
	}
}
