/*
 * Lets the user crop a picture. The image at the path passed through createIntent is scaled with a
 * 640 by 640 limit and shown in a ClipImageLayout. On select, the clipped bitmap is written as a
 * JPEG into the app temp directory, and its path goes back to the caller under KEY_CROPPED_PATH
 * with RESULT_OK. Cancel finishes without setting any result.
 */
package com.miveto.speedtopic.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.FileManager;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.widget.zhyclippic.ClipImageLayout;
import com.miveto.speedtopic.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropPictureActivity extends BaseActivity {


    private static final String KEY_ORIGNAL_PATH = "key_orignal_path";
    /**
     * Public so the caller can read the saved path from the result intent.
     */
    public static final String KEY_CROPPED_PATH = "key_cropped_path";

    private ClipImageLayout mClipImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_picture);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);

        String orignalPath = getIntent().getStringExtra(KEY_ORIGNAL_PATH);

        mClipImageLayout.setZoomImageViewImageBitmap(limitThumb(orignalPath));

        bindEvent();
    }

    public static Intent createIntent(Context context, String orignalPath){
        Intent intent = new Intent(context, CropPictureActivity.class);
        intent.putExtra(KEY_ORIGNAL_PATH, orignalPath);
        return intent;
    }

    private void bindEvent(){
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAction();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Bitmap limitThumb(String orignalPath){
        // The same limit of 640 is used for both width and height.
        return ImageUtil.resizeToLimitSize(orignalPath, 640, 640);
    }

    // 点击确定进行的一系列操作
    private void cropAction() {
        FileOutputStream fout = null;
        Bitmap bitmap = null;
        try {
            bitmap = mClipImageLayout.clip();

            File dirFile = new File(FileManager.appTempPath());
            // Creates the temp directory when it is missing, because FileOutputStream does not
            // create parent directories.
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }

            // The file name is fixed, so each crop overwrites the previous one. No separator is
            // added between the directory path and the name.
            String savePath = FileManager.appTempPath() + "croped_picture.jpeg";

            fout = new FileOutputStream(savePath);
            // JPEG quality is 80 on a scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);// 把数据写入文件

            Intent intent = new Intent();
            intent.putExtra(KEY_CROPPED_PATH, savePath);

            // The result is set only after the write. On FileNotFoundException no result is set,
            // a toast says so and the screen stays open.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "出错，请重试", Toast.LENGTH_SHORT).show();
        }finally{
            try {
                // The finally block runs on both success and failure, so the stream is always
                // closed and the clipped bitmap recycled; the bitmap is no longer needed once
                // written.
                if(fout != null){
                    fout.close();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
