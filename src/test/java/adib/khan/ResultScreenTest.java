/*
 * Drives ShootingActivity through its result screen on the fake phone that ShootingTestBase sets
 * up. Each test either shoots and accepts a series, or seeds the temp folder with picture and
 * matrix pairs before launch. It then checks the views, dialogs, toasts, preferences and started
 * intents that result. Dialogs are read through ShadowAlertDialog's latest-dialog record, so a
 * test that shows several prompts has to reset that record between them. Renderer state is read
 * from activity.glview after draw() has run frames in place of the GL thread.
 */
package adib.khan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest extends ShootingTestBase {

	/**
	 * Three captures is the smallest series that shows accept; the frames drawn afterwards let the
	 * renderer load the queued pictures and switch to the result layout.
	 */
	private void shootSeries() {
		shoot(3);
		press(R.id.acceptButton);
		draw();
	}

	/**
	 * Each call consumes one started intent, so successive calls in a test return the intents in
	 * the order they were started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Writes one pair the way the resume tests expect to find it: a five-byte name.jpg and a
	 * name.txt holding the given text. ShootingRulesTest checks that a reloaded picture holds
	 * exactly these five bytes.
	 */
	static void writePair(String name, String matrixText) throws IOException {
		// FileOutputStream does not create parent folders, so the temp folder is made first.
		Globals.tempDir.mkdirs();
		FileOutputStream jpeg = new FileOutputStream(new File(Globals.tempDir, name + ".jpg"));
		jpeg.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		jpeg.close();
		FileOutputStream text = new FileOutputStream(new File(Globals.tempDir, name + ".txt"));
		text.write(matrixText.getBytes());
		text.close();
	}

	// job 5: accept releases the camera, loads the queue, shows the result and asks about Instagram
	@Test
	public void acceptShowsResultAndInstagramPrompt() {
		launch();
		shoot(3);
		Camera camera = camera();
		press(R.id.acceptButton);
		// The camera reference is taken before the press, so the released instance itself can be
		// checked.
		assertTrue(shadowOf(camera).isReleased());
		draw();
		assertEquals(3, activity.loaded);
		assertFalse(shown(R.id.mainRelativeLayout));
		assertTrue(shown(R.id.finalResultLayout));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.shareInsta), shadowOf(prompt).getMessage().toString());
		// waitUntil keeps drawing frames until the alpha reaches exactly 1, or gives up after 2 s.
		assertTrue(waitUntil(() -> activity.glview.glalpha == 1f, 2000));

		// "later" asks again after the next series, "no" asks no more
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button gives the "later" answer, so the same prompt must come back after
		// the next series.
		leaveResultAndShootSeries();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.shareInsta), shadowOf(prompt).getMessage().toString());
		// After the neutral answer, the next series shows the result with no dialog at all;
		// assertNull can see this only because the helper reset the dialog record.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		leaveResultAndShootSeries();
		assertTrue(shown(R.id.finalResultLayout));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Back on the result asks first; its neutral answer returns to the camera layout. Resetting
	 * ShadowAlertDialog afterwards means the next getLatestAlertDialog sees only a prompt shown by
	 * the new series.
	 */
	private void leaveResultAndShootSeries() {
		idle();
		press(R.id.backButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(shown(R.id.mainRelativeLayout));
		ShadowAlertDialog.reset();
		shootSeries();
	}

	// job 11: touches reach the renderer; save, share and nominate write the picture and hand it on
	@Test
	public void resultTouchesSaveShareAndNominate() {
		launch();
		shootSeries();
		View gestures = activity.gesturesView;
		// The renderer's action codes follow the gestures: a down sets 2 and the next frame clears
		// it to 0, an up sets 3, and a second down 150 ms after the first sets 1.
		long t = SystemClock.uptimeMillis();
		gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals(2, activity.glview.action);
		assertEquals(10f, activity.glview.xpos, 0);
		draw();
		assertEquals(0, activity.glview.action);
		gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 20, 0));
		assertEquals(3, activity.glview.action);
		gestures.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals(1, activity.glview.action);
		draw();

		// save: a JPEG in the pictures folder, a toast and the media scanner
		press(R.id.saveButton);
		draw();
		// savedPath is private and is read by reflection; the file must sit directly in
		// Globals.imageRoot.
		File saved = new File(ReflectionHelpers.<String>getField(activity, "savedPath"));
		assertEquals(Globals.imageRoot, saved.getParentFile());
		assertTrue(saved.exists());
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// Taking index 0 relies on the scan being the first broadcast sent in this test.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		// share: a chooser with the picture
		press(R.id.shareButton);
		draw();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT; that intent's EXTRA_STREAM URI
		// must point at an existing file.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(picture.getPath()).exists());

		// nominate: without Instagram its fallback link opens
		press(R.id.nominateButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		draw();
		// started() yields the next intent after the chooser consumed above, which is the one the
		// nominate answer opened.
		assertEquals("https://invite.example/group", started().getDataString());

		// the inside info panel opens and dims the result
		press(R.id.finalResultButtonInfo);
		assertTrue(shown(R.id.infoInsideView));
		// Opening the panel lowers the result's alpha from 1 to 0.4.
		assertEquals(0.4f, activity.glview.glalpha, 1e-6f);

		// once saved, back leaves the result without asking
		press(R.id.backButton);
		assertFalse(shown(R.id.finalResultLayout));
		assertTrue(shown(R.id.shootingImageButtonCapture));
	}

	// job 12: a resume with 3 to 7 temp pairs rebuilds the series as a result
	@Test
	public void resumeReloadsSeriesFromTempPairs() throws IOException {
		// Three pairs make six files, which lies inside the 6 to 14 range that is reloaded. Each
		// text holds a "0" flag and two nine-number matrices separated by EOL.
		for (int i = 0; i < 3; i++) {
			writePair("pic" + i, "0 EOL 1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 1.0 EOL 1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 1.0 ");
		}
		launch();
		draw();
		assertEquals(3, activity.loaded);
		assertTrue(shown(R.id.finalResultLayout));
		// A valid set stays on disk after reloading, while the invalid sets in ShootingRulesTest
		// are deleted.
		assertEquals(6, count(Globals.tempDir));
	}

	// job 13: info text with the how-to link, the Instagram line, contact, rate and about
	@Test
	public void infoPanelLinksAndContacts() {
		launch();
		press(R.id.shootingImageButtonInfo);
		assertTrue(shown(R.id.infoView));
		assertEquals(activity.getString(R.string.infoView13),
				((TextView) view(R.id.instalogText)).getText().toString());
		TextView info = (TextView) view(R.id.infoTextView);
		// The info text must be a Spanned carrying URL spans; the first is the how-to link, and
		// clicking it must resolve through the package manager to MyVideoView.
		URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), URLSpan.class);
		assertEquals("vidActivity://", links[0].getURL());
		links[0].onClick(info);
		Intent video = started();
		assertEquals(MyVideoView.class.getName(), activity.getPackageManager()
				.resolveActivity(video, 0).activityInfo.name);

		press(R.id.contactUsText);
		// The contact press starts a chooser; the mail intent inside it must list the help address
		// as its first recipient.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		press(R.id.rateUsButton);
		assertEquals("https://invite.example/groupadib.khan", started().getDataString());
		press(R.id.aboutUsButton);
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	// job 16: the panel's link opens the login when logged out, shows the user after it, and logs out
	@Test
	public void instagramLoginThenLogout() {
		launch();
		press(R.id.shootingImageButtonInfo);
		view(R.id.instaLoginout).performClick();
		// Login is started for a result, so its answer can be fed back through receiveResult
		// below.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(instaLogin.class.getName(), login.intent.getComponent().getClassName());

		// The preferences are written as the login screen would before it returns; commit is
		// synchronous, so the activity reads them when the result arrives.
		prefs().edit().putString("accessTokenString", "t1").putString("loggedInId", "7")
				.putString("loggedInUserName", "sara").commit();
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(((TextView) view(R.id.instalogText)).getText().toString().contains("sara"));

		// While logged in, the same link logs out, which sets the three keys to empty strings
		// instead of removing them.
		view(R.id.instaLoginout).performClick();
		assertEquals(activity.getString(R.string.loggingOut), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("accessTokenString", null));
		assertEquals("", prefs().getString("loggedInId", null));
		assertEquals("", prefs().getString("loggedInUserName", null));
		// offline, the logout page fails: a toast, and the camera screen stays
		WebView page = activity.instaWebView;
		// The client's error callback is called directly, as a failed page load would call it.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "https://invite.example/group");
		assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	// job 17: mode, interval, count, flash, camera and the result screen survive a pause
	@Test
	public void pauseKeepsSettingsAndResult() {
		launch();
		press(R.id.shootingModeButton);
		press(R.id.timerOrWhistleButton);
		press(R.id.numberOfPhotosButton);
		press(R.id.flashButton);
		press(R.id.flipCamButton);
		// Pause and resume keep the same activity. interval shows speed5, not the speed2 its
		// single press gives, because the later flash press to "on" raises the interval to 5 s;
		// the flip leaves camera 1 open.
		controller.pause().resume();
		idle();
		assertEquals(R.drawable.auto, background(R.id.shootingModeButton));
		assertEquals(R.drawable.speed5, background(R.id.timerOrWhistleButton));
		assertEquals(R.drawable.photos4, background(R.id.numberOfPhotosButton));
		assertEquals("on", ReflectionHelpers.getField(activity, "flashMode"));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// A second press takes the mode back out of auto, so shootSeries shoots and accepts by
		// hand.
		press(R.id.shootingModeButton);
		shootSeries();
		controller.pause().resume();
		idle();
		assertTrue(shown(R.id.finalResultLayout));
		// Forcing the alpha down checks that the resumed result screen still fades back up to 1.
		activity.glview.glalpha = 0.4f;
		assertTrue(waitUntil(() -> activity.glview.glalpha == 1f, 2000));
	}

	// job 18: back closes an open panel, then leaves the result through its prompt
	@Test
	public void backClosesPanelThenLeavesResult() {
		launch();
		press(R.id.shootingImageButtonInfo);
		// With a panel open, back only closes it and leaves the camera screen.
		activity.onBackPressed();
		assertFalse(shown(R.id.infoView));

		shootSeries();
		activity.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.save_confirm), shadowOf(prompt).getMessage().toString());
		// save and back: the picture is saved, then the result is left
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		draw();
		assertEquals(1, count(Globals.imageRoot));
		assertFalse(shown(R.id.finalResultLayout));
		assertTrue(shown(R.id.mainRelativeLayout));
	}
}
