/*
 * Gallery adapter whose items are file paths, each read from a File by Glide into its page.
 */
package com.miveto.speedtopic.widget.touchgallery;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Gallery pages of image files, by path.
 */
public class FilePagerAdapter extends BasePagerAdapter
{

	public FilePagerAdapter(Context context, List<String> paths)
	{
		super(context, paths);
	}

	@Override
	protected void load(ImageView view, String path)
	{
		// Glide loads asynchronously, so a page can show empty until decoding ends.
		Glide.with(context).load(new File(path)).into(view);
	}

}
