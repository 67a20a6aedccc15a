package com.miveto.speedtopic.widget.zhyclippic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Drawn over ZoomImageView: dims everything outside the clip square and outlines the square. The
 * square is the width less horizontalPadding on each side, centred vertically.
 */
public class ClipBorderView extends View
{

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float borderWidth;
	private int horizontalPadding;

	public ClipBorderView(Context context)
	{
		super(context);
		borderWidth = getResources().getDisplayMetrics().density;
	}

	/**
	 * Pixels between each side of the view and the clip square.
	 */
	public void setHorizontalPadding(int horizontalPadding)
	{
		this.horizontalPadding = horizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		int side = width - 2 * horizontalPadding;
		int top = (height - side) / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top + side, width, height, paint);
		canvas.drawRect(0, top, horizontalPadding, top + side, paint);
		canvas.drawRect(width - horizontalPadding, top, width, top + side, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(Color.WHITE);
		canvas.drawRect(horizontalPadding, top, width - horizontalPadding, top + side, paint);
	}

}
