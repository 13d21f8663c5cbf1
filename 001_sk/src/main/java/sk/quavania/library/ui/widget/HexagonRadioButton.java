/*
 * Replaces the radio button's look with a hexagon that is traced on every draw. init strips the
 * default button and background and sets a 2dp stroke and a 24dp minimum size. onDraw places six
 * vertices around the centre and fills the shape only when the button is checked.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A radio button drawn as a hexagon: a grey outline when unchecked, filled green when checked.
 */
public class HexagonRadioButton extends android.widget.RadioButton {

	private static final int OUTLINE_COLOR = 0xff9e9e9e;
	private static final int CHECKED_COLOR = 0xff2e7d32;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public HexagonRadioButton(Context context) {
		super(context);
		init();
	}

	public HexagonRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HexagonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setButtonDrawable(null);
		setBackground(null);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setMinimumWidth((int) (24 * getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Insetting by the stroke width keeps the outline inside the view; a 48 px view with a 4
		// px stroke gives a radius of 20.
		float radius = Math.min(cx, cy) - paint.getStrokeWidth();
		path.reset();
		for (int i = 0; i < 6; i++) {
			// Vertices sit every 60 degrees starting at 30: 30, 90, through to 330. Since y grows
			// downward, 90 and 270 put the points at the bottom and the top.
			double angle = Math.PI / 3 * i + Math.PI / 6;
			float x = cx + (float) (radius * Math.cos(angle));
			float y = cy + (float) (radius * Math.sin(angle));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		// super.onDraw is not called, so only the hexagon is drawn.
		paint.setStyle(isChecked() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		paint.setColor(isChecked() ? CHECKED_COLOR : OUTLINE_COLOR);
		canvas.drawPath(path, paint);
	}
}
