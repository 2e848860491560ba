/*
 * Tests the start screen: layout, the first-run dialogs chosen from shared preferences, the
 * gallery, camera and share/edit routes into the size dialog and editor, the link buttons, the
 * promo activity, the back-press prompt and BitmapResizer.decodeFileSize. seenBefore() writes the
 * preferences an earlier launch would leave, so later starts show or skip dialogs as each test
 * needs. start() launches the activity and idles the main looper, so dialogs and fragments posted
 * at startup exist before the checks. sizeList and rowSizes are public static so other tests can
 * read the size dialog.
 */
package com.elvalia.colorsplasheffect.pro;

import static com.elvalia.testutil.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.dalrelia.splashofcolor.lib.BitmapResizer;
import com.dalrelia.splashofcolor.lib.Pair;
import com.dalrelia.splashofcolor.lib.SessionListActivity;
import com.dalrelia.splashofcolor.lib.ShaderActivity;
import com.elvalia.promodialog.NewAppsFragment;
import com.elvalia.promodialog.PromoActivity;
import com.elvalia.testutil.TestImages;
import com.elvalia.testutil.Texts;
import com.elvalia.twitter.FollowUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** Marks the change log as seen and sets the promo counter, as earlier starts leave them. */
	void seenBefore(int cloneCount) {
		new com.dalrelia.splashofcolor.lib.ChangeLog(context).firstRun();
		// commit writes synchronously, so the next start() already reads the new count.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("clone_count", cloneCount).commit();
	}

	ColorSplashActivity start(Intent intent) {
		ColorSplashActivity a = Robolectric.buildActivity(ColorSplashActivity.class, intent).setup().get();
		// Idling runs what startup posted, such as dialogs and fragment transactions.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	ColorSplashActivity start() {
		return start(new Intent(context, ColorSplashActivity.class));
	}

	File image(String name, int w, int h) throws Exception {
		return TestImages.write(new File(context.getCacheDir(), name), w, h);
	}

	/**
	 * Fails unless the latest dialog exists and is showing, then returns its size list.
	 */
	public static ListView sizeList() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return (ListView) d.findViewById(R.id.open_image_listview);
	}

	public static String[] rowSizes(ListView lv) {
		String[] sizes = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < sizes.length; i++) {
			// Each row's size is a "WxH" string, as the expected arrays below show.
			sizes[i] = ((Pair) lv.getAdapter().getItem(i)).size;
		}
		return sizes;
	}

	/**
	 * Checks only that go-pro is hidden and the texts fit; the rendered screen is also written to
	 * target/start-screen.png and its path printed for a person to look at.
	 */
	@Test
	public void launcherShowsStartScreen() throws Exception {
		ColorSplashActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.btn_go_pro).getVisibility());
		View root = a.getWindow().getDecorView();
		Texts.assertWhole(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen: " + png);
	}

	/**
	 * A fresh start shows the change log. With it marked seen and clone_count 2 the promo fragment
	 * appears. With clone_count 0 and four recorded launches there is no promo but a new alert,
	 * different from the change log, is showing.
	 */
	@Test
	public void firstStartShowsChangeLogThenPromoThenRatePrompt() {
		start();
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(log.isShowing());
		assertEquals(context.getString(R.string.changelog_title), shadowOf(log).getTitle().toString());

		seenBefore(2);
		ColorSplashActivity a = start();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_promo_dialog") instanceof NewAppsFragment);

		seenBefore(0);
		context.getSharedPreferences("appirater", 0).edit().putInt("launches", 4).commit();
		a = start();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_promo_dialog"));
		assertNotSame(log, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Rows halve each time: 400x300, 200x150, 100x75. Row 1 reaches the editor with SIZE_OPTION 1,
	 * and MAX_SIZE is at least 1024.
	 */
	@Test
	public void galleryImageOpensSizeDialogAndRowStartsEditor() throws Exception {
		seenBefore(0);
		ColorSplashActivity a = start();
		a.findViewById(R.id.button_gallery).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File f = image("pick.png", 400, 300);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

		ListView lv = sizeList();
		assertArrayEquals(new String[] { "400x300", "200x150", "100x75" }, rowSizes(lv));
		assertEquals("Full Res", ((Pair) lv.getAdapter().getItem(0)).name);
		lv.performItemClick(null, 1, 1);
		Intent shader = shadowOf(a).getNextStartedActivity();
		assertEquals(ShaderActivity.class.getName(), shader.getComponent().getClassName());
		assertEquals(f.getPath(), shader.getStringExtra("selectedImagePath"));
		assertEquals(1, shader.getIntExtra("SIZE_OPTION", -1));
		assertFalse(shader.getBooleanExtra("isSession", true));
		assertTrue(shader.getIntExtra("MAX_SIZE", 0) >= 1024);
	}

	/**
	 * A shared 64x48 image gives rows 64x48, 32x24 and 16x12. An edit intent pointing at a text
	 * file opens no new dialog, so the latest dialog is still the same object.
	 */
	@Test
	public void imageSentByAnotherAppOpensSizeDialogButNoImageDoesNot() throws Exception {
		seenBefore(0);
		File f = image("sent.jpg", 64, 48);
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)).setType("image/*"));
		assertArrayEquals(new String[] { "64x48", "32x24", "16x12" }, rowSizes(sizeList()));

		File text = new File(context.getCacheDir(), "note.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		Dialog before = ShadowDialog.getLatestDialog();
		start(new Intent(Intent.ACTION_EDIT).setData(Uri.fromFile(text)));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/**
	 * The capture intent names its output file; the test writes an 80x60 image there as a camera
	 * would, then returns RESULT_OK with null data and waits for a new dialog to appear.
	 */
	@Test
	public void cameraPhotoOpensSizeDialog() throws Exception {
		seenBefore(0);
		ColorSplashActivity a = start();
		a.findViewById(R.id.button_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory), "cam.jpg").getPath(), out.getPath());
		TestImages.write(new File(out.getPath()), 80, 60);
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(300, () -> ShadowDialog.getLatestDialog() != before);
		assertArrayEquals(new String[] { "80x60", "40x30", "20x15" }, rowSizes(sizeList()));
	}

	String clickAndGetStarted(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Explicit intents are compared by class name, the rest by action and data string.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
	}

	/**
	 * Each button is checked by the activity or the action and address it starts.
	 */
	@Test
	public void linkButtonsOpenTheirTargets() {
		seenBefore(0);
		ColorSplashActivity a = start();
		assertEquals(PromoActivity.class.getName(), clickAndGetStarted(a, R.id.button_select_more_apps));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.elvalia.colorsplasheffect.pro", clickAndGetStarted(a, R.id.btn_rate_me));
		assertTrue(clickAndGetStarted(a, R.id.btn_facebook).startsWith(Intent.ACTION_VIEW + " https://www.facebook.com/"));
		assertTrue(clickAndGetStarted(a, R.id.btn_instagram).startsWith(Intent.ACTION_VIEW + " https://instagram.com/"));
		assertEquals(FollowUsActivity.class.getName(), clickAndGetStarted(a, R.id.btn_twitter_follow));
		assertEquals(SessionListActivity.class.getName(), clickAndGetStarted(a, R.id.saved_sessions_label));
	}

	/**
	 * Yes on the promo dialog opens a store page and finishes the promo activity.
	 */
	@Test
	public void promoActivityShowsPromoAndClosesWithIt() {
		PromoActivity p = Robolectric.buildActivity(PromoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_promo_dialog_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(p).getNextStartedActivity().getDataString().startsWith("market://details?id="));
		assertTrue(p.isFinishing());
	}

	/**
	 * A normal back press finishes and raises keyBackCount from 0 to 1. With the stored count at
	 * 27, back shows a dialog instead, leaves new_badge_count at 5, and its yes button opens a
	 * publisher search and then finishes.
	 */
	@Test
	public void backFinishesExceptOnTheCountedPressWhichAsksFirst() {
		seenBefore(0);
		ColorSplashActivity a = start();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("keyBackCount", 0));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("keyBackCount", 27).putInt("new_badge_count", 5).commit();
		a = start();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context).getInt("new_badge_count", 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.more_apps_yes).performClick();
		assertEquals("market://search?q=pub:Dalrelia Studio", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
	}

	/**
	 * A missing file gives null; a 400x200 image with limit 400 gives (-1, -1) because it already
	 * fits; with limit 100 it gives (100, 50), both sides divided by 4 so the aspect ratio holds.
	 */
	@Test
	public void decodeFileSizeTellsNoImageFitsAndScaled() throws Exception {
		File f = image("size.png", 400, 200);
		assertNull(BitmapResizer.decodeFileSize(new File(context.getCacheDir(), "missing.png"), 100));
		assertEquals(new Point(-1, -1), BitmapResizer.decodeFileSize(f, 400));
		assertEquals(new Point(100, 50), BitmapResizer.decodeFileSize(f, 100));
	}
}
