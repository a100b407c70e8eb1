/*
 * Drives the gallery, video and sign-in activities under Robolectric and checks what each shows or
 * stores. The gallery test swaps Globals.imageRoot for a cache folder and walks it from missing to
 * empty to holding pictures. The video test checks the manifest link and the started URI. The
 * sign-in test points the instaServer setting at a local auth server, follows the authorize
 * redirect by hand and waits for the worker thread to store the user.
 */
package adib.khan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adib.khan.stub.InstaAuthServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class InstaActivitiesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The first child of the content frame is the view the activity passed to setContentView.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void galleryListsSavedPicturesNewestFirstOrSaysNone() throws Exception {
		// The folder is a static shared by every test, so it is kept here and put back in finally.
		File saved = Globals.imageRoot;
		try {
			// missing folder, then an empty one: the one line
			Globals.imageRoot = new File(app.getCacheDir(), "pictures");
			TextView none = (TextView) content(Robolectric.buildActivity(InstaGall.class).setup().get());
			assertEquals(app.getString(R.string.insta_gallery_empty), none.getText().toString());
			// mkdirs succeeding proves the folder was missing for the first case.
			assertTrue(Globals.imageRoot.mkdirs());
			assertTrue(content(Robolectric.buildActivity(InstaGall.class).setup().get()) instanceof TextView);

			File older = new File(Globals.imageRoot, "a.jpg");
			File newer = new File(Globals.imageRoot, "b.jpg");
			// b.txt holds a JPEG too, but its name keeps it out, so the count is two.
			for (File f : new File[] {older, newer, new File(Globals.imageRoot, "b.txt")}) {
				FileOutputStream out = new FileOutputStream(f);
				Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			}
			// Timestamps are set after writing so the order does not depend on write timing; the
			// larger one, newer, must come first.
			older.setLastModified(1000000000000L);
			newer.setLastModified(1100000000000L);
			GridView grid = (GridView) content(Robolectric.buildActivity(InstaGall.class).setup().get());
			assertEquals(2, grid.getAdapter().getCount());
			assertEquals(newer, grid.getAdapter().getItem(0));
			assertEquals(older, grid.getAdapter().getItem(1));
			ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid);
			// The width is under 1200 whenever the cell is at most 600 px, since the sample size
			// is then at least 2.
			assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() < 1200);
		} finally {
			Globals.imageRoot = saved;
		}
	}

	@Test
	public void videoLinkOpensHowToVideoAndPlaysIt() {
		ResolveInfo info = app.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("vidActivity://")), 0);
		assertEquals(MyVideoView.class.getName(), info.activityInfo.name);

		MyVideoView activity = Robolectric.buildActivity(MyVideoView.class).setup().get();
		VideoView video = (VideoView) ((RelativeLayout) content(activity)).getChildAt(0);
		assertEquals("android.resource://adib.khan/" + R.raw.howto,
				shadowOf(video).getVideoURIString());
		// The START state shows that onCreate called start().
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void loginThroughStandInServerStoresUserAndReturnsOk() throws Exception {
		InstaAuthServer server = new InstaAuthServer();
		server.start(0);
		try {
			String base = "http://127.0.0.1:" + server.port();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			// This is set before the activity is built, because onCreate reads the setting for
			// both the authorize and the API addresses.
			prefs.edit().putString("instaServer", base).commit();
			instaLogin activity = Robolectric.buildActivity(instaLogin.class).setup().get();
			WebView webView = (WebView) content(activity);
			String authorize = shadowOf(webView).getLastLoadedUrl();
			assertTrue(authorize, authorize.startsWith(base + "/oauth/authorize?client_id="));

			// the WebView loads nothing here: follow the sign-in by hand up to the redirect
			HttpURLConnection connection = (HttpURLConnection) new URL(authorize
					+ "&username=sara").openConnection();
			// Redirects are not followed, so the 302 and its Location header can be read.
			connection.setInstanceFollowRedirects(false);
			assertEquals(302, connection.getResponseCode());
			String redirect = connection.getHeaderField("Location");
			// The client is called as the WebView would call it; true means the Location began
			// with the redirect URI and held a token.
			assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
			// fetchUser reads on its own thread, so this waits up to 500 x 10 ms = 5 s, idling the
			// main looper each time so the posted store-and-finish runs.
			for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// Taking everything after the first '=' matches the parse only when that '=' ends the
			// token mark and nothing follows the token.
			assertEquals(redirect.substring(redirect.indexOf('=') + 1),
					prefs.getString("accessTokenString", ""));
			assertFalse(prefs.getString("loggedInId", "").isEmpty());
			assertEquals("sara", prefs.getString("loggedInUserName", ""));

			// a page that fails to load cancels
			instaLogin failing = Robolectric.buildActivity(instaLogin.class).setup().get();
			WebView failingView = (WebView) content(failing);
			// onReceivedError calls cancel at once, so no waiting is needed.
			shadowOf(failingView).getWebViewClient().onReceivedError(failingView, -2, "down", base);
			assertTrue(failing.isFinishing());
			assertEquals(app.getString(R.string.no_network_connection_toast),
					ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(failing).getResultCode());
		} finally {
			server.stop();
		}
	}
}
