/*
 * Binds an incoming voice message: it shows the duration, sizes the bubble by duration and
 * resolves a playable path for taps. audioFilePath starts as the remote audio URL and is replaced
 * by the local file once MediaCacheHelper reports it, so a tap plays whichever value is current.
 * setPlayState switches the play icon's frame animation.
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

/**
 * 聊天列表左侧语音cell
 */
public class ChatLeftAudioCell extends ChatBaseCell
{
    private TextView tvDuration;
    private RelativeLayout layoutAudio;
    private ImageView imgAudioPlay;

    /**
     * Values for setPlayState. Only PLAYING runs the animation; LOADING is handled like STOP.
     */
    public static final int PLAY_STATE_STOP = 0;
    public static final int PLAY_STATE_LOADING = 1;
    public static final int PLAY_STATE_PLAYING = 2;

    public String audioFilePath = "";

    public ChatLeftAudioCell(@NonNull View itemView)
    {
        super(itemView);
        layoutAudio = (RelativeLayout)itemView.findViewById(R.id.layout_audio);
        tvDuration = (TextView)itemView.findViewById(R.id.tv_duration);
        imgAudioPlay = (ImageView)itemView.findViewById(R.id.img_audio_play);
    }

    public void assign(Context context, final Message message, @NonNull final ActionListener actionListener)
    {
        super.assign(context, message.realmGet$fromFriend(), actionListener);

        // Without audio metadata, the width is computed from 10 and the duration text is not set.
        double duration = 10;
        MediaMeta audioMeta = MessageHelper.audioMetaOfMessage(message);
        if (audioMeta != null) {
            duration = audioMeta.duration;
            tvDuration.setText(CommonUtil.formatDuration((long)duration, "″"));
        }

        // Width grows linearly over 60 steps of duration, from 18% to 75% of the screen width. On
        // a 1080 px screen, min is 194, max is 810 and one step is about 10.27 px, so a duration
        // of 10 gives 296 px.
        int minWidth = (int)(ScreenUtil.screenWidthPixels(context) * 0.18f);
        int maxWidth = (int)(ScreenUtil.screenWidthPixels(context) * 0.75f);
        float widthUnit = (maxWidth - minWidth) / 60f;
        // The existing layout params object is changed in place.
        ViewGroup.LayoutParams layoutParams = layoutAudio.getLayoutParams();
        layoutParams.width = (int)(minWidth + widthUnit * duration);

        final String audioURL = DkURLHelper.audioURL(message.realmGet$attachmentURLString());
        audioFilePath = audioURL;

        // The callback may arrive after the cell has been rebound to another message. The URL
        // check inside keeps a late path from replacing the newer message's URL.
        MediaCacheHelper.cachedAttachmentOfMessageOrCache(message, new MediaCacheHelper.Callback() {
            @Override
            public void onCompletion(String saveFilePath) {
                // Only while the cell still shows this message's URL.
                if (TextUtils.equals(audioURL, audioFilePath)) {
                    audioFilePath = saveFilePath;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String description) {

            }
        });

        layoutAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path, as before any bind, sends no tap.
                if (!TextUtils.isEmpty(audioFilePath)) {
                    actionListener.tapPlayAudio(audioFilePath);
                }
            }
        });
    }

    public void setPlayState(int playState)
    {
        // The play icon's drawable must be an AnimationDrawable, or this cast throws. Stopping
        // also resets it to frame 0, so the icon shows its first frame.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgAudioPlay.getDrawable();

        if (playState == PLAY_STATE_PLAYING) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }
}
