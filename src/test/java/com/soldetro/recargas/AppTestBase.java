/*
 * Before each test the servers start from a seed file and standard output is copied into a buffer,
 * restored after. Static helpers build screens from key/value extras, find and click views by
 * visible text, set and read texts, press the latest dialog's positive button, and poll a
 * condition while draining the main looper, which is how tests wait for network answers.
 */
package com.soldetro.recargas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in servers with a fresh store and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	/**
	 * Everything written to standard output during the test; tests reset it between checks so each
	 * sees only its own output.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	PrintStream stdout;

	@Before
	public void startServers() throws Exception {
		StubServer.start("stubs/seed.txt");
		stdout = System.out;
		// Autoflush is on, and the tee keeps writing to the real console as well.
		System.setOut(new PrintStream(new TeeStream(stdout, printed), true));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	String printedText() {
		return printed.toString();
	}

	static <T extends Activity> T start(Class<T> screen, String... extras) {
		return open(screen, extras).get();
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as key, value pairs; an odd count runs past the array end on the last key.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// setup() takes the screen through create, start and resume so it is ready for clicks.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A cancelled Timer takes no more tasks. */
	static boolean cancelled(java.util.Timer timer) {
		try {
			// On a live timer this succeeds and leaves a no-op task pending 60 s ahead.
			timer.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	static void waitFor(BooleanSupplier done) {
		// Gives up after 15 s; each round runs what is posted to the main looper, such as ticks
		// sent with runOnUiThread, then sleeps 50 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("time-out waiting for the screen");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View withText(View root, String text) {
		// Depth-first in child order, returning the first exact match; null when none, so click
		// then fails with NullPointerException.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Activity screen, String text) {
		withText(screen.getWindow().getDecorView(), text).performClick();
	}

	/**
	 * Setting the text fires the view's text watchers just as typing would.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A text of the row that a list shows at a position. */
	static String row(android.widget.ListView list, int position, int id) {
		// Asks the adapter for a fresh row view, so the row need not be on screen.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	static class TeeStream extends java.io.OutputStream {
		final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			// Each byte goes to the first stream, then the second.
			a.write(c);
			b.write(c);
		}
	}
}
