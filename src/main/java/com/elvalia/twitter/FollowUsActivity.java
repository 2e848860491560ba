/*
 * Shows a follow prompt whose button and image both call openProfile, which opens the account's
 * profile in the installed Twitter client or, without the client, follows through the twitter4j
 * API. The API path reads stored OAuth tokens from shared preferences and calls createFriendship.
 * Without tokens it runs login, which gets a request token and starts TwitterLoginActivity; the
 * returned verifier is exchanged for an access token, stored, and the follow is retried. mTwitter
 * and mRequestToken are shared across these steps, so login must come before the result task that
 * uses them. Analytics start and stop follow onStart and onStop.
 */
package com.elvalia.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.imagesavelib.R;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class FollowUsActivity extends Activity {

	/**
	 * Request code for TwitterLoginActivity; onActivityResult sends RESULT_OK from it to the token
	 * exchange.
	 */
	final int TWITTER = 187;
	/**
	 * Request code for profile launches; any result with this code finishes the activity.
	 */
	private static final int TWITTER_ACTIVITY = 5455;

	public static final String TAG = TwitterMainActivity.class.getSimpleName();
	private Button mFollowButton;
	/**
	 * Component names tried in order by openTwitterApp and openTwitterAppEx: newActivity first,
	 * then oldActivity if the first does not resolve.
	 */
	static String oldActivity = "com.twitter.applib.PostActivity";
	static String newActivity = "com.twitter.android.ProfileActivity";

	/**
	 * Built lazily by login or followUs; the token exchange needs the same instance that produced
	 * mRequestToken.
	 */
	private Twitter mTwitter;
	private RequestToken mRequestToken;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_follow);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
			}
		};

		mFollowButton = (Button) findViewById(R.id.fallow_button);
		mFollowButton.setPressed(true);
		mFollowButton.setOnClickListener(onClickListener);

		// setFinishOnTouchOutside exists only from API 11, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(true);
		}

		ImageView im = (ImageView) findViewById(R.id.fallow_image_view);
		im.setOnClickListener(onClickListener);

		// The returned tracker is not kept here.
		getGoogleAnalyticsTracker();
	}

	private void getGoogleAnalyticsTracker() {
		((MyApplicationForGoogleAnalytics) getApplication())
				.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
	}

	private void hitGoogleAnalyticsTracker() {

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	private void stopHitGoogleAnalyticsTracker() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onStart() {
		hitGoogleAnalyticsTracker();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopHitGoogleAnalyticsTracker();
	}

	void openProfile() {

		// The check is only logged; the branch below uses isAppInstalled with the package name
		// from resources.
		Log.e(TAG,
				"checkIfTwitterAppIsInstalled "
						+ checkIfTwitterAppIsInstalled(this));

		try {
			// Any exception from either branch is printed and otherwise ignored.
			if (!isAppInstalled(getString(R.string.twitter_package), this)) {
				new FollowUsTask().execute();

			} else {
				openTwitterAppByUri();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each candidate component is checked with isCallable before launching, so
	 * startActivityForResult is reached only with a resolvable intent; if neither resolves or the
	 * package lookup fails, the follow goes through the API instead.
	 */
	public void openTwitterApp() {
		Log.e(TAG, "openTwitterApp");
		try {

			getPackageManager().getPackageInfo(
					"com.twitter.android", 0);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(getString(R.string.twitter_package),
					newActivity);
			intent.putExtra("user_id", 363903149L);
			intent.putExtra("screen_name", "ExampleHandle");

			if (isCallable(intent, this)) {
				startActivityForResult(intent, TWITTER_ACTIVITY);
			} else {
				intent.setClassName(getString(R.string.twitter_package),
						oldActivity);
				if (isCallable(intent, this)) {
					startActivityForResult(intent, TWITTER_ACTIVITY);
				} else {
					new FollowUsTask().execute();

				}

			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(TAG, "openTwitterApp catch");
			new FollowUsTask().execute();
		}
	}

	public void openTwitterAppByUri() {
		try {
			Log.e(TAG, "openTwitterAppv2");

			// throws if the Twitter app is not installed
			getPackageManager().getPackageInfo(
					"com.twitter.android", 0);

			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("twitter://user?user_id=363903149"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "openTwitterApp catch");
			new FollowUsTask().execute();
		}

	}

	/**
	 * Returns true only when the package lookup and startActivityForResult both returned without
	 * throwing; the result goes to the caller's onActivityResult with code 5455. There is no API
	 * fallback.
	 */
	public static boolean openTwitterAppByUri(Activity activity) {
		boolean isOpened;
		isOpened = false;

		try {
			Log.e(TAG, "openTwitterAppv2 static");

			activity.getPackageManager().getPackageInfo(
					"com.twitter.android", 0);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=363903149"));

			activity.startActivityForResult(intent, TWITTER_ACTIVITY);
			isOpened = true;

		} catch (Exception e) {
			Log.e(TAG, "openTwitterApp catch");

		}

		return isOpened;
	}

	/**
	 * Same two-step component search as openTwitterApp, but reports failure as false instead of
	 * following through the API.
	 */
	public static boolean openTwitterAppEx(Activity activity) {

		boolean isOpened;
		isOpened = false;
		Log.e(TAG, "openTwitterApp");

		try {

			activity.getPackageManager().getPackageInfo(
					activity.getString(R.string.twitter_package), 0);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(activity.getString(R.string.twitter_package),
					newActivity);
			intent.putExtra("user_id", 363903149L);
			intent.putExtra("screen_name", "ExampleHandle");

			if (isCallable(intent, activity)) {
				activity.startActivityForResult(intent, TWITTER_ACTIVITY);
				isOpened = true;
			} else {
				intent.setClassName(
						activity.getString(R.string.twitter_package),
						oldActivity);
				if (isCallable(intent, activity)) {
					activity.startActivityForResult(intent, TWITTER_ACTIVITY);
					isOpened = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(TAG, "openTwitterApp catch");

		}

		return isOpened;
	}

	/**
	 * True when at least one activity matches; MATCH_DEFAULT_ONLY limits matches to activities
	 * that accept CATEGORY_DEFAULT, as startActivity does.
	 */
	private static boolean isCallable(Intent intent, Activity activity) {
		List<ResolveInfo> list = activity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * True exactly when the package lookup does not throw NameNotFoundException; the fetched
	 * activity list is not read.
	 */
	public static boolean isAppInstalled(String packagename, Activity activity) {

		boolean is_installed = false;

		try {
			activity.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

			is_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return is_installed;
	}

	/**
	 * A missing package prints the stack trace and yields false.
	 */
	public static boolean checkIfTwitterAppIsInstalled(Activity activity) {

		boolean is_installed = false;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo("com.twitter.android", 0);

			if (pinfo.packageName.equalsIgnoreCase("com.twitter.android")) {
				is_installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return is_installed;
	}

	/**
	 * Builds a new client from the consumer key and secret, replacing any earlier mTwitter. On a
	 * TwitterException the activity finishes; on success mRequestToken must survive until
	 * OnActivityResultTask exchanges it.
	 */
	void login() {

		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration conf = confbuilder
				.setOAuthConsumerKey(getString(R.string.twitter_api_key)).setOAuthConsumerSecret(getString(R.string.twitter_api_secret)).build();
		mTwitter = new TwitterFactory(conf).getInstance();

		// No user access token is set before the request token is fetched.
		mTwitter.setOAuthAccessToken(null);

		try {
			// The authorization URL carries this callback; TwitterLoginActivity returns to
			// onActivityResult with code TWITTER.
			mRequestToken = mTwitter.getOAuthRequestToken("myapp://oauth");

			Intent intent = new Intent(this, TwitterLoginActivity.class);
			intent.putExtra("auth_url", mRequestToken.getAuthorizationURL());
			startActivityForResult(intent, TWITTER);

		} catch (TwitterException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Removing both keys makes the next followUs go through login again; commit writes
	 * synchronously. mTwitter is shut down but not cleared.
	 */
	void logout() {
		SharedPreferences pref = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo",

		MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.remove("access_token");
		editor.remove("access_token_secret");
		editor.commit();
		if (mTwitter != null)
			mTwitter.shutdown();
		Toast.makeText(this, "unauthorized", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when createFriendship returns normally. With tokens, success and failure
	 * both finish the activity; without them it returns false and starts login.
	 */
	protected boolean followUs() {

		boolean follow = false;

		String accessToken;
		String accessTokenSecret;

		// A client already built by login is reused here.
		if (mTwitter == null) {

			ConfigurationBuilder confbuilder = new ConfigurationBuilder();
			Configuration conf = confbuilder
					.setOAuthConsumerKey(getString(R.string.twitter_api_key))
					.setOAuthConsumerSecret(getString(R.string.twitter_api_secret))
					.build();

			mTwitter = new TwitterFactory(conf).getInstance();
		}

		SharedPreferences pref = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo",
				MODE_PRIVATE);
		accessToken = pref.getString("access_token", null);
		accessTokenSecret = pref.getString("access_token_secret",
				null);

		// Both values must be stored; one without the other counts as logged out.
		if ((accessToken != null) && (accessTokenSecret != null)) {

			mTwitter.setOAuthAccessToken(new AccessToken(accessToken, accessTokenSecret));
			try {

				mTwitter.createFriendship("ExampleHandle");
				finish();
				follow = true;
			} catch (TwitterException e) {
				e.printStackTrace();
				finish();
			}
		} else {
			new LoginTask().execute();
		}

		return follow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// For TWITTER, results other than OK and CANCELED do nothing. Unknown request codes finish
		// only on RESULT_CANCELED.
		if (requestCode == TWITTER) {

			if (resultCode == RESULT_OK) {

				new OnActivityResultTask().execute(intent);
			} else if (resultCode == RESULT_CANCELED) {
				Log.w(TAG, "Twitter auth canceled.");
				finish();
			}
		} else if (requestCode == TWITTER_ACTIVITY) {
			Log.w(TAG, "TWITTER_ACTIVITY finished.");
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			Log.w(TAG, "RESULT_CANCELED");
			finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Exchanges the verifier from the login result for an access token off the UI thread.
	 */
	class OnActivityResultTask extends MyAsyncTask<Intent, Void, Void> {

		boolean followUs = false;

		@Override
		protected void onPostExecute(Void result) {
			if (followUs) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.twitter_thank_you), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected Void doInBackground(Intent... params) {

			try {
				Intent intent = params[0];
				// Expects the result intent to carry an oauth_verifier extra; it is paired with
				// the request token saved by login.
				String oauthVerifier = intent.getExtras().getString("oauth_verifier");
				AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, oauthVerifier);

				SharedPreferences pref = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Tokens are stored under the same keys that followUs reads and logout removes.
				editor.putString("access_token", accessToken.getToken());
				editor.putString("access_token_secret", accessToken.getTokenSecret());
				editor.commit();
				// The new task finds the stored tokens, so followUs follows directly instead of
				// looping back to login.
				new FollowUsTask().execute();
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Runs followUs off the UI thread because createFriendship is a network call; the thank-you
	 * toast appears only when it returned true.
	 */
	class FollowUsTask extends MyAsyncTask<Void, Void, Void> {
		boolean followUs = false;

		@Override
		protected void onPostExecute(Void result) {
			if (followUs) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.twitter_thank_you), Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			followUs = followUs();
			return null;
		}

	}

	/**
	 * Runs login in the background because fetching the request token is a network call; nothing
	 * is done afterwards.
	 */
	class LoginTask extends MyAsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			login();
			return null;
		}

	}

}
