package com.miveto.speedtopic.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

	/** The device's media store: the images, oldest first. */
	public static class Media extends ContentProvider {
		static final ArrayList<String> images = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String image : images) cursor.addRow(new Object[] { image });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void image(String folder, String name) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.images.add(file.getAbsolutePath());
	}

	private static void tapCell(GridView grid, int position) {
		grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
	}

	@Test
	public void photosArePickedFromTheRecentOnesAndAnAlbumUpToTheLimit() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Media.images.clear();
		image("Camera", "c1.jpg");
		image("Camera", "c2.jpg");
		image("Screenshots", "s1.png");
		image("Camera", "c3.jpg");
		Robolectric.setupContentProvider(Media.class, "media");

		final ActivityController<PhotoWallActivity> controller = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent().putExtra("key_source_class", MineTopicsActivity.class.getName()).putExtra("key_limit", 2)).setup();
		final PhotoWallActivity wall = controller.get();
		StandInServer.await(() -> wall.photoList.size() == 4);
		assertEquals(Media.images.get(3), wall.photoList.get(0));
		Screens.idle(100);

		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		tapCell(grid, 0);
		tapCell(grid, 1);
		tapCell(grid, 2);
		Screens.awaitToast("最多只能选择2张图片");
		assertEquals(Arrays.asList(Media.images.get(3), Media.images.get(2)), wall.getSelectedPhotos());

		// back opens the albums; the Camera album fills the wall
		wall.findViewById(R.id.ivTopLeftImg).performClick();
		Intent albums = shadowOf(wall).getNextStartedActivity();
		assertEquals(4, albums.getIntExtra("latest_count", 0));
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albums).setup().get();
		controller.pause().stop();
		assertEquals("最近照片", album.albums.get(0).path);
		int camera = album.albums.get(1).getName().equals("Camera") ? 1 : 2;
		assertEquals(3, album.albums.get(camera).count);
		android.widget.ListView list = (android.widget.ListView) album.findViewById(R.id.select_img_listView);
		list.performItemClick(list.getChildAt(camera), camera, camera);
		Intent back = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), back.getComponent().getClassName());
		controller.restart().resume().newIntent(back);
		Screens.idle(100);
		assertEquals("Camera", ((TextView) wall.findViewById(R.id.tvTopTitle)).getText().toString());
		assertEquals(3, wall.photoList.size());
		assertEquals(null, wall.getSelectedPhotos());

		tapCell(grid, 1);
		wall.findViewById(R.id.btnTopRightBtn).performClick();
		Intent result = shadowOf(wall).getNextStartedActivity();
		assertEquals(MineTopicsActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(100, result.getIntExtra("key_result", 0));
		assertEquals(Arrays.asList(wall.photoList.get(1)), result.getStringArrayListExtra("key_result_paths"));
	}
}
