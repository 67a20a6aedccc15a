/*
 * Shows a grid of local images the user can pick from, starting with the newest images on the
 * device and switching to one folder's images when an album is chosen. onCreate needs a
 * key_source_class extra, then builds the views, wires the back and confirm buttons, and hands an
 * empty photoList to PhotoGridAdapter before starting LoadPhotosTask. Later onNewIntent calls,
 * made when PhotoAlbumActivity brings this activity back to the front, go through switchSource,
 * which clears and refills that same photoList. firstOpen, needReload and folderPath hold the
 * state shared between these calls.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topic.adapter.PhotoGridAdapter;
import com.miveto.speedtopic.util.ImageFileFilter;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片墙
 * */
public class PhotoWallActivity extends BaseActivity {
	GridView gridView;
	ArrayList<String> photoList;
	PhotoGridAdapter photoAdapter;
	private TextView titleView;
	String sourceClass;
	/**
	 * Passed to the adapter as is; it stays 0 when the intent has no key_source_class extra,
	 * because it is read only inside that check.
	 */
	int limit = 0; // 照片选择最大值

	/**
	 * Folder currently on display; null until an album has been chosen.
	 */
	private String folderPath = null;
	/**
	 * Cleared by the first openAlbumList call, so the extras are attached only once.
	 */
	private boolean firstOpen = true;
	/**
	 * True while the grid shows the recent-photos source (including at start); false once an
	 * album's folder is shown.
	 */
	private boolean needReload = true;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTopTitle);
		titleView.setText("最近照片");
		Button doneButton = (Button) findViewById(R.id.btnTopRightBtn);
		doneButton.setText("确定");
		gridView = (GridView) findViewById(R.id.photo_wall_grid);
	}

	private void bindListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(new PhotoWallBackListener(this));
		findViewById(R.id.btnTopRightBtn).setOnClickListener(new PhotoWallConfirmListener(this));
	}

	/**
	 * 设置 Adapter 并开启异步加载图片
	 */
	private void setupAdapter() {
		// switchSource later clears and refills this same list object rather than replacing it,
		// then notifies the adapter.
		photoList = new ArrayList<String>();
		photoAdapter = new PhotoGridAdapter(this, photoList, limit);
		gridView.setAdapter(photoAdapter);
		startLoadingPhotos();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);

		// key_limit is read only when key_source_class is present; without the source class the
		// activity finishes at once.
		if (getIntent().hasExtra("key_source_class")) {
			sourceClass = getIntent().getStringExtra("key_source_class");
			limit = getIntent().getIntExtra("key_limit", 0);
		}
		if (sourceClass == null) {
			Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initViews();
		bindListeners();
		setupAdapter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Runs on every return, whatever the code, so the slide-in animation plays even when
		// nothing reloads.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		int code = intent.getIntExtra("code", -1);
		if (code == CODE_ALBUM_SELECTED) {
			String folderPath = intent.getStringExtra("folderPath");
			// A folder is reloaded when the grid still shows recent photos, or when a different
			// non-null folder arrives. Example: pick "A" (reload, needReload becomes false), pick
			// "A" again (skipped), pick "B" (reload).
			if (needReload || (folderPath != null && !folderPath.equals(this.folderPath))) {
				this.folderPath = folderPath;
				switchSource(CODE_ALBUM_SELECTED, this.folderPath);
				needReload = false;
			}
		} else if (code == CODE_FROM_RIGHT && !needReload) {
			switchSource(CODE_FROM_RIGHT, null);
			this.needReload = true;
		}
	}

	private final static int CODE_FROM_RIGHT = 200;
	private final static int CODE_ALBUM_SELECTED = 100;

	/**
	 * 切换图片源
	 * 
	 * @param code
	 *            图片源类型
	 * @param folderPath
	 *            若 code == CODE_ALBUM_SELECTED 则可传入相册目录路径，否则应传入 null
	 */
	private void switchSource(int code, String folderPath) {
		// Selection is cleared together with the list because the adapter's selection map is keyed
		// by grid position, which would point at other images after the refill.
		photoList.clear();
		photoAdapter.clearSelection();
		photoAdapter.notifyDataSetChanged();
		if (code == CODE_ALBUM_SELECTED) {
			// Title is the last path segment; for "/sdcard/DCIM/Camera" it is "Camera".
			String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
			titleView.setText(folderName);
			
			ArrayList<String> list = listFolderImages(folderPath);
			// An unreadable or empty folder gives null, which leaves the grid empty with the
			// folder name still as title.
			if (list != null && !list.isEmpty()) {
				photoList.addAll(list);
			}
		} else if (code == CODE_FROM_RIGHT) {
			titleView.setText("最近照片");
			// At most 100 paths, newest first; null when there are none.
			ArrayList<String> latest = queryLatestImages(100);
			if (latest != null) {
				photoList.addAll(latest);
			}
		}
		// Second notification after the refill; the first one, before the load, empties the grid.
		photoAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 打开相册列表
	 */
	final void openAlbumList() {
		// Because of FLAG_ACTIVITY_REORDER_TO_FRONT, a running PhotoAlbumActivity is brought
		// forward instead of a new one being created.
		Intent intent = new Intent(PhotoWallActivity.this, PhotoAlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// On the first call only, the album list gets the recent-photo count and first path (when
		// there are any) and the source class; later calls send a bare intent.
		if (firstOpen) {
			if (photoList != null && photoList.size() > 0) {
				intent.putExtra("latest_count", photoList.size());
				intent.putExtra("latest_first_img", photoList.get(0));
			} 
			intent.putExtra("key_source_class", sourceClass);
			firstOpen = false;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 获取选中的照片
	 * 
	 * @return 选中照片的路径列表，没有选中时返回 null
	 */
	final ArrayList<String> getSelectedPhotos() {
		// Keys are grid positions. Each position in photoList whose value is true is collected, in
		// grid order.
		SparseBooleanArray array = photoAdapter.getSelectionMap();
		// size() counts stored entries, so a map whose entries are all false still gives an empty
		// list rather than null.
		if (array.size() != 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < photoList.size(); i++) {
				if (array.get(i)) {
					list.add(photoList.get(i));
				}
			}
			return list;
		}
		return null;
	}

	ArrayList<String> queryLatestImages(int max) {
		// query latest images
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Sorted oldest to newest by modification date; the loop below walks backward from the end
		// to get newest first.
		String order = MediaStore.Images.Media.DATE_MODIFIED;
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

		Cursor cursor = getContentResolver().query(uri, projection, selection, new String[] { "image/jpg", "image/jpeg", "image/png" }, order);

		if (cursor != null) {
			ArrayList<String> data = null;
			if (cursor.moveToLast()) {
				data = new ArrayList<String>();
				data.add(cursor.getString(0));
				// Stops after max entries or at the first row. With 250 matching rows and max 100
				// the newest 100 are returned; with 3 rows all 3.
				while (data.size() < max && cursor.moveToPrevious()) {
					data.add(cursor.getString(0));
				}
			}

			cursor.close();
			return data;
		}
		return null;
	}

	private ArrayList<String> listFolderImages(String folderPath) {
		File file = new File(folderPath);
		// File.list() gives null when the path is not a readable directory.
		String[] names = file.list();
		if (names == null || names.length == 0) {
			return null;
		} else {
			ArrayList<String> list = new ArrayList<String>();
			// Names are walked from last to first, so the result is in reverse of File.list()
			// order; that order itself is not guaranteed sorted.
			for (int i = names.length - 1; i >= 0; i--) {
				if (ImageFileFilter.isImage(names[i])) {
					String path = folderPath + File.separator + names[i];
					list.add(path);
				}
			}
			return list;
		}
	}

	private void startLoadingPhotos() {
		LoadPhotosTask task = new LoadPhotosTask(this);
		task.execute();
	}
}
