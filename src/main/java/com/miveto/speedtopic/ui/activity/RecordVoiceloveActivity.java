/*
 * Records a short voice clip with a live waveform and progress bar, then lets the user play,
 * confirm or discard it. onCreate sets up an AudioPlayer, an AudioRecorder that reports through a
 * Handler backed by RecordHandlerCallback, and a receiver for a custom broadcast action.
 * startRecording starts the recorder and a background RecordProgressRunnable thread. onRecordStop
 * measures the length from the shared progress count and either drops a clip under 1.5 seconds or
 * stops the recorder and switches the buttons to review mode. updateWaveform posts to the view, so
 * it can be called off the main thread.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.AudioPlayer;
import com.miveto.speedtopic.util.AudioPlayerListener;
import com.miveto.speedtopic.util.AudioRecorder;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.waveview.WaveformView;

import java.io.File;

public class RecordVoiceloveActivity extends BaseActivity {
    MfApplication app;
    WaveformView waveformView;
    ProgressBar progressBar;
    TextView reminderView;
    TextView discView;
    ImageButton startButton;
    ImageButton cancelButton;
    ImageButton okButton;
    ImageButton playButton;
    AudioPlayer player;
    AudioRecorder audioRecorder;
    Handler handler;
    private RecordReceiver receiver;
    private TextView titleView;
    /**
     * True from startRecording until the clip is stopped or dropped; onRecordStop does nothing
     * while it is false, so a second stop is ignored.
     */
    protected boolean recording = false;
    /**
     * Progress ticks are converted to ms as progress * 30000 / maxProgress. With 1000 this is 30
     * ms per tick.
     */
    int maxProgress = 1000;
    int progress;
    int elapsedTime;
    private SessionManager accountManager;
    AudioPlayerListener playerListener = new RecordPlayListener(this);
    int goodnightType;

    final void updateWaveform(float amplitude) {
        // View.post runs WaveformUpdater on the main thread, so this may be called from any
        // thread.
        this.waveformView.post(new WaveformUpdater(this, amplitude));
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.ivTopLeftImg)).setImageResource(R.drawable.icon_close_alpha);
        this.titleView = (TextView) findViewById(R.id.tvTopTitle);
        this.waveformView = (WaveformView) findViewById(R.id.waveform_view);
        this.progressBar = (ProgressBar) findViewById(R.id.record_progress);
        this.reminderView = (TextView) findViewById(R.id.tv_reminder);
        this.discView = (TextView) findViewById(R.id.tv_record_disc);
        this.startButton = (ImageButton) findViewById(R.id.btn_record_start);
        this.cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
        this.okButton = (ImageButton) findViewById(R.id.btn_ok);
        this.playButton = (ImageButton) findViewById(R.id.btn_record_play);
        // Type 3 swaps the title and reminder text, and other types keep the layout's text;
        // goodnightType must be read before this runs, as onCreate does.
        if (this.goodnightType == 3) {
            this.titleView.setText("发布觅语");
            this.reminderView.setText("从语音开始，跟懂你的人谈一场轻恋爱");
        }
    }

    private void initListeners() {
        this.startButton.setOnTouchListener(new RecordTouchListener(this));
        this.okButton.setOnClickListener(new RecordOkClickListener(this));
        this.cancelButton.setOnClickListener(new RecordCancelClickListener(this));
        this.playButton.setOnClickListener(new RecordPlayClickListener(this));
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new RecordCloseClickListener(this));
    }

    final void startRecording() {
        this.audioRecorder.start(this.context, this.handler);
        this.recording = true;
        // Progress restarts at 1 tick, about 30 ms, for each new recording.
        this.progress = 1;
        this.progressBar.setVisibility(View.VISIBLE);
        this.waveformView.setVisibility(View.VISIBLE);
        this.reminderView.setVisibility(View.GONE);
        // Progress counting runs on its own thread so it does not block the UI.
        new Thread(new RecordProgressRunnable(this)).start();
    }

    private void stopRecording() {
        this.audioRecorder.stop();
        this.recording = false;
        this.waveformView.setVisibility(View.INVISIBLE);
        // Drops the shown amplitude to zero so the waveform does not stay at its last level.
        updateWaveform(0.0f);
    }

    final void onRecordStop() {
        if (this.recording) {
            // Recordings shorter than 1.5 seconds are discarded
            if (this.progress * 30000 / this.maxProgress < 1500) {
                // Example: 49 ticks give 49 * 30000 / 1000 = 1470 ms and are dropped, while 50
                // ticks give 1500 ms and are kept. This path does not call the recorder's stop
                // itself; RecordTooShortRunnable runs about 1050 ms later.
                this.recording = false;
                this.waveformView.setVisibility(View.INVISIBLE);
                updateWaveform(0.0f);
                // new Handler() binds to the calling thread's Looper, so onRecordStop must run on
                // a thread that has one, such as the main thread.
                new Handler().postDelayed(new RecordTooShortRunnable(this), 1050L);
                return;
            }
            stopRecording();
            // An empty file after stopping is treated as a failed or blocked recording; the user
            // is warned, but the review buttons still appear below.
            if (StringUtils.getFileSize(new File(this.audioRecorder.getFilePath())) < 1L) {
                Toast.makeText(this.context, "录音异常或录音权限被禁止，请到手机系统设置中开启录音权限", Toast.LENGTH_LONG).show();
            }
            this.cancelButton.setVisibility(View.VISIBLE);
            this.okButton.setVisibility(View.VISIBLE);
            this.startButton.setVisibility(View.INVISIBLE);
            this.playButton.setVisibility(View.VISIBLE);
            this.discView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this screen is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_voicelove);
        this.app = MfApplication.getInstance();
        this.accountManager = SessionManager.getInstance(this.context);
        this.player = new AudioPlayer();
        this.player.setListener(this.playerListener);
        this.audioRecorder = new AudioRecorder();
        // startRecording passes this handler to the recorder, which posts its messages to it.
        this.handler = new Handler(new RecordHandlerCallback(this));
        // Defaults to 3, the type for which initViews sets its own title and reminder.
        this.goodnightType = getIntent().getIntExtra("goodnight_type", 3);
        this.elapsedTime = 0;
        // finish() does not end onCreate, so the views, listeners and receiver are still set up
        // for a logged-out or blocked user, and onDestroy then unregisters the receiver.
        if (!this.app.isLoggedIn()) {
            Toast.makeText(this.context, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (this.accountManager.getBlackState() == 1) {
            Toast.makeText(this.context, "抱歉，你目前还被关在小黑屋，暂时不能发晚安，如有疑义，请前往“设置->意见反馈”解释", Toast.LENGTH_LONG).show();
            finish();
        }
        initViews();
        initListeners();
        this.receiver = new RecordReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_RECEIVER");
        registerReceiver(this.receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Null checks cover a destroy that happens before onCreate has created these objects.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        if (this.player != null) {
            this.player.release();
        }
        if (this.audioRecorder != null) {
            // Clears the flag before stopping so a late onRecordStop call does nothing.
            this.recording = false;
            this.audioRecorder.stop();
        }
        super.onDestroy();
    }
}
