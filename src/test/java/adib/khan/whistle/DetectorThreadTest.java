/*
 * Builds single frames of FRAME_SIZE samples in memory and checks that
 * DetectorThread.isWhistleFrame accepts a loud 2000 Hz tone but rejects a 300 Hz tone, loud
 * Gaussian noise and an all-zero frame.
 */
package adib.khan.whistle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Checks the per-frame whistle rule on synthesized frames, without threads or a microphone.
 */
public class DetectorThreadTest {

	private static short[] sine(double frequency, double amplitude) {
		short[] frame = new short[RecorderThread.FRAME_SIZE];
		for (int i = 0; i < frame.length; i++) {
			// Sample i falls at i / SAMPLE_RATE seconds; amplitude 8000 stays within the short
			// range, so the cast never wraps.
			double t = (double) i / RecorderThread.SAMPLE_RATE;
			frame[i] = (short) (amplitude * Math.sin(2 * Math.PI * frequency * t));
		}
		return frame;
	}

	@Test
	public void loudToneInBandIsWhistle() {
		assertTrue(DetectorThread.isWhistleFrame(sine(2000, 8000)));
	}

	@Test
	public void lowToneNoiseAndSilenceAreNot() {
		assertFalse(DetectorThread.isWhistleFrame(sine(300, 8000)));
		// White noise as loud as the tone.
		Random random = new Random(42);
		// The seeded Random gives the same noise frame on every run, so this check can't flip
		// between runs.
		short[] noise = new short[RecorderThread.FRAME_SIZE];
		for (int i = 0; i < noise.length; i++) {
			noise[i] = (short) (random.nextGaussian() * 5000);
		}
		assertFalse(DetectorThread.isWhistleFrame(noise));
		assertFalse(DetectorThread.isWhistleFrame(new short[RecorderThread.FRAME_SIZE]));
	}
}
