/*
 * Shows the image whose file path comes in the launching intent's "imagePath" extra, takes a
 * caption, and posts both to a Facebook wall through FacebookConnector. An upload click logs in
 * first when the session is invalid, then posts on a background thread. Success is reported back
 * on the UI thread through mFacebookHandler. Whether a banner ad shows and which Flurry key is
 * used both depend on the package name containing "colorme".
 */
package com.dalrelia.splashofcolor.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cr.facebook.FacebookConnector;
import com.cr.facebook.SessionEvents;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class FacebookActivity extends Activity {
	// Your Facebook Application ID must be set before running this example
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private static final String FACEBOOK_PERMISSION_OFFLINE_ACCESS = "offline_access";
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it from
	 * the upload thread run where Toast and finish are allowed.
	 */
	private final Handler mFacebookHandler = new Handler();
	private FacebookConnector facebookConnector;
	RelativeLayout layout_2;
	String imagePath;
	EditText fbEditText;
	Bitmap screenshot;
	AdView adWhirlLayout;

	/**
	 * Posted only after facebookWallPost returns without throwing; it shows a toast and closes the
	 * activity.
	 */
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Facebook updated !",
					Toast.LENGTH_LONG).show();
			finish();
		}
	};
	/**
	 * Filled from the caption field at click time; the background thread reads it, so later edits
	 * are not posted.
	 */
	String captionString = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_layout);
		facebookConnector = new FacebookConnector(FACEBOOK_APPID, this,
				getApplicationContext(), new String[] { FACEBOOK_PERMISSION,
						FACEBOOK_PERMISSION_OFFLINE_ACCESS });
		// The launching intent must carry extras with "imagePath", since getExtras returns null
		// otherwise; decodeFile gives null for a file it cannot decode.
		imagePath = getIntent().getExtras().getString("imagePath");
		screenshot = BitmapFactory.decodeFile(imagePath);
		ImageView fbImageView = (ImageView) findViewById(R.id.fbImageView);
		fbImageView.setImageBitmap(screenshot);
		fbEditText = (EditText) findViewById(R.id.captionText);
		layout_2 = (RelativeLayout) findViewById(R.id.facebook_layout);
		// Ads appear only when the package name, lower-cased, contains "colorme".
		if (shouldShowAds()) {
			RelativeLayout.LayoutParams layoutParamsTop = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner is pinned to the top.
			layoutParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			adWhirlLayout = new AdView(this, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");

			{
				// 50 dp turned into pixels, e.g. 100 px at density 2.0.
				adWhirlLayout.setMinimumHeight((int) (50 * getResources()
						.getDisplayMetrics().density));
			}
			adWhirlLayout.loadAd(new AdRequest());

			adWhirlLayout.setId(253423);
			layout_2.setGravity(Gravity.CENTER_HORIZONTAL);
			layout_2.addView(adWhirlLayout, layoutParamsTop);
			layout_2.invalidate();

		}
	}

	/**
	 * Upload copies the caption before posting; cancel closes without posting.
	 */
	public void myClickHandler(View view) {
		if (view.getId() == R.id.fb_upload) {
			captionString = fbEditText.getText().toString();
			postMessage(false);
		} else if (view.getId() == R.id.fb_cancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the login activity's result to the Facebook SDK so the authorization started by
		// facebookConnector.login() can finish.
		facebookConnector.getFacebook().authorizeCallback(requestCode,
				resultCode, data);
	}

	/**
	 * Flurry
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		String flurryKey=null;
		// Uses the same package-name test as shouldShowAds to choose the Flurry key.
		if(isPackageColorMe()) flurryKey="YOUR_FLURRY_KEY_COLORME";
		else flurryKey="YOUR_FLURRY_KEY";
		FlurryAgent.onStartSession(this,flurryKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLoginStatus();
	}

	@Override
	public void onDestroy() {
		// The ad view exists only when shouldShowAds was true in onCreate, so it may be null.
		if (adWhirlLayout != null) {
			adWhirlLayout.destroy();
		}
		super.onDestroy();
	}

	public void updateLoginStatus() {
	}

	public void postMessage(final boolean isPublic) {
		// With a valid session the post goes out at once; otherwise a listener that posts after a
		// successful login is registered and login starts. A failed login posts nothing.
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread(isPublic);
		} else {
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {

				public void onAuthSucceed() {
					postMessageInThread(isPublic);
				}

				public void onAuthFail(String error) {
				}
			};
			SessionEvents.addAuthListener(listener);
			facebookConnector.login();
		}
	}

	private void postMessageInThread(final boolean isPublic) {
		// The wall post runs off the UI thread. The activity finishes as soon as the thread
		// starts, so the user sees only the posted toast on success, and failures are only logged.
		Thread t = new Thread() {
			public void run() {
				try {

					facebookConnector.facebookWallPost(captionString, screenshot,
							isPublic);
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e("fcbk", "Error sending msg", ex);
				}
			}
		};
		t.start();
		finish();
	}
	public boolean shouldShowAds() {
		return getPackageName().toLowerCase().contains(
				"colorme");
	}
	public boolean isPackageColorMe()
	{
		return this.getPackageName().toLowerCase().contains("colorme");
	}	
}
