/*
 * Drives press-and-hold voice messages on a chat screen. Touching btnAudio starts RecordMeter, and
 * a Timer polls its average power to animate the mic image. A countdown thread counts whole
 * seconds into duration and posts ticks to a main-thread Handler. Sliding up arms cancel; release,
 * the 60-second limit or onPause stops the recorder. The recorder's completion callback sends only
 * if audioValidate was set beforehand, so every path that should send sets that flag before
 * calling stopRecord. Sending runs wav2amr on a worker thread, then creates the message through
 * SendMessageHelper and stores its audio fields in Realm on the UI thread.
 */
package com.miveto.speedtopic.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.Audio.AudioUtil;
import com.miveto.speedtopic.core.Audio.RecordMeter;
import com.miveto.speedtopic.core.Audio.player.MediaPlayerUtil;
import com.miveto.speedtopic.helpers.FileManager;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.realms.MediaMetaDataHelper;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.utils.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatBase_Recieved_Send_audio extends ChatBase_Recieved_Send {
    /**
     * Y of the ACTION_DOWN touch in the button's coordinates; each MOVE measures its upward slide
     * against it.
     */
    private float downY;
    private final static int MSG_TIMEUP = 2002;
    private final static int MSG_TICK = 2001;
    private final static int TIMEUP = 60 * 1000;
    private ImageView img_record_mic;
    private TextView tv_cutdown;
    private TextView tv_record_tips;
    private LinearLayout layout_record_popup;

    private RecordMeter recordMeter;
    private Handler countdownHandler;
    private Timer timer;
    /**
     * Latest countdown thread; threads from earlier presses compare themselves with it and exit.
     */
    private Thread countdownThread;
    private String recordFile;
    /**
     * Loop condition of the countdown thread; cleared by stopRecord.
     */
    private boolean isRecording = false;
    private boolean cancelRecord = false;
    /**
     * Gate read by readyForSendAudio when the recorder completes; it must be set before stopRecord
     * runs.
     */
    private boolean audioValidate = false;
    /**
     * Whole seconds recorded so far, written by the countdown thread and read on the UI thread.
     */
    private int duration = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordMeter = RecordMeter.getInstance();
        // Built in onCreate on the main thread, so handleMessage runs where the views may be
        // changed.
        countdownHandler = new Handler() {
            @Override  public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_TICK: {
                        LogUtil.d(TAG, "" + duration);
                        // Example: duration 50 gives remain 10, so the countdown replaces the mic
                        // and shows "10". Duration 59 shows "1", and 60 arrives as MSG_TIMEUP
                        // instead.
                        int remain = 60 - duration;
                        if (remain <= 10 && !cancelRecord) {
                            img_record_mic.setVisibility(View.GONE);
                            tv_cutdown.setVisibility(View.VISIBLE);
                            tv_cutdown.setText("" + (remain));
                        }
                        break;
                    }
                    case MSG_TIMEUP: {
                        // The full clip is sent unless the user is about to cancel it.
                        if (!cancelRecord) {
                            audioValidate = true;
                        }
                        // stopRecord resets the hint to normal, so the time-up hint is applied
                        // after it to take effect.
                        stopRecord();
                        showRecordHint(2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }

    @Override protected void initComponent(){
        super.initComponent();
        layout_record_popup = (LinearLayout)findViewById(R.id.layout_record_popup);
        img_record_mic = (ImageView) findViewById(R.id.img_record_mic);
        tv_cutdown = (TextView) findViewById(R.id.tv_cutdown);
        tv_record_tips = (TextView) findViewById(R.id.tv_record_tips);
    }

    @Override protected void bindEvent(){
        super.bindEvent();
        // The gap between 30dp and 50dp keeps the cancel state from flickering. At density 2, maxY
        // is 100px and minY is 60px. A 110px slide cancels, a 50px slide resumes, and 80px leaves
        // the state as it is.
        final int maxY = ScreenUtil.dip2px(context, 50);
        final int minY = ScreenUtil.dip2px(context, 30);

        btnAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = motionEvent.getY();
                        voiceRecordBeginAction();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The listener consumes the touch, so performClick is what still reports
                        // the tap as a click.
                        view.performClick();
                        showRecordHint(0);
                        voiceRecordEndAction();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float moveY = motionEvent.getY();
                        if (downY - moveY > maxY) {
                            cancelRecord = true;
                            showRecordHint(-1);
                        }
                        if (downY - moveY < minY) {
                            cancelRecord = false;
                            showRecordHint(1);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Consuming ACTION_DOWN is what keeps MOVE and UP events coming to this listener.
                return true;
            }
        });
    }

    @Override protected void onPause() {
        //在后台运动录音动作则自动停止录音且不发送
        cancelRecord = true;
        // Cleared as well, so a recorder completion after pausing finds nothing to send.
        audioValidate = false;
        stopRecord();
        super.onPause();
    }

    /**
     * Flag 1 is recording with the slide hint, 0 hides the popup, -1 means release will cancel,
     * and 2 means time is up. Any other value only shows the popup.
     */
    private void showRecordHint(int flag) {
        switch (flag) {
            case 1: { //up to cancel
                layout_record_popup.setVisibility(View.VISIBLE);
                // Keeps the countdown on screen when sliding back after the last ten seconds
                // began, for example at duration 52, which leaves 8.
                if (60 - duration > 10) {
                    tv_cutdown.setVisibility(View.GONE);
                    img_record_mic.setVisibility(View.VISIBLE);
                } else {
                    tv_cutdown.setVisibility(View.VISIBLE);
                    img_record_mic.setVisibility(View.GONE);
                }
                tv_record_tips.setText(R.string.record_move_to_del);
                break;
            }
            case 0: { //normal
                layout_record_popup.setVisibility(View.GONE);
                img_record_mic.setImageResource(R.drawable.record_animate_01);
                img_record_mic.setVisibility(View.VISIBLE);
                tv_cutdown.setVisibility(View.GONE);
                tv_record_tips.setText(R.string.record_move_to_del);
                break;
            }
            case -1: { //release to cancel
                img_record_mic.setImageResource(R.drawable.record_cancel);
                img_record_mic.setVisibility(View.VISIBLE);
                tv_cutdown.setVisibility(View.GONE);
                tv_record_tips.setText(R.string.record_up_to_del);
                break;
            }
            case 2: { //record time up
                img_record_mic.setImageResource(R.drawable.record_note);
                img_record_mic.setVisibility(View.VISIBLE);
                tv_cutdown.setVisibility(View.GONE);
                tv_record_tips.setText(R.string.record_timeup);
                break;
            }
            default: {
                layout_record_popup.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void voiceRecordBeginAction() {
        // The sample rate and listener are set before startRecord so this recording uses them.
        recordMeter.setAudioRate(8000);
        recordMeter.setRecordListener(new RecordMeter.RecordListener() {
            @Override
            public void onCompletion(String _recordFile) {
                LogUtil.d(TAG, "recordFile: " + _recordFile);
                recordFile = _recordFile;
                readyForSendAudio();
            }
        });
        recordMeter.startRecord();
        timer = new Timer();
        // First level poll after 10 ms, then one every 166 ms, about six per second, on the
        // Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkVoiceRecordAveragePower();
            }
        }, 10, 166);

        audioValidate = false;
        isRecording = true;
        cancelRecord = false;
        duration = 0;
        showRecordHint(1);
        // Started only after isRecording is true, because the loop ends at once when that flag is
        // false.
        countdownThread = new Thread(countdownRunnable);
        countdownThread.start();
    }

    private void voiceRecordEndAction() {
        // duration counts whole seconds, and it is only incremented after each full 1000 ms sleep.
        // A release before about 2 seconds therefore leaves duration at 0 or 1. audioValidate
        // stays false, so nothing is sent. The recorder stops at once, so a new press within the
        // next second starts a recording of its own; the notice shows one second later.
        if (duration <= 1) {
            isRecording = false;
            stopRecord();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.record_too_short, Toast.LENGTH_SHORT).show();
                }
            }, 1000);

        } else {
            // A release with the finger slid up stops the recording without validating it, so it
            // is discarded.
            if (!cancelRecord) {
                audioValidate = true;
            }
            stopRecord();
        }
    }

    /**
     * Runs from the recorder's completion callback. It sends when audioValidate is set and the
     * inherited checkIsBadPreSend returns false.
     */
    private void readyForSendAudio() {
        if (audioValidate) {
            if (!checkIsBadPreSend()) {
                sendAudio();
            }
        }
    }

    private void stopRecord() {
        if (recordMeter != null) {
            recordMeter.stopRecord();
        }
        // Nulled after cancel so a second stopRecord, from onPause or time-up, skips it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Ends the countdown loop at its next check.
        isRecording = false;
        showRecordHint(0);
        // Level 0 falls in the lowest band and resets the mic image, unless cancel is armed.
        updateDisplay(0);
    }


    private void checkVoiceRecordAveragePower() {
        if (recordMeter.isRecording()) {
            // Read on the Timer thread; only the drawing is posted to the UI thread.
            final double averagePower = recordMeter.averagePower();
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Power converted to decibels: an average power of 10000 gives 40, which
                    // selects record_animate_02. A power of 0 gives negative infinity, which is
                    // the first image.
                    float level = (float) (10 * Math.log10(averagePower));
                    updateDisplay(level);
                }
            });
        }
    }

    /**
     * Thirteen images in 4-unit bands from 36 to 80. For example, level 45 falls at or below 48
     * and picks record_animate_04. While cancel is armed, the cancel image is left alone.
     */
    private void updateDisplay(float level) {
        if (!cancelRecord) {
            if (level <= 36) {
                img_record_mic.setImageResource(R.drawable.record_animate_01);
            } else if (level <= 40) {
                img_record_mic.setImageResource(R.drawable.record_animate_02);
            } else if (level <= 44) {
                img_record_mic.setImageResource(R.drawable.record_animate_03);
            } else if (level <= 48) {
                img_record_mic.setImageResource(R.drawable.record_animate_04);
            } else if (level <= 52) {
                img_record_mic.setImageResource(R.drawable.record_animate_05);
            } else if (level <= 56) {
                img_record_mic.setImageResource(R.drawable.record_animate_06);
            } else if (level <= 60) {
                img_record_mic.setImageResource(R.drawable.record_animate_07);
            } else if (level <= 64) {
                img_record_mic.setImageResource(R.drawable.record_animate_08);
            } else if (level <= 68) {
                img_record_mic.setImageResource(R.drawable.record_animate_09);
            } else if (level <= 72) {
                img_record_mic.setImageResource(R.drawable.record_animate_10);
            } else if (level <= 76) {
                img_record_mic.setImageResource(R.drawable.record_animate_11);
            } else if (level <= 80) {
                img_record_mic.setImageResource(R.drawable.record_animate_12);
            } else {
                img_record_mic.setImageResource(R.drawable.record_animate_13);
            }

        }
    }

    /**
     * One Runnable is shared by every countdown thread, and each thread sleeps 1000 ms per step.
     */
    private Runnable countdownRunnable = new Runnable() {
        int sleep = 1000;

        @Override public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(sleep);
                    // A count left from an earlier press stops once a new press started its own.
                    if (Thread.currentThread() != countdownThread) {
                        break;
                    }
                    // Counts one second per full sleep. On reaching 60, it sends MSG_TIMEUP and
                    // leaves the loop.
                    duration++;
                    Message msg = new Message();
                    if (duration < 60) {
                        msg.what = MSG_TICK;
                        countdownHandler.sendMessage(msg);
                    } else {

                        msg.what = MSG_TIMEUP;
                        countdownHandler.sendMessage(msg);
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private void sendAudio() {
        // Rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, and is stored as 3.14.
        double audioDuration = MediaPlayerUtil.getDuration(recordFile);
        audioDuration = Math.round( audioDuration * 100 ) / 100.0;
        LogUtil.d(TAG, "audioDuration: " + audioDuration);

        JSONObject metaData = new JSONObject();
        try {
            metaData.put("audio_duration", audioDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String metaDataString = metaData.toString();
        // The target path is chosen on the UI thread before the worker starts, so both closures
        // use the same path.
        final String amrPath = FileManager.createUniqueMessageAudioFilePath();

        // Conversion runs off the UI thread. Realm work is posted back because a Realm instance
        // belongs to the thread that opened it.
        new Thread(new Runnable() { @Override public void run() {
            try {
                AudioUtil.wav2amr(recordFile, amrPath);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        User withFriend = conversation.realmGet$withFriend();
                        // Without a withFriend user, the converted file is not sent.
                        if (withFriend != null) {
                            SendMessageHelper.sendAudioInFilePath(realm, amrPath, metaDataString, withFriend.realmGet$userID(), "User", new SendMessageHelper.CallBack() {
                                @Override
                                public void afterCreatedMessage(final com.miveto.speedtopic.realms.Message realmMessage) {
                                    LogUtil.d(TAG, "afterCreatedMessage: " + realmMessage.toString());
                                    // The created message gets its audio type, local AMR path and
                                    // metadata parsed from the same JSON string in one
                                    // transaction.
                                    realm.beginTransaction();
                                    realmMessage.realmSet$mediaType(com.miveto.speedtopic.realms.Message.MessageMediaType.Audio.rawValue());
                                    realmMessage.realmSet$localAttachmentName(amrPath);
                                    realmMessage.realmSet$mediaMetaData(MediaMetaDataHelper.mediaMetaDataFromString(metaDataString, realm));
                                    realm.commitTransaction();

                                    // Refreshes the conversation with new messages 100 ms after
                                    // the write.
                                    new Handler() {
                                        @Override public void handleMessage(android.os.Message msg) {
                                            updateConversationCollectionViewWithMessageIDs(null, MessageHelper.MessageAge.New, true);
                                        }
                                    }.sendEmptyMessageDelayed(0, 100);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMessage, String description) {

                                }

                                @Override
                                public void onCompletion(boolean isCreate) {
                                    LogUtil.d(TAG, "sendAudio " + isCreate);
                                }
                            });

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }} ).start();
    }
}
