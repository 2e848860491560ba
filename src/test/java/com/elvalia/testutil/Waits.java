package com.elvalia.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting for the app's background work: the main looper runs between tries, 10 ms apart. */
public class Waits {

	/** Fails when done is still false after the given number of tries. */
	public static void waitFor(int tries, BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < tries && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok);
	}
}
