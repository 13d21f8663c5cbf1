package sk.quavania.library.ui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height open (from 0 to its wrapped height, made VISIBLE) or shut (to 0, then
 * GONE). Durations are in milliseconds. The layout height the view had is put back at the end.
 */
public class ExpandCollapseAnimation extends Animation {

	public interface CollapseListener {
		void onCollapseFinish();
	}

	private final View view;
	private final int startHeight;
	private final int endHeight;

	private ExpandCollapseAnimation(View view, int startHeight, int endHeight, int duration) {
		this.view = view;
		this.startHeight = startHeight;
		this.endHeight = endHeight;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Android runs one more frame after the end; the height restored at the end stays.
		if (hasEnded()) {
			return;
		}
		view.getLayoutParams().height = startHeight + (int) ((endHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public static void expand(final View view, int duration) {
		// Ends a running animation first, so its end handler does not run after this one starts.
		view.clearAnimation();
		final int layoutHeight = view.getLayoutParams().height;
		int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
		view.measure(parentWidth > 0
						? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new ExpandCollapseAnimation(view, 0, view.getMeasuredHeight(), duration);
		animation.setAnimationListener(new EndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.getLayoutParams().height = layoutHeight;
				view.requestLayout();
			}
		});
		view.startAnimation(animation);
	}

	public static void collapse(View view, int duration) {
		collapse(view, duration, null);
	}

	public static void collapse(final View view, int duration, final CollapseListener listener) {
		view.clearAnimation();
		final int layoutHeight = view.getLayoutParams().height;
		Animation animation = new ExpandCollapseAnimation(view, view.getMeasuredHeight(), 0, duration);
		animation.setAnimationListener(new EndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.getLayoutParams().height = layoutHeight;
				view.requestLayout();
				if (listener != null) {
					listener.onCollapseFinish();
				}
			}
		});
		view.startAnimation(animation);
	}

	private abstract static class EndListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
