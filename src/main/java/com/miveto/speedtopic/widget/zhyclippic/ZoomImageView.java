package com.miveto.speedtopic.widget.zhyclippic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

/**
 * The image under ClipBorderView: a PhotoView whose frame is the clip square, so the image covers
 * the square however it is zoomed (pinch, double tap) or dragged. clip() cuts the square out.
 */
public class ZoomImageView extends PhotoView
{

	private int horizontalPadding;

	public ZoomImageView(Context context)
	{
		super(context);
		enable();
	}

	/**
	 * Pixels between each side of the view and the clip square.
	 */
	public void setHorizontalPadding(int horizontalPadding)
	{
		this.horizontalPadding = horizontalPadding;
	}

	/**
	 * The square ClipBorderView outlines: the width less the padding, centred vertically.
	 */
	@Override
	protected RectF frame()
	{
		int side = getWidth() - 2 * horizontalPadding;
		int top = (getHeight() - side) / 2;
		return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
	}

	@Override
	protected boolean coverFrame()
	{
		return true;
	}

	/**
	 * The part of the image inside the square, at screen resolution.
	 */
	public Bitmap clip()
	{
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		RectF square = frame();
		return Bitmap.createBitmap(whole, (int) square.left, (int) square.top,
				(int) square.width(), (int) square.height());
	}

}
