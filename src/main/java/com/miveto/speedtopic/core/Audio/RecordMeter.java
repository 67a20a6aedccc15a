/*
 * Records microphone audio to a PCM file in the app temp folder, wraps it as WAV, optionally
 * converts it to AMR, and reports the resulting file name to a listener. One shared instance holds
 * the recorder and settings. startRecord builds the AudioRecord when none exists and starts a
 * worker thread that reads while isRecording is true. stopRecord clears that flag and releases the
 * recorder; the same worker then writes the WAV and the optional AMR and fires the callback.
 * averagePower is refreshed during reading for level meters.
 */
package com.miveto.speedtopic.core.Audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.miveto.speedtopic.helpers.FileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 语音数据采集 - 预处理 - 编码 - 输出为文件
 */
public class RecordMeter {
    private static final String TAG = RecordMeter.class.getSimpleName();
    private static RecordMeter mInstance = null;

    private RecordListener recordListener;

    private static int audioSource = MediaRecorder.AudioSource.MIC;
    private static int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Static and shared: initAudioRecord sets it to the platform minimum, and both the read loop
     * and the WAV copy buffer are sized from it.
     */
    private static int bufferSize = 0;

    /*输出文件Path*/
    private String tempPath = FileManager.appTempPath();
    /**
     * The three output paths share one base name, record.pcm, record.wav and record.amr, in the
     * temp folder; setAmrFileName can replace only the AMR path.
     */
    private String pcmFileName = tempPath + "record.pcm";
    private String wavFileName = pcmFileName.replace(".pcm", ".wav");
    private String amrFileName = wavFileName.replace(".wav", ".amr");

    private AudioRecord recorder;
    private int audioRate = 16000;
    private boolean isRecording = false;
    private float averagePower = 0f;
    private File pcmFile;
    private File wavFile;
    private byte[] audioData;

    private boolean convert2amr = false;

    private RecordMeter() {
    }

    public static synchronized RecordMeter getInstance() {
        if (mInstance == null) {
            mInstance = new RecordMeter();
        }

        return mInstance;
    }

    private void initAudioRecord() {
        createFile();
        // With AMR conversion on, the rate is forced to 8000 Hz whatever setAudioRate set, before
        // the buffer size is computed from it.
        if (convert2amr) {
            audioRate = 8000;
        }

        bufferSize = AudioRecord.getMinBufferSize(audioRate, audioChannel, audioFormat);
        recorder = new AudioRecord(audioSource, audioRate, audioChannel, audioFormat, bufferSize);
    }

    // 设置状态监听
    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void removeListener() {
        this.recordListener = null;
    }

    public void setAudioRate(int audioRate) {
        mInstance.audioRate = audioRate;
    }

    public void convert2amr(boolean autoConvert) {
        mInstance.convert2amr = autoConvert;
    }

    public void setAmrFileName(String amrFileName) {
        this.amrFileName = amrFileName;
    }

    public void startRecord() {
        // The recorder is null before the first start and after each stopRecord, so every session
        // rebuilds it and recreates empty output files.
        if (recorder == null) {
            initAudioRecord();
        }

        try {
            recorder.startRecording();
            isRecording = true;
            new Thread(new AudioRecordThread()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        // Clearing the flag ends the worker's read loop; conversion and the completion callback
        // then run on that worker thread, not on the caller's.
        isRecording = false;
        averagePower = 0f;

        try {
            if (null != recorder) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return mInstance.isRecording;
    }

    // 读取到内存保存为pcm文件
    class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            // Order matters: the raw PCM is fully written and closed before the WAV copy reads it,
            // and the WAV exists before AMR conversion uses it.
            writeDataToFile();
            convertWaveFile();
            String fileName = wavFileName;
            if (mInstance.convert2amr) {
                try {
                    AudioUtil.wav2amr(wavFileName, amrFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileName = amrFileName;
            }

            // 执行回调
            if (mInstance.recordListener != null) {
                recordListener.onCompletion(fileName);
            }
        }
    }

    private void writeDataToFile() {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        audioData = new byte[bufferSize];
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(pcmFile));
        } catch (IOException e) {
        }
        int readSize = 0;
        long startTime = System.currentTimeMillis();
        while (isRecording) {
            readSize = recorder.read(audioData, 0, bufferSize);
            // ERROR_INVALID_OPERATION results are skipped; any other negative result writes zero
            // bytes through Math.max and is left out of the power calculation.
            if (AudioRecord.ERROR_INVALID_OPERATION != readSize && os != null) {
                try {
                    os.write(audioData, 0, Math.max(readSize, 0));
                } catch (IOException e) {
                }

                // 解析音频数据振幅
                if (readSize >= 0) {
                    long currentTime = System.currentTimeMillis();
                    // Power is recomputed only when more than 100 ms have passed since the last
                    // update, so the meter changes at most about ten times a second.
                    if (currentTime - startTime > 100) {
                        long sum = 0;
                        short[] buffer = byteArray2ShortArray(audioData, readSize / 2);
                        for (int j = 0; j < buffer.length; j++) {
                            sum += (long) (buffer[j] * buffer[j]);
                        }
                        // The sum of squared samples is divided by the byte count, not the sample
                        // count: two samples of 100 and -100 from 4 bytes give 20000 / 4 = 5000.
                        double amplitude = (double) sum / readSize;
                        averagePower = (float) amplitude;
                        startTime = currentTime;
                    }
                }
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    // 将pcm文件转成wav
    private void convertWaveFile() {
        long totalAudioLen = 0;
        // Wave文件长度减8
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = audioRate;
        int channels = 1;
        // The header values assume 16-bit mono; at 16000 Hz, byteRate is 16 × 16000 × 1 / 8 =
        // 32000 bytes per second.
        long byteRate = 16 * audioRate * channels / 8;
        byte[] data = new byte[bufferSize];

        try {
            FileInputStream in = new FileInputStream(pcmFileName);
            FileOutputStream out = new FileOutputStream(wavFileName);
            // The data length is the PCM file size, and the RIFF length adds 36, the rest of the
            // 44-byte header after its first 8 bytes.
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            /*write the wave file header*/
            AudioUtil.writeWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);

            int length;
            while ((length = in.read(data)) != -1) {
                out.write(data, 0, length);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createFile() {
        // Makes the temp folder if needed, removes files left from the last session, and creates
        // empty PCM, WAV and AMR files.
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        pcmFile = new File(pcmFileName);
        wavFile = new File(wavFileName);
        File amrFile = new File(amrFileName);

        if (pcmFile.exists())
            pcmFile.delete();

        if (wavFile.exists())
            wavFile.delete();

        if (amrFile.exists())
            amrFile.delete();

        try {
            pcmFile.createNewFile();
            wavFile.createNewFile();
            amrFile.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public double averagePower() {
        return averagePower;
    }

    /**
     * byte数组转short数组
     */
    private short[] byteArray2ShortArray(byte[] data, int items) {
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++) {
            // Bytes are little-endian, low byte first and high byte shifted by 8: 0x10 then 0x27
            // gives 0x2710 = 10000.
            retVal[i] = (short) (data[i * 2] & 0xff | (data[i * 2 + 1] & 0xff) << 8);
        }
        return retVal;
    }

    public interface RecordListener {
        /**
         * Runs on the recording worker thread and receives the WAV path, or the AMR path when
         * conversion is on.
         */
        void onCompletion(String fileName);
    }
}
