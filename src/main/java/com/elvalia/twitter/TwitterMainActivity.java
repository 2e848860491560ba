/*
 * Shows a preview of the image and an editable message, then posts both to Twitter through
 * twitter4j. On a tweet tap, stored access tokens let TweetTask post at once. Without them,
 * LoginTask gets a request token and starts TwitterLoginActivity. Its verifier comes back through
 * onActivityResult into TweetTask, which swaps it for access tokens, stores them and then posts.
 * Every path ends by finishing the activity.
 */
package com.elvalia.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.common_libs.MyAsyncTask;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Tweets the image of the "imagePath" extra with the text of the "twitter_message" extra, which the
 * user may edit first. Without stored tokens the user signs in through TwitterLoginActivity first;
 * the tokens are kept where FollowUsActivity keeps them, so one sign-in serves both screens.
 */
public class TwitterMainActivity extends Activity {

	/**
	 * Request code that ties onActivityResult to the sign-in started by LoginTask.
	 */
	final int TWITTER = 187;
	static final String PREFERENCES = "com.elvalia.twitter.android-twitter-oauth-demo";
	public static final String TAG = TwitterMainActivity.class.getSimpleName();

	private Twitter mTwitter;
	/**
	 * Written by LoginTask and read by TweetTask, which needs the same token to exchange the
	 * verifier.
	 */
	private RequestToken mRequestToken;
	String imagePath;
	String tweetText;
	EditText messageEditText;
	Bitmap screenshot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_main);

		Bundle extras = getIntent().getExtras();
		imagePath = extras.getString("imagePath");
		// The preview only: the tweet sends the file itself.
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Defaults to 1, a full-size decode. A value of 4 decodes a quarter of the width and
		// height.
		o.inSampleSize = extras.getInt("insamplesize", 1);
		screenshot = BitmapFactory.decodeFile(imagePath, o);
		((ImageView) findViewById(R.id.twitter_image_view)).setImageBitmap(screenshot);
		messageEditText = (EditText) findViewById(R.id.twitter_message_text);
		messageEditText.setText(extras.getString("twitter_message"));

		// The consumer key and secret come from string resources. The access token is added later,
		// per user.
		Configuration conf = new ConfigurationBuilder()
				.setOAuthConsumerKey(getString(R.string.twitter_api_key))
				.setOAuthConsumerSecret(getString(R.string.twitter_api_secret)).build();
		mTwitter = new TwitterFactory(conf).getInstance();
	}

	public void myClickHandler(View view) {
		if (view.getId() == R.id.twitter_tweet) {
			// Read here on the main thread, because TweetTask reads the field in the background.
			tweetText = messageEditText.getText().toString();
			SharedPreferences pref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			String accessToken = pref.getString("access_token", null);
			String accessTokenSecret = pref.getString("access_token_secret", null);
			// Both halves are needed to build an AccessToken. If either is missing, the user signs
			// in again.
			if (accessToken != null && accessTokenSecret != null) {
				// The token must be set before TweetTask runs, since this path passes it no
				// verifier.
				mTwitter.setOAuthAccessToken(new AccessToken(accessToken, accessTokenSecret));
				new TweetTask().execute();
			} else {
				new LoginTask().execute();
			}
		} else if (view.getId() == R.id.twitter_cancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other request codes are left to the superclass.
		if (requestCode == TWITTER) {
			if (resultCode == RESULT_OK) {
				// Passing the verifier makes TweetTask exchange it for access tokens before it
				// posts.
				new TweetTask().execute(intent.getStringExtra("oauth_verifier"));
			} else {
				// A declined sign-in or the back key lands here, and the screen closes without
				// posting.
				Log.w(TAG, "Twitter auth canceled.");
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The preview bitmap belongs to this activity, so its memory is freed when the activity
		// goes.
		if (screenshot != null)
			screenshot.recycle();
		super.onDestroy();
	}

	/** Gets a request token, then opens the sign-in page. */
	class LoginTask extends MyAsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The callback URL is the one TwitterLoginActivity watches for to capture the
				// verifier.
				mRequestToken = mTwitter.getOAuthRequestToken(TwitterLoginActivity.CALLBACK_URL);
				return mRequestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				Log.e(TAG, "Error getting the request token", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			// A null URL means getting the request token failed, so the user sees the failure
			// toast and the screen closes.
			if (authUrl == null) {
				Toast.makeText(getApplicationContext(), R.string.sharing_tweet_failed, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Intent intent = new Intent(TwitterMainActivity.this, TwitterLoginActivity.class);
			intent.putExtra("auth_url", authUrl);
			startActivityForResult(intent, TWITTER);
		}
	}

	/** Given the sign-in's verifier, gets and keeps the access token first; then tweets. */
	class TweetTask extends MyAsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... verifier) {
			try {
				// Only the sign-in path passes a verifier. The stored-token path calls execute
				// with no arguments.
				if (verifier.length > 0) {
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier[0]);
					// Stored under the keys myClickHandler reads, so the next tweet skips sign-in.
					getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
							.putString("access_token", accessToken.getToken())
							.putString("access_token_secret", accessToken.getTokenSecret())
							.commit();
				}
				StatusUpdate status = new StatusUpdate(tweetText);
				// Attaches the file at imagePath, not the downsampled preview.
				status.media(new File(imagePath));
				mTwitter.updateStatus(status);
				return true;
			} catch (TwitterException e) {
				Log.e(TAG, "Error sending the tweet", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			// Both outcomes close the screen, with a toast that says which one happened.
			Toast.makeText(getApplicationContext(), sent ? R.string.sharing_tweet_sent : R.string.sharing_tweet_failed,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
