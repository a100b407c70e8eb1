/*
 * Picks a sensor pair that gives device orientation, registers it and passes each result to a
 * SensorServiceCallback. initializeSensors records whether the gyroscope and rotation vector pair
 * or the accelerometer and magnetic field pair exists. startService registers one pair on
 * SensorDataThread, preferring the gyroscope pair and falling back to the compass pair. The
 * listener stores the latest readings, builds a 3x3 rotation matrix, transposes it and hands it
 * on.
 */
package adib.khan;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.List;

public class SensorService {
    public static String TAG = "360Ball";

    private Activity mActivity;

    private Sensor mSensorAccelerometer;
    private Sensor mSensorMagneticField;
    private Sensor mSensorGyroscope;
    private Sensor mSensorRotationVector;

    private SensorManager mSensorManager;

    private SensorDataThread mSensorDataThread;
    private SensorServiceCallback mSensorServiceCallback;

    /**
     * Nine entries make the rotation methods fill a 3x3 matrix in row-major order.
     */
    private final int ROTATION_MATRIX_DATA_LENGTH = 9;
    /**
     * Delivery rate used for every registration; initializeSensors lowers it to SENSOR_DELAY_GAME
     * when a gyroscope pair exists and Globals.getNumCores() returns 1, and the compass path then
     * uses the lowered rate too.
     */
    private int mSensorDelayMode = SensorManager.SENSOR_DELAY_FASTEST;

    /**
     * True only when both a gyroscope and a rotation vector sensor exist; startService clears it
     * if that pair fails to register, and the other methods then take the compass path.
     */
    private boolean mHasGyroscope = false;
    private boolean mHasCompass = false;
    /**
     * Gate for the listener: set once a pair has registered, cleared first in stopService so
     * events still queued on the sensor thread are dropped.
     */
    private boolean mIsAllowedToTakeValues = false;

    private boolean mIsSensorsStarted = false;

    private float[] mGyroscopeData = new float[3];
    private float[] mRotationVectorData = new float[3];

    private float[] mAccelerometerData = new float[3];
    private float[] mMagneticFieldData = new float[3];

    /**
     * Each turns true on the first reading of its sensor; the gyroscope path sends nothing until
     * both are true.
     */
    private boolean mIsGyroscopeHasData = false;
    private boolean mIsRotationVectorHasData = false;

