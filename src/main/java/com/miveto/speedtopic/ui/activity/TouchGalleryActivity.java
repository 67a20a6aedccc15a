/*
 * Shows a full-screen, swipeable set of images whose sources arrive as intent extras. onCreate
 * reads the media type, item list and optional start position, then picks a URL-based pager
 * adapter when the type is 2 and a file-based one otherwise. It jumps to the start page and then
 * wires item clicks and the save button. If either required extra is missing, it shows a toast and
 * finishes instead.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.widget.touchgallery.FilePagerAdapter;
import com.miveto.speedtopic.widget.touchgallery.GalleryViewPager;
import com.miveto.speedtopic.widget.touchgallery.UrlPagerAdapter;

import java.util.ArrayList;

public class TouchGalleryActivity extends BaseActivity {
	
	private GalleryViewPager viewPager;
	ArrayList<String> itemList;
	int mediaType;
	/**
	 * Start page index, which stays 0 when the key_position extra is absent.
	 */
	int position = 0;
	
	private void initListeners(){
		viewPager.setOnItemClickListener(new GalleryItemClickListener(this));
		findViewById(R.id.btn_save_pic).setOnClickListener(new SavePicClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_gallery);
		viewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(10);
	
		// Both key_type and key_itemList must be present; key_position is optional.
		if(null != getIntent() && getIntent().hasExtra("key_type") && getIntent().hasExtra("key_itemList")){
			mediaType = getIntent().getIntExtra("key_type", -1);
			itemList = getIntent().getStringArrayListExtra("key_itemList");
			position = getIntent().getIntExtra("key_position", 0);
			// Type 2 selects the URL adapter; any other value, including the -1 default, falls to
			// the file adapter.
			if(mediaType == 2){
				UrlPagerAdapter adapter = new UrlPagerAdapter(this, itemList);
				adapter.setPagerListener(new UrlPagerListener(this));
				viewPager.setAdapter(adapter);
			}else{
				FilePagerAdapter adapter = new FilePagerAdapter(this, itemList);
				adapter.setPagerListener(new FilePagerListener(this));
				viewPager.setAdapter(adapter);
			}
			viewPager.setCurrentItem(position);
			// Listeners are attached only on the valid path and after the adapter is set, so the
			// finishing branch never wires them.
			initListeners();
		}else{
			Toast.makeText(context, "出错了", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
}
