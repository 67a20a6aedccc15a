/*
 * Loads the image named by the photo_path extra at full size into a ClipImageLayout. When the
 * select button is pressed, it returns the layout's temp file path as the tempFile extra with
 * RESULT_FIRST_USER. Cancel only finishes, so the caller receives RESULT_CANCELED and no data.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.widget.zhyclippic.ClipImageLayout;

import java.io.FileInputStream;
import java.io.IOException;

public class CropPictureActivity extends BaseActivity {

	ClipImageLayout clipLayout;

	/**
	 * Returns null when the path is null or when opening or decoding fails, and that null is
	 * passed straight to setZoomImageViewImageBitmap.
	 */
	private Bitmap decodeBitmap(String filePath) {
		Bitmap bitmap = null;
		if (filePath != null) {
			FileInputStream fis = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes every pixel, so a 4000×3000 photo becomes a
			// 12-million-pixel bitmap.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inDither = false;
			options.inPurgeable = true;

			try {
				fis = new FileInputStream(filePath);
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
						options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so the file descriptor is released even when
				// decoding throws.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return bitmap;
	}

	private void initListeners() {
		findViewById(R.id.select).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				String tempFilePath = clipLayout.getTempFilePath();
				data.putExtra("tempFile", tempFilePath);

				// RESULT_FIRST_USER, not RESULT_OK, is the code CreateAccountActivity checks for
				// together with request 3.
				setResult(RESULT_FIRST_USER, data);
				CropPictureActivity.this.finish();
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CropPictureActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		clipLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);

		Intent intent = getIntent();
		String photoPath = intent.getStringExtra("photo_path");
		Bitmap bitmap = decodeBitmap(photoPath);
		clipLayout.setZoomImageViewImageBitmap(bitmap);

		initListeners();

	}

}
