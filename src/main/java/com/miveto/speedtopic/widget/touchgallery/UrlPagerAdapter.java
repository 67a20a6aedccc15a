/*
 * Gallery adapter whose items are URL strings, each handed straight to Glide for its page.
 */
package com.miveto.speedtopic.widget.touchgallery;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Gallery pages of images at URLs.
 */
public class UrlPagerAdapter extends BasePagerAdapter
{

	public UrlPagerAdapter(Context context, List<String> urls)
	{
		super(context, urls);
	}

	@Override
	protected void load(ImageView view, String url)
	{
		// Glide fetches off the main thread and binds the request to the context.
		Glide.with(context).load(url).into(view);
	}

}
