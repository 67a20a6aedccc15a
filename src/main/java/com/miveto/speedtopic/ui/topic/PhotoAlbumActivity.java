/*
 * Builds a list of photo folders for choosing an album. The first entry is for recent photos, with
 * its count and cover taken from the starting intent. It is followed by one entry for each folder
 * that MediaStore reports as holding jpg, jpeg or png images. Each folder's count and cover come
 * from listing that folder on disk. The back key returns to the activity named in key_source_class
 * by a CLEAR_TOP start instead of finishing this one.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topic.adapter.AlbumListAdapter;
import com.miveto.speedtopic.ui.topic.adapter.PhotoAlbumItem;
import com.miveto.speedtopic.util.ImageFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** 选择相册活动 */
public class PhotoAlbumActivity extends BaseActivity {
    ArrayList<PhotoAlbumItem> albums = new ArrayList<PhotoAlbumItem>();
    private ListView albumListView;
    private String sourceClassName;

    // 统计文件夹下的图片数量
    private int countImages(File directory) {
        // Counts entries whose names ImageFileFilter accepts, so the total can include file types
        // the MediaStore query left out. It returns 0 when listFiles gives null, as for an
        // unreadable folder.
        int count = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (ImageFileFilter.isImage(file.getName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /** 查询并显示相片目录列表 */
    private void showAlbums(Intent intent) {
        // 先添加已经在基础活动查询的相片
        albums.add(new PhotoAlbumItem("最近照片", intent.getIntExtra(
                "latest_count", -1), intent.getStringExtra("latest_first_img")));
        ArrayList<PhotoAlbumItem> folders = queryAlbums();
        // queryAlbums returns null when no image matches or the query yields no cursor, leaving
        // only the recent-photos entry.
        if (folders != null) {
            albums.addAll(folders);
        }
        AlbumListAdapter adapter = new AlbumListAdapter(this, albums);
        albumListView.setAdapter(adapter);
    }

    // 找到文件夹下第一幅图像
    private String findFirstImage(File directory) {
        File[] files = directory.listFiles();
        String topImg = null;
        if (files != null) {
            // Scans from the end of the listing, so the cover is the last image in listFiles
            // order, which the platform does not specify. Returns null when the folder has no
            // accepted image.
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                if (ImageFileFilter.isImage(file.getName())) {
                    topImg = file.getAbsolutePath();
                    break;
                }
            }
        }
        return topImg;
    }

    /** 初始化活动视图 */
    private void initViews() {
        // 设置头部
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvHeaderTitle.setText("选择相册");
        Button btnCancel = (Button) findViewById(R.id.btnTopRightBtn);
        btnCancel.setText("取消");

        // 设置列表布局
        albumListView = (ListView) findViewById(R.id.select_img_listView);
    }

    /** 初始化监听者 */
    private void initListeners() {
        // 相册列表项目和头部取消按钮
        albumListView.setOnItemClickListener(new AlbumItemClickListener(this));
        findViewById(R.id.btnTopRightBtn).setOnClickListener(
                new AlbumCancelListener(this));
    }

    /** 回到资源活动 */
    final void returnToSource() {
        // 回到原先活动
        Intent returnIntent = new Intent();
        returnIntent.setClassName(context, sourceClassName);
        // CLEAR_TOP brings an existing instance of the source activity forward and finishes the
        // activities above it, this one included.
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(returnIntent);
    }

    /** 查询所有的照片文件夹 */
    private ArrayList<PhotoAlbumItem> queryAlbums() {
        ArrayList<PhotoAlbumItem> folders = null;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        // 只查询jpeg、png和jpg的文件类型图片
        String selectStr = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        // Sorted ascending by modification time. Reading from moveToLast backwards visits the
        // newest images first, so folders are listed in order of their most recent image.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;
        String[] selectArgs = { "image/jpg", "image/jpeg", "image/png" };
        String[] columns = { MediaStore.Images.Media.DATA };
        Cursor cursor = contentResolver.query(imageUri, columns, selectStr,
                selectArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                Set<String> existPaths = new HashSet<String>();
                folders = new ArrayList<PhotoAlbumItem>();
                do {
                    String path = cursor.getString(0);
                    // Each image's parent folder becomes one album. existPaths makes sure that a
                    // folder with many images is counted and listed only once.
                    File directory = new File(path).getParentFile();
                    String folderPath = directory.getAbsolutePath();
                    if (existPaths.contains(folderPath) == false) {
                        int imageCount = countImages(directory);
                        PhotoAlbumItem albumItem = new PhotoAlbumItem(
                                folderPath, imageCount, findFirstImage(directory));
                        folders.add(albumItem);
                        existPaths.add(folderPath);
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return folders;
    }

    /** 初始化活动 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        // 获取传递过来的资源活动，返回键在任何情况下都要用到
        sourceClassName = getIntent().getStringExtra("key_source_class");

        // 如果SD卡不可用，提示
        if (!ImageFileFilter.isSdCardAvailable()) {
            ImageFileFilter.showToast(this, "SD卡不可用。");
            return;
        }

        // 初始化活动视图并加载数据
        Intent intent = getIntent();
        // Without latest_count, the views and listeners are never set up and no albums are shown.
        if (intent.hasExtra("latest_count")) {
            initViews();
            initListeners();
            showAlbums(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, so the default finish never runs; leaving goes through
            // returnToSource instead.
            returnToSource();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** 活动已经存在，intent被发送到活动去处理 */
    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored with setIntent, so getIntent keeps the extras from
        // creation; only the exit animation is applied.
        super.onNewIntent(intent);

        // 退出动画
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
