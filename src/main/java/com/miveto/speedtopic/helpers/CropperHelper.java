/*
 * Lets the user pick an image from the camera or the gallery, optionally passes it through
 * CropPictureActivity, and reports the final file path or a failure message to a
 * PhotoCropCallBack. The host starts a flow with cropFromCamera or cropFromGallery and must
 * forward its onActivityResult calls to handleActivityResult. That method sends camera and gallery
 * results to doCropPhoto and sends crop results straight to the callback. The Activity or Fragment
 * given to the constructor launches every intent, so results come back to that same host. photoUri
 * carries the camera's output location across the round trip, so the instance that started the
 * flow must also receive its result.
 */
package com.miveto.speedtopic.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.miveto.speedtopic.ui.activitys.CropPictureActivity;
import com.miveto.speedtopic.utils.GetImageAbsolutePathUtil;

/**
 * Request codes come back through handleActivityResult and must not clash with the host's own
 * request codes.
 */
public class CropperHelper {
    /**
     * Each launched screen gets its own code so handleActivityResult can tell which one returned;
     * camera and gallery results then follow the same path.
     */
    private static final int REQUEST_TYPE_CAMERA = 311;
    private static final int REQUEST_TYPE_GALLERY = 312;
    private static final int REQUEST_TYPE_CROP = 313;

    public interface PhotoCropCallBack {
        void onPhotoCropped(String savePhotoPath);

        void onFailed(String errorReason);
    }

    /**
     * The constructor used decides which one of mActivity and mFragment is set; every method tests
     * mActivity first and otherwise uses the fragment.
     */
    private PhotoCropCallBack mPhotoCropCallBack;
    private Activity mActivity;
    private Fragment mFragment;

    /**
     * For the camera this is set before launch to the media store row the camera writes into; for
     * the gallery it is replaced by the URI of the picked item.
     */
    private Uri photoUri;
    private String picPath;

    /**
     * When false, doCropPhoto hands the resolved path straight to the callback and skips the crop
     * screen.
     */
    private boolean needCrop = true;

    /**
     * Blocks creating a helper that has no host and no callback.
     */
    private CropperHelper() {

    }

    public CropperHelper(Activity activity, PhotoCropCallBack photoCropCallBack) {
        this.mActivity = activity;
        this.mPhotoCropCallBack = photoCropCallBack;
    }

    public CropperHelper(Fragment fragment, PhotoCropCallBack photoCropCallBack) {
        this.mFragment = fragment;
        this.mPhotoCropCallBack = photoCropCallBack;
    }

    /**
     * Must be set before the result arrives, because doCropPhoto reads it only at that point.
     */
    public void needCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    /**
     * Fails early when external storage is not mounted, because the photo is stored in the
     * external media store.
     */
    public void cropFromCamera() {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            mPhotoCropCallBack.onFailed("内存卡不存在");
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        // The empty ContentValues inserts a blank image row, and its URI becomes EXTRA_OUTPUT. The
        // camera writes into that row, and doCropPhoto later reads the picture through photoUri
        // rather than from the result intent.
        ContentValues values = new ContentValues();
        if (mActivity != null) {
            photoUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            photoUri = mFragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, REQUEST_TYPE_CAMERA);
            } else {
                mFragment.startActivityForResult(intent, REQUEST_TYPE_CAMERA);
            }
        } catch (ActivityNotFoundException anf) {
            // Reached when no installed app handles the capture intent; the media row inserted
            // above is left in place.
            mPhotoCropCallBack.onFailed("Camera not found");
        }
    }

    public void cropFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, REQUEST_TYPE_GALLERY);
            } else {
                mFragment.startActivityForResult(intent, REQUEST_TYPE_GALLERY);
            }
        } catch (ActivityNotFoundException anf) {
            mPhotoCropCallBack.onFailed("Gallery not found");
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancel, produce no callback at all. Unknown request
     * codes are ignored, so the host can forward every result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TYPE_CAMERA:
                case REQUEST_TYPE_GALLERY:
                    doCropPhoto(requestCode, data);
                    break;
                case REQUEST_TYPE_CROP:
                    // The crop screen returns the saved file's path under this extra key.
                    String fileSavePath = data.getStringExtra("key_cropped_path");
                    mPhotoCropCallBack.onPhotoCropped(fileSavePath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gallery results take their URI from the result intent, while camera results reuse the
     * photoUri stored before launch. The URI is resolved to a file path and the extension is
     * checked; then the helper either returns the path or starts the crop screen.
     */
    private void doCropPhoto(int requestCode, Intent data) {
        if (requestCode == REQUEST_TYPE_GALLERY) {
            if (data == null) {
                mPhotoCropCallBack.onFailed("选择图片文件出错");
                return;
            } else {
                photoUri = data.getData();
                if (photoUri == null) {
                    mPhotoCropCallBack.onFailed("选择图片文件出错");
                    return;
                }
            }
        }

        if (mActivity != null)
            picPath = GetImageAbsolutePathUtil.getPath(mActivity, photoUri);
        else {
            picPath = GetImageAbsolutePathUtil.getPath(mFragment.getActivity(), photoUri);
        }
        // Only the listed extensions pass, written all lower case or all upper case: "a.jpg" and
        // "a.JPG" pass, but "a.Jpg", "a.webp" and a null path all reach onFailed.
        if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg")
                || picPath.endsWith(".JPG") || picPath.endsWith(".jpeg") || picPath.endsWith(".JPEG")
                || picPath.endsWith(".gif") || picPath.endsWith(".GIF") || picPath.endsWith(".bmp")
                || picPath.endsWith(".BMP"))) {
            if (!needCrop) {
                mPhotoCropCallBack.onPhotoCropped(picPath);
            } else {
                // A fragment host supplies its own context to build the crop intent.
                Context context = mActivity;
                if (mActivity == null) { // fragment
                    context = mFragment.getContext();
                }
                // The crop screen's result returns with REQUEST_TYPE_CROP and is finished in
                // handleActivityResult.
                Intent intent = CropPictureActivity.createIntent(context, picPath);
                if (mActivity != null) {
                    mActivity.startActivityForResult(intent, REQUEST_TYPE_CROP);
                } else {
                    mFragment.startActivityForResult(intent, REQUEST_TYPE_CROP);
                }
            }
        } else {
            mPhotoCropCallBack.onFailed("选择图片文件出错");
        }
    }
}
