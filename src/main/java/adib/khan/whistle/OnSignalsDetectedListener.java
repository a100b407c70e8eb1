package adib.khan.whistle;

/**
 * Receives the detector's events. Callbacks arrive on the detector thread, not the UI thread.
 */
public interface OnSignalsDetectedListener {

	void onWhistleDetected();
}
