/*
 * Checks the news dialog the main screen shows from a fetched announcement feed: it shows once,
 * its action opens the linked page, and entries for another target or outside the version range
 * are skipped. start resets the activity's static _hasCheckNews by reflection so each new activity
 * checks again, then runs the fetch with TestEnv.idle. news counts the news dialogs shown so far.
 */
package com.garlerix.tattoocamNews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garlerix.TattooCam.TattooCamActivity;
import com.garlerix.TattooCam.TestEnv;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void init() throws Exception {
		TestEnv.setUp(true);
	}

	TattooCamActivity start() throws Exception {
		// A private static flag; setting it to false lets this start check the news again.
		Field f = TattooCamActivity.class.getDeclaredField("_hasCheckNews");
		f.setAccessible(true);
		f.set(null, false);
		TattooCamActivity a = Robolectric.buildActivity(TattooCamActivity.class).setup().get();
		TestEnv.idle();
		return a;
	}

	long news() {
		// Counts every news dialog shown so far in the test, not only the latest one.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TattooNewsDialog).count();
	}

	@Test
	public void showsOnceAndOpensLink() throws Exception {
		TattooCamActivity a = start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TattooNewsDialog);
		assertTrue(((TextView) d.findViewById(R.id.newsBody)).getText().toString().startsWith("Maori"));
		d.findViewById(R.id.takeActNewsButt).performClick();
		// Runs main-looper work posted by the click, so the dismissal and the started intent are
		// in place.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals("https://play.google.com/store/apps/details?id=com.garlerix.tattoocam.maori",
				shadowOf(a).getNextStartedActivity().getDataString());
		// A second start sees the same news and shows no new dialog, so the count stays one.
		start();
		assertEquals(1, news());
	}

	// News for another package, or outside the app's version range, is not shown
	@Test
	public void otherTargetsNotShown() throws Exception {
		File www = tmp.getRoot();
		// Restarted with stubs.www set to the temporary folder, where feed writes the announcement
		// file; finally puts back the default servers.
		StubServers.stop();
		System.setProperty("stubs.www", www.getPath());
		StubServers.start();
		try {
			// Target PRO is another package, so the app shows its toast for no targeted news.
			feed(www, "PRO", 1);
			start();
			assertEquals("NONE TARGET PKG NEWS", ShadowToast.getTextOfLatestToast());
			// The entry is outside the version range, so no dialog shows, yet its number 7 is
			// stored as the last news read.
			feed(www, "ALL", 2);
			TattooCamActivity a = start();
			assertEquals("7", PreferenceManager.getDefaultSharedPreferences(a).getString("LastTattooCamNewsNo", null));
			assertEquals(0, news());
		} finally {
			StubServers.stop();
			System.clearProperty("stubs.www");
			StubServers.start();
		}
	}

	void feed(File www, String fx, int min) throws Exception {
		// One entry numbered 7, with the given target and minimum version and a maximum of 9.
		Files.writeString(new File(www, "tattoocam_announce.xml").toPath(), "<news><entry><version>7</version><effect>" + fx
				+ "</effect><minver>" + min + "</minver><maxver>9</maxver><title>t</title><body>b</body><link>x</link></entry></news>");
	}
}
