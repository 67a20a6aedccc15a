/*
 * Screen for writing a feed post from text and up to six picked images, optionally tied to a topic
 * id carried in the launch intent. Image paths picked in PhotoWallActivity arrive through
 * onNewIntent and build up in imgs. imgs drives the preview row and whether the nav-bar post
 * button is enabled. Posting uploads the images one at a time, with each upload's success starting
 * the next, and then sends the attachment ids, text, kind and current location to FeedsAPI.
 * uploadedAttachments is shared state whose size is the index of the next image to upload.
 */
package com.miveto.speedtopic.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.FileExtension;
import com.miveto.speedtopic.core.network.UploadAttachment;
import com.miveto.speedtopic.core.network.UploadedAttachment;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.FileManager;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.helpers.serviceapis.FeedsConversationAPI;
import com.miveto.speedtopic.realms.Coordinate;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.activitys.multiphoto.PhotoWallActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.AutoNextLineLayout;
import com.miveto.speedtopic.ui.widget.LoadingProgress;
import com.miveto.speedtopic.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateFeedActivity extends BaseActivity {

    /**
     * Extra key under which createIntent(Context, Topic) stores the topic id and from which
     * onCreate reads it back.
     */
    private static final String KEY_TOPIC_ID = "key_topic_id";

    private View layoutAddPic;
    private AutoNextLineLayout layoutImgPreview;
    private EditText edtInput;
    /**
     * Local paths of the chosen images in pick order; its size limits further picks to six and
     * decides whether the feed kind is Text or Image.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private LoadingProgress loadingProgress;
    private String topicId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_activity_create_feed);
        // When launched through createIntent(Context) without a topic, getStringExtra returns
        // null, so this replaces the "" default with null, and that null is what reaches
        // createFeedWithKind.
        topicId = getIntent().getStringExtra(KEY_TOPIC_ID);
        initComponent();
        bindEvent();
    }

    public CreateFeedActivity() {
    }


    public static Intent createIntent(Context context, @NonNull Topic topic) {
        Intent intent = new Intent(context, CreateFeedActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topic.realmGet$id());
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CreateFeedActivity.class);
    }

    private void initComponent() {
        initNavgationBar();
        tvNavTitle.setText("发布动态");
        tvNavRight.setText("发布");
        // The post button starts disabled; checkEnable turns it on once there is non-blank text or
        // at least one image.
        setNavRightEnable(false);

        edtInput = (EditText) findViewById(R.id.edt_input);
        layoutImgPreview = (AutoNextLineLayout) findViewById(R.id.layout_img_preview);

        // The add-picture tile is inflated once and reused; updateImgPreview removes it and
        // appends it again so it stays last in the row.
        layoutAddPic = getLayoutInflater().inflate(R.layout.feed_layout_add_pic, null);
        layoutImgPreview.addView(layoutAddPic);

    }

    private void bindEvent() {
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postAction();
            }
        });

        layoutAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPicAction();
            }
        });
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checking again after each edit keeps the post button in step with the trimmed
                // text.
                checkEnable();
            }
        });

    }

    private void postAction() {
        // The spinner covers the whole multi-step post and is dismissed only on an upload failure,
        // a post failure or final success.
        loadingProgress = new LoadingProgress(context, "");
        loadingProgress.show();

        if (imgs.size() > 0) {
            // A fresh list restarts uploading at index 0, because uploadImageAttachments takes its
            // index from this list's size.
            uploadedAttachments = new ArrayList<>();
            uploadImageAttachments();
        } else {
            postWithAttachments(null);
        }
    }

    private void addPicAction() {
        // The picker is told how many of the six slots are left; for example, with 2 images
        // already chosen it may return at most 4.
        Intent intent = PhotoWallActivity.createIntent(context, getClass().getName(), 6 - imgs.size());
        startActivity(intent);
    }

    private void checkEnable() {
        String content = edtInput.getText().toString().trim();
        // The button is disabled only when the trimmed text is empty and no image is chosen; text
        // made only of whitespace counts as empty.
        if (TextUtils.isEmpty(content) && imgs.size() <= 0) {
            setNavRightEnable(false);
        } else {
            setNavRightEnable(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Picker results arrive as a new intent carrying key_result and key_result_paths; intents
        // without key_result are ignored.
        if (intent != null && intent.hasExtra("key_result")) {
            if (intent.getIntExtra("key_result", -1) == PhotoWallActivity.SELECT_OK) {
                // New paths are appended to earlier picks rather than replacing them.
                imgs.addAll(intent.getStringArrayListExtra("key_result_paths"));
                updateImgPreview();
            } else {
                Toast.makeText(context, "出错，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the whole preview row from imgs: up to six thumbnails, each with a delete button,
     * followed by the add tile.
     */
    private void updateImgPreview() {
        layoutImgPreview.removeAllViews();
        int length = imgs.size();
        // At six or more paths only the first six are shown and the add tile is hidden; for
        // example, 7 paths give 6 thumbnails.
        if (length >= 6) {
            length = 6;
            layoutAddPic.setVisibility(View.GONE);
        }
        for (int i = 0; i < length; i++) {
            final View imgItemView = getLayoutInflater().inflate(R.layout.multiphoto_layout_added_wrap, null);
            ImageView ivImg = (ImageView) imgItemView.findViewById(R.id.iv_img);
            ImageView ivDel = (ImageView) imgItemView.findViewById(R.id.iv_del);
            Glide.with(context).load(imgs.get(i)).into(ivImg);
            // The path is kept as the view tag so the delete handler can remove the matching entry
            // from imgs.
            imgItemView.setTag(imgs.get(i));

            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutImgPreview.removeView(imgItemView);
                    String img = (String) imgItemView.getTag();
                    imgs.remove(img);
                    // Deleting updates the row in place, without a rebuild: it shows the add tile
                    // again and rechecks the post button.
                    layoutAddPic.setVisibility(View.VISIBLE);
                    checkEnable();
                }
            });
            layoutImgPreview.addView(imgItemView);
        }

        layoutImgPreview.addView(layoutAddPic);
        checkEnable();

    }

    /**
     * Completed uploads in imgs order; its size serves as the upload cursor for
     * uploadImageAttachments.
     */
    List<UploadedAttachment> uploadedAttachments = new ArrayList<>();

    /**
     * Uploads the image at index uploadedAttachments.size(), and each success appends its result
     * and calls this again, so uploads run strictly one after another. For example, with 3 images,
     * indexes 0, 1 and 2 upload in turn, and then postWithAttachments receives 3 results.
     */
    private void uploadImageAttachments() {

        int currentIndex = uploadedAttachments.size();
        String imagePath = imgs.get(currentIndex);

        // Scales the image down to fit 2048 by 2048 before compressing, which bounds memory use
        // and upload size.
        Bitmap resized = ImageUtil.resizeToLimitSize(imagePath, 2048, 2048);
        Bitmap compressed = ImageUtil.compressBitmap(resized, 1024);//压缩至 1024kb以内

        // The temp file is named after the index, e.g. "1." plus the JPEG extension, so each image
        // in a batch gets its own file.
        String tempName = currentIndex + "." + FileExtension.JPEG.rawValue();
        String attachmentPath = FileManager.saveTempImage(compressed, tempName);

        // The compressed bitmap's memory is released right after saving, since the saved temp file
        // is what gets uploaded.
        if (compressed != null && !compressed.isRecycled()) {
            compressed.recycle();
            System.gc();
        }

        String metadata = AppUtil.metaDataStringOfImage(attachmentPath);
        UploadAttachment attachment = new UploadAttachment("feed", attachmentPath, FileExtension.JPEG, metadata);

        ApiRequest.tryUploadAttachment(attachment, new ApiRequest.UploadAttachmentCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage, String decription) {
                // A failure ends the chain; postAction resets uploadedAttachments on the next tap,
                // so a retry starts again from the first image.
                LogUtil.d(TAG, "onFailure: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingProgress != null) {
                            loadingProgress.dismiss();
                        }
                        Toast.makeText(context.getApplicationContext(), "文件上传异常，请检查网络或重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(final UploadedAttachment uploadedAttachment) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appending and choosing the next step here keeps every change to
                        // uploadedAttachments on the UI thread.
                        uploadedAttachments.add(uploadedAttachment);
                        if (uploadedAttachments.size() < imgs.size()) {
                            uploadImageAttachments();
                        } else {
                            postWithAttachments(uploadedAttachments);
                        }
                    }
                });
            }
        });
    }


    /**
     * Wraps each attachment ID as an {"id": ...} object in a JSON array, and a null list (the
     * text-only path) gives an empty array. The kind is Image whenever imgs is non-empty and Text
     * otherwise.
     */
    private void postWithAttachments(List<UploadedAttachment> uploadedAttachments) {

        JSONArray attachments = new JSONArray();
        if (uploadedAttachments != null) {
            for (UploadedAttachment uploadedAttachment : uploadedAttachments) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", uploadedAttachment.ID);
                    attachments.put(jsonObject);
                } catch (JSONException e) {
                    // A failed put drops only that one attachment from the array.
                    e.printStackTrace();
                }
            }
        }

        String content = edtInput.getText().toString().trim();
        Feed.FeedKind feedKind = Feed.FeedKind.Text;
        if (imgs.size() > 0) {
            feedKind = Feed.FeedKind.Image;
        }

        AMapLocation location = MfApplication.getApplication().currentLocation;
        Coordinate coordinate = null;
        // The coordinate stays null when the application has no current location.
        if (location != null) {
            coordinate = new Coordinate();
            coordinate.realmSet$latitude(location.getLatitude());
            coordinate.realmSet$longitude(location.getLongitude());
        }

        FeedsAPI.createFeedWithKind(feedKind, content, attachments, coordinate, topicId, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                LogUtil.d(TAG, "onFailure: " + error.errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingProgress != null) {
                            loadingProgress.dismiss();
                        }
                        Toast.makeText(context.getApplicationContext(), "异常，请检查网络再重试", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Feed feed = Feed.parse(data);
                        if (loadingProgress != null) {
                            loadingProgress.dismiss();
                        }
                        Toast.makeText(context.getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                        if (feed != null) {
                            // Starts a conversation sync for the new feed with no callback, so
                            // finishing does not wait for it.
                            FeedsConversationAPI.syncFeedConversationsWithFeedID(feed.realmGet$feedID(), null);
                        }
                        // RESULT_OK lets a caller that used startActivityForResult know a post was
                        // made.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

            }
        });
    }
}
