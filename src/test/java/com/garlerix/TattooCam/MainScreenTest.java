/*
 * Drives the main screen activity under Robolectric and checks what it shows and starts: the rank
 * name and logo derived from stored ink points, the screen or web page each menu button opens, the
 * rank thresholds, the rate prompt kept in the app_rater preferences, and the warning shown when a
 * known ad-blocking package is installed. Each test first calls TestEnv.setUp, so AsyncTasks wait
 * until TestEnv.idle runs them. Each test then builds fresh activities from the preferences or
 * packages it has planted, so that planting must come before start().
 */
package com.garlerix.TattooCam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerix.TattooCamStoreLib.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		// false starts no servers; the paused executor still holds background work until
		// TestEnv.idle runs it.
		TestEnv.setUp(false);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Drives the activity through create, start and resume, so its onCreate work, including any
	 * dialogs it shows, is done on return.
	 */
	TattooCamActivity start() {
		return Robolectric.buildActivity(TattooCamActivity.class).setup().get();
	}

	/**
	 * Reads the text of a TextView below root; the cast fails if the id names another view type.
	 */
	String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsRankOfStoredInkPoints() {
		// commit rather than apply, so the value is written before the activity reads it. 20
		// points is past the 15 that rankLevelsAndNextRank shows Tattooist needs (7 plus 8 more).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SaveInkPntKey", 20).commit();
		TattooCamActivity a = start();
		assertEquals("Tattooist", text(a.getWindow().getDecorView(), R.id.textRankName));
		ImageView logo = (ImageView) a.findViewById(R.id.rankLogoMain);
		// getCreatedFromResId names the resource the drawable was loaded from, so the check does
		// not depend on the image's pixels.
		assertEquals(R.drawable.rank2, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		TattooCamActivity a = start();
		// Each row pairs a button with a screen class or a web address; a class whose button
		// starts no activity is expected as the latest dialog instead.
		Object[][] screens = { { R.id.camMenuButt, mycam.class }, { R.id.galMenuButt, GalleryPic.class },
				{ R.id.storeMenuButt, Store.class }, { R.id.optionMenuButt, Prefs.class },
				{ R.id.offerMenuButt, UserRank.class },
				{ R.id.feedbackMenuButt, "https://market.android.com/details?id=com.garlerix.TattooCam" },
				{ R.id.upgradeMenuButt, "https://market.android.com/details?id=com.garlerix.TattooCamPro" },
				{ R.id.editMenuButt, InputChoiceDialog.class }, { R.id.tattooMenuButt, TattooChooserList.class },
				{ R.id.aboutMenuButt, About.class } };
		for (Object[] s : screens) {
			a.findViewById((Integer) s[0]).performClick();
			// Removes and returns the oldest started intent not yet read, so each click is checked
			// against its own intent only; a button that shows a dialog leaves it null.
			Intent i = shadowOf(a).getNextStartedActivity();
			// String rows compare the intent's data URI, class rows the started component's class
			// name.
			if (s[1] instanceof String)
				assertEquals(s[1], i.getData().toString());
			else if (i != null)
				assertEquals(((Class<?>) s[1]).getName(), i.getComponent().getClassName());
			else
				assertTrue(((Class<?>) s[1]).isInstance(ShadowDialog.getLatestDialog()));
		}
		// The last row opened the about dialog, which is still the latest dialog here.
		assertEquals("TattooCam 1.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.aboutText));
		// isFinishing is read because finish() only marks the activity until its lifecycle is
		// driven further.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rankLevelsAndNextRank() {
		// getLevel is static: 4 points is below the first threshold, 5 reaches level 1, and 1000
		// stops at level 5.
		assertEquals(0, UserRank.getLevel(4));
		assertEquals(1, UserRank.getLevel(5));
		assertEquals(5, UserRank.getLevel(1000));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SaveInkPntKey", 7).commit();
		UserRank r = Robolectric.buildActivity(UserRank.class).setup().get();
		assertEquals("Apprentice", text(r.getWindow().getDecorView(), R.id.rankName));
		assertEquals("Ink points: 7", text(r.getWindow().getDecorView(), R.id.rankPoints));
		// 7 points is Apprentice and the next rank needs 15, so 15 - 7 = 8 more.
		assertEquals("8 more ink points to Tattooist", text(r.getWindow().getDecorView(), R.id.rankNext));
	}

	@Test
	public void ratePromptAfterTenLaunchesAndThreeDays() {
		SharedPreferences rater = app.getSharedPreferences("app_rater", 0);
		// Eight earlier launches and a first launch four days back: the first start counts launch
		// 9, below the ten in the test's name, and shows nothing; the second counts launch 10 and
		// prompts.
		rater.edit().putLong("launch_count", 8).putLong("first_launch_time", System.currentTimeMillis() - 4 * 86400000L)
				.commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TattooCamActivity a = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The rate button opens the target page and sets the don't-show flag, so no later launch
		// prompts again.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs queued background work and main-looper tasks, so the click's effects have landed
		// before the checks.
		TestEnv.idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.garlerix.TattooCam",
				shadowOf(a).getNextStartedActivity().getData().toString());
		assertTrue(rater.getBoolean("flag_dont_show", false));
	}

	@Test
	public void warnsOfInstalledAdBlocker() {
		// Installing this package in the shadow package manager makes getApplicationInfo find it.
		PackageInfo blocker = new PackageInfo();
		blocker.packageName = "org.adaway";
		shadowOf(app.getPackageManager()).installPackage(blocker);
		TattooCamActivity a = start();
		// The positive button asks to uninstall; the activity then starts a delete intent for that
		// package and finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		Intent uninstall = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.adaway", uninstall.getData().toString());
		assertTrue(a.isFinishing());
	}
}
