/*
 * Screen for posting a voice message. onCreate reads the type, the target user id and the path of
 * an already recorded audio file from the intent. postVoiceLove sends a multipart POST to the
 * say_goodnight endpoint with the trimmed text and, when a path is present, the audio file, and
 * the reply goes to PostVoiceloveCallback. The activity deletes that audio file in onDestroy,
 * whether or not a post was sent.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.VoiceLove;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

import java.io.File;

public class PostVoiceloveActivity extends BaseActivity {
    private String audioPath = "";
    SessionManager accountManager;
    VoiceLove voiceLove = null;
    private int goodnightType;
    private String apiUrl;
    private int toUserId;

    private void initViews() {
        ((ImageView) findViewById(R.id.ivTopLeftImg)).setImageResource(R.drawable.icon_close_alpha);
        ((TextView) findViewById(R.id.tvTopTitle)).setText("发布觅语");
        ((Button) findViewById(R.id.btnTopRightBtn)).setText("发布");
    }

    private void initListeners() {
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new PostVoiceloveCloseListener(this));
        findViewById(R.id.btnTopRightBtn).setOnClickListener(new PostVoiceloveSubmitListener(this));
    }

    final void postVoiceLove() {
        String content = ((EditText) findViewById(R.id.edt_content)).getText().toString().trim();
        String url = this.apiUrl + "say_goodnight";
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyCommonParams(this.context);
        requestParams.addBodyParameter("type", String.valueOf(this.goodnightType));
        requestParams.addBodyParameter("to_uid", String.valueOf(this.toUserId));
        // getStringExtra yields null when key_audio is absent; isEmpty covers both null and empty,
        // and the post then carries no file.
        if (!TextUtils.isEmpty(this.audioPath)) {
            requestParams.addFile("audio", new File(this.audioPath));
        }
        requestParams.addBodyParameter("content", content);
        new a_2(60000).a(com.a.a.c.b.d.POST, url, requestParams, new PostVoiceloveCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_voicelove);
        this.accountManager = SessionManager.getInstance(this.context);
        this.apiUrl = this.accountManager.getApiUrl();
        // The type defaults to 3 and the target id to 0 when the caller omits them; both are sent
        // as strings.
        this.goodnightType = getIntent().getIntExtra("key_goodnight_type", 3);
        this.toUserId = getIntent().getIntExtra("key_to_uid", 0);
        this.audioPath = getIntent().getStringExtra("key_audio");
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Removes the clip on every destroy, sent or not, using the same null-and-empty guard as
        // postVoiceLove.
        if (!TextUtils.isEmpty(this.audioPath)) {
            File file = new File(this.audioPath);
            if (file.exists()) {
                file.delete();
            }
        }
        super.onDestroy();
    }
}
