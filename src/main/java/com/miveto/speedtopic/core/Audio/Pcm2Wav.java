/*
 * Wraps a raw PCM file in a WAV container. The source is read once only to count its bytes, and a
 * 44-byte header for 16 kHz, 16-bit mono audio is built from that count. The source is then
 * reopened and its bytes are copied after the header.
 */
package com.miveto.speedtopic.core.Audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Pcm2Wav {

    public void convertAudioFiles(String absoluteFromFile, String absoluteToFile) throws Exception
    {
        FileInputStream fis = new FileInputStream(absoluteFromFile);
        FileOutputStream fos = new FileOutputStream(absoluteToFile);

        // WavHeader
        WaveHeader waveHeader = new WaveHeader();

        byte[] buffer = new byte[4096];
        // The first pass only sums read lengths: a 10000-byte source reads 4096, 4096 and 1808, so
        // sum becomes 10000.
        int length = fis.read(buffer);
        int ret = 0;
        int sum = 0;
        int RECORDER_SAMPLERATE = 16000;
        while (length != -1)
        {
            sum = sum + length;
            length = fis.read(buffer);
        }

        fis.close();

        // sum 应该为pcm文件大小
        waveHeader.fileLength = sum + 44 - 8;
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = 1;
        waveHeader.FormatTag = 0x0001;
        waveHeader.SamplesPerSec = RECORDER_SAMPLERATE;
        // BlockAlign is 1 channel × 16 bits / 8 = 2 bytes, so AvgBytesPerSec comes to 2 × 16000 =
        // 32000.
        waveHeader.BlockAlign = (short)(waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = sum;

        byte[] header = waveHeader.getHeader();

        assert header.length == 44;

        // write header
        fos.write(header, 0, header.length);

        // write wave file
        FileInputStream tempFis = new FileInputStream(absoluteFromFile);
        while ((ret = tempFis.read(buffer)) != -1)
        {
            fos.write(buffer, 0, ret);
        }
        tempFis.close();
        fos.close();

        System.out.println("Convert OK!");

    }
}
