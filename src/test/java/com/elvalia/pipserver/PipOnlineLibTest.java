package com.elvalia.pipserver;

import static com.elvalia.testutil.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.pipcameralib.PipActivity;
import com.elvalia.pipcameralib.UtilityPip;
import com.elvalia.pipserverstub.FrameServer;
import com.elvalia.testutil.TestImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PipOnlineLibTest {

	Application app = RuntimeEnvironment.getApplication();
	FrameServer server;

	@Before
	public void startServer() throws Exception {
		server = new FrameServer(new File("stubs/frames"), 0);
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pip_server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	PipActivity start() throws Exception {
		File image = TestImages.write(new File(app.getCacheDir(), "photo.png"), 200, 150);
		Intent intent = new Intent(app, PipActivity.class).putExtra("selectedImagePath", image.getPath()).putExtra("MAX_SIZE", 600);
		return Robolectric.buildActivity(PipActivity.class, intent).setup().get();
	}

	GridView open(PipActivity a) throws Exception {
		a.findViewById(R.id.pip_online_open_lib).performClick();
		GridView grid = a.findViewById(R.id.pip_online_grid);
		waitFor(1000, () -> grid.getCount() == 2);
		return grid;
	}

	String itemText(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	File download(PipActivity a) throws Exception {
		GridView grid = open(a);
		grid.performItemClick(null, 0, 0);
		waitFor(1000, () -> !grid.isShown());
		return PipOnlineLib.getDirectory(app, "frame1");
	}

	@Test
	public void listShowsServerFramesAndMarksDownloaded() throws Exception {
		File dir = PipOnlineLib.getDirectory(app, "frame2");
		dir.mkdirs();
		for (File f : new File("stubs/frames/frame2").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		GridView grid = open(start());
		assertTrue(grid.isShown());
		assertEquals("Download", itemText(grid, 0));
		assertEquals("On device", itemText(grid, 1));
		// a frame already on the device is not downloaded again: the list just closes
		grid.performItemClick(null, 1, 1);
		assertFalse(grid.isShown());
	}

	@Test
	public void tapDownloadsFrameAndSelectsItFirst() throws Exception {
		PipActivity a = start();
		assertEquals(4, download(a).list().length);
		shadowOf(Looper.getMainLooper()).idle();
		// strip position 1 shows frame1's shade (green) and is highlighted
		RecyclerView strip = a.findViewById(com.elvalia.pipcameralib.R.id.pip_recyler);
		ImageView item = (ImageView) strip.getLayoutManager().findViewByPosition(1);
		assertEquals(0xff28a03c, ((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(2, 2));
		assertEquals(a.getResources().getColor(com.elvalia.pipcameralib.R.color.footer_button_color_pressed), ((ColorDrawable) item.getBackground()).getColor());
		// the picture has frame1: green border (shade x 10 = 64 in the 1280 save), photo in its window
		a.myClickHandler(a.findViewById(com.elvalia.pipcameralib.R.id.button_save_pip_image));
		Intent[] saved = { null };
		waitFor(1000, () -> (saved[0] = shadowOf(a).getNextStartedActivity()) != null);
		Bitmap b = BitmapFactory.decodeFile(saved[0].getStringExtra("imagePath"));
		int border = b.getPixel(64, 640), photo = b.getPixel(400, 640);
		assertTrue(Color.green(border) > 130 && Color.red(border) < 80);
		assertTrue(Color.red(photo) > 200 && Color.blue(photo) < 60);
	}

	@Test
	public void nextStartListsDownloadedFrameFromStorage() throws Exception {
		download(start());
		PipActivity a = start();
		RecyclerView strip = a.findViewById(com.elvalia.pipcameralib.R.id.pip_recyler);
		assertEquals(UtilityPip.pipEntityArray.length + 1, strip.getAdapter().getItemCount());
		assertEquals("On device", itemText(open(a), 0));
	}

	@Test
	public void backAndNavBackHideList() throws Exception {
		PipActivity a = start();
		GridView grid = open(a);
		a.findViewById(R.id.pip_online_nav_back).performClick();
		assertFalse(grid.isShown());
		open(a);
		a.onBackPressed();
		assertFalse(grid.isShown());
	}

	String dialogMessage() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void serverDownShowsDownloadError() throws Exception {
		GridView grid = open(start());
		server.stop();
		grid.performItemClick(null, 0, 0);
		waitFor(1000, () -> "A frame file could not be downloaded.".equals(dialogMessage()));
		start().findViewById(R.id.pip_online_open_lib).performClick();
		waitFor(1000, () -> "Download failed.".equals(dialogMessage()));
	}

	@Test
	public void noNetworkShowsNoNetworkDialog() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PipActivity a = start();
		a.findViewById(R.id.pip_online_open_lib).performClick();
		assertEquals("Connection error.", dialogMessage());
	}
}
