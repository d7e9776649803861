/*
 * Opens the store through the main screen's store button, with the servers running and the test
 * plug-in installed, and checks its two list tabs: packages fetched as new and packages already
 * installed. open runs the queued download work with TestEnv.idle, while start alone leaves it
 * pending; turnWhileFetching relies on that to recreate the activity mid-fetch. The store's static
 * package lists are emptied before each test, since they outlive one activity.
 */
package com.garlerix.TattooCamStoreLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerix.TattooCam.TattooCamActivity;
import com.garlerix.TattooCam.TestEnv;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	Store s;
	ActivityController<Store> c;

	@Before
	public void init() throws Exception {
		TestEnv.setUp(true);
		TestEnv.installPlugin();
		// Otherwise the previous test's packages would stay and double the rows.
		Store._newPkgs.clear();
		Store._installedPkgInfos.clear();
	}

	void open() {
		start();
		TestEnv.idle();
	}

	void start() {
		Activity main = Robolectric.buildActivity(TattooCamActivity.class).setup().get();
		main.findViewById(com.garlerix.TattooCam.R.id.storeMenuButt).performClick();
		// Built from the intent the store button started, so the store gets what the main screen
		// passes it.
		c = Robolectric.buildActivity(Store.class, shadowOf(main).getNextStartedActivity()).setup();
		s = c.get();
	}

	/**
	 * A view pager's fragment for a tab is found by the tag android:switcher:<pager
	 * id>:<position>; 0 is the new packages tab, 1 the installed one.
	 */
	ListView list(int tab) {
		return ((ListFragment) s.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tabviewpager + ":" + tab)).getListView();
	}

	String name(View row) {
		return ((TextView) row.findViewById(R.id.pkgName)).getText().toString();
	}

	@Test
	public void featureListsNewPackages() {
		open();
		ListView l = list(0);
		assertEquals(2, l.getCount());
		View row = l.getChildAt(0);
		assertEquals("Maori Pack", name(row));
		// The icon is fetched and also cached as a file under TattooCam/cache/icons.
		assertNotNull(((ImageView) row.findViewById(R.id.pkgIcon)).getDrawable());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TattooCam/cache/icons/maori.png").isFile());
		// A row click opens that package's store page.
		l.performItemClick(row, 0, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.garlerix.tattoocam.maori",
				shadowOf(s).getNextStartedActivity().getDataString());
	}

	// A listed package without a rating still gets its whole row
	@Test
	public void unratedPackageRow() {
		open();
		// Removes the key from the first package's data after the fetch; getView then builds a
		// fresh row from it.
		Store._newPkgs.get(0).remove("rating");
		ListView l = list(0);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("Maori Pack", name(row));
		assertEquals("$0.99", ((TextView) row.findViewById(R.id.pkgPrice)).getText().toString());
	}

	@Test
	public void installedMarkedForUpdate() {
		open();
		// The installed test plug-in is listed with its update label shown.
		View row = list(1).getChildAt(0);
		assertEquals("Test Pack", name(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pkgUpdTxt).getVisibility());
	}

	// A turn of the screen, even while the list is fetched, recreates the store with each package once
	@Test
	public void turnWhileFetching() {
		start();
		// Recreated before idle, so the fetch started by the first instance is still queued; each
		// tab must still list each package once.
		c.recreate();
		s = c.get();
		TestEnv.idle();
		assertEquals(2, list(0).getCount());
		assertEquals(1, list(1).getCount());
	}

	// A failed list download still builds both tabs, installed package not marked
	@Test
	public void failedDownloadShowsTabs() throws Exception {
		// With the servers stopped the list download fails; finally starts them again so later
		// tests find them.
		StubServers.stop();
		try {
			open();
			assertEquals(0, list(0).getCount());
			View row = list(1).getChildAt(0);
			assertEquals("Test Pack", name(row));
			// INVISIBLE rather than GONE: the label keeps its space in the row.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.pkgUpdTxt).getVisibility());
		} finally {
			StubServers.start();
		}
	}
}
