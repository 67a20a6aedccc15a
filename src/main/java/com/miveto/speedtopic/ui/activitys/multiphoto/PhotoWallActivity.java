/*
 * Shows a grid of device images for multi-selection and sends the chosen paths to the activity
 * named by the caller. Callers start it with createIntent, passing that activity's class name and
 * a limit. On start, a background task loads up to 100 recent JPEG/PNG paths from MediaStore into
 * `list`, which the adapter displays. PhotoAlbumActivity later returns here through onNewIntent,
 * with code 100 and a folder path or code 200 for recent photos, and updateView refills the same
 * `list`. Confirm turns the adapter's selection map, keyed by position in `list`, into paths and
 * starts the source activity with them.
 */
package com.miveto.speedtopic.ui.activitys.multiphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;
import com.miveto.speedtopic.utils.Utility;
import com.miveto.speedtopic.ui.topic.PhotoAlbumActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity {

    /**
     * 外部传递来的参数键 - 来源是哪个Activity
     */
    public static final String KEY_SOURCE_CLASS = "key_source_class";

    /**
     * 外部传递来的参数键 - 可选图片的张数限制
     */
    public static final String KEY_LIMIT = "key_limit";

    /**
     * Holds SELECT_OK when the selection map had entries, and SELECT_OK + 1 (101) when it was
     * empty and no path list is sent.
     */
    public static final String KEY_RESULT = "key_result";

    public static final String KEY_RESULT_PATHS = "key_result_paths";

    public static final int SELECT_OK = 100;

    private GridView mPhotoWall;// 照片墙控件
    private PhotoWallAdapter adapter;// 照片墙GridView的适配器
    private ArrayList<String> list; // 照片墙适配器的数据源

    private String sourceClass; // 来源类名
    /**
     * Passed to every PhotoWallAdapter; it stays 0 when the caller gave no limit.
     */
    private int limit = 0; // 可选图片的张数限制

    // 选定的相册名
    private String currentFolder = null;
    /**
     * True until the first backAction. While true, the back key keeps its default behaviour, and
     * the next album intent carries the source class and a summary of the recent photos.
     */
    private boolean firstIn = true;
    // 当前显示的是否是最近相册
    private boolean isLatest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiphoto_activity_wall);

        // 初始化参数
        if (getIntent().hasExtra(KEY_SOURCE_CLASS)) {
            sourceClass = getIntent().getStringExtra(KEY_SOURCE_CLASS);
            limit = getIntent().getIntExtra(KEY_LIMIT, 0);
        }
        // sourceClass is null when the extra is absent. Confirm needs it as the target class name,
        // so the screen closes without building its views.
        if (sourceClass == null) {
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // 初始化控件
            initComponent();
            // 绑定事件
            bindEvent();
            // 初始化照片墙
            initWallList();
        }

    }

    /**
     * Builds the only extras onCreate accepts: without KEY_SOURCE_CLASS the activity finishes at
     * once.
     */
    public static Intent createIntent(Context context, String sourceClassName,
                                      int limit) {
        Intent intent = new Intent(context, PhotoWallActivity.class);
        intent.putExtra(KEY_SOURCE_CLASS, sourceClassName);
        intent.putExtra(KEY_LIMIT, limit);
        return intent;
    }

    /**
     * 初始化控件
     */
    private void initComponent() {
        // 初始化导航栏
        initNavgationBar();
        tvNavTitle.setText("最近照片");
        tvNavRight.setText("确定");

        mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        // 点击返回
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        // 点击确定
        tvNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = getSelectImagePaths();
                Intent intent = new Intent();
                // The target comes from the caller-supplied class name. CLEAR_TOP brings an
                // existing instance of it in this task forward and removes the activities above
                // it, including this one.
                intent.setClassName(context, sourceClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // paths is null only when the selection map is empty; a map holding only false
                // entries still yields an empty list and SELECT_OK.
                intent.putExtra(KEY_RESULT, paths != null ? SELECT_OK
                        : SELECT_OK + 1);
                intent.putStringArrayListExtra(KEY_RESULT_PATHS, paths);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化照片墙列表
     */
    private void initWallList() {
        list = new ArrayList<String>();
        // An empty adapter is attached so the grid has one before the background load ends;
        // onPostExecute then replaces both the list and the adapter.
        adapter = new PhotoWallAdapter(this, list, limit);
        mPhotoWall.setAdapter(adapter);
        getDataAndDisplay();
    }

    /**
     * 获取数据并显示之
     */
    private void getDataAndDisplay() {
        AsyncTask<Void, Void, ArrayList<String>> task = new AsyncTask<Void, Void, ArrayList<String>>() {
            LoadingProgress loadingProgress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingProgress = new LoadingProgress(context, "");
                loadingProgress.show();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // Runs off the UI thread. The result is null when the query returns no cursor or
                // no rows.
                return getLatestImagePaths(100);
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                super.onPostExecute(result);
                loadingProgress.dismiss();
                // The fallback keeps `list` non-null, since updateView and getSelectImagePaths use
                // it without a null check.
                list = result != null ? result : new ArrayList<String>();
                adapter = new PhotoWallAdapter(PhotoWallActivity.this, list,
                        limit);
                mPhotoWall.setAdapter(adapter);
            }
        };
        task.execute();
    }

    /**
     * 返回操作
     */
    private void backAction() {
        // REORDER_TO_FRONT brings an existing album screen forward instead of creating it again.
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        // 防止多次初始化相册列表
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // 首次进入才需要传递参数
        if (firstIn) {
            // list.get(0) is the newest photo, because getLatestImagePaths walks from the most
            // recently modified row.
            if (list != null && list.size() > 0) {
                intent.putExtra("latest_count", list.size());
                intent.putExtra("latest_first_img", list.get(0));
            }
            intent.putExtra(KEY_SOURCE_CLASS, sourceClass);
            firstIn = false;
        }

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only after the album screen has been opened once; from then on it
        // returns to the album instead of closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !firstIn) {
            backAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 用于更新视图，code 100 为选中相册，200 为最近照片
    private void updateView(int code, String folderPath) {
        // The list and the selection are cleared first, so selections made on the previous
        // contents do not map onto the new ones by index. Both branches below read storage on the
        // UI thread.
        list.clear();
        adapter.clearSelectionMap();
        adapter.notifyDataSetChanged();
        if (code == 100) {
            // The title is the last path segment; for example, "/sdcard/DCIM/Camera" gives
            // "Camera". With no separator, lastIndexOf returns -1 and the whole path is used.
            int lastSeparator = folderPath.lastIndexOf(File.separator);
            String folderName = folderPath.substring(lastSeparator + 1);
            tvNavTitle.setText(folderName);
            ArrayList<String> imgs = getAllImagePathsByFolder(folderPath);
            if (null != imgs && !imgs.isEmpty()) {
                list.addAll(imgs);
            }
        } else if (code == 200) {
            tvNavTitle.setText("最近照片");
            ArrayList<String> latest = getLatestImagePaths(100);
            if (latest != null) {
                list.addAll(latest);
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    /**
     * 根据文件夹获取其下所有图片路径
     *
     * @param folderPath 文件夹路径
     */
    private ArrayList<String> getAllImagePathsByFolder(String folderPath) {
        ArrayList<String> imageFilePaths = null;
        File folder = new File(folderPath);
        // File.list returns null when the path is not a readable directory; like an empty folder,
        // that gives a null result, which updateView skips.
        String[] allFileNames = folder.list();
        if (null == allFileNames || 0 == allFileNames.length) {
            return null;
        }
        imageFilePaths = new ArrayList<String>();
        // The loop walks the names in reverse array order and keeps only names Utility.isImage
        // accepts, so a folder without images gives an empty, non-null list.
        for (int i = allFileNames.length - 1; i >= 0; i--) {
            // 过滤掉非图片文件
            if (Utility.isImage(allFileNames[i])) {
                imageFilePaths.add(folderPath + File.separator
                        + allFileNames[i]);
            }
        }
        return imageFilePaths;
    }

    /**
     * 获取最近照片
     *
     * @param maxCount 最多获取的张数
     */
    private ArrayList<String> getLatestImagePaths(int maxCount) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_DATA = MediaStore.Images.Media.DATA;

        ContentResolver mContentResolver = getContentResolver();

        // 只查询jpeg和png的图片
        Cursor cursor = mContentResolver.query(mImageUri, new String[] {key_DATA},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
                new String[] {"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        if (cursor == null) {
            return null;
        }
        ArrayList<String> latestImagePaths = null;
        // moveToLast fails on an empty cursor, which leaves the result null. Otherwise rows are
        // read backwards until maxCount paths are collected; for example, 250 rows with a maxCount
        // of 100 give the 100 newest.
        if (cursor.moveToLast()) {
            latestImagePaths = new ArrayList<String>();
            do {
                // 获取图片的路径
                String path = cursor.getString(0);
                latestImagePaths.add(path);
            } while (latestImagePaths.size() < maxCount && cursor.moveToPrevious());
        }
        cursor.close();
        return latestImagePaths;
    }

    /**
     * 获取被选择的图片路径数组
     */
    private ArrayList<String> getSelectImagePaths() {
        SparseBooleanArray map = adapter.getSelectionMap();
        ArrayList<String> selectedImageList = null;
        if (map.size() == 0) {
            return selectedImageList;
        }
        selectedImageList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            // SparseBooleanArray.get returns false for positions never stored, so only positions
            // explicitly marked true are included.
            if (map.get(i)) {
                selectedImageList.add(list.get(i));
            }
        }
        return selectedImageList;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // A missing code gives -1, which matches neither branch, so the view is left as it is.
        int code = intent.getIntExtra("code", -1);
        if (code == 100) {
            String folderPath = intent.getStringExtra("folderPath");
            // A folder is loaded when coming from the recent view, even if it was the last folder
            // shown, or when it differs from the current one. Picking the same folder again is
            // skipped, and code 200 reloads only if a folder is currently shown.
            if (isLatest
                    || (folderPath != null && !folderPath.equals(currentFolder))) {
                currentFolder = folderPath;
                updateView(100, currentFolder);
                isLatest = false;
            }
        } else if (code == 200 && !isLatest) {
            updateView(200, null);
            isLatest = true;
        }
    }
}
