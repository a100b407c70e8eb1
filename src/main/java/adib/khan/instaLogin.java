/*
 * Runs one sign-in and ends with a result. onCreate resolves the redirect and API addresses and
 * loads the authorize page. The WebView client watches each navigation until one starts with the
 * redirect URI, then takes the token from its fragment. fetchUser reads the profile on a worker
 * thread and returns to the UI thread to store it and finish with RESULT_OK. A page error, a
 * failed fetch or a redirect without a token finishes with RESULT_CANCELED instead.
 */
package adib.khan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Instagram sign-in by the OAuth implicit flow. The authorize page runs in a WebView; its
 * redirect carries the access token, and the user's id and name are then fetched. The three
 * values go to the default SharedPreferences, where ShootingActivity.validateInsta reads them.
 */
public class instaLogin extends Activity {

	/**
	 * The implicit flow puts the token in the URL fragment, right after this mark.
	 */
	private static final String TOKEN_MARK = "#access_token=";

	private String redirectUri;
	private String apiUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		redirectUri = getString(R.string.insta_redirect_uri);
		apiUrl = serverUrl(R.string.insta_api_url);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LoginWebViewClient());
		setContentView(webView);
		// Both parameters are percent-encoded, and response_type=token asks for the token in the
		// redirect rather than a code.
		webView.loadUrl(serverUrl(R.string.insta_authorize_url)
				+ "?client_id=" + Uri.encode(getString(R.string.insta_client_id))
				+ "&redirect_uri=" + Uri.encode(redirectUri)
				+ "&response_type=token");
	}

	// The "instaServer" setting, when set, replaces the scheme and host of the URL.
	private String serverUrl(int urlId) {
		String url = getString(urlId);
		String server = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"instaServer", "");
		if (server.length() == 0) {
			return url;
		}
		// Only the encoded path of the resource URL is kept, so a setting S turns the authorize
		// URL into S/oauth/authorize, as the test expects; any query in the resource URL is
		// dropped.
		return server + Uri.parse(url).getEncodedPath();
	}

	private class LoginWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			cancel();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(redirectUri)) {
				// the sign-in pages themselves
				return false;
			}
			int mark = url.indexOf(TOKEN_MARK);
			if (mark < 0) {
				// refused or failed sign-in
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			// For a redirect ending in #access_token=abc&state=1 the token is abc; with no '&' the
			// rest of the URL is the token.
			String token = url.substring(mark + TOKEN_MARK.length());
			if (token.indexOf('&') >= 0) {
				token = token.substring(0, token.indexOf('&'));
			}
			fetchUser(token);
			// Returning true keeps the WebView from loading the redirect URI itself.
			return true;
		}
	}

	// Reads the user's id and name off the UI thread, then stores them with the token.
	private void fetchUser(final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing data, id or username key throws JSONException, which is caught
					// below like a network failure.
					final JSONObject user = new JSONObject(read(apiUrl
							+ "/users/self/?access_token=" + Uri.encode(token)))
							.getJSONObject("data");
					final String id = user.getString("id");
					final String userName = user.getString("username");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext()).edit();
							editor.putString("accessTokenString", token);
							editor.putString("loggedInId", id);
							editor.putString("loggedInUserName", userName);
							// commit writes synchronously, so the three values are stored before
							// the result is set.
							editor.commit();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancel();
						}
					});
				}
			}
		}).start();
	}

	private void cancel() {
		Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	private static String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status but 200 becomes an IOException, which fetchUser turns into cancel.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} finally {
			connection.disconnect();
		}
	}
}
