package adib.khan.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone as mono 16-bit PCM at 44100 Hz, frame by frame, and keeps the newest
 * frame for the detector. If the recorder cannot be set up the thread ends and no frames appear.
 */
public class RecorderThread extends Thread {

	public static final int SAMPLE_RATE = 44100;

	public static final int FRAME_SIZE = 1024;

	private volatile boolean recording = true;

	// Each frame is a fresh array, so a reader never sees it change.
	private volatile short[] frame;

	public RecorderThread() {
		super("RecorderThread");
	}

	/**
	 * Returns the newest complete frame, or null when none has been recorded yet.
	 */
	public short[] getFrame() {
		return frame;
	}

	@Override
	public void run() {
		AudioRecord audioRecord = null;
		try {
			// The hardware buffer holds several frames so reading late does not drop samples.
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			int bufferSize = Math.max(minSize, FRAME_SIZE * 2 * 4);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				return;
			}
			audioRecord.startRecording();
			while (recording) {
				short[] buffer = new short[FRAME_SIZE];
				// read may return fewer samples than asked, so fill the frame in steps.
				int filled = 0;
				while (recording && filled < FRAME_SIZE) {
					int n = audioRecord.read(buffer, filled, FRAME_SIZE - filled);
					if (n < 0) {
						return;
					}
					filled += n;
				}
				if (filled == FRAME_SIZE) {
					frame = buffer;
				}
			}
		} catch (Exception e) {
			// No microphone or no permission: end quietly without frames.
		} finally {
			if (audioRecord != null) {
				try {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecord.stop();
					}
				} catch (Exception e) {
				}
				audioRecord.release();
			}
		}
	}

	/**
	 * Ends the loop. The recorder is stopped and released by the thread itself; this waits
	 * briefly for that, so the microphone is free again when it returns.
	 */
	public void stopRecording() {
		recording = false;
		if (Thread.currentThread() != this) {
			try {
				join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
