/*
 * Turns a list of strings into zoomable full-screen PhotoView pages for a ViewPager.
 * instantiateItem creates and adds a page for a position, hands it to the subclass's load with
 * that item, and returns the page itself as the key, which isViewFromObject compares by identity.
 * setPrimaryItem reports each change of current page to the listener, so setPagerListener has to
 * be called before the pager shows pages.
 */
package com.miveto.speedtopic.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

import java.util.List;

/**
 * One zoomable full-screen page per item, for a GalleryViewPager. Tells its listener each time
 * another page becomes the current one. Subclasses load an item into its page.
 */
public abstract class BasePagerAdapter extends PagerAdapter
{

	public interface OnItemChangeListener
	{
		void onItemChange(int currentPosition);
	}

	protected final Context context;
	private final List<String> items;
	private OnItemChangeListener pagerListener;
	/**
	 * Starts at -1 so the first primary page, position 0 included, is reported.
	 */
	private int currentPosition = -1;

	public BasePagerAdapter(Context context, List<String> items)
	{
		this.context = context;
		this.items = items;
	}

	public void setPagerListener(OnItemChangeListener listener)
	{
		pagerListener = listener;
	}

	protected abstract void load(ImageView view, String item);

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		PhotoView page = new PhotoView(context);
		page.enable();
		container.addView(page);
		load(page, items.get(position));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		// setPrimaryItem can be called again for the same page; this comparison reports only real
		// changes.
		if (position != currentPosition) {
			currentPosition = position;
			pagerListener.onItemChange(position);
		}
	}

}
