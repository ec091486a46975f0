/*
 * Checks the ring drawn by RoundStatus at a 4dp ring width. Nothing is drawn before a percent is
 * set. Afterwards a full background circle and a progress arc starting at the top are drawn, and
 * the percent is clamped to 0..100.
 */
package com.torvoria.cytouch.window;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.torvoria.PhoneTest;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

public class RoundStatusTest extends PhoneTest {

	@Test
	public void theRingDrawsThePercentKeptInTenths() {
		RoundStatus round = new RoundStatus(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.round_width, "4dp").build());
		round.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas();
		ShadowCanvas drawn = Shadow.extract(canvas);
		round.draw(canvas);
		// No arc is drawn before toPercent is called.
		assertEquals(0, drawn.getArcPaintHistoryCount());

		// getPercent truncates 42.7 to 42, while the maximum stays 100.
		round.toPercent(42.7f);
		assertEquals(42, round.getPercent());
		assertEquals(100, round.getMax());
		round.draw(canvas);
		ShadowCanvas.ArcPaintHistoryEvent back = drawn.getDrawnArc(0);
		ShadowCanvas.ArcPaintHistoryEvent front = drawn.getDrawnArc(1);
		// The oval is inset by the 4-pixel stroke on each side of the 100 by 100 view: 4 to 96.
		assertEquals(new RectF(4, 4, 96, 96), back.oval);
		assertEquals(360f, back.sweepAngle, 0);
		assertEquals(-90f, front.startAngle, 0);
		// 42.7 percent of 360 is 153.72, cut to 153; the 42 that getPercent reports would give
		// 151.2.
		assertEquals(153f, front.sweepAngle, 0);
		assertEquals(4f, front.paint.getStrokeWidth(), 0);

		// Values above 100 are clamped to 100 and negative values to 0.
		round.toPercent(120);
		assertEquals(100, round.getPercent());
		round.toPercent(-5);
		assertEquals(0, round.getPercent());
	}
}
