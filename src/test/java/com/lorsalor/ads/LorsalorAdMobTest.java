/*
 * Robolectric tests of the LorsalorAdMob banner, which is built from an activity, an ad unit
 * string and a FrameLayout, and reports to a listener set after construction. Ad events reach the
 * listener only after the main looper is idled. The first test shows that a valid unit adds one
 * child view to the frame, that clicking it reports "present" after "received", and that after
 * destroy a click no longer reports anything. The second test shows that an empty unit reports
 * "failed", and that events fired before any listener is set are not delivered later.
 */
package com.lorsalor.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LorsalorAdMobTest {

	/**
	 * Records each callback as one word, in arrival order, so a test can compare the whole
	 * sequence with a single assertEquals.
	 */
	static class Events implements LorsalorAdMobListener {
		final List<String> events = new ArrayList<String>();
		@Override public void onReceiveAd() { events.add("received"); }
		@Override public void onFailedToReceiveAd() { events.add("failed"); }
		@Override public void onPresentScreen() { events.add("present"); }
	}

	@Test
	public void bannerReceivesItsAdAndReportsAClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		LorsalorAdMob banner = new LorsalorAdMob(activity, "ca-app-pub-unit", frame);
		Events listener = new Events();
		banner.setAdListener(listener);
		// The listener is set before the looper runs, so the ad result, which waits on the main
		// looper, still reaches it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, frame.getChildCount());
		frame.getChildAt(0).performClick();
		assertEquals(Arrays.asList("received", "present"), listener.events);
		banner.destroy();
		frame.getChildAt(0).performClick();
		// The count stays at 2, so the click after destroy added no third "present".
		assertEquals(2, listener.events.size());
	}

	@Test
	public void emptyIdFailsAndEventsBeforeTheListenerAreLost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		Events listener = new Events();
		new LorsalorAdMob(activity, "", frame).setAdListener(listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed"), listener.events);

		LorsalorAdMob late = new LorsalorAdMob(activity, "ca-app-pub-unit", frame);
		// Idling here, before a listener exists, fires the receive event with nobody to hear it;
		// the idle after setAdListener does not replay it, so lateListener stays empty.
		shadowOf(Looper.getMainLooper()).idle();
		Events lateListener = new Events();
		late.setAdListener(lateListener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ArrayList<String>(), lateListener.events);
	}
}