    /**
     * Receives events on SensorDataThread, since every pair is registered with its handler, so the
     * callback also runs on that thread.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent iEvent) {
            if (mIsAllowedToTakeValues) {
                if (mHasGyroscope) {
                    if (iEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                        mIsGyroscopeHasData = true;
                        // Copies the values so the stored reading does not depend on the event
                        // object after this call returns.
                        mGyroscopeData = iEvent.values.clone();
                    } else if (iEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                        mIsRotationVectorHasData = true;
                        mRotationVectorData = iEvent.values.clone();
                    }

                    // Once both have arrived, every later gyroscope or rotation vector event sends
                    // the newest gyroscope values with a matrix from the newest rotation vector.
                    if (mIsGyroscopeHasData && mIsRotationVectorHasData) {
                        float[] rotationMatrix = new float[ROTATION_MATRIX_DATA_LENGTH];
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, mRotationVectorData);

                        // The three swaps transpose the row-major matrix: index 1 (row 0, column
                        // 1) trades with index 3 (row 1, column 0), 2 with 6 and 5 with 7, while
                        // 0, 4 and 8 stay put. For a rotation matrix the transpose is its inverse.
                        float temp = rotationMatrix[1];
                        rotationMatrix[1] = rotationMatrix[3];
                        rotationMatrix[3] = temp;

                        temp = rotationMatrix[2];
                        rotationMatrix[2] = rotationMatrix[6];
                        rotationMatrix[6] = temp;

                        temp = rotationMatrix[5];
                        rotationMatrix[5] = rotationMatrix[7];
                        rotationMatrix[7] = temp;

                        if (mSensorServiceCallback != null) {
                            mSensorServiceCallback.onGyroscopeValueUpdated(mGyroscopeData, rotationMatrix);
                        }
                    }
                } else if (mHasCompass) {
                    if (iEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        mAccelerometerData = iEvent.values.clone();
                    } else if (iEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mMagneticFieldData = iEvent.values.clone();
                    }

                    float[] R = new float[ROTATION_MATRIX_DATA_LENGTH];
                    float[] I = new float[ROTATION_MATRIX_DATA_LENGTH];

                    // getRotationMatrix returns false when it cannot build a matrix, for example
                    // in free fall, and then no callback is made for this event.
                    if (SensorManager.getRotationMatrix(R, I, mAccelerometerData, mMagneticFieldData)) {
                        float temp = R[1];
                        R[1] = R[3];
                        R[3] = temp;

                        temp = R[2];
                        R[2] = R[6];
                        R[6] = temp;

                        temp = R[5];
                        R[5] = R[7];
                        R[7] = temp;

                        if (mSensorServiceCallback != null) {
                            // The fallback flag is always false from this class.
                            mSensorServiceCallback.onCompassValueUpdated(R, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public SensorService(Activity iActivity) {
        this(iActivity, null);
    }

    public SensorService(Activity iActivity, SensorServiceCallback iSensorServiceCallback) {
        // Set Activity
        mActivity = iActivity;

        // Set Extras
        mSensorServiceCallback = iSensorServiceCallback;

        // Initialize Thread
        mSensorDataThread = new SensorDataThread();
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started and otherwise waits until the looper is ready.
        mSensorDataThread.start();

        // Initialize Handler
        mSensorDataThread.mThreadHandler = new Handler(mSensorDataThread.getLooper(), mSensorDataThread);

        // Initialize Sensors
        initializeSensors();
    }

    public SensorDataThread getSensorDataThread() {
        return mSensorDataThread;
    }

    /**
     * Scans every sensor once to see which pairs are complete, then fetches the default sensor of
     * each. A null activity or sensor manager leaves both flags false, so startService registers
     * nothing.
     */
    private void initializeSensors() {
        if (mActivity != null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);

            if (mSensorManager != null) {
                List<Sensor> listAllSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

                boolean hasGyroscope = false;
                boolean hasRotationVector = false;

                boolean hasAccel = false;
                boolean hasMag = false;

                for (Sensor sensor : listAllSensors) {
                    switch (sensor.getType()) {
                        case Sensor.TYPE_GYROSCOPE:
                            hasGyroscope = true;
                            break;
                        case Sensor.TYPE_ROTATION_VECTOR:
                            hasRotationVector = true;
                            break;
                        case Sensor.TYPE_ACCELEROMETER:
                            hasAccel = true;
                            break;
                        case Sensor.TYPE_MAGNETIC_FIELD:
                            hasMag = true;
                            break;
                    }
                }

                if (hasGyroscope && hasRotationVector) {
                    if (Globals.getNumCores() == 1) {
                        mSensorDelayMode = SensorManager.SENSOR_DELAY_GAME;
                    }

                    mHasGyroscope = true;
                }

                if (hasAccel && hasMag) {
                    mHasCompass = true;
                }

                if (mHasGyroscope || mHasCompass) {
                    // Both pairs are fetched, so the compass pair can stand in for a gyroscope
                    // pair that fails to register. The gyroscope pair wins when both are present.
                    if (mHasGyroscope) {
                        mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                        mSensorRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                    }
                    if (mHasCompass) {
                        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        mSensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while already started. If either gyroscope-pair registration fails, the one
     * that succeeded is unregistered, mHasGyroscope is cleared and the method calls itself once so
     * the compass branch runs; that call cannot recurse again. A failed compass registration
     * clears mHasCompass and returns before the started flag is set.
     */
    public void startService() {
        if (!mIsSensorsStarted) {
            if (mHasGyroscope) {
                boolean isGyroscopeRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorGyroscope, mSensorDelayMode, mSensorDataThread.mThreadHandler);
                boolean isRotationVectorRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorRotationVector, mSensorDelayMode, mSensorDataThread.mThreadHandler);

                if (!isGyroscopeRegistered || !isRotationVectorRegistered) {
                    if (isGyroscopeRegistered) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorGyroscope);
                    }

                    if (isRotationVectorRegistered) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorRotationVector);
                    }

                    mHasGyroscope = false;

                    startService();
                    return;
                }

                mIsAllowedToTakeValues = true;
            } else if (mHasCompass) {
                boolean isAccelerometerRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorAccelerometer, mSensorDelayMode, mSensorDataThread.mThreadHandler);
                boolean isMagneticFieldRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorMagneticField, mSensorDelayMode, mSensorDataThread.mThreadHandler);

                if (!isAccelerometerRegistered || !isMagneticFieldRegistered) {
                    if (isAccelerometerRegistered) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorAccelerometer);
                    }

                    if (isMagneticFieldRegistered) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorMagneticField);
                    }

                    mHasCompass = false;
                    return;
                }

                mIsAllowedToTakeValues = true;
            }

            mIsSensorsStarted = true;
        }
    }

    /**
     * Clears the gate before unregistering and picks the pair with the same flags startService
     * used. It resets the data flags so the next start waits for a fresh gyroscope and rotation
     * vector reading.
     */
    public void stopService() {
        if (mIsSensorsStarted) {
            mIsAllowedToTakeValues = false;

            if (mHasGyroscope) {
                mSensorManager.unregisterListener(mSensorEventListener, mSensorGyroscope);
                mSensorManager.unregisterListener(mSensorEventListener, mSensorRotationVector);
            } else if (mHasCompass) {
                mSensorManager.unregisterListener(mSensorEventListener, mSensorAccelerometer);
                mSensorManager.unregisterListener(mSensorEventListener, mSensorMagneticField);
            }

            mIsSensorsStarted = false;

            mIsGyroscopeHasData = false;
            mIsRotationVectorHasData = false;
        }
    }

    public boolean isSensorsStarted() {
        return mIsSensorsStarted;
    }

    /**
     * False means the gyroscope pair is not in use, either because it is absent or because it
     * failed to register.
     */
    public boolean hasGyroscope() {
        return mHasGyroscope;
    }

    /**
     * Background-priority thread whose looper receives the sensor events; handleMessage returns
     * false, and no message is sent from this class.
     */
    public class SensorDataThread extends HandlerThread implements Handler.Callback {
        Handler mThreadHandler;

        private SensorDataThread() {
            super("SensorDataThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

        public boolean handleMessage(Message msg) {
            return false;
        }
    }

    /**
     * Gyroscope values are angular speeds in rad/s around the device axes; the matrix is the
     * transposed 3x3 from the listener. Both methods are called on SensorDataThread.
     */
    public interface SensorServiceCallback {
        public void onGyroscopeValueUpdated(float[] iGyroscopeData, float[] iRotationMatrix);

        public void onCompassValueUpdated(float[] iRotationMatrix, boolean isFallback);
    }
}
