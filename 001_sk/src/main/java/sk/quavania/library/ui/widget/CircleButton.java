/*
 * Draws its own round face under the ImageButton's content. onDraw paints a disc sized to the
 * shorter side and adds a centred glyph only when no drawable is set. It then lets the superclass
 * draw the image on top.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round button: a dark grey disc (lighter while pressed) with its image, or an "X" when it has
 * none, in white.
 */
public class CircleButton extends android.widget.ImageButton {

	private static final int COLOR = 0xff616161;
	private static final int PRESSED_COLOR = 0xff9e9e9e;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		super(context);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Removing the background leaves only the painted disc.
		setBackground(null);
		float density = getResources().getDisplayMetrics().density;
		// 36dp is converted to pixels; at density 2 that is 72 px for both width and height.
		setMinimumWidth((int) (36 * density));
		setMinimumHeight((int) (36 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressing changes the state but not the size, so without this the disc keeps its old
		// colour until something else redraws.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(isPressed() ? PRESSED_COLOR : COLOR);
		canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
		if (getDrawable() == null) {
			paint.setColor(Color.WHITE);
			// The baseline sits below the centre by half of ascent+descent; ascent -12 and descent
			// 4 put it at cy+4, which centres the glyph.
			canvas.drawText("X", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
		super.onDraw(canvas);
	}
}
