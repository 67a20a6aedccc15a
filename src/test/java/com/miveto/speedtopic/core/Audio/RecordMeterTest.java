/*
 * Checks that RecordMeter, fed by a Robolectric audio source, writes a WAV file whose 44-byte
 * header and data match the bytes the source gave. The test installs the source, starts recording,
 * waits until all 1000 bytes are delivered and stops. It then waits for the listener's completion
 * callback to name the file before reading it.
 */
package com.miveto.speedtopic.core.Audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordMeterTest {

	private static final int SAMPLE_BYTES = 1000;

	@After
	public void tearDown() {
		// The source is held statically by the shadow, so it is cleared to keep it from reaching
		// later tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theWavFileHoldsTheRecordedSamplesBehindAMatchingHeader() throws Exception {
		final byte[] samples = new byte[SAMPLE_BYTES];
		// Sample i is i*7 cut to a byte, so the data varies and a shifted or reordered copy fails
		// the final comparison.
		for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
		final AtomicInteger delivered = new AtomicInteger();
		// The microphone gives short reads of at most 300 bytes, then nothing more.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				// Each read returns the smallest of the requested size, 300 and what remains, so
				// with large requests 1000 bytes arrive as 300, 300, 300, 100 and then 0 per call.
				int n = Math.min(Math.min(size, 300), SAMPLE_BYTES - delivered.get());
				System.arraycopy(samples, delivered.get(), audioData, offset, n);
				delivered.addAndGet(n);
				return n;
			}
		});
		// The callback can run on another thread; the array carries its file name out, and the
		// latch makes this thread wait for it.
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		RecordMeter meter = RecordMeter.getInstance();
		meter.setRecordListener(new RecordMeter.RecordListener() {
			@Override
			public void onCompletion(String fileName) {
				result[0] = fileName;
				done.countDown();
			}
		});

		meter.startRecord();
		long end = System.currentTimeMillis() + 5000;
		while (delivered.get() < SAMPLE_BYTES && System.currentTimeMillis() < end) Thread.sleep(20);
		meter.stopRecord();
		assertTrue(done.await(5, TimeUnit.SECONDS));

		byte[] wav = Files.readAllBytes(new File(result[0]).toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// Offset 4 holds the RIFF chunk size, the data length plus 36, which is 1036 here; offset
		// 24 holds the sample rate and offset 40 the data size.
		assertEquals(SAMPLE_BYTES + 36, header.getInt(4));
		assertEquals(16000, header.getInt(24));
		assertEquals(SAMPLE_BYTES, header.getInt(40));
		assertArrayEquals(samples, Arrays.copyOfRange(wav, 44, wav.length));
	}
}
