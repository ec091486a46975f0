/*
 * Draws a ring progress indicator: a full translucent grey circle, with a blue arc over it that
 * starts at the top and sweeps clockwise in proportion to the percent. toPercent clamps the value,
 * stores it in tenths from 0 to 1000 and invalidates. onDraw then keeps the canvas and calls
 * reDraw. The stroke width comes from the round_width styleable attribute.
 */
package com.torvoria.cytouch.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvoria.touch.R;

public class RoundStatus extends View {

	int roundBackColor = Color.argb(100, 150, 150, 150); // 背景颜色
	int roundFrontColor = Color.argb(255, 26, 202, 255); // 前景颜色
	float _roundWidth; // 宽度

	Canvas canvas;
	RectF roundBig;
	Paint paint;
	int percent;

	public RoundStatus(Context context) {
		super(context);
		init(context, null);
	}

	public RoundStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundStatus);
		// Stroke width from the round_width attribute; defaults to 0, which Paint draws as a
		// hairline.
		_roundWidth = typedArray.getDimension(R.styleable.RoundStatus_round_width, 0);
		typedArray.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		reDraw();
	}

	private void reDraw() {
		// At 0 nothing is drawn, not even the grey ring.
		if (percent == 0) {
			return;
		}
		int textRoundStartPoint = -90; // 从顶部开始绘制
		// Tenths mapped to degrees with integer division: 427 gives 427*360/1000 = 153.
		int sub = percent * 360 / 1000;
		// Inset by the stroke width on each side and built once from the size at the first draw; a
		// later size change does not rebuild it.
		if (roundBig == null) {
			roundBig = new RectF(_roundWidth, _roundWidth, getWidth() - _roundWidth, getHeight() - _roundWidth);
		}
		if (paint == null) paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(_roundWidth);

		paint.setColor(roundBackColor);
		canvas.drawArc(roundBig, 0, 360, false, paint);

		paint.setColor(roundFrontColor);
		canvas.drawArc(roundBig, textRoundStartPoint, sub, false, paint); // 纯色
	}

	private int formatPercent(float _percent) {
		// Values above 100 clamp to 1000 and negatives to 0.
		if (_percent * 10 > 1000) {
			return 1000;
		}
		if (_percent < 0) {
			return 0;
		}
		// Kept in tenths: 42.7 gives 427.
		return (int) (_percent * 10);
	}

	public void toPercent(float _percent_to) {
		percent = formatPercent(_percent_to);
		invalidate();
	}

	/**
	 * Whole percent with the tenth dropped: 427 gives 42.
	 */
	public int getPercent() {
		return percent / 10;
	}

	/**
	 * Fixed at 100 to match the scale of getPercent.
	 */
	public int getMax() {
		return 100;
	}

}
