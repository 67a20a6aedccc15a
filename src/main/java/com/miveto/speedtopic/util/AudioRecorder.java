/*
 * start has RecordMeter record and runs a thread that posts the volume while the volatile
 * recording flag is set. stop clears the flag, stops the meter, and waits up to three seconds on a
 * latch. The meter's completion callback counts that latch down after storing the file name that
 * getFilePath returns.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.os.Handler;

import com.miveto.speedtopic.core.Audio.RecordMeter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 录音（交给 core.Audio.RecordMeter，录成 wav）。录音时每 100 毫秒把音量（0~1，obj 为 Float）发给 handler
 */
public class AudioRecorder {

	public static final int MSG_VOLUME = 1;

	/**
	 * Stays empty until a recording completes.
	 */
	private String filePath = "";
	private volatile boolean recording;
	private CountDownLatch done;

	public void start(Context context, final Handler handler) {
		final RecordMeter meter = RecordMeter.getInstance();
		done = new CountDownLatch(1);
		meter.convert2amr(false);
		meter.setRecordListener(new RecordMeter.RecordListener() {
			@Override
			public void onCompletion(String fileName) {
				filePath = fileName;
				done.countDown();
			}
		});
		meter.startRecord();
		recording = true;
		new Thread() {
			@Override
			public void run() {
				while (recording) {
					// 16 位采样的平方均值，开方后归一到 0~1
					float volume = (float) Math.min(1.0, Math.sqrt(meter.averagePower()) / 32768 * 4);
					handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/** 停止并等 wav 写完 */
	public void stop() {
		if (recording) {
			recording = false;
			RecordMeter.getInstance().stopRecord();
			try {
				// If the wav is not done within three seconds, getFilePath may still hold the
				// previous value.
				done.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			RecordMeter.getInstance().removeListener();
		}
	}

	public String getFilePath() {
		return filePath;
	}
}
