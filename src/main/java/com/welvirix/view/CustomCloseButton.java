/*
 * Draws a round close control: each onDraw paints a filled circle, a ring one unit wider and a
 * centered X, all centered on half the size given to the constructor rather than the measured
 * size.
 */
package com.welvirix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CustomCloseButton extends View {

	private Paint paint;
	private int width;
	private int height;
	private static int FILL_CIRCLE_RADIUS = 14;
	private static int STROKE_CIRCLE_RADIUS = 15;
	private static int STROKE_WIDTH = 2;
	private static int TEXT_SIZE = 14;

	public CustomCloseButton(Context context, int viewWidth, int viewHeight) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		width = viewWidth;
		height = viewHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Draw fill circle
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2, height / 2, FILL_CIRCLE_RADIUS, paint);

		// Draw stroke circle
		paint.setColor(0xFF002B40);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(width / 2, height / 2, STROKE_CIRCLE_RADIUS, paint);
		
		// Draw X
		paint.setColor(0xFF002B40);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TEXT_SIZE);
		// The baseline drops a tenth of the height so the glyph sits near the center; for a 50x50
		// button the X is drawn at (25, 30).
		canvas.drawText("X", width / 2, height / 2 +(height/10), paint);

	}
}
