/*
 * Lets the user edit a prefilled text and share it, with an optional image and a link, through the
 * Sina Weibo SDK. onCreate takes the content, link and image URL from the intent, fills the views,
 * and then builds the SSO handler and the auth listener. shareToWeibo reads the stored token with
 * WeiboTokenStore. When a() on it returns true, it shows a loading dialog and calls
 * sendWeiboMessage; otherwise it starts SSO authorization, whose activity results are forwarded in
 * onActivityResult.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.weibo.WeiboTokenStore;
import com.miveto.speedtopic.widget.LoadingDialog;
import com.sina.weibo.sdk.a.a_2;

public class ShareWeiboActivity extends BaseActivity {
    EditText contentEdit;
    LoadingDialog progressDialog;
    String shareContent;
    private String shareImageUrl;
    private String shareUrl;
    com.sina.weibo.sdk.a.b shareApi;
    private a_2 authInfo;
    private com.sina.weibo.sdk.a.a.a ssoHandler;
    private ShareAuthListener authListener;

    private void initViews() {
        ((TextView) findViewById(R.id.tvTopTitle)).setText("分享到微博");
        ((Button) findViewById(R.id.btnTopRightBtn)).setText("分享");
        ImageView imageView = (ImageView) findViewById(R.id.img_pic);
        // With no image URL the preview is hidden; the same empty check in sendWeiboMessage
        // decides whether a bitmap is loaded.
        if (TextUtils.isEmpty(this.shareImageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(this.shareImageUrl, imageView, DisplayOptions.createDefault());
        }
        this.contentEdit = (EditText) findViewById(R.id.edt_content);
        this.contentEdit.setText(this.shareContent);
        this.contentEdit.requestFocus();
        // key_content must be present, since a null shareContent makes length() throw here; the
        // cursor is placed after the prefilled text.
        this.contentEdit.setSelection(this.shareContent.length());
    }

    private void initListeners() {
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new ShareBackClickListener(this));
        findViewById(R.id.btnTopRightBtn).setOnClickListener(new ShareClickListener(this));
    }

    final void shareToWeibo() {
        this.shareApi = WeiboTokenStore.read(this);
        if (this.shareApi.a()) {
            this.progressDialog = new LoadingDialog(this.context, "");
            this.progressDialog.show();
            sendWeiboMessage();
        } else {
            startSsoAuthorize();
        }
    }

    private void startSsoAuthorize() {
        this.ssoHandler.a(this.authListener);
    }

    final void sendWeiboMessage() {
        // Null is passed as the image when there is no image URL.
        Bitmap bitmap = !TextUtils.isEmpty(this.shareImageUrl) ? StringUtils.loadBitmap(this.shareImageUrl) : null;
        // Weibo posts are limited in length, leave room for the appended link
        if (!TextUtils.isEmpty(this.shareContent) && this.shareContent.length() > 130) {
            // Example: 150 characters are cut to the first 130 before shareUrl is appended. The
            // field itself is shortened, so the cut text stays for later calls.
            this.shareContent = this.shareContent.substring(0, 130);
        }
        // The text sent is shareContent followed directly by shareUrl, with no separator; results
        // go to ShareRequestListener.
        new com.sina.weibo.sdk.d.b(this.context, "YOUR_WEIBO_APP_KEY", this.shareApi).a(this.shareContent + this.shareUrl, bitmap, null, null, new ShareRequestListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the SSO handler before the default handling.
        if (this.ssoHandler != null) {
            this.ssoHandler.a(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_weibo);
        this.shareContent = getIntent().getStringExtra("key_content");
        this.shareUrl = getIntent().getStringExtra("key_url");
        this.shareImageUrl = getIntent().getStringExtra("key_img");
        initViews();
        initListeners();
        this.authInfo = new a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.share.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        this.ssoHandler = new com.sina.weibo.sdk.a.a.a(this, this.authInfo);
        // startSsoAuthorize uses this listener, so sharing must not be started before onCreate
        // returns.
        this.authListener = new ShareAuthListener(this);
    }
}
