/*
 * Robolectric tests of the save-and-share screen and the Facebook, Twitter and follow screens it
 * opens. A local TwitterApiServer serves the OAuth and REST endpoints, and twitter4j is pointed at
 * it through system properties before any test runs. Each test clears the server's recorded
 * tweets, images and follows and its request-token count. saveScreen builds ImageSavedActivity
 * with fixed extras, and click selects a row by its item value. signIn plays the
 * TwitterLoginActivity step against the server, and token reads the stored access token.
 */
package com.elvalia.imagesavelib;

import static com.elvalia.testutil.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.cr.facebook.FacebookConnector;
import com.cr.facebook.FacebookLike;
import com.dalrelia.splashofcolor.lib.FacebookActivity;
import com.elvalia.testutil.TestImages;
import com.elvalia.twitter.FollowUsActivity;
import com.elvalia.twitter.TwitterLoginActivity;
import com.elvalia.twitter.TwitterMainActivity;
import com.elvalia.twitterstub.TwitterApiServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/** One for the class: twitter4j's tokens keep the first configuration read. */
	static TwitterApiServer server;
	/**
	 * Rewritten before each test as a 200x100 picture in the app's folder.
	 */
	File image;

	@BeforeClass
	public static void startServer() throws Exception {
		// Built with port 0; the port actually used is read back below to form the base URL.
		server = new TwitterApiServer(0);
		server.start();
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		// Set once for the whole class, before any twitter4j configuration is read.
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		image = TestImages.write(new File(Environment.getExternalStorageDirectory(), "ColorSplashEffect/saved.jpg"), 200, 100);
		// The server is shared across tests, so what it recorded is cleared each time.
		server.tweets.clear();
		server.tweetImages.clear();
		server.follows.clear();
		server.requestTokens.set(0);
	}

	/** The save screen as PipActivity.saveNormal opens it in this pro build. */
	ImageSavedActivity saveScreen() {
		// The extras turn ads and interstitials off and name the folder shown in the save toast.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageSavedActivity.class)
				.putExtra("imagePath", image.getPath()).putExtra("urlFacebookLike", "https://www.facebook.com/example")
				.putExtra("proVersionUrl", "com.elvalia.colorsplasheffect.pro").putExtra("folder", "/ColorSplashEffect/")
				.putExtra("twitter_message", "#ColorSplash ").putExtra("should_show_ads", false).putExtra("show_inter_ad", false);
		return Robolectric.buildActivity(ImageSavedActivity.class, i).setup().get();
	}

	/** Clicks the row of the given item and returns the intent it started, if any. */
	static Intent click(ImageSavedActivity a, int item) {
		ListView lv = (ListView) a.findViewById(R.id.listview_saved_image);
		// Item numbers are not adapter positions: the loop walks positions until getItem equals
		// the requested item.
		int p = 0;
		while (!lv.getAdapter().getItem(p).equals(item)) p++;
		// A freshly inflated row view is passed as the clicked view.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		// Null when the row started nothing, as with Save.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The sign-in that a started: the server's page leads to the callback (with another verifier when given). */
	void signIn(Activity a, String verifier) throws Exception {
		// A one-element array lets the lambda keep the intent it found.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Polls until an activity-for-result aimed at TwitterLoginActivity has been started.
		waitFor(500, () -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(TwitterLoginActivity.class.getName()));
		Intent login = started[0].intent;
		HttpURLConnection c = (HttpURLConnection) new URL(login.getStringExtra("auth_url")).openConnection();
		// With redirects off the response keeps its Location header, the callback URL that carries
		// the verifier.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		// A given verifier replaces the server's, so the access-token exchange fails as the failed
		// sign-in test needs.
		if (verifier != null) callback = callback.replaceAll("oauth_verifier=.*", "oauth_verifier=" + verifier);
		TwitterLoginActivity l = Robolectric.buildActivity(TwitterLoginActivity.class, login).setup().get();
		WebView web = (WebView) ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(login.getStringExtra("auth_url"), shadowOf(web).getLastLoadedUrl());
		// The login WebView's client must claim the callback URL and finish the login screen; its
		// result is then handed to the screen that asked.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(l.isFinishing());
		shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
	}

	static String token(Activity a) {
		// The preferences file and key the Twitter code stores the access token under; null means
		// no sign-in succeeded.
		return a.getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", 0).getString("access_token", null);
	}

	@Test
	public void saveScreenShowsImageAndRows() {
		ImageSavedActivity a = saveScreen();
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.saveImageImageView)).getDrawable()).getBitmap();
		// Red on the left (bits 16..23 of the ARGB pixel) and blue on the right (the low 8 bits)
		// show the picture itself is displayed.
		assertTrue((shown.getPixel(10, 50) >> 16 & 255) > 230 && (shown.getPixel(190, 50) & 255) > 230);
		ListView lv = (ListView) a.findViewById(R.id.listview_saved_image);
		StringBuilder rows = new StringBuilder();
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			rows.append(((TextView) lv.getAdapter().getView(p, null, lv).findViewById(R.id.image_saved_name)).getText()).append('|');
		// The row labels in order; the item numbers used by click below follow this order from 0.
		assertEquals("Save|Facebook|Twitter|Instagram|Send to email|Share|Social|Like us|Follow us|Contact us|Recommended|"
				+ "Mirror Image|Photo Rush|More apps|Rate Color Splash Effect Pro|", rows.toString());

		// Save starts nothing and only shows a toast naming the folder.
		assertNull(click(a, 0));
		assertEquals("Image saved to /ColorSplashEffect/ folder.", ShadowToast.getTextOfLatestToast());
		// Items 3, 4 and 5 (Instagram, email and Share) each send the saved file's URI with
		// ACTION_SEND.
		for (int item : new int[] { 3, 4, 5 }) {
			Intent send = click(a, item);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// With activity checks on, an intent nothing handles cannot start, so the Instagram row
		// shows a toast instead.
		shadowOf(a.getApplication()).checkActivities(true);
		assertNull(click(a, 3));
		assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).checkActivities(false);

		Intent like = click(a, 8);
		assertEquals(FacebookLike.class.getName(), like.getComponent().getClassName());
		assertEquals("https://www.facebook.com/example", like.getStringExtra("url"));
		// Contact us wraps the mail intent in another intent; EXTRA_INTENT holds it.
		Intent mail = click(a, 10).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Items 12, 14 and 15 (Recommended, More apps and Rate) open market URIs.
		assertEquals("market://details?id=" + a.getString(R.string.recommend_url_first), click(a, 12).getDataString());
		assertEquals("market://search?q=pub:Dalrelia Studio", click(a, 14).getDataString());
		assertEquals("market://details?id=com.elvalia.colorsplasheffect.pro", click(a, 15).getDataString());
	}

	@Test
	public void facebookPostsCaptionAndImage() throws Exception {
		// Cleared so a post left by an earlier test cannot satisfy the checks below.
		FacebookConnector.lastPostedMessage = null;
		Intent open = click(saveScreen(), 1);
		FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, open).setup().get();
		((EditText) fb.findViewById(R.id.captionText)).setText("My splash");
		fb.findViewById(R.id.fb_upload).performClick();
		// The upload completes off the click, so the test waits for the success toast.
		waitFor(500, () -> "Facebook updated !".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("My splash", FacebookConnector.lastPostedMessage);
		Bitmap posted = BitmapFactory.decodeByteArray(FacebookConnector.lastPostedImage, 0, FacebookConnector.lastPostedImage.length);
		assertTrue((posted.getPixel(10, 50) >> 16 & 255) > 230 && (posted.getPixel(190, 50) & 255) > 230);

		// A second screen from the same intent checks that cancel finishes it.
		FacebookActivity other = Robolectric.buildActivity(FacebookActivity.class, open).setup().get();
		other.findViewById(R.id.fb_cancel).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void twitterSignsInThenTweetsImage() throws Exception {
		Intent open = click(saveScreen(), 2);
		TwitterMainActivity t = Robolectric.buildActivity(TwitterMainActivity.class, open).setup().get();
		// With no stored token, tweeting starts the sign-in first; the tweet follows it.
		t.findViewById(com.elvalia.twitter.R.id.twitter_tweet).performClick();
		signIn(t, null);
		waitFor(500, () -> "Tweet sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("#ColorSplash ", server.tweets.get(0));
		// The tweet carries the saved file's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(image.toPath()), server.tweetImages.get(0));
		assertNotNull(token(t));
	}

	@Test
	public void twitterFailedSignInPostsNothing() throws Exception {
		TwitterMainActivity t = Robolectric.buildActivity(TwitterMainActivity.class, click(saveScreen(), 2)).setup().get();
		t.findViewById(com.elvalia.twitter.R.id.twitter_tweet).performClick();
		// A wrong verifier ends with the screen finishing, a failure toast, no tweet and no stored
		// token.
		signIn(t, "wrong");
		waitFor(500, t::isFinishing);
		assertEquals("Could not tweet: sign-in or sending failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.tweets.isEmpty());
		assertNull(token(t));
	}

	@Test
	public void followUsSignsInThenUsesStoredTokens() throws Exception {
		ImageSavedActivity a = saveScreen();
		FollowUsActivity f = Robolectric.buildActivity(FollowUsActivity.class, click(a, 9)).setup().get();
		// The first follow has no token yet and signs in.
		f.findViewById(R.id.fallow_button).performClick();
		signIn(f, null);
		waitFor(500, () -> "Thank you for following us!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ExampleHandle", server.follows.get(0));

		// Reset so the wait below can only pass on a new toast.
		ShadowToast.reset();
		FollowUsActivity again = Robolectric.buildActivity(FollowUsActivity.class, click(a, 9)).setup().get();
		again.findViewById(R.id.fallow_button).performClick();
		waitFor(500, () -> "Thank you for following us!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.follows.size());
		// Only one request token across both follows: the second one used the stored tokens.
		assertEquals(1, server.requestTokens.get());
	}

	@Test
	public void followWithTwitterAppInstalledOpensIt() {
		PackageInfo twitterApp = new PackageInfo();
		twitterApp.packageName = "com.twitter.android";
		// With the Twitter app installed, follow opens it through a twitter URI and asks the
		// server for no token.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitterApp);
		FollowUsActivity f = Robolectric.buildActivity(FollowUsActivity.class, click(saveScreen(), 9)).setup().get();
		f.findViewById(R.id.fallow_button).performClick();
		assertEquals("twitter://user?user_id=363903149", shadowOf(f).getNextStartedActivity().getDataString());
		assertEquals(0, server.requestTokens.get());
	}
}
