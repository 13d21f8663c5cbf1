package sk.quavania.library.ui.CustomFont;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Implemented by the host app to give the library's text widgets its own font.
 */
public interface CustomFontable {

	/**
	 * @param textStyle the style the widget was given (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC)
	 * @return the typeface to use, or null to keep the default font
	 */
	Typeface getTypeface(Context context, int textStyle);
}
