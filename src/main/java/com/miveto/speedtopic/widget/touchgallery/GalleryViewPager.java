package com.miveto.speedtopic.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager over the zoomable pages of a UrlPagerAdapter or FilePagerAdapter. A zoomed page pans
 * before the pager turns (ViewPager asks the page canScrollHorizontally), and a single tap
 * anywhere is reported as a click on the current item.
 */
public class GalleryViewPager extends ViewPager
{

	public interface OnItemClickListener
	{
		void onItemClicked(int position);
	}

	private final GestureDetector tapDetector;
	private OnItemClickListener onItemClickListener;

	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				onItemClickListener.onItemClicked(getCurrentItem());
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
