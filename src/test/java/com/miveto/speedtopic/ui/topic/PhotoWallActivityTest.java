/*
 * Robolectric tests for choosing pictures. PhotoWallActivity shows a grid of photos from the media
 * store that MediaImages fills, and PhotoAlbumActivity lists the albums. The two screens hand
 * control back and forth through started intents. The wall's controller is kept so the test can
 * pause it while the albums show, then restart it and feed it the intent the album screen started.
 * The chosen paths go to the screen named by key_source_class as a new start.
 */
package com.miveto.speedtopic.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.miveto.speedtopic.MediaImages;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

	/**
	 * Grid children are only the visible cells, so the adapter position is shifted by the first
	 * visible position to find the child.
	 */
	private static void tapCell(GridView grid, int position) {
		grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
	}

	@Test
	public void photosArePickedFromTheRecentOnesAndAnAlbumUpToTheLimit() throws Exception {
		MediaImages.install();
		MediaImages.add("Camera", "c1.jpg");
		MediaImages.add("Camera", "c2.jpg");
		MediaImages.add("Screenshots", "s1.png");
		// Four images: three in Camera and one in Screenshots, with c3.jpg added last.
		MediaImages.add("Camera", "c3.jpg");

		final ActivityController<PhotoWallActivity> controller = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent().putExtra("key_source_class", MineTopicsActivity.class.getName()).putExtra("key_limit", 2)).setup();
		final PhotoWallActivity wall = controller.get();
		StandInServer.await(() -> wall.photoList.size() == 4);
		// Recent photos come newest first, so the fourth image added heads the list.
		assertEquals(MediaImages.images.get(3), wall.photoList.get(0));
		Screens.idle(100);

		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		// With key_limit 2 the third tap is refused with a toast, and the selection stays at the
		// first two cells, the two newest images.
		tapCell(grid, 0);
		tapCell(grid, 1);
		tapCell(grid, 2);
		Screens.awaitToast("最多只能选择2张图片");
		assertEquals(Arrays.asList(MediaImages.images.get(3), MediaImages.images.get(2)), wall.getSelectedPhotos());

		// back opens the albums; the Camera album fills the wall
		wall.findViewById(R.id.ivTopLeftImg).performClick();
		Intent albums = shadowOf(wall).getNextStartedActivity();
		// The album screen is told how many recent photos there are, here all 4.
		assertEquals(4, albums.getIntExtra("latest_count", 0));
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albums).setup().get();
		// The wall is paused and stopped as if covered by the album screen, so restarting it later
		// follows the normal lifecycle.
		controller.pause().stop();
		assertEquals("最近照片", album.albums.get(0).path);
		// The test does not fix the order of the two albums after the recent entry, so the Camera
		// index is found by name.
		int camera = album.albums.get(1).getName().equals("Camera") ? 1 : 2;
		assertEquals(3, album.albums.get(camera).count);
		android.widget.ListView list = (android.widget.ListView) album.findViewById(R.id.select_img_listView);
		list.performItemClick(list.getChildAt(camera), camera, camera);
		Intent back = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), back.getComponent().getClassName());
		// The same wall instance comes back through restart and resume and then receives the
		// album's intent through onNewIntent.
		controller.restart().resume().newIntent(back);
		Screens.idle(100);
		assertEquals("Camera", ((TextView) wall.findViewById(R.id.tvTopTitle)).getText().toString());
		assertEquals(3, wall.photoList.size());
		// Switching to another album drops the earlier selection, which then reads as null rather
		// than an empty list.
		assertEquals(null, wall.getSelectedPhotos());

		tapCell(grid, 1);
		wall.findViewById(R.id.btnTopRightBtn).performClick();
		Intent result = shadowOf(wall).getNextStartedActivity();
		assertEquals(MineTopicsActivity.class.getName(), result.getComponent().getClassName());
		// The result reaches MineTopicsActivity as a new start carrying key_result 100 and the one
		// chosen path.
		assertEquals(100, result.getIntExtra("key_result", 0));
		assertEquals(Arrays.asList(wall.photoList.get(1)), result.getStringArrayListExtra("key_result_paths"));
	}

	@Test
	public void backFromAlbumsWithNoRecentPhotosReturnsToTheSource() throws Exception {
		MediaImages.install();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent().putExtra("key_source_class", MineTopicsActivity.class.getName())).setup().get();
		// With no recent photos, back on the album screen returns to the source screen named in
		// the intent.
		album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(MineTopicsActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recentPhotosShowEmptyWhenTheStoreHasNone() throws Exception {
		MediaImages.install();
		// add returns the file's path; its parent folder is kept, and then the store's list is
		// emptied while the file stays on disk.
		String folder = new java.io.File(MediaImages.add("Camera", "c1.jpg")).getParent();
		// the photo is in its folder but no longer in the store
		MediaImages.images.clear();
		ActivityController<PhotoWallActivity> controller = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent().putExtra("key_source_class", MineTopicsActivity.class.getName()).putExtra("key_limit", 2)).setup();
		PhotoWallActivity wall = controller.get();
		// Code 100 with a folderPath lists that folder from disk and finds its one file.
		controller.newIntent(new Intent().putExtra("code", 100).putExtra("folderPath", folder));
		assertEquals(1, wall.photoList.size());
		// Code 200 goes back to the recent photos from the store, which now holds none.
		controller.newIntent(new Intent().putExtra("code", 200));
		assertEquals("最近照片", ((TextView) wall.findViewById(R.id.tvTopTitle)).getText().toString());
		assertEquals(0, wall.photoList.size());
	}
}
