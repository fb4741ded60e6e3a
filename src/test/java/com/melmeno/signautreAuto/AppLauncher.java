/*
 * A JUnit class with its own main. main runs its one test through JUnitCore, prints any failure
 * traces, and exits 0 on success or 1 otherwise. The test starts ListingsServer, brings up the
 * home screen through TestApp.startHome, and prints chosen HomeActivity log lines, the slide and
 * favourite counts, and the visible texts. It then draws the decor view in native graphics mode to
 * target/home.png and stops the server.
 */
package com.melmeno.signautreAuto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

import standin.ListingsServer;

/**
 * Starts the app as its host does: the stand-in server first, then Robolectric creates HomeActivity
 * from the launcher intent and lets its loaders finish. Prints the home screen's visible texts and
 * writes target/home.png. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	public static void main(String[] args) {
		// Both properties are set before runClasses, so Robolectric already sees them when it
		// starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("java.io.tmpdir", "target");
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ListingsServer server = ListingsServer.start();
		HomeActivity home = TestApp.startHome();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivity")) {
			// Keeps only log lines shaped like "versionApp: …" or "mList<Word>: …".
			if (item.msg.matches("(versionApp|mList\\w+): .*")) System.out.println(item.msg);
		}
		System.out.println("Slides: " + HomeActivity.mLastAnnonceList.size() + ", favourites: " + HomeActivity.mFavorisList.size());
		View screen = home.getWindow().getDecorView();
		System.out.println("--- home screen ---\n" + TestApp.visibleTexts(screen));
		// The bitmap takes the decor view's laid-out size; createBitmap throws
		// IllegalArgumentException if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
		server.stop();
	}
}
