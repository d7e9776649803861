/*
 * Checks the design chooser: how many groups and rows it builds from built-in designs, the user
 * design folder and an installed plug-in, the showcase dialog each design opens, the locked rows,
 * the printable JPEG export through the folder browser, and the setting that moves the user
 * folder. Set-up installs the plug-in and puts one PNG and one text file in the default user
 * folder. It then starts the main screen, whose tattoo button opens the chooser dialog each helper
 * reads from.
 */
package com.garlerix.TattooCam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.widget.*;
import com.garlerix.filebrowser.FilebrowserActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TattooTest {
	TattooCamActivity main;
	/**
	 * The default user design folder is TattooCam/designs under this root.
	 */
	File ext = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp(false);
		TestEnv.installPlugin();
		// One PNG and one text file; group 6 then lists two rows, its add row and a.png, the text
		// file left out.
		pic(new File(ext, "TattooCam/designs"), "a.png");
		new File(ext, "TattooCam/designs/n.txt").createNewFile();
		main = Robolectric.buildActivity(TattooCamActivity.class).setup().get();
	}

	/**
	 * Writes a 20x10 opaque green PNG named name in dir, making the folder first.
	 */
	static void pic(File dir, String name) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF00FF00);
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Opens a new chooser dialog from the main screen on each call and returns its list.
	 */
	ExpandableListView chooser() {
		main.findViewById(R.id.tattooMenuButt).performClick();
		return ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr);
	}

	/**
	 * Clicks child c at flat position g + 1 + c: the g group rows above, the group row, then c.
	 * This holds only while no other group is open, as in a new chooser; the dialog shown by the
	 * click is returned.
	 */
	Dialog pick(int g, int c) {
		ExpandableListView l = chooser();
		l.expandGroup(g);
		l.performItemClick(null, g + 1 + c, 0);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Centre pixel of the shown bitmap; the cast needs a BitmapDrawable.
	 */
	static int px(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test // built-in, user folder and plug-in groups
	public void groups() {
		ExpandableListAdapter a = chooser().getExpandableListAdapter();
		// Group 6 is the user folder with its add row and a.png, and group 8 holds the plug-in's
		// two designs.
		assertEquals(9, a.getGroupCount());
		assertEquals(7, a.getChildrenCount(0));
		assertEquals(2, a.getChildrenCount(6));
		assertEquals(48, a.getChildrenCount(7));
		assertEquals(2, a.getChildrenCount(8));
		// The second plug-in row's description comes from the plug-in's own resources installed by
		// TestEnv.
		TextView t = a.getChildView(8, 1, false, null, null).findViewById(R.id.tattListDesc);
		assertEquals("Moon design", t.getText().toString());
	}

	@Test // each group's design shows as in the chooser; save leads to the lock and its Pro page
	public void showcase() {
		Dialog d = null;
		for (int g = 0; g < 9; g++) {
			if (g == 6) continue; // the app opens no showcase for user designs
			// A fresh chooser each pass, so the icon comes from the same row that pick then clicks
			// in its own new chooser.
			ExpandableListAdapter a = chooser().getExpandableListAdapter();
			ImageView icon = a.getChildView(g, 1, false, null, null).findViewById(R.id.tattooIcon);
			d = pick(g, 1);
			// The same centre pixel shows the showcase holds the clicked row's design.
			assertEquals(px(icon), px((ImageView) d.findViewById(R.id.showcaseImg)));
			d.findViewById(R.id.showcaseBackButt).performClick();
			assertFalse(d.isShowing());
		}
		// d is the group 8 showcase, closed by back; its save button still fires.
		d.findViewById(R.id.showcaseSaveButt).performClick();
		Dialog l = ShadowDialog.getLatestDialog();
		assertTrue(l instanceof LockedFeatureDialog);
		l.findViewById(R.id.lockUpgradeButt).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://market.android.com/details?id=com.garlerix.TattooCamPro", i.getDataString());
	}

	@Test // the add row of the user group is locked
	public void addRow() {
		Dialog l = pick(6, 0);
		assertTrue(l instanceof LockedFeatureDialog);
		// Close only dismisses the lock dialog.
		l.findViewById(R.id.lockCloseButt).performClick();
		assertFalse(l.isShowing());
	}

	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test // the 1024x768 JPEG of the chosen gift or plug-in design goes into the picked folder;
	// the plug-in design still draws after its print, so it prints a second time
	public void printable() throws Exception {
		// p holds one subfolder q, so the browser has a folder to step into and back out of.
		File p = new File(ext, "p");
		new File(p, "q").mkdirs();
		for (int g : new int[] {7, 8, 8}) {
			Dialog d = pick(g, 1);
			// Centre colour of the design as shown, to match against the printed file's centre.
			int c = px((ImageView) d.findViewById(R.id.showcaseImg));
			d.findViewById(R.id.showcaseSaveButt).performClick();
			// Dialog 1 is shown by hand; its positive button, -1 being BUTTON_POSITIVE, leads
			// after idle to the folder browser started for a result.
			main.showDialog(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
			TestEnv.idle();
			Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
			FilebrowserActivity fb = Robolectric.buildActivity(FilebrowserActivity.class, i).setup().get();
			ListView l = fb.findViewById(R.id.fbDirList);
			// These clicks walk the browser from where it opens to p before select; they depend on
			// the order of its listing.
			l.performItemClick(null, l.getCount() - 1, 0);
			l.performItemClick(null, 0, 0);
			fb.findViewById(R.id.fbUpButt).performClick();
			fb.findViewById(R.id.fbSelectButt).performClick();
			// Hands the browser's result back against the same request intent, so the activity
			// writes the file into the chosen folder.
			shadowOf(main).receiveResult(i, Activity.RESULT_OK, shadowOf(fb).getResultIntent());
			// The name carries group and row, e.g. TATTOOCAM_7_1_OUT.jpg.
			File f = new File(p, "TATTOOCAM_" + g + "_1_OUT.jpg");
			byte[] j = Files.readAllBytes(f.toPath());
			Bitmap b = BitmapFactory.decodeByteArray(j, 0, j.length);
			// A JPEG begins with the bytes FF D8, so byte 1 being D8 shows the format.
			assertEquals(0xD8, j[1] & 0xFF);
			assertEquals("1024x768", b.getWidth() + "x" + b.getHeight());
			// Blue, green and red, each within 12, at the centre of the 1024x768 print.
			for (int s = 0; s < 24; s += 8)
				assertEquals(c >> s & 255, b.getPixel(512, 384) >> s & 255, 12);
			// Deleted so the second group 8 print cannot pass on the first one's file.
			assertTrue(f.delete());
		}
	}

	@Test // the folder set in the settings is the one group 6 lists
	public void settings() throws Exception {
		File f = new File(ext, "mine");
		pic(f, "x.jpg");
		pic(f, "y.png");
		main.findViewById(R.id.optionMenuButt).performClick();
		Prefs s = Robolectric.buildActivity(Prefs.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditTextPreference e = (EditTextPreference) s.findPreference("UserLibPathKey");
		// The user folder defaults to TattooCam/designs under external storage.
		assertEquals(new File(ext, "TattooCam/designs").getPath(), e.getText());
		// The next chooser lists x.jpg and y.png plus the add row: three rows.
		e.setText(f.getPath());
		assertEquals(3, chooser().getExpandableListAdapter().getChildrenCount(6));
	}
}
