package com.dalvitro.homematic.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.dalvitro.homematic.R;

/**
 * Farbkreis: ein Ring mit allen Farbtoenen und einem Zeiger; Tippen oder Ziehen auf dem Ring waehlt die
 * Farbe, die Mitte zeigt sie. Dazu die Position fuer den HM RGBW Controller (0..199 Farbkreis, 200 weiss).
 */
public class ColorPicker extends View {

	/** Meldet jede neue Farbe, die der Benutzer waehlt */
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final int wheelRadius;
	private final int wheelThickness;
	private final int centerRadius;
	private final int centerHaloRadius;
	private final int pointerRadius;
	private final int pointerHaloRadius;

	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Winkel des Zeigers im Bogenmass (0 = rechts, im Uhrzeigersinn) = Farbton */
	private float angle;
	private int color = Color.RED;
	private int oldColor = Color.RED;
	private boolean showOldCenterColor = true;
	private int positionForHMRgbw;
	private OnColorChangedListener onColorChangedListener;

	/** Die Masse kommen aus den dimen Ressourcen color_* */
	public ColorPicker(Context context) {
		super(context);
		wheelRadius = getResources().getDimensionPixelSize(R.dimen.color_wheel_radius);
		wheelThickness = getResources().getDimensionPixelSize(R.dimen.color_wheel_thickness);
		centerRadius = getResources().getDimensionPixelSize(R.dimen.color_center_radius);
		centerHaloRadius = getResources().getDimensionPixelSize(R.dimen.color_center_halo_radius);
		pointerRadius = getResources().getDimensionPixelSize(R.dimen.color_pointer_radius);
		pointerHaloRadius = getResources().getDimensionPixelSize(R.dimen.color_pointer_halo_radius);

		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f % 360f, 1f, 1f });
		}
		wheelPaint.setShader(new SweepGradient(0, 0, hues, null));
		wheelPaint.setStyle(Paint.Style.STROKE);
		wheelPaint.setStrokeWidth(wheelThickness);
		haloPaint.setColor(Color.BLACK);
		haloPaint.setAlpha(0x50);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = 2 * (wheelRadius + pointerHaloRadius);
		int width = resolveSize(size, widthMeasureSpec);
		int height = resolveSize(size, heightMeasureSpec);
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawCircle(0, 0, wheelRadius, wheelPaint);

		// Zeiger auf dem Ring
		float x = (float) (wheelRadius * Math.cos(angle));
		float y = (float) (wheelRadius * Math.sin(angle));
		canvas.drawCircle(x, y, pointerHaloRadius, haloPaint);
		pointerPaint.setColor(colorAt(angle));
		canvas.drawCircle(x, y, pointerRadius, pointerPaint);

		// Mitte: gewaehlte Farbe, links die alte Farbe wenn gewuenscht
		canvas.drawCircle(0, 0, centerHaloRadius, haloPaint);
		RectF center = new RectF(-centerRadius, -centerRadius, centerRadius, centerRadius);
		if (showOldCenterColor) {
			centerPaint.setColor(oldColor);
			canvas.drawArc(center, 90, 180, true, centerPaint);
			centerPaint.setColor(color);
			canvas.drawArc(center, 270, 180, true, centerPaint);
		} else {
			centerPaint.setColor(color);
			canvas.drawCircle(0, 0, centerRadius, centerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			double distance = Math.sqrt(x * x + y * y);
			// nur auf dem Ring (mit dem Zeiger als Rand)
			if (distance < wheelRadius - pointerHaloRadius || distance > wheelRadius + pointerHaloRadius) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
			angle = (float) Math.atan2(y, x);
			color = colorAt(angle);
			invalidate();
			if (onColorChangedListener != null) {
				onColorChangedListener.onColorChanged(color);
			}
			return true;
		default:
			return true;
		}
	}

	/** Farbe (voll gesaettigt) zum Winkel */
	private static int colorAt(float angle) {
		float hue = (float) Math.toDegrees(angle);
		if (hue < 0) {
			hue += 360f;
		}
		return Color.HSVToColor(new float[] { hue % 360f, 1f, 1f });
	}

	public void setShowOldCenterColor(boolean show) {
		showOldCenterColor = show;
		invalidate();
	}

	/** Setzt die Farbe (und die alte Farbe der Mitte), den Zeiger auf ihren Farbton und die HM RGBW Position */
	public void setColor(int color) {
		this.color = color;
		this.oldColor = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		angle = (float) Math.toRadians(hsv[0]);
		fetchPositionForHMRgbw();
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.onColorChangedListener = listener;
	}

	/** Berechnet die HM RGBW Position der Farbe: 0..199 aus dem Farbton (1,8 Grad je Schritt), 200 fuer weiss */
	public void fetchPositionForHMRgbw() {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		if (hsv[1] < 0.1f) {
			positionForHMRgbw = 200;
		} else {
			positionForHMRgbw = Math.round(hsv[0] / 1.8f) % 200;
		}
	}

	public int getPositionForHMRgbw() {
		return positionForHMRgbw;
	}

	/** @param position 0..199 Farbkreis, 200 = weiss */
	public void setPositionForHMRgbw(int position) {
		positionForHMRgbw = position;
	}
}
