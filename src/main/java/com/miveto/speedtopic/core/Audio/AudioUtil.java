package com.miveto.speedtopic.core.Audio;

import android.media.AmrInputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * WAV header writing and WAV to AMR-NB conversion for recorded voice messages.
 */
public class AudioUtil {

    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Writes the 44-byte header of a 16-bit PCM WAV file. totalAudioLen is the PCM byte count and
     * totalDataLen the RIFF size, i.e. totalAudioLen + 36. All numbers are little-endian.
     */
    public static void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                           long sampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, totalDataLen);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);              // fmt chunk size
        putShort(header, 20, 1);             // PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, channels * 16 / 8); // block align
        putShort(header, 34, 16);            // bits per sample
        putAscii(header, 36, "data");
        putInt(header, 40, totalAudioLen);
        out.write(header, 0, WAV_HEADER_SIZE);
    }

    /**
     * Encodes the PCM after the 44-byte header of an 8 kHz mono 16-bit WAV file into an AMR-NB
     * file: the "#!AMR\n" magic, then the frames from the platform encoder.
     */
    public static void wav2amr(String wavPath, String amrPath) throws IOException {
        InputStream wav = new FileInputStream(wavPath);
        OutputStream amr = new FileOutputStream(amrPath);
        AmrInputStream frames = null;
        try {
            long skipped = 0;
            while (skipped < WAV_HEADER_SIZE) {
                long n = wav.skip(WAV_HEADER_SIZE - skipped);
                if (n <= 0) throw new IOException("not a wav file: " + wavPath);
                skipped += n;
            }
            frames = new AmrInputStream(wav);
            amr.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] buffer = new byte[1024];
            int length;
            // read gives 0 while the encoder has no frame ready and -1 once it has drained.
            while ((length = frames.read(buffer)) != -1) {
                amr.write(buffer, 0, length);
            }
        } finally {
            amr.close();
            if (frames != null) {
                frames.close(); // also closes wav
            } else {
                wav.close();
            }
        }
    }

    private static void putAscii(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] header, int offset, long value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
        header[offset + 2] = (byte) ((value >> 16) & 0xff);
        header[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void putShort(byte[] header, int offset, int value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
