package adib.khan.whistle;

/**
 * Reads the recorder's frames and reports a whistle: a loud, nearly pure tone between 1 and 4 kHz
 * that lasts several frames in a row. Each frame is windowed, transformed with an FFT and judged
 * by where the spectrum peaks and how much of the energy sits around that peak.
 */
public class DetectorThread extends Thread {

	static final double MIN_FREQUENCY = 1000;

	static final double MAX_FREQUENCY = 4000;

	// Root mean square in 16-bit sample units, about -30 dBFS.
	static final double MIN_RMS = 1000;

	// Bins on each side of the peak that count as the tone, and the share of energy they need.
	static final int PEAK_HALF_WIDTH = 3;

	static final double MIN_PEAK_SHARE = 0.5;

	static final int FRAMES_NEEDED = 3;

	private final RecorderThread recorder;

	private volatile OnSignalsDetectedListener listener;

	private volatile boolean detecting = true;

	public DetectorThread(RecorderThread recorder) {
		super("DetectorThread");
		this.recorder = recorder;
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		this.listener = listener;
	}

	public void stopDetection() {
		detecting = false;
	}

	@Override
	public void run() {
		short[] lastFrame = null;
		int run = 0;
		while (detecting) {
			short[] frame = recorder.getFrame();
			if (frame == null || frame == lastFrame) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			lastFrame = frame;
			run = isWhistleFrame(frame) ? run + 1 : 0;
			if (run >= FRAMES_NEEDED) {
				// Start counting again, so one long whistle does not fire on every frame.
				run = 0;
				OnSignalsDetectedListener l = listener;
				if (l != null && detecting) {
					l.onWhistleDetected();
				}
			}
		}
	}

	/**
	 * Tells whether one frame (16-bit PCM at RecorderThread.SAMPLE_RATE, power-of-two length)
	 * holds a loud, nearly pure tone in the whistle band.
	 */
	static boolean isWhistleFrame(short[] frame) {
		int n = frame.length;
		double mean = 0;
		for (short s : frame) {
			mean += s;
		}
		mean /= n;
		// Loudness, with any DC offset of the microphone removed.
		double[] re = new double[n];
		double[] im = new double[n];
		double sumSquares = 0;
		for (int i = 0; i < n; i++) {
			double x = frame[i] - mean;
			sumSquares += x * x;
			re[i] = x * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)));
		}
		if (Math.sqrt(sumSquares / n) < MIN_RMS) {
			return false;
		}
		fft(re, im);
		// Power of each bin up to Nyquist; bin 0 (DC) is left out.
		int half = n / 2;
		double[] power = new double[half];
		double total = 0;
		int peak = 1;
		for (int k = 1; k < half; k++) {
			power[k] = re[k] * re[k] + im[k] * im[k];
			total += power[k];
			if (power[k] > power[peak]) {
				peak = k;
			}
		}
		double frequency = (double) peak * RecorderThread.SAMPLE_RATE / n;
		if (total <= 0 || frequency < MIN_FREQUENCY || frequency > MAX_FREQUENCY) {
			return false;
		}
		double peakEnergy = 0;
		int last = Math.min(half - 1, peak + PEAK_HALF_WIDTH);
		for (int k = Math.max(1, peak - PEAK_HALF_WIDTH); k <= last; k++) {
			peakEnergy += power[k];
		}
		return peakEnergy / total >= MIN_PEAK_SHARE;
	}

	/**
	 * In-place iterative radix-2 FFT; the length must be a power of two.
	 */
	private static void fft(double[] re, double[] im) {
		int n = re.length;
		// Bit-reversal permutation.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		// Butterflies, doubling the transform length at each stage.
		for (int len = 2; len <= n; len <<= 1) {
			int halfLen = len >> 1;
			for (int k = 0; k < halfLen; k++) {
				double angle = -2 * Math.PI * k / len;
				double wr = Math.cos(angle);
				double wi = Math.sin(angle);
				for (int i = k; i < n; i += len) {
					int j = i + halfLen;
					double xr = re[j] * wr - im[j] * wi;
					double xi = re[j] * wi + im[j] * wr;
					re[j] = re[i] - xr;
					im[j] = im[i] - xi;
					re[i] += xr;
					im[i] += xi;
				}
			}
		}
	}
}
