/*
 * Runs a camera screen that shoots a series of photos and builds a single result from them, with
 * three ways to trigger shots: a manual shutter, a whistle detector, or a timed automatic series.
 * Each shot gets a snapshot of the latest sensor rotation matrix and is queued in pictures. The
 * renderer drains that queue on the GL thread, passing each picture to the native Core and writing
 * a JPEG and matrix text pair into the temp directory. Nearly every user action goes through
 * imageButtonClicked, which only sets boolean flags on glview and calls requestRender. onDrawFrame
 * then handles every raised flag in a fixed order and clears each one. Settings and whether the
 * result screen was open are stored in the default SharedPreferences on pause and read back on
 * resume, and a leftover temp series is reloaded when the camera is opened again.
 */
package adib.khan;

import adib.khan.whistle.DetectorThread;
import adib.khan.whistle.OnSignalsDetectedListener;
import adib.khan.whistle.RecorderThread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nativesystem.Core;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class ShootingActivity extends Activity implements
		OnSignalsDetectedListener {
	public final static int DETECT_NONE = 0;
	public final static int DETECT_WHISTLE = 1;
	/**
	 * Static, so every instance shares it. turnOnWhistleDetector sets it to DETECT_WHISTLE and
	 * turnOffWhistleDetector sets it back to DETECT_NONE.
	 */
	public static int selectedDetection = DETECT_NONE;

	public String TAG = "360Ball";
	public final int ORIENTATION_0 = 0;
	public final int ORIENTATION_90 = 90;
	public final int ORIENTATION_180 = 180;
	public final int ORIENTATION_270 = 270;

	// Margins
	public final int INFO_MARGIN_LEFT = 15;
	public final int INFO_MARGIN_TOP = 15;

	// Colors
	public final int INFO_BG_COLOR = Color.argb(155, 255, 255, 255);
	public final int INFO_STEP_COLOR = Color.BLACK;

	// Sizes
	public final int INFO_STEP_SIZE = 18;

	/**
	 * These strings are compared case-insensitively with flashMode and with the camera's supported
	 * modes. isFlashAvailable accepts a camera that supports either one.
	 */
	private final static String FLASH_MODE_ON = "on";
	private final static String FLASH_MODE_TORCH = "torch";

	private Camera mCamera;
	private DisplayMetrics mDisplayMetrics;
	private Display mDisplay;
	private CameraPreview mCameraPreview;
	private SensorService mSensorService;
	private RelativeLayout mRelativeLayoutRoot;
	private ImageButton mImageButtonInfo;
	private ImageButton mImageButtonCapture;
	private ImageButton mImageButtonGallery;
	private ImageButton mImageButtonMode;
	private ImageButton mImageButtonFlip;
	private ImageButton mImageButtonFlash;
	private ImageButton mImageButtonAutoSpeedOrWhistle;
	private ImageButton mImageButtonPhotoNumber;
	private ImageButton mImageButtonAccept;
	private ImageButton mImageButtonUndo;
	private ImageButton mImageButtonReset;
	private ImageButton mImageButtonSave;
	private ImageButton mImageButtonBack;
	private ImageButton mImageButtonShare;
	private ImageButton mImageButtonNominate;
	private ImageButton mImageButtonInsideInfo;
	private ImageButton mImageButtonContactUs;
	private ImageButton mImageButtonRateUs;
	private ImageButton mImageButtonAboutUs;
	private ImageButton mImageButtonShowVideo;

	private TextView mTextContactUs;
	private TextView mTextRateUs;
	private TextView mTextAboutUs;
	private TextView mInstaLoginOut;

	private ImageButton mImageButtonInsideContactUs;
	private ImageButton mImageButtonInsideRateUs;
	private ImageButton mImageButtonInsideAboutUs;
	private TextView mTextInsideContactUs;
	private TextView mTextInsideRateUs;
	private TextView mTextInsideAboutUs;
	private RelativeLayout mRelativeLayoutInfo;

	private RelativeLayout mRelativeLayoutCameraPreview;
	/**
	 * Slide animations for the info panels. They are loaded in onResume only when the result
	 * layout is hidden, and imageButtonClicked and the final-info toggle use them.
	 */
	Animation bottomUp;
	Animation bottomDown;

	private AlertDialog mAlertDialog;
	/**
	 * Created in onCreate before glview, because the GL view is constructed with it.
	 */
	MRenderer renderer;
	/**
	 * Set by focusAndCapture so that mAutoFocusCallback starts shooting once focus completes. A
	 * tap-to-focus clears it, so a tap only focuses and takes no picture.
	 */
	private boolean mIsTakePictureAfterFocus;
	private boolean mIsDeviceSupportsAutoFocus;
	/**
	 * True while an autoFocus call is pending. focusAndCapture skips a second autoFocus while it
	 * is set. Both the focus callback and onPause clear it, because a released camera never
	 * delivers the callback.
	 */
	private boolean mIsCameraFocusing;
	private boolean mIsTablet;
	/**
	 * Manual mode only. When set, the capture button waits 300 ms before shooting, and each
	 * picture callback clears whistleWait one second later.
	 */
	private boolean whistleMode = false;
	private SimpleDateFormat mSimpleDateFormat;
	/**
	 * Debounce for whistle events. The first detection sets it and later detections are ignored
	 * until a picture callback, or resetView, clears it.
	 */
	private boolean whistleWait = false;
	private int shootModeIndex = 0; // 0 manual 1 auto
	private int shootSpeedIndex = 1; // 0 = 500ms 1 = 2s 2 = 5s 3 = 10s
	private int photoNumberIndex = 0; // 0= 3 1 = 4 2 = 5 3= 6 4 = 7
	/**
	 * Interval table indexed by shootSpeedIndex, in milliseconds. onCreate fills it with 500,
	 * 2000, 5000 and 10000, and updateShootSpeed wraps any index above 3 back to 0.
	 */
	private long[] shootSpeed = new long[4];
	/**
	 * Series length table indexed by photoNumberIndex, filled with 3 to 7. updatePhotoNumber wraps
	 * the index past 4, or past 2 when limitphotos is set, so low-memory devices top out at 5.
	 */
	private int[] photoNumber = new int[5];
	/**
	 * Number of one-second countdown ticks UpdateLabelTask has counted since the auto series was
	 * started.
	 */
	private int labelCounter = 0;
	/**
	 * Screen width divided by height. The final-info toggle skips its redraw for ratios between
	 * 1.32 and 1.34. For example, 1024x768 gives 1.333 and is skipped.
	 */
	private double screenRatio = 0;
	/**
	 * Hard cap on pictures in one series. It stays at 7 unless onCreate measures total RAM below
	 * 320,000,000 bytes, in which case it becomes 5 and limitphotos restricts the count choices.
	 */
	private boolean limitphotos = false;
	private int maxphotos = 7;
	/**
	 * photoTimer runs TakePictureTask at the chosen interval. beepTimer plays one beep a second
	 * before the next shot. delayTimer ticks the countdown label every second before an auto
	 * series starts.
	 */
	private Timer photoTimer;
	Timer beepTimer;
	private Timer delayTimer;

	// rotation matrix
	float[] rotationMatrix;
	// current Picture
	float[] currentRotationMatrix;

	// top transparency view
	View transparencyView;
	/**
	 * Shot gate. takePicture clears it and the picture callback sets it again only while the count
	 * is below maxphotos, so a timer run that arrives before the previous JPEG comes back is
	 * dropped.
	 */
	boolean cameraReady = true;

	// gl view
	ViewerGLView glview;
	/**
	 * Overlay that receives touch on the preview area. resetView disables its touch and the
	 * renderer enables it once a result is ready.
	 */
	GesturesView gesturesView;
	/**
	 * Overlay opacity restored on glview after every picture. The transparency buttons keep it
	 * between 0.2 and 0.8.
	 */
	private float alphaVal = 0.4f;

	// insta
	public WebView instaWebView;

	/**
	 * Marks the series as closed. The renderer switches to the result once this is set and its
	 * queue is empty, and it clears the flag when it does. exitView, below, makes a finished save
	 * go back to the camera.
	 */
	boolean acceptPressed = false;

	// exit view flag
	boolean exitView = false;

	/**
	 * Written on the GL thread in onSurfaceCreated. Tap-to-focus checks it before calling
	 * autoFocus.
	 */
	private boolean isSurfaceCreated = false;

	// array list to contain pictures
	ArrayList<PictureObject> pictures = new ArrayList<PictureObject>();
	/**
	 * pictures is a queue of captured or reloaded pictures that the renderer takes from the head,
	 * one per frame. picturesPaths records the temp file pair of each loaded picture in order, and
	 * undo pops from its tail.
	 */
	ArrayList<PictureObject> picturesPaths = new ArrayList<PictureObject>();

	float xpos = 0;
	float ypos = 0;
	int action = 0;

	// cams
	public static int activeCam = 0;
	/**
	 * False hides the flip button, and resetView then leaves it hidden. activeCam above is the
	 * index passed to Globals.getCameraInstance; index 1 marks pictures as front camera and hides
	 * the flash button.
	 */
	boolean twoCamsAvailable = true;
	// saved path
	private String savedPath = null;

	/**
	 * When set, a picture callback that arrives after a reset only restarts the preview and
	 * discards the JPEG. The capture button clears it.
	 */
	private boolean resetPressed = false;

	// flash
	private String flashMode = "off";
	/**
	 * Gyroscope and compass updates both replace rotationMatrix with the array they supply,
	 * keeping only the reference. takePicture copies that reference into currentRotationMatrix at
	 * shutter time.
	 */
	private SensorService.SensorServiceCallback mSensorServiceCallback = new SensorService.SensorServiceCallback() {
		@Override
		public void onGyroscopeValueUpdated(float[] gyroData,
				float[] rotMatrixData) {
			rotationMatrix = rotMatrixData;
		}

		@Override
		public void onCompassValueUpdated(float[] rotMatrixData,
				boolean isCompassInterference) {
			rotationMatrix = rotMatrixData;
		}
	};

	private long totalmem = 0;

	/**
	 * Reads the first line of /proc/meminfo and takes its second whitespace-separated token, which
	 * is in kilobytes. For example, "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2,097,152,000
	 * bytes. The result is cached in totalmem. On any failure it stays 0, so the next call tries
	 * again, and 0 falls under the low-RAM thresholds.
	 */
	private long getTotalRAM() {
		if (totalmem == 0) {
			String path = "/proc/meminfo";
			try {
				FileReader fstream = new FileReader(path);
				BufferedReader in = new BufferedReader(fstream, 8192);
				String firstLine = in.readLine();
				String kilobytes = firstLine.split("\\s+")[1];
				totalmem = Long.parseLong(kilobytes) * 1024;
				in.close();
			} catch (Exception e) {
				totalmem = 0;
			}
		}
		return totalmem;
	}

	/**
	 * Runs after every focus attempt and ignores the success flag. If a shot was waiting, manual
	 * mode takes one picture, and auto mode starts photoTimer with its first run immediate and
	 * later runs at the chosen interval. The tap listener that was removed before focusing is
	 * attached again at the end.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.e("shooting", "AutoFocusCallback");
			mIsCameraFocusing = false;

			if (mIsTakePictureAfterFocus) {
				mIsTakePictureAfterFocus = false;

				if (shootModeIndex == 0) {
					takePicture();
				} else if (shootModeIndex == 1) {
					TakePictureTask takePictureTask = new TakePictureTask();
					photoTimer = new Timer();
					photoTimer.scheduleAtFixedRate(takePictureTask, 0,
							shootSpeed[shootSpeedIndex]);
				}
			}

			mCameraPreview.setOnClickListener(mOnClickListenerCameraPreview);
		}
	};

	int numbofpix = 0;
	int toload = 0;
	int loaded = 0;
	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e("shooting", "mPictureCallback" + resetPressed);
			// After a reset, late JPEGs are not counted or queued. Only the preview restart in the
			// else branch runs.
			if (!resetPressed) {

				// Restores the user's overlay opacity and shows the transparency controls, since
				// the previous draw may have used a different alpha.
				glview.glalpha = alphaVal;
				transparencyView.setVisibility(View.VISIBLE);

				// numbofpix is the series count, which undo lowers. toload is the number of queued
				// pictures the renderer has not loaded yet. Reaching maxphotos in auto mode stops
				// both timers here, so no further shots or beeps fire.
				numbofpix += 1;
				toload += 1;
				// if we reached the max
				if (numbofpix >= maxphotos && shootModeIndex == 1
						&& photoTimer != null) {
					photoTimer.cancel();
					photoTimer.purge();
					photoTimer = null;
					if (beepTimer != null) {
						beepTimer.cancel();
						beepTimer.purge();
						beepTimer = null;
					}
				}

				mImageButtonReset.setVisibility(ImageButton.VISIBLE);
				// Undo appears in manual mode and in auto mode only when the interval is at least
				// one second. For example, the 500 ms setting leaves it hidden.
				if (shootModeIndex != 1 || shootSpeed[shootSpeedIndex] >= 1000) {
					mImageButtonUndo.setVisibility(ImageButton.VISIBLE);
				}
				// Accept appears only from the third picture on, and undo hides it again below
				// three. The change is posted to the UI thread.
				if (numbofpix == 3) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImageButtonAccept.setVisibility(ImageButton.VISIBLE);
						}
					});
				}

				// Pairs the JPEG bytes with the matrix captured at shutter time. The camera index
				// at callback time decides the front flag.
				PictureObject pictureObject = new PictureObject();
				pictureObject.setFromfile(false);
				pictureObject.setBytes(data);
				pictureObject.setRotMat(currentRotationMatrix);

				if (activeCam == 1) {
					pictureObject.setFrontcam(true);
				} else {
					pictureObject.setFrontcam(false);
				}

				pictures.add(pictureObject);

				// restart the preview, retrying a few times
				boolean cameraStarted = false;
				// With tries at 2, the loop makes at most three startPreview attempts and sleeps
				// 500 ms after each failure. The counter is only decremented after a failed
				// attempt, because of short-circuit evaluation.
				int tries = 2;
				do {
					try {
						mCamera.startPreview();
						cameraStarted = true;
					} catch (Exception e) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
						}
					}
				} while (!cameraStarted && tries-- > 0);
				// The series closes through the accept path at maxphotos, or in auto mode at the
				// chosen count (for example, index 2 means 5 pictures). Otherwise the renderer is
				// asked to load the queued picture now.
				if (numbofpix == maxphotos
						|| (numbofpix == photoNumber[photoNumberIndex] && shootModeIndex == 1)) {
					imageButtonClicked(R.id.acceptButton);
				} else {
					glview.glload = true;
					glview.requestRender();

					// One second later whistleWait is cleared so the next whistle can trigger a
					// shot. In auto mode the detector is also stopped at that point.
					if (whistleMode) {
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								if (!resetPressed) {
									if (shootModeIndex == 1) {
										turnOffWhistleDetector();
									}
									whistleWait = false;
								}
							}
						}, 1000);
					}
				}

				// At the cap, cameraReady stays false, so no further takePicture call gets through
				// until resetView.
				if (numbofpix < maxphotos) {
					cameraReady = true;
				}
			} else {
				mCamera.startPreview();
			}

			Log.e("shooting", "flurry PICTURE TAKEN");
			// Logs one analytics event for every picture callback, including the ones discarded
			// after a reset.
			FlurryAgent.logEvent("PICTURE TAKEN", true);
		}
	};
	private View.OnClickListener mOnClickListenerCameraPreview = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tap-to-focus only. The listener removes itself until mAutoFocusCallback attaches it
			// again, so repeated taps do not queue focus calls. It also clears
			// mIsTakePictureAfterFocus so the focus result takes no picture.
			if (Globals.useAutoFocus) {
				Log.e("shooting", "mOnClickListenerCameraPreview");
				if (mCamera != null && mIsDeviceSupportsAutoFocus) {
					mCameraPreview.setOnClickListener(null);

					mIsTakePictureAfterFocus = false;
					mIsCameraFocusing = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The camera and surface are checked again inside the lock, because
							// onPause or accept may have released the camera between the tap and
							// this run.
							synchronized (ShootingActivity.this) {
								if (mCamera != null && isSurfaceCreated) {
									mCamera.autoFocus(mAutoFocusCallback);
								}

							}
						}
					});
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private View.OnTouchListener mOnTouchListenerImageButtons = new View.OnTouchListener() {
		boolean isTouchInsideView;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Acts as a press state for every button and link text. The view dims on down, goes
			// back to normal if the finger leaves its bounds, and dispatches its id to
			// imageButtonClicked only when lifted while still inside.
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouchInsideView = true;
				// setAlpha exists only from Honeycomb, so older platforms show the press with a
				// background color instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					view.setAlpha(0.4f);
				} else {
					view.setBackgroundColor(getResources().getColor(
							R.color.image_button_selected));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				if (x < 0 || y < 0 || x >= view.getWidth()
						|| y >= view.getHeight()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						view.setAlpha(1f);
					} else {
						view.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					}
					isTouchInsideView = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isTouchInsideView) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						view.setAlpha(1f);
					} else {
						view.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					}
					imageButtonClicked(view.getId());
				}
				break;
			}
			// Returning true consumes every event, so the views' own click handling never runs and
			// imageButtonClicked is the only action path.
			return true;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}

	private void updateGallery(String _savedPath) {
		// Asks the media scanner to index a single saved file so it appears in gallery apps.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(_savedPath);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	private String appversion = "";
	public static SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("app.settings", Context.MODE_PRIVATE);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appversion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_shooting);

		// Low-memory rule. The outer test includes single-core devices, but only RAM below
		// 320,000,000 bytes lowers the cap. For example, 2 cores with 300,000,000 bytes gives
		// maxphotos 5, while 1 core with 1 GB keeps 7. Unreadable RAM (0) also lowers it.
		int cores = Globals.getNumCores();
		long ram = getTotalRAM();

		if ((cores <= 1 || ram <= 320000000)) {
			if (ram < 320000000) {
				limitphotos = true;
				maxphotos = 5;
			}
		}

		// Two-digit year through milliseconds. The renderer uses it to name temp pairs and saved
		// results, and the jpg and txt of one picture share the name.
		mSimpleDateFormat = new SimpleDateFormat("yyMMdd_HHmmssSSS");

		mDisplay = getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		screenRatio = mDisplayMetrics.widthPixels * 1.0
				/ (mDisplayMetrics.heightPixels * 1.0);

		// adjustWidth is the width of a 4:3 area at full screen height, and remainingSpace is the
		// gap on each side of it. If the gap is narrower than the 50 dp edge buttons, the
		// shortfall plus 4 px becomes padding. For example, 1024x768 at density 1 gives a 1024
		// width, a gap of 0 and padding 54, so left 54 and top and bottom 27.
		int adjustWidth = (int) (mDisplayMetrics.heightPixels * 1.334);
		int orgScreenWidth = mDisplayMetrics.widthPixels;
		int edgeBtnWidth = (int) dipToPixels(getApplicationContext(), 50);
		int remainingSpace = (orgScreenWidth - adjustWidth) / 2;
		int previewPadding = 0;
		if (remainingSpace < edgeBtnWidth) {
			previewPadding = edgeBtnWidth - remainingSpace + 4;
		}

		// init gl view
		renderer = new MRenderer();
		// glinit makes the first frame initialize Core with the focal length set later in
		// onCreate. With RENDERMODE_WHEN_DIRTY, frames are drawn only on requestRender, so every
		// flag change must be followed by one.
		glview = new ViewerGLView(this, renderer);

		RelativeLayout.LayoutParams glviewlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		if (previewPadding > 0) {
			glviewlayoutParams.leftMargin = previewPadding;
			glviewlayoutParams.topMargin = previewPadding / 2;
			glviewlayoutParams.bottomMargin = previewPadding / 2;

		}

		glview.setLayoutParams(glviewlayoutParams);

		// render only when requested
		glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Placing the GL surface on top of the window lets its translucent drawing show over the
		// camera preview surface added before it.
		glview.setZOrderMediaOverlay(false);
		glview.glinit = true;
		glview.setZOrderOnTop(true);
		// Only devices that report autofocus get the tap-to-focus listener.
		mIsDeviceSupportsAutoFocus = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		// The sensor service only feeds rotationMatrix through the callback. It is started in
		// initiateCam, resetView and onResume.
		mSensorService = new SensorService(this, mSensorServiceCallback);

		// Set main global variables
		Globals.SCREEN_WIDTH = mDisplayMetrics.widthPixels;
		// These globals are read in initiateCam to fit the preview to the screen.
		Globals.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;
		Globals.SCREEN_ASPECT_RATIO = mDisplayMetrics.widthPixels
				/ ((double) mDisplayMetrics.heightPixels);
		// Assign views to related variables
		mRelativeLayoutRoot = findViewById(R.id.shootingRelativeLayoutRoot);
		mImageButtonInfo = findViewById(R.id.shootingImageButtonInfo);
		mImageButtonCapture = findViewById(R.id.shootingImageButtonCapture);
		mImageButtonGallery = findViewById(R.id.shootingImageButtonGallery);
		mImageButtonMode = findViewById(R.id.shootingModeButton);
		mImageButtonFlip = findViewById(R.id.flipCamButton);
		mImageButtonFlash = findViewById(R.id.flashButton);
		mImageButtonSave = findViewById(R.id.saveButton);
		mImageButtonShare = findViewById(R.id.shareButton);
		mImageButtonNominate = findViewById(R.id.nominateButton);
		mImageButtonBack = findViewById(R.id.backButton);
		// inside info button from result layout
		mImageButtonInsideInfo = findViewById(R.id.finalResultButtonInfo);
		// inside info button images and text
		mImageButtonContactUs = findViewById(R.id.contactUsButton);
		mImageButtonRateUs = findViewById(R.id.rateUsButton);
		mImageButtonAboutUs = findViewById(R.id.aboutUsButton);
		mImageButtonInsideContactUs = findViewById(R.id.insideContactUsButton);
		mImageButtonInsideRateUs = findViewById(R.id.insideRateUsButton);
		mImageButtonInsideAboutUs = findViewById(R.id.insideAboutUsButton);
		mTextContactUs = findViewById(R.id.contactUsText);
		mTextRateUs = findViewById(R.id.rateUsText);
		mTextAboutUs = findViewById(R.id.aboutUsText);
		mTextInsideContactUs = findViewById(R.id.insideContactUsText);
		mTextInsideRateUs = findViewById(R.id.insideRateUsText);
		mTextInsideAboutUs = findViewById(R.id.insideAboutUsText);
		mInstaLoginOut = findViewById(R.id.instaLoginout);

		// Assign another views to related variables
		mRelativeLayoutCameraPreview = findViewById(R.id.shootingRelativeLayoutCameraPreview);
		mImageButtonAutoSpeedOrWhistle = findViewById(R.id.timerOrWhistleButton);
		mImageButtonPhotoNumber = findViewById(R.id.numberOfPhotosButton);
		mImageButtonAccept = findViewById(R.id.acceptButton);
		mImageButtonUndo = findViewById(R.id.undoButton);
		mImageButtonReset = findViewById(R.id.resetButton);
		// set their background
		mImageButtonAutoSpeedOrWhistle.setBackgroundResource(R.drawable.speed2);
		// The initial icons match the default indices: speed2 for shootSpeedIndex 1, photos3 for
		// photoNumberIndex 0, and flash off.
		mImageButtonPhotoNumber.setBackgroundResource(R.drawable.photos3);
		mImageButtonFlash.setBackgroundResource(R.drawable.flashoff);
		// Assign onTouch listener to buttons
		mImageButtonAutoSpeedOrWhistle
				.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonPhotoNumber
				.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonReset.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonInfo.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonCapture.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonGallery.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonMode.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonFlip.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonFlash.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonAccept.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonUndo.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonSave.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonBack.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonShare.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonNominate.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonInsideInfo.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonContactUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonRateUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonAboutUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonInsideContactUs
				.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonInsideRateUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mImageButtonInsideAboutUs
				.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextContactUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextRateUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextAboutUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextInsideContactUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextInsideRateUs.setOnTouchListener(mOnTouchListenerImageButtons);
		mTextInsideAboutUs.setOnTouchListener(mOnTouchListenerImageButtons);

		instaWebView = findViewById(R.id.webInstaAuth2);

		shootSpeed[0] = 500;
		shootSpeed[1] = 2000;
		shootSpeed[2] = 5000;
		shootSpeed[3] = 10000;

		photoNumber[0] = 3;
		photoNumber[1] = 4;
		photoNumber[2] = 5;
		photoNumber[3] = 6;
		photoNumber[4] = 7;

		mImageButtonMode.setBackgroundResource(R.drawable.manual);

		mRelativeLayoutInfo = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParamsInfo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParamsInfo.leftMargin = INFO_MARGIN_LEFT;
		layoutParamsInfo.topMargin = INFO_MARGIN_TOP;
		layoutParamsInfo.rightMargin = INFO_MARGIN_LEFT;
		layoutParamsInfo.bottomMargin = INFO_MARGIN_TOP;
		mRelativeLayoutInfo.setLayoutParams(layoutParamsInfo);
		mRelativeLayoutInfo.setBackgroundColor(INFO_BG_COLOR);
		// The preview is built with mCamera still null. initiateCam or resetView later attach a
		// camera through setCamera.
		mCameraPreview = new CameraPreview(this, mCamera);
		mCameraPreview.setZOrderMediaOverlay(true);
		RelativeLayout.LayoutParams layoutParamsCameraPreview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (previewPadding > 0) {
			layoutParamsCameraPreview.leftMargin = previewPadding;
			layoutParamsCameraPreview.topMargin = previewPadding / 2;
			layoutParamsCameraPreview.bottomMargin = previewPadding / 2;
		}
		mCameraPreview.setLayoutParams(layoutParamsCameraPreview);
		if (mIsDeviceSupportsAutoFocus) {
			mCameraPreview.setOnClickListener(mOnClickListenerCameraPreview);
		}

		// The stacking order is camera preview, then the GL overlay, then the gestures view, which
		// is given glview so it can pass touches to it.
		mRelativeLayoutCameraPreview.addView(mCameraPreview);
		mRelativeLayoutCameraPreview.addView(glview);

		// gestures view
		gesturesView = new GesturesView(this, null, glview);
		RelativeLayout.LayoutParams paramsPreview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (previewPadding > 0) {
			paramsPreview.leftMargin = previewPadding;
			paramsPreview.topMargin = previewPadding / 2;
			paramsPreview.bottomMargin = previewPadding / 2;
		}
		gesturesView.setLayoutParams(paramsPreview);
		mRelativeLayoutCameraPreview.addView(gesturesView);

		// add transparency view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to that parent and returns the parent.
		// The button and transparency lookups below therefore search the whole parent layout.
		View gesturesLayout = inflater.inflate(R.layout.gestures_view,
				(ViewGroup) mRelativeLayoutCameraPreview.getParent());
		final ImageButton addTransparencyButton = gesturesLayout
				.findViewById(R.id.addTransperancyButton);
		final ImageButton removeTransparencyButton = gesturesLayout
				.findViewById(R.id.removeTransperancyButton);
		// Each tap moves the overlay alpha by 0.1. Reaching or passing the bound clamps it and
		// hides that button, and the opposite button is shown again. The value is copied to
		// alphaVal so the next picture callback restores it.
		addTransparencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeTransparencyButton.setVisibility(View.VISIBLE);
				glview.glalpha += 0.1;
				if (glview.glalpha >= 0.8) {
					glview.glalpha = 0.8f;
					addTransparencyButton.setVisibility(View.INVISIBLE);
				}
				alphaVal = glview.glalpha;
				glview.gldraw = true;
				glview.requestRender();
			}
		});
		removeTransparencyButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addTransparencyButton.setVisibility(View.VISIBLE);
						glview.glalpha -= 0.1;
						if (glview.glalpha <= 0.2) {
							glview.glalpha = 0.2f;
							removeTransparencyButton.setVisibility(View.INVISIBLE);
						}
						alphaVal = glview.glalpha;
						glview.gldraw = true;
						glview.requestRender();
					}
				});

		// Fewer than two cameras hides the flip button for good, since twoCamsAvailable also stops
		// resetView from showing it.
		if (Camera.getNumberOfCameras() < 2) {
			twoCamsAvailable = false;
			mImageButtonFlip.setVisibility(View.INVISIBLE);
		} else {
			twoCamsAvailable = true;
		}

		transparencyView = gesturesLayout
				.findViewById(R.id.transperancyLayout);
		transparencyView.setVisibility(View.INVISIBLE);

		// Compares Display.getRotation() with ORIENTATION_0, whose value 0 equals
		// Surface.ROTATION_0.
		mIsTablet = mDisplay.getRotation() == ORIENTATION_0;

		// Calculate default focal length
		calculateDefaultFocalLength(mCameraPreview.getCameraMegaPixelCount());

		glview.requestRender();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The notice is shown on every launch until its negative button stores "howto" as false.
		// The other two buttons go to listener classes that receive this activity and, for one of
		// them, the editor.
		boolean showHowTo = settings.getBoolean("howto", true);
		if (showHowTo) {
			final SharedPreferences.Editor editor = settings.edit();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"لطفا توضیحات برنامه در مارکت را به دقت مطالعه نمایید زیرا استفاده از این برنامه بدون مطالعه توضیحات مقدور نیست")
					.setCancelable(true)
					.setPositiveButton(R.string.howToVideoButton,
							new ShootingActivityHowToClickListener(this, editor))
					.setNeutralButton(R.string.dismissButton,
							new ShootingActivityDismissClickListener(this))
					.setNegativeButton("باشه",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean("howto", false);
									editor.commit();
								}
							});
			builder.show();
		}

		// One interstitial is requested here, and a new one each time an ad closes, so one can be
		// ready when the renderer shows the result.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("shooting", "onAdLoaded******");
			}

			@Override
			public void onAdClosed() {
				Log.d("shooting", "onAdClosed******");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("shooting", "onAdfailed*****");
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Both info panels are shifted right by the side gap so they line up with the 4:3 area.
		RelativeLayout infoLayout = findViewById(R.id.infoView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoLayout
				.getLayoutParams();
		Log.e("shooting", "padding" + remainingSpace);
		params.leftMargin = remainingSpace;
		infoLayout.setLayoutParams(params);

		RelativeLayout infoInsideLayout = findViewById(R.id.infoInsideView);
		RelativeLayout.LayoutParams insideParams = (RelativeLayout.LayoutParams) infoInsideLayout
				.getLayoutParams();
		Log.e("shooting", "padding" + remainingSpace);
		insideParams.leftMargin = remainingSpace;
		infoInsideLayout.setLayoutParams(insideParams);

	}

	/**
	 * Maps the camera's megapixel count to a default focal length. For example, 2 MP gives 42, 5
	 * MP gives 35 and 8 MP gives 30. A negative count leaves the global unchanged. The glinit
	 * frame passes the value to Core.init.
	 */
	private void calculateDefaultFocalLength(float inMegaPixels) {
		float MAX_MP_2_5 = 2.5f;
		float MAX_MP_6 = 6.0f;

		if (inMegaPixels >= 0.0f && inMegaPixels <= MAX_MP_2_5) {
			Globals.FOCAL_LENGTH = 42;
		} else if (inMegaPixels > MAX_MP_2_5 && inMegaPixels <= MAX_MP_6) {
			Globals.FOCAL_LENGTH = 35;
		} else if (inMegaPixels > MAX_MP_6) {
			Globals.FOCAL_LENGTH = 30;
		}
	}

	private InterstitialAd interstitialAd;

	/** Read File */
	public static byte[] readFile(String file) throws IOException {
		// Convenience overload that wraps the path in a File.
		return readFile(new File(file));
	}

	/**
	 * When the Instagram app package is not installed, it opens a link, falling back to the store
	 * page if no activity can handle it. When installed, it sends the file URI and caption with
	 * ACTION_SEND restricted to that package, through a chooser.
	 */
	private void createInstagramIntent(String type, String mediaPath,
			String caption) {

		PackageManager packageManager = getPackageManager();
		boolean appInstalled = false;
		try {
			packageManager.getPackageInfo("com.instagram.android",
					PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		if (!appInstalled) {
			try {
				Intent myIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://invite.example/group"));
				startActivity(myIntent);
			} catch (ActivityNotFoundException e) {
				Intent myIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
				startActivity(myIntent);
			}
		} else {
			Log.e("shooting", "inst exist: " + appInstalled);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType(type);

			File media = new File(mediaPath);
			Uri uri = Uri.fromFile(media);
			share.putExtra(Intent.EXTRA_STREAM, uri);

			share.putExtra(Intent.EXTRA_TEXT, caption);
			share.setPackage("com.instagram.android");
			startActivity(Intent.createChooser(share, "Share to"));
		}
	}

	/**
	 * Reads the whole file into memory. A length above Integer.MAX_VALUE changes when cast to int,
	 * so the mismatch is reported as an IOException; for example, 3,000,000,000 bytes casts to a
	 * negative int. The file is closed on every path.
	 */
	public static byte[] readFile(File file) throws IOException {
		// Open file
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			// Get and check length
			long longlength = f.length();
			int length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");
			// Read file and return data
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/**
	 * Joins all lines with no separator, so "a" and "b" on two lines give "ab". Returns null on
	 * any read error. The matrix files written by saveData have no line breaks, only "EOL"
	 * markers.
	 */
	public static String readTextFile(String textFile) {
		File f = new File(textFile);
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
			return null;
		}

		return text.toString();
	}

	// toggle flash
	public void toggleFlash() {
		// Reads the camera's current flash mode on the UI thread. Off becomes torch (or on, where
		// torch is missing), and torch or on becomes off and is remembered as off.
		if (mCamera != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						if (parameters != null) {
							if (parameters.getFlashMode().compareToIgnoreCase(
									Camera.Parameters.FLASH_MODE_OFF) == 0) {
								turnFlashTorch();
							} else if (parameters.getFlashMode()
									.compareToIgnoreCase(
											Camera.Parameters.FLASH_MODE_TORCH) == 0
									|| parameters.getFlashMode().compareToIgnoreCase(
											Camera.Parameters.FLASH_MODE_ON) == 0) {
								turnFlashOff(true);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Uses torch when supported and remembers it in flashMode. Otherwise turnFlashOn is tried.
	 */
	public void turnFlashTorch() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				if (parameters.getSupportedFlashModes() != null
						&& parameters.getSupportedFlashModes().contains(
								Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

					mImageButtonFlash.setBackgroundResource(R.drawable.torch);

					mCamera.setParameters(parameters);
					flashMode = Camera.Parameters.FLASH_MODE_TORCH;
				}
				// for old devices
				else {
					turnFlashOn();
				}
			}
		}
	}

	/**
	 * Sets flash on only if the camera lists it. In auto mode, the two fastest intervals are
	 * raised to index 2 (5 s). updateShootSpeed enforces the same pairing from the other side by
	 * turning the on mode off at indices 0 and 1.
	 */
	public void turnFlashOn() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				if (parameters.getSupportedFlashModes() != null
						&& parameters.getSupportedFlashModes().contains(
								Camera.Parameters.FLASH_MODE_ON)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);

					mImageButtonFlash.setBackgroundResource(R.drawable.flashon);
					// set beep to slow & note flash mode
					if (shootSpeedIndex < 2 && shootModeIndex == 1) {
						shootSpeedIndex = 2;
						View view = findViewById(R.id.timerOrWhistleButton);
						view.setBackgroundResource(R.drawable.speed5);
					}
					mCamera.setParameters(parameters);
					flashMode = Camera.Parameters.FLASH_MODE_ON;
				}
			}
		}
	}

	/**
	 * Runs on the UI thread and changes the camera only when it supports off and is not already
	 * off. With flag false, flashMode keeps the user's choice, which onPause stores and accept
	 * keeps. With flag true, the choice is forgotten.
	 */
	public void turnFlashOff(final boolean flag) {
		if (mCamera != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						if (parameters.getSupportedFlashModes() != null
								&& parameters.getSupportedFlashModes().contains(
										Camera.Parameters.FLASH_MODE_OFF)
								&& !parameters.getFlashMode().contains(
										Camera.Parameters.FLASH_MODE_OFF)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

							mImageButtonFlash
									.setBackgroundResource(R.drawable.flashoff);
							mCamera.setParameters(parameters);
							if (flag) {
								flashMode = Camera.Parameters.FLASH_MODE_OFF;
							}
						}
					}
				}
			});
		}
	}

	// toggle cam
	public void flipCam() {
		// Releases the current camera before opening the other index. Going to index 1 first turns
		// the flash off, forgetting it only when it was torch, and hides the flash button. Going
		// back shows the button only if the new camera has a flash.
		if (Camera.getNumberOfCameras() >= 2) {
			switch (activeCam) {
			case 0:
				// unset flash
				if (flashMode.compareToIgnoreCase(FLASH_MODE_TORCH) == 0) {
					turnFlashOff(true);
				} else {
					turnFlashOff(false);
				}
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
				}
				activeCam = 1;
				mCamera = Globals.getCameraInstance(activeCam);
				Globals.setCameraDisplayOrientation(this, activeCam, mCamera);
				// hide flash btn
				mImageButtonFlash.setVisibility(View.INVISIBLE);
				break;

			case 1:
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
				}
				activeCam = 0;
				mCamera = Globals.getCameraInstance(activeCam);
				Globals.setCameraDisplayOrientation(this, activeCam, mCamera);
				// show flash btn
				if (isFlashAvailable()) {
					mImageButtonFlash.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			// The new camera needs the existing preview surface, the parameter setup and a
			// surfaceChanged pass before startPreview. An IOException from setPreviewDisplay is
			// only printed.
			try {
				mCamera.setPreviewDisplay(mCameraPreview.getHolder());
				mCameraPreview.setBackgroundColor(Color.TRANSPARENT);
				mCameraPreview.setCamera(mCamera);
				mCameraPreview.setCameraParameters();
				mCameraPreview.surfaceChanged(null, 0, 0, 0);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides at most one panel per call, checking the camera info panel first. It returns whether
	 * anything was hidden, which onBackPressed uses to consume the press.
	 */
	boolean hideInfos() {
		RelativeLayout infoView = findViewById(R.id.infoView);
		RelativeLayout infoInsideView = findViewById(R.id.infoInsideView);

		if (infoView.getVisibility() == View.VISIBLE) {
			infoView.setVisibility(View.INVISIBLE);
		} else if (infoInsideView.getVisibility() == View.VISIBLE) {
			infoInsideView.setVisibility(View.INVISIBLE);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Converts density-independent pixels for the current display. For example, 50 dp at density
	 * 2.0 gives 100 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	// check if the raw image files exists
	private boolean shouldReload() {
		// Each picture leaves a .jpg and a .txt file, so an even count from 6 to 14 means a series
		// of 3 to 7 pictures worth reloading. Any other count deletes the temp files. For example,
		// 8 files means 4 pictures and a reload, while 5 or 16 files are deleted.
		if (Globals.tempDir.exists()) {
			String[] children = Globals.tempDir.list();
			if (children.length > 5 && children.length % 2 == 0
					&& children.length < 15) {
				return true;
			} else {
				Globals.deleteTempFiles();
			}
		}
		return false;
	}

	// reload the raw images
	private void reloadProject() {
		// Rebuilds pictures from each .jpg and its same-named .txt. The .txt entries themselves
		// fail the extension test and are skipped. A pair that fails to read or parse is printed
		// and left out. The series then closes through the accept path.
		if (Globals.tempDir.exists()) {
			String[] children = Globals.tempDir.list();
			if (children.length > 5 && children.length % 2 == 0
					&& children.length < 15) {
				int piccount = children.length;
				for (int i = 0; i < piccount; i++) {
					String path = Globals.tempDir.getAbsolutePath() + "/"
							+ children[i];
					// Assumes three-letter extensions. For example, "/t/x.jpg" gives the name
					// "/t/x" and the extension "jpg".
					String name = path.substring(0, path.length() - 4);
					String extension = path.substring(path.length() - 3);
					int extensionMatch = extension
							.compareToIgnoreCase("jpg");
					try {
						if (extensionMatch == 0) {
							String txt = readTextFile(name + ".txt");
							byte[] img = readFile(name + ".jpg");
							// saveData writes "frontflag EOL matrix EOL original matrix". For
							// example, "0 EOL 1.0 0.0 ... EOL ..." splits into ["0 ", " 1.0 0.0
							// ... ", ...]. Index 0 gives the front flag and index 1 the matrix;
							// the original-matrix section is not read here.
							String[] lines = txt.split("EOL");
							String[] numbers = lines[1].trim().split(" ");
							float[] rotMat = new float[numbers.length];
							for (int x = 0; x < numbers.length; x++) {
								rotMat[x] = Float.parseFloat(numbers[x]);
							}
							int frontcam = Integer.parseInt(lines[0].trim());

							PictureObject pic = new PictureObject();
							pic.setFromfile(true);
							pic.setBytes(img);
							pic.setRotMat(rotMat);
							if (frontcam == 1) {
								pic.setFrontcam(true);
							} else {
								pic.setFrontcam(false);
							}
							pictures.add(pic);
							toload += 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// A null savedPath makes Back ask about saving. acceptPressed tells the renderer
				// to show the result once its load queue drains.
				savedPath = null;
				acceptPressed = true;
				imageButtonClicked(R.id.acceptButton);

				// One second later the overlay is redrawn fully opaque.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						glview.glalpha = 1;
						glview.gldraw = true;
						glview.requestRender();
					}
				}, 1000);

			} else {
				Globals.deleteTempFiles();
			}
		}
	}

	// lock camera params
	private void lockCamParams() {
		// Called at the first shot so that every picture in the series shares the same exposure
		// and white balance. These locks exist from Ice Cream Sandwich on, and resetView removes
		// them through unlockCamParams.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.isAutoExposureLockSupported()) {
				parameters.setAutoExposureLock(true);
			}
			if (parameters.isAutoWhiteBalanceLockSupported()) {
				parameters.setAutoWhiteBalanceLock(true);
			}
			mCamera.setParameters(parameters);
		}
	}

	// unlock cam params
	private void unlockCamParams() {
		// Posted to the UI thread and skipped when the camera has already been released.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						if (parameters.isAutoExposureLockSupported()) {
							parameters.setAutoExposureLock(false);
						}
						if (parameters.isAutoWhiteBalanceLockSupported()) {
							parameters.setAutoWhiteBalanceLock(false);
						}
						mCamera.setParameters(parameters);
					}
				}
			});
		}
	}

	/**
	 * True when the camera lists torch or on. It reads the parameters of mCamera, so it needs an
	 * open camera.
	 */
	private boolean isFlashAvailable() {
		boolean value = false;
		Camera.Parameters p = mCamera.getParameters();
		if (p.getSupportedFlashModes() != null
				&& (p.getSupportedFlashModes().contains(FLASH_MODE_TORCH) || p
						.getSupportedFlashModes().contains(FLASH_MODE_ON))) {
			value = true;
		}
		return value;
	}

	/**
	 * Opens the camera at activeCam. Any failure, including a null camera, shows a dialog whose
	 * dismissal finishes the activity. On success, the preview is sized to the camera's aspect
	 * ratio, sensors start, and a leftover temp series is either reloaded or cleared with
	 * resetView(false).
	 */
	private void initiateCam() {
		boolean isCanUseCamera = false;

		// Try to get a camera
		try {
			mCamera = Globals.getCameraInstance(activeCam);

			Globals.setCameraDisplayOrientation(this, activeCam, mCamera);
			// The flash button is shown only for index 0 with no pictures queued.
			if (isFlashAvailable()) {
				if (pictures.size() == 0 && activeCam == 0) {
					mImageButtonFlash.setVisibility(View.VISIBLE);
				} else {
					mImageButtonFlash.setVisibility(View.INVISIBLE);
				}
			} else {
				mImageButtonFlash.setVisibility(View.INVISIBLE);
			}
			// If camera cannot be accessed throw exception
			if (null == mCamera) {
				throw new IllegalStateException();
			}

			isCanUseCamera = true;
		} catch (Exception e) {
			// Camera is not ready to use. Show error dialog.
			mAlertDialog = new AlertDialog.Builder(this).create();
			mAlertDialog.setTitle(getString(R.string.warning));
			mAlertDialog.setMessage(getString(R.string.camera_error_msg));
			mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog.dismiss();
						}
					});
			mAlertDialog.show();

			// On dismiss listener for camera error dialog
			mAlertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});
		}
		// Setup camera preview and start it
		if (isCanUseCamera) {
			mCameraPreview.setBackgroundColor(Color.TRANSPARENT);
			mCameraPreview.setCamera(mCamera);
			mCameraPreview.setCameraParameters();
			mCameraPreview.surfaceChanged(null, 0, 0, 0);

			// These defaults apply when the parameters report no preview size.
			int actualPreviewWidth = 640;
			if (mCamera.getParameters() != null
					&& mCamera.getParameters().getPreviewSize() != null) {
				actualPreviewWidth = mCamera.getParameters().getPreviewSize().width;
			}

			int actualPreviewHeight = 480;
			if (mCamera.getParameters() != null
					&& mCamera.getParameters().getPreviewSize() != null) {
				actualPreviewHeight = mCamera.getParameters().getPreviewSize().height;
			}

			// The preview is fitted inside the screen at its own aspect ratio. A narrower preview
			// keeps the full height and a wider one keeps the full width.
			double actualPreviewRatio = actualPreviewWidth
					/ ((double) actualPreviewHeight);

			// Assign default size to preview
			int width = Globals.SCREEN_WIDTH;
			int height = Globals.SCREEN_HEIGHT;

			// If preview ratio is smaller than screen, re-size preview
			if (actualPreviewRatio < Globals.SCREEN_ASPECT_RATIO) {
				// Set height to screen height and calculate width
				height = Globals.SCREEN_HEIGHT;
				// For example, a 1280x960 preview (1.333) on a 1920x1080 screen (1.778) gets a
				// height of 1080 and a width of 1440.
				width = (int) (height * actualPreviewRatio);
			} else if (actualPreviewRatio > Globals.SCREEN_ASPECT_RATIO) {
				// Set width to screen width and calculate height
				width = Globals.SCREEN_WIDTH;
				// For example, a 1920x1080 preview (1.778) on a 1280x800 screen (1.6) gets a width
				// of 1280 and a height of 720.
				height = (int) (width / actualPreviewRatio);
			}

			// Set re-calculated layout size
			RelativeLayout.LayoutParams paramsPreview = new RelativeLayout.LayoutParams(
					width, height);
			paramsPreview.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsPreview.addRule(RelativeLayout.CENTER_VERTICAL);
			mRelativeLayoutCameraPreview.setLayoutParams(paramsPreview);

			// start sensor service
			mSensorService.startService();

			if (shouldReload()) {
				reloadProject();
			} else {
				resetView(false);
			}
		}
	}

	/**
	 * Keeps the settings and result state, then frees the flash, whistle threads, sensors and
	 * camera. The media scan that follows is either skipped once or sent once, depending on the
	 * two globals.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// pause gl view
		if (glview != null) {
			// Hiding the GL view and pausing its thread stops further onDrawFrame calls while the
			// activity is paused.
			glview.setVisibility(View.INVISIBLE);
			glview.onPause();
		}

		// save state
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		RelativeLayout finalLayout = findViewById(R.id.finalResultLayout);
		// savedPath survives only while the result is showing, so a later Back there knows whether
		// the result was already saved.
		if (finalLayout.getVisibility() == View.VISIBLE) {
			editor.putBoolean("finalLayout", true);
			editor.putString("savedPath", savedPath);
		} else {
			editor.putBoolean("finalLayout", false);
			// cleanup
			editor.putString("tmpSavedPath", null);
			editor.putString("savedPath", null);
		}
		// flashMode holds the user's choice, not the current hardware state, because the
		// turnFlashOff(false) call below does not overwrite it.
		editor.putString("flashMode", flashMode);
		editor.putInt("activeCam", activeCam);
		editor.putInt("shootMode", shootModeIndex);
		editor.putInt("shootSpeedIndex", shootSpeedIndex);
		editor.putInt("photoNumberIndex", photoNumberIndex);
		editor.commit();

		// Release flash
		turnFlashOff(false);
		// Stop whistle detection
		if (whistleMode) {
			turnOffWhistleDetector();
		}
		// Whistle mode is always off after a pause, and updateShootingMode on resume shows the
		// whistle-off icon.
		whistleMode = false;
		// Stop sensor service
		mSensorService.stopService();

		// Release camera
		if (mCamera != null) {
			// The camera is stopped and released, and the preview loses its reference so nothing
			// touches a released camera.
			mCameraPreview.stopPreview();
			mCamera.release();
			mCameraPreview.setCamera(null);
			mCamera = null;
			// A focus still running is cut off with no callback: clear it and take taps again.
			mIsCameraFocusing = false;
			mCameraPreview.setOnClickListener(mOnClickListenerCameraPreview);
		}

		// Opening the gallery sets IS_SCAN_IGNORE, so that one pause skips the media scan request.
		// Otherwise a pending IS_SCAN_MEDIA sends it once.
		if (Globals.IS_SCAN_IGNORE) {
			Globals.IS_SCAN_IGNORE = false;
		} else if (Globals.IS_SCAN_MEDIA) {
			Globals.IS_SCAN_MEDIA = false;
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The StartApp SDK is initialized on every resume, before onBackPressed can show its ad.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		if (glview != null) {
			glview.onResume();
			glview.setVisibility(View.VISIBLE);
		}

		// restore
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		RelativeLayout finalLayout = findViewById(R.id.finalResultLayout);
		// The fallback values apply only when nothing was stored. The speed fallback 0 differs
		// from the field initializer 1.
		savedPath = settings.getString("savedPath", null);
		flashMode = settings.getString("flashMode", "");
		shootModeIndex = settings.getInt("shootMode", 0);
		shootSpeedIndex = settings.getInt("shootSpeedIndex", 0);
		photoNumberIndex = settings.getInt("photoNumberIndex", 0);
		activeCam = settings.getInt("activeCam", 0);

		// Each update method wraps an out-of-range stored index and refreshes its button icon.
		updatePhotoNumber();
		updateShootSpeed();
		updateShootingMode();

		// While the result is on screen the camera stays closed, and the overlay is redrawn opaque
		// after a second.
		if (finalLayout.getVisibility() == View.VISIBLE) {
			if (glview != null) {
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						glview.glalpha = 1;
						glview.gldraw = true;
						glview.requestRender();
					}
				}, 1000);
			}
		} else {

			bottomDown = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.infodown);
			bottomUp = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.infoup);

			// A visible reset button means a series was in progress. The reset keeps the temp
			// files, so the reload check in initiateCam, or in the else branch below, can restore
			// the series.
			if (mImageButtonReset.getVisibility() == View.VISIBLE) {
				resetView(false);
			}
			if (mCamera == null) {
				initiateCam();
			} else {
				if (shouldReload()) {
					reloadProject();
				}
			}
		}

		// resetView may already have started the sensors. The check prevents starting them twice.
		if (!mSensorService.isSensorsStarted()) {
			mSensorService.startService();
		}
	}

	/**
	 * Shows an ad on every Back press. An open info panel is closed first, which redraws the
	 * result opaque if it is showing. Then the result screen returns to the camera through the
	 * back button path. Otherwise the activity pauses and the process exits.
	 */
	@Override
	public void onBackPressed() {
		StartAppAd.showAd(this);

		RelativeLayout finalLayout = findViewById(R.id.finalResultLayout);
		if (hideInfos()) {
			if (finalLayout.getVisibility() == View.VISIBLE) {
				glview.glalpha = 1;
				glview.gldraw = true;
				glview.requestRender();
			}
			return;
		} else {
			if (finalLayout.getVisibility() == View.VISIBLE) {
				imageButtonClicked(R.id.backButton);
			} else {
				onPause();
				System.exit(0);
			}
		}

	}

	/**
	 * Schedules a single beep one second before the next shot. For example, a 5000 ms interval
	 * beeps at 4000 ms. TakePictureTask calls it only for intervals above 1000 ms, so the delay is
	 * positive.
	 */
	private void beepThread() {
		beepTimer = new Timer();
		beepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				shootbeep();
			}
		}, shootSpeed[shootSpeedIndex] - 1000);
	}

	// beep one second before the next automatic shot
	private void shootbeep() {
		// The guard repeats the auto-mode and interval test, because the setting can change before
		// the timer fires.
		if (shootModeIndex == 1 && shootSpeed[shootSpeedIndex] > 1000) {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.shootbeep);
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}
		}
	}

	/**
	 * Each player releases itself when playback completes, so repeated beeps do not keep players
	 * open.
	 */
	private void timerbeep() {
		MediaPlayer mp = MediaPlayer.create(this, R.raw.timerbeep);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
	}

	private void takePicture() {
		// Drops the call while a previous JPEG is still pending or no camera is open. This matters
		// for timer threads that call on a fixed schedule.
		if (cameraReady && mCamera != null) {
			cameraReady = false;
			// Copies the latest sensor matrix reference so the picture keeps its orientation at
			// shutter time, not at callback time.
			currentRotationMatrix = rotationMatrix;
			if (numbofpix == 0) {
				lockCamParams();
			}
			// Timer threads call this method too, so the camera call is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (mCamera != null) {
						mCamera.takePicture(mShutterCallback, null,
								mPictureCallback);
					}
				}
			});

			// hide the shooting controls once the last picture is taken
			if (numbofpix == maxphotos) {
				// numbofpix has not counted this shot yet, so this branch runs only when a shot is
				// attempted with the count already at the cap.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
						mainRelativeLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Appends one record to the .txt path: "1 " or "0 " for the front flag, then each matrix
	 * value, each section ending with "EOL ". For example, a back-camera identity matrix begins "0
	 * EOL 1.0 0.0 0.0 ...". reloadProject parses this format.
	 */
	private void saveData(PictureObject pictureObject) throws IOException {
		File file = new File(pictureObject.getMatpath());
		if (!file.exists()) {
			file.createNewFile();
		}

		// The stream is opened in append mode, so a second call for the same path adds a second
		// record after the first.
		FileOutputStream writer = new FileOutputStream(file.getAbsolutePath(),
				true);
		String content = "";
		if (pictureObject.isFrontcam()) {
			content += "1 ";
		} else {
			content += "0 ";
		}
		content += "EOL ";
		for (int i = 0; i < pictureObject.getRotMat().length; i++) {
			content += pictureObject.getRotMat()[i] + " ";
		}
		content += "EOL ";
		for (int i = 0; i < pictureObject.getOrgRotMat().length; i++) {
			content += pictureObject.getOrgRotMat()[i] + " ";
		}
		writer.write(content.getBytes());
		writer.flush();
		writer.close();
	}

	// display video
	final void displayHowToVideo() {
		// Opens the activity that plays the how-to video.
		Log.e("shooting", "how to video");
		Intent intentVideo = new Intent(this, MyVideoView.class);
		startActivity(intentVideo);
	}

	/**
	 * Single dispatcher for view ids. It is called from the touch listener, camera callbacks and
	 * timer threads, so the cases that may run off the UI thread post their view work through
	 * runOnUiThread.
	 */
	private void imageButtonClicked(int imageButtonID) {
		Intent intentMarket;
		Intent intentLink;
		Intent intentGallery;
		Intent browserIntent;
		RelativeLayout infoView = findViewById(R.id.infoView);
		TextView infoTextView = findViewById(R.id.infoTextView);
		RelativeLayout infoInsideView = findViewById(R.id.infoInsideView);
		TextView infoInsideTextView = findViewById(R.id.insideInfoTextView);
		AlertDialog.Builder builder;

		switch (imageButtonID) {
		case R.id.shootingImageButtonInfo:
			if (infoView.getVisibility() == RelativeLayout.VISIBLE) {
				infoView.startAnimation(bottomDown);
				infoView.setVisibility(RelativeLayout.INVISIBLE);
			} else {

				infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
				infoTextView
						.setText(Html
								.fromHtml("<p>Clone "
										+ appversion
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView5)
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView6)
										+ "</p><p>"

										+ getResources().getString(
												R.string.infoView7)
										+ "</p><p>"

										+ getResources().getString(
												R.string.infoView8)
										+ "https://invite.example/group"
										+ getResources().getString(
												R.string.infoView9)
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView10)
										+ "<a href=vidActivity://>"
										+ getResources().getString(
												R.string.infoView11)
										+ "</a>."

										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView12)
										+ "<br>"
										+ getResources().getString(
												R.string.infoView17) + "</p>"));
				// Refreshes the login line and link before the panel slides in.
				validateInsta();
				infoView.startAnimation(bottomUp);
				infoView.setVisibility(RelativeLayout.VISIBLE);
			}
			break;
		case R.id.shootingImageButtonCapture:
			hideInfos();
			Log.e("Shooting", "shootingImageButtonCapture");

			// Capture does nothing without an open camera. The screen stays on until resetView
			// clears the flag.
			if (mCamera != null) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				resetPressed = false;
				acceptPressed = false;

				// if its first shot delete all temp files
				if (numbofpix == 0) {
					// Starting a new series discards the temp pairs of an earlier one.
					Globals.deleteTempFiles();
				}

				if (infoView.getVisibility() == RelativeLayout.VISIBLE) {
					infoView.startAnimation(bottomDown);
					infoView.setVisibility(RelativeLayout.INVISIBLE);
				}
				// All setting controls are hidden while shooting. resetView brings them back.
				mImageButtonGallery.setVisibility(View.INVISIBLE);
				mImageButtonMode.setVisibility(View.INVISIBLE);
				mImageButtonFlip.setVisibility(View.INVISIBLE);
				mImageButtonFlash.setVisibility(View.INVISIBLE);
				mImageButtonAutoSpeedOrWhistle.setVisibility(View.INVISIBLE);
				mImageButtonPhotoNumber.setVisibility(View.INVISIBLE);
				mImageButtonInfo.setVisibility(View.INVISIBLE);

				// if autoshot
				if (shootModeIndex == 1) {
					// turn off whistle
					turnOffWhistleDetector();
					mImageButtonReset.setVisibility(View.VISIBLE);
					mImageButtonCapture.setVisibility(View.INVISIBLE);
					mImageButtonAccept.setVisibility(View.INVISIBLE);

					// The countdown label starts from zero, and UpdateLabelTask first runs
					// immediately and then every second. Whistle detection is stopped before the
					// series.
					labelCounter = 0;
					UpdateLabelTask updateLabelTask = new UpdateLabelTask();
					delayTimer = new Timer();
					delayTimer.scheduleAtFixedRate(updateLabelTask, 0, 1000);
				} else if (shootModeIndex == 0) {
					// With whistle mode on, the shot waits 300 ms.
					if (whistleMode) {
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								takePicture();
							}
						}, 300);
					} else {
						takePicture();
					}
				}
			}
			break;
		case R.id.acceptButton:
			Log.e("Shooting", "acceptButton");
			// Stops the auto timers so no shot or beep fires after accept.
			if (shootModeIndex == 1 && photoTimer != null) {
				photoTimer.cancel();
				photoTimer.purge();
				photoTimer = null;
				if (beepTimer != null) {
					beepTimer.cancel();
					beepTimer.purge();
					beepTimer = null;
				}

			}
			// Turns off the light while keeping the remembered mode, then stops whistle detection
			// and releases the camera on the UI thread.
			turnFlashOff(false);
			if (whistleMode) {
				turnOffWhistleDetector();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						mCameraPreview.stopPreview();
						mCamera.release();
						mCameraPreview.setCamera(null);
						mCamera = null;
					}
				}
			});

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCameraPreview.setVisibility(View.INVISIBLE);
					transparencyView.setVisibility(View.INVISIBLE);
					RelativeLayout mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
					mainRelativeLayout.setVisibility(View.INVISIBLE);
				}
			});

			// The result is unsaved, so Back will ask. glload with acceptPressed makes the
			// renderer load what is left and then switch to the result.
			savedPath = null;
			acceptPressed = true;
			glview.glload = true;
			Log.e("Shooting", "before request render");
			glview.requestRender();
			Log.e("Shooting", "after request render");

			FlurryAgent.logEvent("ACCEPT PRESSED", true);
			Log.e("shooting", "Flurry Accept pressed");

			break;
		case R.id.shootingImageButtonGallery:
			hideInfos();
			// Makes the next onPause skip its media scan broadcast once.
			Globals.IS_SCAN_IGNORE = true;
			intentGallery = new Intent(this, InstaGall.class);
			startActivity(intentGallery);
			FlurryAgent.logEvent("GALLERY PRESSED", true);
			break;
		case R.id.flipCamButton:
			hideInfos();
			flipCam();
			break;
		case R.id.flashButton:
			hideInfos();
			toggleFlash();
			break;
		case R.id.shootingModeButton:
			hideInfos();

			// Toggles between 0 (manual) and 1 (auto).
			if (shootModeIndex > 0) {
				shootModeIndex = 0;
			} else {
				shootModeIndex++;
			}

			updateShootingMode();

			break;
		case R.id.timerOrWhistleButton:
			hideInfos();
			// In auto mode the button steps the interval. In manual mode it toggles whistle
			// detection.
			if (shootModeIndex == 1) {
				shootSpeedIndex += 1;
				updateShootSpeed();
			} else if (whistleMode) {
				turnOffWhistleDetector();
				whistleMode = false;
			} else {
				turnOnWhistleDetector();
				whistleMode = true;
			}
			break;
		case R.id.numberOfPhotosButton:
			hideInfos();
			// updatePhotoNumber wraps the index once it passes the allowed range.
			photoNumberIndex += 1;
			updatePhotoNumber();
			break;
		case R.id.resetButton:
			// resetPressed makes JPEGs still in flight be discarded, and resetView(true) also
			// deletes the temp files.
			resetPressed = true;
			resetView(true);
			break;
		case R.id.undoButton:
			// The renderer undoes the last loaded picture and removes its temp pair. A count of
			// zero resets everything, and a count below three hides accept again.
			if (numbofpix > 0) {
				numbofpix -= 1;
				glview.glundo = true;
				glview.requestRender();
			}
			if (numbofpix == 0) {
				resetView(true);
			} else if (numbofpix < 3) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImageButtonAccept.setVisibility(ImageButton.INVISIBLE);
					}
				});
			}
			break;
		case R.id.saveButton:
			hideInfos();
			// With exitView false, the renderer saves and stays on the result screen.
			glview.glsave = true;
			exitView = false;
			glview.requestRender();
			break;
		case R.id.backButton:

			// A saved result goes straight back to the camera. Otherwise the dialog offers to save
			// and leave (exitView true), to leave without saving, or to cancel.
			if (savedPath != null) {
				backFromResult();
			} else {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.save_confirm)
						.setCancelable(true)
						.setPositiveButton(
								R.string.saveBackButton,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										glview.glsave = true;
										exitView = true;
										glview.requestRender();
									}
								})
						.setNeutralButton(
								R.string.goBackButton,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										backFromResult();
									}
								})
						.setNegativeButton(
								R.string.cancelButton,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				builder.show();
			}
			break;
		case R.id.shareButton:
			hideInfos();

			// The renderer writes a temporary result image and then opens a share chooser.
			glview.gltmpsave = true;
			glview.requestRender();
			break;
		case R.id.nominateButton:
			hideInfos();
			// After the user confirms, the renderer saves a temporary image and hands it to
			// createInstagramIntent.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShootingActivity.this);
					builder.setMessage(R.string.shareInsta)
							.setPositiveButton(
									R.string.yesButton,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											glview.glnominate = true;
											glview.requestRender();

										}
									})
							.setNegativeButton(R.string.noButton,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					builder.show();
				}
			});

			break;
		case R.id.aboutUsText:
		case R.id.aboutUsButton:
		case R.id.insideAboutUsText:
		case R.id.insideAboutUsButton:
			browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://invite.example/group"));
			startActivity(browserIntent);
			break;

		case R.id.contactUsText:
		case R.id.contactUsButton:
		case R.id.insideContactUsText:
		case R.id.insideContactUsButton:

			// The subject carries the app version, device model and platform release. The body is
			// left empty.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "help@mail.example" });
			String subject = "Clone " + appversion + " " + Build.MODEL + " Android "
					+ Build.VERSION.RELEASE;
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(sendIntent, ""));
			break;

		case R.id.rateUsButton:
		case R.id.rateUsText:
		case R.id.insideRateUsText:
		case R.id.insideRateUsButton:
			final String strStore = "https://invite.example/group";

			// if store app is not available, open web browser
			final String strLinkStore = "https://invite.example/group";
			// The package name is appended to the store string. If no activity can open it, the
			// browser string is used instead.
			try {
				intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(strStore
						+ getPackageName()));
				startActivity(intentMarket);
			} catch (ActivityNotFoundException anfe) {
				intentLink = new Intent(Intent.ACTION_VIEW);
				intentLink.setData(Uri.parse(strLinkStore + getPackageName()));
				startActivity(intentLink);
			}
			break;
		case R.id.finalResultButtonInfo: {
			// Redraws the result opaque when the panel closes and at 0.4 alpha while it is open,
			// except for screen ratios between 1.32 and 1.34, where no redraw is made.
			if (infoInsideView.getVisibility() == RelativeLayout.VISIBLE) {
				infoInsideView.startAnimation(bottomDown);
				infoInsideView.setVisibility(RelativeLayout.INVISIBLE);
				if (screenRatio > 1.32 && screenRatio < 1.34) {
				} else {
					glview.gldrawfinal = true;
					glview.glalpha = 1.0f;
					glview.requestRender();
				}
			} else {
				infoInsideTextView.setMovementMethod(LinkMovementMethod
						.getInstance());
				infoInsideTextView
						.setText(Html
								.fromHtml("<p>Clone "
										+ appversion
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView1)
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView2)
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView3)
										+ "</p><p>"
										+ getResources().getString(
												R.string.infoView12)
										+ "<br>"
										+ getResources().getString(
												R.string.infoView17)
										+ "https://invite.example/group"));
				infoInsideView.startAnimation(bottomUp);
				infoInsideView.setVisibility(RelativeLayout.VISIBLE);
				if (screenRatio > 1.32 && screenRatio < 1.34) {
				} else {
					glview.gldrawfinal = true;
					glview.glalpha = 0.4f;
					glview.requestRender();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * An empty stored user name means logged out. The tag set here ("in" or "out") decides what
	 * instaAction does, and the link text follows the same state.
	 */
	public void validateInsta() {
		String loggedInUserName = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("loggedInUserName", ""); 
		TextView instalog = findViewById(R.id.instalogText);
		mInstaLoginOut.setTextColor(mInstaLoginOut.getLinkTextColors()
				.getDefaultColor());
		if (!loggedInUserName.equalsIgnoreCase("")) {
			String instaText = getResources().getString(R.string.infoView14)
					+ loggedInUserName + ". ";
			instalog.setText(instaText);

			mInstaLoginOut.setTag("out");
			mInstaLoginOut.setText(R.string.infoView15);
		} else {
			instalog.setText(getResources().getString(R.string.infoView13));
			mInstaLoginOut.setTag("in");
			mInstaLoginOut.setText(R.string.infoView16);
		}
	}

	/**
	 * Has the public void (View) form required by an XML onClick attribute. Nothing happens before
	 * validateInsta has set a tag.
	 */
	public void instaAction(final View v) {
		Log.e("shooting", "in action");
		if (mInstaLoginOut.getTag() != null) {
			if (mInstaLoginOut.getTag().equals("in")) {
				Intent intentLogin = new Intent(this, instaLogin.class);
				// Request code 1. onActivityResult refreshes the login line whatever the code or
				// result.
				startActivityForResult(intentLogin, 1);
			} else {
				logOut();
			}
		}
	}

	/**
	 * Client for the hidden WebView used to log out. A load error shows a toast and sets a
	 * canceled result. Reaching the given URL shows the logged-out toast and refreshes the info
	 * panel.
	 */
	public class AuthWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(ShootingActivity.this,
					R.string.no_network_connection_toast, Toast.LENGTH_SHORT)
					.show();
			setResult(RESULT_CANCELED);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			Log.e("Shooting", "url: " + url);
			if (url.equalsIgnoreCase("https://invite.example/group")) {
				// logout page reached: refresh the login state
				toastMessage(R.string.loggedOut);
				Log.e("shooting", "Logged out successfully.");
				validateInsta();
			}
			// Returning false lets the WebView load every URL itself.
			return false;
		}

	}

	public void logOut() {
		toastMessage(R.string.loggingOut);
		// Cookies are accepted so the page loaded below can update the session. The stored token,
		// id and name are cleared right away, before the page finishes.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		instaWebView.setVerticalScrollBarEnabled(false);
		instaWebView.setHorizontalScrollBarEnabled(false);
		instaWebView.setWebViewClient(new AuthWebViewClient());
		instaWebView.getSettings().setJavaScriptEnabled(true);
		instaWebView
				.loadUrl("https://invite.example/group");

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("accessTokenString", "");
		editor.putString("loggedInId", "");
		editor.putString("loggedInUserName", "");
		editor.commit();
	}

	/* private methods */
	private void toastMessage(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("shooting", "onActivityResult");
		validateInsta();
		super.onActivityResult(requestCode, resultCode, data);
	}

	// whistle event
	@Override
	public void onWhistleDetected() {
		// The first detection sets whistleWait and ignores the rest. After a beep, the capture
		// button is pressed on the UI thread 1.3 s later. In auto mode the capture button is
		// hidden at once.
		if (!whistleWait) {
			whistleWait = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (shootModeIndex == 1) {
						ImageButton captureButton = findViewById(R.id.shootingImageButtonCapture);
						captureButton.setVisibility(View.INVISIBLE);
					}
				}
			});
			timerbeep();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageButtonClicked(R.id.shootingImageButtonCapture);
						}
					});
				}
			}, 1300);
		}
	}

	private void updateShootingMode() {
		// update main button shape and shoot button
		if (shootModeIndex == 0) {
			// Manual mode shows the whistle state on the shared timer/whistle button and hides the
			// photo count. Auto mode shows the count and the interval icon.
			View view = findViewById(R.id.shootingModeButton);
			view.setBackgroundResource(R.drawable.manual);

			if (whistleMode) {
				view = findViewById(R.id.timerOrWhistleButton);
				view.setBackgroundResource(R.drawable.whistle);
			} else {
				view = findViewById(R.id.timerOrWhistleButton);
				view.setBackgroundResource(R.drawable.whistleoff);
			}
			view = findViewById(R.id.numberOfPhotosButton);
			view.setVisibility(View.INVISIBLE);
		} else if (shootModeIndex == 1) {
			View view = findViewById(R.id.shootingModeButton);
			view.setBackgroundResource(R.drawable.auto);

			view = findViewById(R.id.numberOfPhotosButton);
			view.setVisibility(View.VISIBLE);

			updateShootSpeed();
		}
	}

	private void turnOnWhistleDetector() {
		try {
			// The recorder starts first because the detector is built on it. Any exception is
			// swallowed, and the icon is switched on regardless.
			selectedDetection = DETECT_WHISTLE;
			recorderThread = new RecorderThread();
			recorderThread.start();
			detectorThread = new DetectorThread(recorderThread);
			detectorThread.setOnSignalsDetectedListener(this);
			detectorThread.start();
		} catch (Exception e) {
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.timerOrWhistleButton);
				view.setBackgroundResource(R.drawable.whistle);
			}
		});
	}

	/**
	 * Stops and drops both threads. A repeat call finds both null and only resets the state and
	 * icon.
	 */
	private void turnOffWhistleDetector() {
		if (recorderThread != null) {
			recorderThread.stopRecording();
			recorderThread = null;
		}
		if (detectorThread != null) {
			detectorThread.stopDetection();
			detectorThread = null;
		}
		selectedDetection = DETECT_NONE;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.timerOrWhistleButton);
				view.setBackgroundResource(R.drawable.whistleoff);
			}
		});
	}

	private RecorderThread recorderThread;
	private DetectorThread detectorThread;

	private void updatePhotoNumber() {
		// Wraps past 4, or past 2 under limitphotos. For example, index 3 with limitphotos becomes
		// 0.
		if (photoNumberIndex > 4) {
			photoNumberIndex = 0;
		}
		if (limitphotos) {
			if (photoNumberIndex > 2) {
				photoNumberIndex = 0;
			}
		}

		if (photoNumberIndex == 0) {
			View view = findViewById(R.id.numberOfPhotosButton);
			view.setBackgroundResource(R.drawable.photos3);
		} else if (photoNumberIndex == 1) {
			View view = findViewById(R.id.numberOfPhotosButton);
			view.setBackgroundResource(R.drawable.photos4);
		} else if (photoNumberIndex == 2) {
			View view = findViewById(R.id.numberOfPhotosButton);
			view.setBackgroundResource(R.drawable.photos5);
		} else if (photoNumberIndex == 3) {
			View view = findViewById(R.id.numberOfPhotosButton);
			view.setBackgroundResource(R.drawable.photos6);
		} else if (photoNumberIndex == 4) {
			View view = findViewById(R.id.numberOfPhotosButton);
			view.setBackgroundResource(R.drawable.photos7);
		}
	}

	private void updateShootSpeed() {
		// Wraps past 3. Intervals 0 and 1 also turn off an "on" flash and forget it, while torch
		// is left alone.
		if (shootSpeedIndex > 3) {
			shootSpeedIndex = 0;
		}
		if (shootSpeedIndex == 0) {
			View view = findViewById(R.id.timerOrWhistleButton);
			view.setBackgroundResource(R.drawable.speed05);
			// if flash on turnoff
			if (flashMode.compareToIgnoreCase(FLASH_MODE_ON) == 0) {
				turnFlashOff(true);
			}
		} else if (shootSpeedIndex == 1) {
			View view = findViewById(R.id.timerOrWhistleButton);
			view.setBackgroundResource(R.drawable.speed2);
			// if flash on turnoff
			if (flashMode.compareToIgnoreCase(FLASH_MODE_ON) == 0) {
				turnFlashOff(true);
			}
		} else if (shootSpeedIndex == 2) {
			View view = findViewById(R.id.timerOrWhistleButton);
			view.setBackgroundResource(R.drawable.speed5);
		} else if (shootSpeedIndex == 3) {
			View view = findViewById(R.id.timerOrWhistleButton);
			view.setBackgroundResource(R.drawable.speed10);
		}
	}

	/**
	 * Returns from the result to a fresh camera screen. The temp files are deleted, the camera is
	 * reopened or its preview restarted, the state is reset and the result layout is hidden.
	 */
	private void backFromResult() {
		// hide inside info
		RelativeLayout infoInsideView = findViewById(R.id.infoInsideView);

		if (infoInsideView.getVisibility() == View.VISIBLE) {
			infoInsideView.setVisibility(View.INVISIBLE);
			glview.gldraw = true;
			glview.glalpha = 1.0f;
			glview.requestRender();
		}

		// hide result view
		Globals.deleteTempFiles();
		if (mCamera == null) {
			initiateCam();
		} else {
			mCamera.startPreview();
		}
		resetView(true);
		RelativeLayout finalLayout = findViewById(R.id.finalResultLayout);
		finalLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ends any series. Whistle detection stops, the renderer is told to reset Core, and the camera
	 * is reopened if accept or a pause released it. Sensors are started if needed, exposure locks
	 * removed, counters zeroed, and the shooting controls restored. deleteFiles decides whether
	 * the temp pairs survive.
	 */
	private void resetView(boolean deleteFiles) {
		if (whistleMode) {
			turnOffWhistleDetector();
			whistleWait = false;
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The reset clears the series, so a pending undo has nothing left to drop.
		glview.glundo = false;
		// Core.reset and an alpha 0 draw happen on the next frame.
		glview.glreset = true;
		glview.requestRender();

		// back to camera preview
		if (mCamera == null) {
			mCamera = Globals.getCameraInstance(activeCam);
			Globals.setCameraDisplayOrientation(this, activeCam, mCamera);
			try {
				mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			} catch (IOException e) {
				// If the preview surface cannot be attached, the process exits.
				System.exit(0);
			}
			mCameraPreview.setBackgroundColor(Color.TRANSPARENT);
			mCameraPreview.setCamera(mCamera);
			mCameraPreview.setCameraParameters();
			mCameraPreview.surfaceChanged(null, 0, 0, 0);
			mCamera.startPreview();
		}

		if (!mSensorService.isSensorsStarted()) {
			mSensorService.startService();
		}

		unlockCamParams();

		mCameraPreview.setVisibility(View.VISIBLE);
		// Touch on the result overlay stays off until the renderer finishes the next series.
		gesturesView.setEnableTouch(false);
		// reset everything
		pictures.clear();
		picturesPaths.clear();
		if (deleteFiles) {
			Globals.deleteTempFiles();
		}
		// Zeroing toload, loaded and numbofpix together keeps the renderer's finish test and the
		// picture callback's limits aligned with an empty queue.
		toload = 0;
		loaded = 0;
		numbofpix = 0;
		acceptPressed = false;
		cameraReady = true;
		whistleMode = false;
		exitView = false;

		labelCounter = 0;
		mImageButtonAutoSpeedOrWhistle.setVisibility(View.VISIBLE);
		transparencyView.setVisibility(View.INVISIBLE);
		mImageButtonAccept.setVisibility(View.INVISIBLE);
		mImageButtonMode.setVisibility(View.VISIBLE);
		if (twoCamsAvailable) {
			mImageButtonFlip.setVisibility(View.VISIBLE);
		}
		if (activeCam == 0) {
			if (isFlashAvailable()) {
				mImageButtonFlash.setVisibility(View.VISIBLE);
			}
		}

		// Timers are cancelled only in auto mode. delayTimer is cancelled and its countdown label
		// cleared.
		if (shootModeIndex == 1) {
			if (photoTimer != null) {
				photoTimer.cancel();
				photoTimer.purge();
				photoTimer = null;
				if (beepTimer != null) {
					beepTimer.cancel();
					beepTimer.purge();
					beepTimer = null;
				}
			}

			if (delayTimer != null) {
				delayTimer.cancel();
				delayTimer.purge();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView labelView = findViewById(R.id.labelTextView);
						labelView.setVisibility(View.INVISIBLE);
						labelView.setText("");
					}
				});
			}
		}

		mImageButtonReset.setVisibility(View.INVISIBLE);
		mImageButtonUndo.setVisibility(View.INVISIBLE);
		mImageButtonGallery.setVisibility(View.VISIBLE);
		mImageButtonInfo.setVisibility(View.VISIBLE);
		mImageButtonCapture.setVisibility(View.VISIBLE);

		updatePhotoNumber();
		updateShootSpeed();
		updateShootingMode();

		RelativeLayout mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
		mainRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs every second. The limit is 4 ticks, or the interval in seconds above 3000 ms. For
	 * example, 5000 ms gives 5, so ticks 1 to 4 show 4, 3, 2, 1 and tick 5 hides the label and
	 * focuses and shoots. For 500 ms or 2000 ms the label shows 3, 2, 1.
	 */
	class UpdateLabelTask extends TimerTask {
		@Override
		public void run() {
			labelCounter += 1;
			long timerlimit = 4;
			if (shootSpeed[shootSpeedIndex] > 3000) {
				timerlimit = shootSpeed[shootSpeedIndex] / 1000;
			}
			final long limit = timerlimit;
			if (labelCounter == limit) {
				delayTimer.cancel();
				delayTimer.purge();
				delayTimer = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView labelView = findViewById(R.id.labelTextView);
						labelView.setVisibility(View.INVISIBLE);
						labelView.setText("");
					}
				});
				// Focus and the first shot happen off the UI thread, on the timer thread.
				focusAndCapture();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView labelView = findViewById(R.id.labelTextView);
						labelView.setVisibility(View.VISIBLE);
						labelView.setText("" + (limit - labelCounter));
					}
				});
			}
		}
	}

	/**
	 * Each run attempts one shot while the count is below the chosen series length, and queues a
	 * beep before every shot except the last. Once the count is reached, it closes the series
	 * unless accept already ran. Runs that find cameraReady false do nothing.
	 */
	class TakePictureTask extends TimerTask {
		@Override
		public void run() {
			if (numbofpix < photoNumber[photoNumberIndex]) {
				takePicture();

				// numbofpix has not counted the shot just requested yet, since the JPEG arrives
				// later. The "- 1" therefore skips the beep when the shot about to be taken is the
				// last one.
				if (numbofpix < photoNumber[photoNumberIndex] - 1
						&& shootSpeed[shootSpeedIndex] > 1000) {
					beepThread();
				}
			} else {
				if (!acceptPressed) {
					imageButtonClicked(R.id.acceptButton);
				}
			}
		}
	}

	/**
	 * Checks whether the camera lists FOCUS_MODE_AUTO. If it does, and autofocus is enabled, the
	 * shot waits for focus. A focus already running picks up the pending flag in its callback.
	 * Otherwise manual mode shoots at once and auto mode starts photoTimer.
	 */
	private void focusAndCapture() {
		if (mCamera != null) {
			mCameraPreview.setOnClickListener(null);

			// The flag is recomputed from the open camera's focus modes, replacing the feature
			// check made in onCreate.
			mIsDeviceSupportsAutoFocus = false;
			List<String> supportedFocusModes = mCamera.getParameters()
					.getSupportedFocusModes();
			if (supportedFocusModes != null) {
				for (int i = 0, focusModesLength = supportedFocusModes.size(); i < focusModesLength; i++) {
					if (mCamera.getParameters().getSupportedFocusModes().get(i)
							.compareTo(Camera.Parameters.FOCUS_MODE_AUTO) == 0) {
						Log.e("shooting", "focusandcapture");
						mIsDeviceSupportsAutoFocus = true;
						break;
					}
				}
			}
			if (Globals.useAutoFocus && mIsDeviceSupportsAutoFocus) {
				mIsTakePictureAfterFocus = true;
				if (!mIsCameraFocusing) {
					mCamera.autoFocus(mAutoFocusCallback);
				}
			} else {
				if (shootModeIndex == 0) {
					takePicture();
				} else {
					TakePictureTask takePictureTask = new TakePictureTask();
					photoTimer = new Timer();
					photoTimer.scheduleAtFixedRate(takePictureTask, 0,
							shootSpeed[shootSpeedIndex]);
				}
			}
		}
	}

	/**
	 * Writes one camera picture's JPEG (overwriting) and then appends its matrix record through
	 * saveData, off the UI thread. Any exception is ignored, so a failed write leaves an
	 * incomplete pair that shouldReload judges by file count.
	 */
	class SaveTempFileAsyncTask extends
			AsyncTask<PictureObject, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(PictureObject... params) {

			try {
				FileOutputStream fos = new FileOutputStream(
						params[0].getImgpath(), false);
				try {
					fos.write(params[0].getBytes());
				} finally {
					fos.close();
				}

				saveData(params[0]);
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isCancelled();
		}
	}

	/**
	 * Does all Core work on the GL thread. The activity raises boolean flags on glview and calls
	 * requestRender, and each frame checks gestures, draw, final draw, reset, init, load, undo,
	 * share, post and save in that order, clearing each flag before acting on it.
	 */
	class MRenderer implements GLSurfaceView.Renderer {
		final ShootingActivity activity = ShootingActivity.this;
		int width = 0;
		int height = 0;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Clears to fully transparent, so the camera preview shows until Core draws.
			isSurfaceCreated = true;
			GLES20.glClearColor(0f, 0f, 0f, 0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			width = w;
			height = h;
			gl.glViewport(0, 0, width, height);
		}

		public void onDrawFrame(GL10 gl) {

			// gestures
			if (glview.action > 0) {
				// The action is copied and cleared first so one gesture is handled once. Values 1,
				// 2 and 3 go to double tap (followed by tap end), tap start and tap end.
				int touchAction = glview.action;
				glview.action = 0;
				// double tap
				if (touchAction == 1) {
					Core.doubletap(glview.xpos, glview.ypos);
					Core.tapend(glview.xpos, glview.ypos);
					// tap start
				} else if (touchAction == 2) {
					Core.tapstart(glview.xpos, glview.ypos);
					// tap end
				} else if (touchAction == 3) {
					Core.tapend(glview.xpos, glview.ypos);
				}
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glViewport(0, 0, width, height);
				Core.draw(true, true, false, Globals.flip, 1.0f);
			}

			if (glview.gldraw) {
				glview.gldraw = false;
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glViewport(0, 0, width, height);
				// Alpha above 0.9 passes true as the first draw argument. Lower alpha passes
				// false.
				if (glview.glalpha > 0.9) {
					Core.draw(true, true, false, Globals.flip, glview.glalpha);
				} else {
					Core.draw(false, true, false, Globals.flip, glview.glalpha);
				}
			}

			if (glview.gldrawfinal) {
				glview.gldrawfinal = false;
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glViewport(0, 0, width, height);
				Core.draw(true, true, false, Globals.flip, glview.glalpha);
			}

			// Core.reset followed by a draw at alpha 0 clears the overlay.
			if (glview.glreset) {
				glview.glreset = false;
				Core.reset();

				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glViewport(0, 0, width, height);
				Core.draw(true, true, false, Globals.flip, 0.0f);
			}

			// Runs once, on the first frame after onCreate. The cores and RAM thresholds match the
			// ones onCreate uses, and they choose between the two sets of init arguments.
			if (glview.glinit) {
				glview.glinit = false;

				BigDecimal focalLength = new BigDecimal(Globals.FOCAL_LENGTH);
				int cores = Globals.getNumCores();
				long ram = getTotalRAM();

				if (cores <= 1 || ram <= 320000000) {
					Core.init(focalLength.floatValue(), 0, 1);
				} else {
					Core.init(focalLength.floatValue(), -1, 0);
				}
				Core.reset();
			}

			// Loads one queued picture per frame, taking the oldest first. A picture without a
			// matrix gets the 3x3 identity. A clone is kept as the original matrix, so later
			// changes to the working matrix do not alter it.
			if (glview.glload) {
				glview.glload = false;
				if (pictures.size() > 0) {
					PictureObject pic = pictures.remove(0);
					if (pic.getRotMat() == null) {
						// create default rot mat
						float[] newRotMat = new float[9];
						newRotMat[0] = 1;
						newRotMat[1] = 0;
						newRotMat[2] = 0;
						newRotMat[3] = 0;
						newRotMat[4] = 1;
						newRotMat[5] = 0;
						newRotMat[6] = 0;
						newRotMat[7] = 0;
						newRotMat[8] = 1;
						pic.setRotMat(newRotMat);
					}
					pic.setOrgRotMat(pic.getRotMat().clone());

					// For camera pictures, the matrix returned by Core.load replaces the captured
					// one in the saved record. Reloaded pictures keep the matrix read from disk.
					float[] newMat = Core.load(pic.getBytes(), pic.getBytes().length,
							pic.getRotMat(), null, pic.isFrontcam(), false,
							pic.isFrontcam(), !pic.isFromfile());

					// Only a new camera picture is drawn right away. Reloaded pictures are drawn
					// when the series finishes.
					if (!pic.isFromfile()) {
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
						GLES20.glViewport(0, 0, width, height);
						Core.draw(false, true, false, Globals.flip,
								glview.glalpha);
					}

					toload -= 1;

					// set new rotMat
					final PictureObject pictureObject = new PictureObject();
					// The jpg and txt paths share one timestamp name, which is what lets
					// reloadProject pair them.
					final String fileName = mSimpleDateFormat
							.format(new Date());
					pictureObject.setImgpath(Globals.tempDir.getPath() + "/"
							+ fileName + ".jpg");
					pictureObject.setMatpath(Globals.tempDir.getPath() + "/"
							+ fileName + ".txt");
					pictureObject.setBytes(pic.getBytes());
					if (pic.isFromfile()) {
						pictureObject.setRotMat(pic.getRotMat());
					} else {
						pictureObject.setRotMat(newMat);
					}
					pictureObject.setOrgRotMat(pic.getOrgRotMat());
					pictureObject.setFrontcam(pic.isFrontcam());

					PictureObject lastLoaded = new PictureObject();
					lastLoaded.setImgpath(pictureObject.getImgpath());
					lastLoaded.setMatpath(pictureObject.getMatpath());
					// Only the paths are kept, for undo. The bytes are not stored.
					picturesPaths.add(lastLoaded);

					// save jpeg and rotmat to a file
					if (!Globals.tempDir.exists()) {
						Globals.tempDir.mkdirs();
					}
					// Only camera pictures are written. The async task is started from the UI
					// thread, and pictures read from disk are not written again.
					if (!pic.isFromfile()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SaveTempFileAsyncTask asyncTask = new SaveTempFileAsyncTask();
								asyncTask.execute(pictureObject);
							}
						});
					}

					loaded += 1;

					// While more pictures are queued, another frame is requested so the queue
					// drains one picture per frame.
					if (toload > 0) {
						glview.glload = true;
						glview.requestRender();
					}
				}

				// The series finishes when accept was pressed and the queue is empty, or when
				// loaded reaches maxphotos. Touch is enabled on the overlay, Core.initsel runs,
				// and an ad is shown if one is loaded.
				if ((acceptPressed && toload <= 0) || loaded == maxphotos) {
					gesturesView.setEnableTouch(true);
					acceptPressed = false;
					Core.initsel();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (interstitialAd.isLoaded()) {
								interstitialAd.show();
								Log.e("shooting", "after ad show");
							}
						}
					});

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// hide the shooting controls and show the result layout
							RelativeLayout mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
							if (mainRelativeLayout != null) {
								mainRelativeLayout.setVisibility(View.INVISIBLE);
							}

							RelativeLayout finalLayout = findViewById(R.id.finalResultLayout);
							finalLayout.setVisibility(View.VISIBLE);
						}
					});
					// slides the result controls up, asks about Instagram and fades the result in
					runOnUiThread(new ShareInstaDialogRunnable(this));
				}
			}

			// Removes the newest temp pair and lowers loaded. Core.undo then runs and the overlay
			// is redrawn at the current alpha.
			if (glview.glundo) {
				glview.glundo = false;
				if (picturesPaths.size() > 0) {
					PictureObject obj = picturesPaths.remove(picturesPaths
							.size() - 1);
					if (obj.getImgpath() != null) {
						Globals.deleteFile(obj.getImgpath());
						Globals.deleteFile(obj.getMatpath());
					}
				}
				loaded -= 1;

				Core.undo();
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glViewport(0, 0, width, height);
				Core.draw(false, true, false, Globals.flip, glview.glalpha);
			}

			// Writes the current result to tempResultDir for sharing and sends it through a
			// chooser. The name joins Calendar fields without padding, and Calendar.MONTH counts
			// from 0.
			if (glview.gltmpsave) {
				glview.gltmpsave = false;

				Calendar cal = Calendar.getInstance();
				String path = cal.get(Calendar.DATE)
						+ String.valueOf(cal.get(Calendar.MONTH))
						+ String.valueOf(cal.get(Calendar.YEAR))
						+ String.valueOf(cal.get(Calendar.HOUR_OF_DAY))
						+ String.valueOf(cal.get(Calendar.MINUTE))
						+ String.valueOf(cal.get(Calendar.SECOND))
						+ String.valueOf(cal.get(Calendar.MILLISECOND));

				Globals.tempResultDir.mkdirs();
				final File image = new File(Globals.tempResultDir, path + ".jpg");
				boolean isFrontCam = activeCam == 1;
				// The camera index at save time is passed as the front-camera flag.
				Core.save(image.getAbsolutePath(), isFrontCam);

				// start sharing intent
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The share intent carries the file URI, a title and subject, and the text
						// from string resources.
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						share.putExtra(
								Intent.EXTRA_STREAM,
								Uri.fromFile(new File(image.getAbsolutePath())));
						share.putExtra(Intent.EXTRA_TITLE, "دوربین شگفت انگیز");
						share.putExtra(Intent.EXTRA_SUBJECT,  "دوربین شگفت انگیز");
						share.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.share_extra_text));
						startActivity(Intent.createChooser(share, getResources().getString(R.string.share_title)));
						FlurryAgent.logEvent("SHARING INITIATED", true);
						Log.e("shooting", "Flurry SHARING INITIATED");
					}
				});
			}

			// send pic to instagram
			if (glview.glnominate) {
				// Like the share branch, but the file goes to createInstagramIntent with a fixed
				// caption, called from this GL thread.
				glview.glnominate = false;

				Calendar cal = Calendar.getInstance();
				String path = cal.get(Calendar.DATE)
						+ String.valueOf(cal.get(Calendar.MONTH))
						+ String.valueOf(cal.get(Calendar.YEAR))
						+ String.valueOf(cal.get(Calendar.HOUR_OF_DAY))
						+ String.valueOf(cal.get(Calendar.MINUTE))
						+ String.valueOf(cal.get(Calendar.SECOND))
						+ String.valueOf(cal.get(Calendar.MILLISECOND));

				Globals.tempResultDir.mkdirs();
				File image = new File(Globals.tempResultDir, path + ".jpg");
				boolean isFrontCam = activeCam == 1;
				Core.save(image.getAbsolutePath(), isFrontCam);
				String type = "image/*";
				String mediaPath = image.getAbsolutePath();
				String caption = "#PicOfTheWeek";
				Log.e("shooting", "mediaPath:" + mediaPath);
				createInstagramIntent(type, mediaPath, caption);
				FlurryAgent.logEvent("NOMINATING INITIATED", true);
				Log.e("shooting", "Flurry NOMINATING INITIATED");
			}

			// save to gallery
			if (glview.glsave) {
				// Saves the result into imageRoot, named with the millisecond formatter. The user
				// gets a toast, the overlay is redrawn opaque after 100 ms, and the gallery scans
				// the file.
				glview.glsave = false;

				Calendar cal = Calendar.getInstance();
				// Padded fields, so two moments never share a name.
				String path = mSimpleDateFormat.format(cal.getTime());

				Globals.imageRoot.mkdirs();
				final File image = new File(Globals.imageRoot, path + ".jpg");
				boolean isFrontCam = activeCam == 1;
				Core.save(image.getAbsolutePath(), isFrontCam);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastMessage(R.string.saved);

						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								glview.glalpha = 1;
								glview.gldraw = true;
								glview.requestRender();
							}
						}, 100);
					}
				});

				// A non-null savedPath lets Back on the result screen skip the save prompt.
				savedPath = image.getAbsolutePath();

				// update Gallery
				final String savedPathSnapshot = savedPath;
				// The runnable receives this save's path even if the field is changed before it
				// runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateGallery(savedPathSnapshot);
					}
				});

				// Set by the save-and-leave dialog choice: once the file is written, the screen
				// returns to the camera.
				if (exitView) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							backFromResult();
						}
					});
				}
			}
		}

		public void setTouchActionItem(TouchActionItem touchActionItem) {
		}
	}

}
