package sk.quavania.library.ui.widget;

import android.graphics.Typeface;

import sk.quavania.library.QuavaniaException;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.ui.CustomFont.CustomFontable;

/**
 * Gives the library's text widgets the typeface of the host app's CustomFontable, in the style the
 * widget has. Widgets made before the library is created, or without a CustomFontable, keep theirs.
 */
final class CustomFonts {

	private CustomFonts() {
	}

	static void apply(android.widget.TextView view) {
		CustomFontable customFontable;
		try {
			customFontable = QuavaniaLibrary.get().getCustomFontable();
		} catch (QuavaniaException e) {
			return;
		}
		if (customFontable == null) {
			return;
		}
		Typeface current = view.getTypeface();
		Typeface typeface = customFontable.getTypeface(view.getContext(),
				current != null ? current.getStyle() : Typeface.NORMAL);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}
}
