/*
 * Builds an image-cropping widget from two full-size children: a ZoomImageView that shows the
 * image, with a ClipBorderView on top of it. Images, horizontal padding and clip requests are
 * forwarded to these children. Padding is taken in dp, converted to pixels, and given to both
 * children so the frame and the image use the same inset. getTempFilePath also saves the clipped
 * bitmap as a cached JPEG.
 */
package com.miveto.speedtopic.widget.zhyclippic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipImageLayout extends RelativeLayout
{

	private ZoomImageView zoomImageView;
	private ClipBorderView clipBorderView;

	private int horizontalPadding = 0;

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		zoomImageView = new ZoomImageView(context);
		clipBorderView = new ClipBorderView(context);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The border is added second, so it is drawn above the image.
		this.addView(zoomImageView, lp);
		this.addView(clipBorderView, lp);
		// 将内边距从dp换算为像素
		horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		// The starting padding is 0 dp, which converts to 0 px.
		zoomImageView.setHorizontalPadding(horizontalPadding);
		clipBorderView.setHorizontalPadding(horizontalPadding);
	}

	/**
	 * 对外公布设置边距的方法（dp）
	 */
	public void setHorizontalPadding(int paddingDp)
	{
		// The cast truncates the result; for example, 20 dp at density 2.0 is 40 px.
		this.horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources()
						.getDisplayMetrics());
		zoomImageView.setHorizontalPadding(horizontalPadding);
		clipBorderView.setHorizontalPadding(horizontalPadding);
	}

	public void setZoomImageViewImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	public void setZoomImageViewImageDrawable(Drawable drawable) {
		zoomImageView.setImageDrawable(drawable);
	}

	/**
	 * 裁剪图片
	 */
	public Bitmap clipBitmap()
	{
		return zoomImageView.clip();
	}

	/**
	 * An alias for clipBitmap().
	 */
	public Bitmap clip()
	{
		return clipBitmap();
	}

	/**
	 * 裁剪并保存为缓存目录下的临时 JPEG（每次覆盖同一文件），返回其路径；写入失败时返回 null
	 */
	public String getTempFilePath()
	{
		Bitmap bitmap = clipBitmap();
		// Every call writes to the same file name, so each save replaces the previous one.
		File file = new File(getContext().getCacheDir(), "clip_temp.jpeg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The clipped bitmap is recycled on both the success path and the failure path, so
			// only the file path leaves this method.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
