/*
 * Exercises the saved-sessions screen under Robolectric: the list built from session folders on
 * external storage, opening a session from a row, deleting by icon and by context menu, the
 * load-image dialog chain into the editor, and the rate, promo, link and back controls. reset()
 * runs before every test and fixes where sessions live. session() then writes folders under root,
 * either before start() or before a pause/resume, so the screen reads them when it loads. start()
 * reaches the screen the way a user does, through the start screen's saved-sessions button. The
 * helpers row, click and next all read the fields a and list, so start() must run before any of
 * them.
 */
package com.dalrelia.splashofcolor.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.colorsplasheffect.pro.ColorSplashActivity;
import com.elvalia.testutil.TestImages;
import com.elvalia.testutil.Texts;
import com.elvalia.testutil.Waits;
import com.elvalia.twitter.FollowUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SessionListActivityTest {

	/**
	 * Folder that session() writes into and that the screen is expected to list; set anew in
	 * reset() for every test.
	 */
	File root;
	/**
	 * Kept so a test can drive lifecycle steps such as pause and resume after start().
	 */
	ActivityController<SessionListActivity> controller;
	SessionListActivity a;
	ListView list;

	@Before
	public void reset() throws Exception {
		// the adapter's static folder: each test has its own storage
		java.lang.reflect.Field f = SessionArrayAdapter.class.getDeclaredField("ASSETS_DIR");
		// setAccessible lets the reflective write succeed whatever access the field declares, and
		// set(null, ...) works only because the field is static.
		f.setAccessible(true);
		f.set(null, "");
		// Robolectric's environment shadow reports external storage as mounted, so code that reads
		// the storage state sees it as usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory() + "/ColorSplashEffect/session/");
	}

	/** Opens the screen as the app does: start screen, then its saved sessions button. */
	void start() {
		// setup() runs create, start and resume on the start screen before its button is clicked.
		ColorSplashActivity splash = Robolectric.buildActivity(ColorSplashActivity.class).setup().get();
		splash.findViewById(R.id.saved_sessions_label).performClick();
		// getNextStartedActivity hands over the intent the click started, so the list screen is
		// built with exactly the extras the start screen supplies.
		controller = Robolectric.buildActivity(SessionListActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		a = controller.get();
		list = (ListView) a.findViewById(R.id.list);
		// Runs everything posted to the main looper during setup, so the list is in its loaded
		// state before any assertion.
		idle();
	}

	/**
	 * Creates one session folder: an empty "bottom" file only when bottom is true, and an 8x6
	 * image under the name thumb when thumb is non-null; the tests show that a folder without
	 * "bottom" is not listed.
	 */
	File session(String name, long time, String thumb, boolean bottom) throws Exception {
		File d = new File(root, name);
		d.mkdirs();
		if (bottom) new File(d, "bottom").createNewFile();
		if (thumb != null) TestImages.write(new File(d, thumb), 8, 6);
		// Set last, because creating files inside the folder changes its modification time and
		// would spoil the newest-first order.
		d.setLastModified(time);
		return d;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null convertView makes the adapter build a fresh row on every call, so the row reflects
	 * position i and not a recycled view.
	 */
	View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	Intent click(int id) {
		a.findViewById(id).performClick();
		return next();
	}

	/**
	 * Consumes the next started intent and returns null when nothing was started, which the rate
	 * test relies on.
	 */
	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Folders get times i*100000, so s6 is the newest; "nobottom" is newer still but has no bottom
	 * file.
	 */
	@Test
	public void listShowsSessionFoldersNewestFirst() throws Exception {
		start();
		assertEquals(0, list.getCount());
		// Only s6 ("thumb") and s5 ("thumb.png") get images, which lets the icon check cover both
		// file names.
		for (int i = 1; i <= 6; i++)
			session("s" + i, i * 100000L, i == 6 ? "thumb" : i == 5 ? "thumb.png" : null, true);
		session("nobottom", 900000L, "thumb", false);
		// The count rises from 0 to 6 only if resuming rescans the folder; 6 rather than 7 because
		// "nobottom" is skipped.
		controller.pause().resume();
		assertEquals(6, list.getCount());
		idle();
		Texts.assertWhole(a.getWindow().getDecorView());
		// Expected row backgrounds by position; position 5 expects the same value as position 0.
		int[] colours = { 0xFFF48FB1, 0xFFB39DDB, 0xFFFFF59D, 0xFFFFCC80, 0xFFE6EE9C, 0xFFF48FB1 };
		for (int i = 0; i < 6; i++) {
			// Newest first: position 0 is s6 (time 600000) and position 5 is s1.
			assertEquals("s" + (6 - i), ((Session) list.getItemAtPosition(i)).resourceId);
			assertEquals(colours[i], ((ColorDrawable) row(i).getBackground().getCurrent()).getColor());
		}
		String name = ((TextView) row(0).findViewById(R.id.session_name)).getText().toString();
		// The row title ends with the folder time in locale format, here s6's 600000.
		assertTrue(name.endsWith(new Date(600000L).toLocaleString()));
		// Rows 0 and 1 are s6 and s5, the two with thumbnails; an intrinsic width of 8 matches the
		// 8x6 image written by session().
		for (int i = 0; i < 2; i++)
			assertEquals(8, ((ImageView) row(i).findViewById(R.id.session_icon)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void tapOnRowOpensThatSession() throws Exception {
		// Created before start() so the first load already lists them, "newer" at position 0 and
		// "older" at position 1.
		session("older", 100000L, null, true);
		session("newer", 200000L, null, true);
		start();
		list.performItemClick(row(1), 1, 1);
		Intent i = next();
		assertEquals(ShaderActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isSession", false));
		assertEquals("older", i.getStringExtra("selectedSession"));
	}

	@Test
	public void deleteIconAsksThenDeletesInBackground() throws Exception {
		File keep = session("keep", 100000L, null, true);
		File gone = session("gone", 200000L, "thumb", true);
		start();
		// Child 0 is "gone" (200000 is newer than 100000); the negative button must leave both the
		// row and the folder in place.
		list.getChildAt(0).findViewById(R.id.session_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, list.getCount());
		assertTrue(gone.exists());

		// After the positive button the row disappears at once, while the files are deleted behind
		// a progress dialog; waitFor lets that dialog close before the folder is checked.
		list.getChildAt(0).findViewById(R.id.session_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getCount());
		waitFor(ShadowDialog.getLatestDialog());
		assertFalse(gone.exists());
		assertTrue(keep.exists());
	}

	@Test
	public void contextMenuDeletesWithoutAsking() throws Exception {
		// "nobottom" is the newest but is not listed, so child 0 is "gone" and the only remaining
		// row is "keep".
		session("nobottom", 300000L, null, false);
		File gone = session("gone", 200000L, null, true);
		session("keep", 100000L, null, true);
		start();
		list.showContextMenuForChild(list.getChildAt(0));
		// Item 0 of the context menu deletes at once, with no confirmation dialog in between.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(1, list.getCount());
		assertEquals("keep", ((Session) list.getItemAtPosition(0)).resourceId);
		waitFor(ShadowDialog.getLatestDialog());
		assertFalse(gone.exists());
	}

	/**
	 * Fails unless the latest dialog is a ProgressDialog, then passes Waits.waitFor a limit of 200
	 * and a condition that becomes true once the dialog stops showing.
	 */
	void waitFor(Dialog progress) throws Exception {
		assertTrue(progress instanceof ProgressDialog);
		Waits.waitFor(200, () -> !progress.isShowing());
	}

	/**
	 * Opens the load-image dialog, presses the given button, checks that the press also dismissed
	 * the dialog, and returns the intent it started.
	 */
	Intent pickWith(int button) {
		a.findViewById(R.id.loadImage).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SelectImageDialog);
		Texts.assertWhole(d.getWindow().getDecorView());
		d.findViewById(button).performClick();
		assertFalse(d.isShowing());
		return next();
	}

	@Test
	public void loadImageDialogPicksAndOpensImage() throws Exception {
		start();
		// Camera gives a capture intent, while crop and gallery both go through a chooser.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pickWith(R.id.button_camera).getAction());
		assertEquals(Intent.ACTION_CHOOSER, pickWith(R.id.button_crop).getAction());
		Intent pick = pickWith(R.id.button_gallery);
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// A 40x30 image placed next to the session folder; the gallery result hands it back as a
		// file Uri.
		File img = TestImages.write(new File(root.getParent(), "pick.png"), 40, 30);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		idle();
		ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.open_image_listview);
		// Three size rows for the picked image; row 0 is expected to reach the editor with
		// SIZE_OPTION 2 and isSession false.
		assertEquals(3, sizes.getCount());
		sizes.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(ShaderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(img.getPath(), i.getStringExtra("selectedImagePath"));
		assertFalse(i.getBooleanExtra("isSession", true));
		assertEquals(2, i.getIntExtra("SIZE_OPTION", -1));
	}

	/**
	 * Yes closes the dialog and opens the store page for this app's own package; No closes it and
	 * starts nothing, so next() returns null.
	 */
	@Test
	public void rateDialogYesOpensStoreNoCloses() {
		start();
		a.findViewById(R.id.btn_rate_me).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogRateMe && d.isShowing());
		d.findViewById(R.id.btn_rate_me_yes).performClick();
		assertFalse(d.isShowing());
		assertEquals("market://details?id=" + a.getPackageName(), next().getDataString());
		a.findViewById(R.id.btn_rate_me).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_rate_me_no).performClick();
		assertFalse(d.isShowing());
		assertNull(next());
	}

	/**
	 * Go-pro and other-apps are GONE, yet performClick still runs their listeners, so their
	 * targets are checked anyway.
	 */
	@Test
	public void otherButtonsAndBack() {
		start();
		assertEquals(View.GONE, a.findViewById(R.id.btn_go_pro).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_other_apps).getVisibility());
		a.findViewById(R.id.btn_go_pro).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.more_apps_yes).performClick();
		assertEquals("market://details?id=com.examplestudio.colorsplasheffect.pro", next().getDataString());
		assertEquals("market://search?q=pub:Example Studio", click(R.id.btn_other_apps).getDataString());
		assertEquals(FollowUsActivity.class.getName(), click(R.id.btn_twitter_follow).getComponent().getClassName());
		assertEquals(Utility.FACEBOOK_PAGE, click(R.id.btn_facebook).getDataString());
		assertTrue(click(R.id.btn_instagram).getDataString().contains("instagram.com"));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/**
	 * Both dialogs are built directly rather than from a button; SizeOptionsDialog lists the given
	 * strings in the order given.
	 */
	@Test
	public void colorizerAndSizeDialogsShowTheirLayouts() {
		start();
		ColorizerCustomDialog c = new ColorizerCustomDialog(a, R.style.select_image_theme);
		c.show();
		assertEquals(a.getString(R.string.sessions_colorizer_message), ((TextView) c.findViewById(android.R.id.text1)).getText().toString());
		SizeOptionsDialog s = new SizeOptionsDialog(a, new String[] { "Small", "Large" });
		s.show();
		ListView l = (ListView) s.findViewById(R.id.size_listview);
		assertEquals(2, l.getCount());
		assertEquals("Large", l.getItemAtPosition(1));
	}
}
