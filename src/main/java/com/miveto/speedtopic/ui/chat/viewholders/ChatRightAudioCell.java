/*
 * Right-side voice message cell. It binds the duration label and a bubble width that grows with
 * clip length, then asks MediaCacheHelper for a local copy of the attachment. audioFilePath starts
 * as the remote audio URL and is swapped for the cached path when caching completes, so a tap
 * plays whichever of the two is known at that moment. setPlayState drives the play icon's frame
 * animation.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.MediaCacheHelper;
import com.miveto.speedtopic.models.MediaMeta;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.utils.CommonUtil;
import com.miveto.speedtopic.utils.ScreenUtil;

public class ChatRightAudioCell extends ChatRightBaseCell {
    private ImageView imgAudioPlay;
    private TextView tvDuration;
    private RelativeLayout layoutAudio;

    public ChatRightAudioCell(@NonNull View itemView) {
        super(itemView);

        layoutAudio = (RelativeLayout) itemView.findViewById(R.id.layout_audio);
        tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
        imgAudioPlay = (ImageView) itemView.findViewById(R.id.img_audio_play);
    }

    @Override
    public void assign(Context context, @NonNull final Message message, @NonNull final ActionListener actionListener) {
        super.assign(context, message, actionListener);

        // 10 seconds is the length used for the width when no audio meta exists; in that case the
        // duration label is left unchanged.
        double duration = 10;
        MediaMeta mediaMeta = MessageHelper.audioMetaOfMessage(message);
        if (mediaMeta != null) {
            duration = mediaMeta.duration;
            tvDuration.setText(CommonUtil.formatDuration((long)duration, "″"));
        }

        int screenWidth = ScreenUtil.screenWidthPixels(context);
        int minWith = (int) (screenWidth * 0.18f);
        int maxWith = (int) (screenWidth * 0.75f);
        ViewGroup.LayoutParams lp = layoutAudio.getLayoutParams();
        // Width grows linearly from 18% to 75% of the screen over 60 seconds. On a 1080px screen,
        // min is 194 and max is 810, so a 30 s clip gives 194 + 616 / 60 * 30 = 502px.
        lp.width = (int) (minWith + (maxWith - minWith) / 60f * duration);

        final String audioURL = DkURLHelper.audioURL(message.realmGet$attachmentURLString());
        // Set before caching starts so a tap can play the remote URL before the file is cached; a
        // caching failure also leaves the remote URL in place.
        audioFilePath = audioURL;
        MediaCacheHelper.cachedAttachmentOfMessageOrCache(message, new MediaCacheHelper.Callback() {
            @Override
            public void onFailure(int errCode, String errMsg, String audioURLString) {
            }

            @Override
            public void onCompletion(String audioPath) {
                // Only while the cell still shows this message's URL.
                if (TextUtils.equals(audioURL, audioFilePath)) {
                    audioFilePath = audioPath;
                }
            }
        });

        layoutAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty path, which is the field's initial value, makes the tap do nothing.
                if (!TextUtils.isEmpty(audioFilePath)) {
                    actionListener.tapPlayAudio(audioFilePath);
                }
            }
        });

    }

    public void setPlayState(int state) {
        // The cast requires the play icon's drawable to be an AnimationDrawable.
        AnimationDrawable animDraw = (AnimationDrawable) imgAudioPlay.getDrawable();
        if (state == PLAY_STATE_PLAYING) {
            animDraw.start();
        } else {
            animDraw.stop();
            animDraw.selectDrawable(0);
        }
    }

    public static final int PLAY_STATE_STOP = 0;
    public static final int PLAY_STATE_LOADING = 1;
    public static final int PLAY_STATE_PLAYING = 2;

    public String audioFilePath = "";
}
