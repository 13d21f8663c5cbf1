package sk.quavania.library.ui.ViewPagerIndicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by a pager's adapter so that TabPagerIndicator can show one view per page.
 */
public interface PagerAdapterInterface {

	View getIndicatorView(ViewGroup container, int position);
}
