/*
 * Covers the picture flow end to end: picking camera or gallery from the edit dialog, the camera
 * screen writing its shot, EditPicture laying a design over a photo and saving it, and the gallery
 * listing saved pictures. Tests plant real JPEGs under the emulated external storage with pic,
 * start each activity with a data URI, and follow the started intents with next. Native graphics
 * mode makes pixel reads from saved files reflect real drawing. A content provider registered
 * under the media authority answers picked media URIs with a file path built from the URI's last
 * segment.
 */
package com.garlerix.TattooCam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
	/**
	 * Robolectric's external storage root, read again for each test.
	 */
	File ext;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp(false);
		ext = Environment.getExternalStorageDirectory();
	}

	/**
	 * Writes a 300x300 all-white JPEG at f, making its folders first; white lets the colour checks
	 * tell design pixels from photo pixels.
	 */
	File pic(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
		return f;
	}

	<T extends Activity> T start(Class<T> c, Uri u) {
		// A null u gives an intent without data.
		return Robolectric.buildActivity(c, new Intent().setData(u)).setup().get();
	}

	/**
	 * Removes and returns the oldest activity started by a and not yet read, or null.
	 */
	Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Opens the edit choice dialog, presses one of its buttons and returns the intent started for
	 * a result; the dialog must already be closed by then.
	 */
	Intent choose(TattooCamActivity m, int butt) {
		m.findViewById(R.id.editMenuButt).performClick();
		ShadowDialog.getLatestDialog().findViewById(butt).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(m).getNextStartedActivityForResult().intent;
	}

	@Test // both edit choices end in EditPicture with their file
	public void editChoice() throws Exception {
		TattooCamActivity m = start(TattooCamActivity.class, null);
		Intent cam = choose(m, R.id.choiceCamButt);
		// The camera is told where to write; the test writes the picture there itself before
		// handing back RESULT_OK.
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		pic(new File(out.getPath()));
		// Passing cam back as the request matches it to the pending request, so the activity gets
		// that request's code.
		shadowOf(m).receiveResult(cam, Activity.RESULT_OK, null);
		Intent e = next(m);
		assertEquals(EditPicture.class.getName(), e.getComponent().getClassName());
		assertEquals(out, e.getData());
		Intent gal = choose(m, R.id.choiceGalButt);
		// A plain path as the picked data is opened as that same path.
		shadowOf(m).receiveResult(gal, Activity.RESULT_OK, new Intent().setData(Uri.parse("/sdcard/p.jpg")));
		assertEquals("/sdcard/p.jpg", next(m).getData().getPath());
		// a picked media uri opens the picture's file, whatever the media volume's name
		Robolectric.setupContentProvider(Media.class, "media");
		gal = choose(m, R.id.choiceGalButt);
		// The provider answers /sdcard/5.jpg for id 5, so EditPicture gets that file path, not the
		// content URI.
		shadowOf(m).receiveResult(gal, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external_primary/images/media/5")));
		assertEquals("/sdcard/5.jpg", next(m).getData().getPath());
	}

	/** The media store: each image's file is /sdcard/<id>.jpg. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns one row holding the path in whatever single column is asked for; cols must hold
		 * exactly one name or addRow throws.
		 */
		public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] {"/sdcard/" + u.getLastPathSegment() + ".jpg"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String sel, String[] args) { return 0; }
		public int update(Uri u, ContentValues v, String sel, String[] args) { return 0; }
	}

	@Test // a shot is written as a JPEG in the gallery folder and opened in EditPicture
	public void camShot() throws Exception {
		mycam c = start(mycam.class, null);
		// The shutter starts EditPicture at once with the file the shot goes to.
		c.findViewById(R.id.shutterButt).performClick();
		Intent e = next(c);
		assertEquals(EditPicture.class.getName(), e.getComponent().getClassName());
		File f = new File(e.getData().getPath());
		assertEquals(TattooCamActivity.getSystemGalleryPath(), f.getParent());
		// IMG_, eight digits, an underscore and six digits: a date and time stamp.
		assertTrue(f.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		// Any real JPEG will do; its bytes must arrive unchanged in the file the callback writes.
		byte[] jpg = Files.readAllBytes(pic(new File(ext, "x.jpg")).toPath());
		// Calls the camera callback directly; it opens EditPicture again, and that file must hold
		// the same bytes.
		c._jpegCallback.onPictureTaken(jpg, null);
		assertArrayEquals(jpg, Files.readAllBytes(new File(next(c).getData().getPath()).toPath()));
	}

	/**
	 * flatPos is the row in the list with only grp expanded: grp group rows above, the group row,
	 * then the child, so 7 in group 6 is its first child and 10 in group 8 its second.
	 */
	void pickDesign(EditPicture e, int grp, int flatPos) {
		e.findViewById(R.id.editTattooButt).performClick();
		ExpandableListView l = ShadowDialog.getLatestDialog().findViewById(R.id.listTattooPickr);
		l.expandGroup(grp);
		l.performItemClick(null, flatPos, 0);
	}

	/**
	 * The save toast ends with the file's path from its first slash on; the file must sit in
	 * TattooCam under external storage.
	 */
	Bitmap save(EditPicture e) {
		e.findViewById(R.id.editSaveButt).performClick();
		String t = ShadowToast.getTextOfLatestToast();
		File f = new File(t.substring(t.indexOf('/')));
		assertEquals(new File(ext, "TattooCam"), f.getParentFile());
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Compares the blue, green and red bytes in turn, each within 16, since JPEG compression
	 * shifts colours; alpha is not checked.
	 */
	void col(int rgb, Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		for (int s = 0; s < 24; s += 8)
			assertEquals(rgb >> s & 255, p >> s & 255, 16);
	}

	@Test // the saved JPEG shows the enlarged design over the photo; ink points go up; add row is locked
	public void save() throws Exception {
		EditPicture e = start(EditPicture.class, Uri.parse(pic(new File(ext, "p.jpg")).getPath()));
		// Group 6's first row is its add row, which opens the locked feature dialog.
		pickDesign(e, 6, 7);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LockedFeatureDialog);
		// Group 0's first design, then made one step bigger before saving.
		pickDesign(e, 0, 1);
		e.findViewById(R.id.editBiggerButt).performClick();
		Bitmap b = save(e);
		// At x 150 the enlarged design covers y 100 but not y 80, where the white photo still
		// shows.
		col(0xE53935, b, 150, 100);
		col(0xFFFFFF, b, 150, 80);
		// One save raises the ink points from zero to one.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(e).getInt("SaveInkPntKey", 0));
	}

	@Test // a plug-in design (group 8 on) is laid over the photo
	public void plugin() throws Exception {
		TestEnv.installPlugin();
		// The static design list is reset so it is built again with the plug-in installed.
		TattooCamActivity.tattooDatabase = null;
		EditPicture e = start(EditPicture.class, Uri.fromFile(pic(new File(ext, "p.jpg"))));
		// Group 8's second design; the saved photo's centre must show its yellow.
		pickDesign(e, 8, 10);
		col(0xFDD835, save(e), 150, 150);
	}

	@Test // an unreadable photo is told
	public void unreadable() {
		// With no such file the activity reports the path in a toast and closes itself.
		EditPicture e = start(EditPicture.class, Uri.parse("/nope.jpg"));
		assertEquals("Can't read the picture /nope.jpg", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
	}

	@Test // the gallery says when empty, lists saved JPEGs newest first and opens one
	public void gallery() throws Exception {
		GalleryPic g = start(GalleryPic.class, null);
		// With no TattooCam folder yet, the empty text shows.
		assertEquals(View.VISIBLE, g.findViewById(R.id.galEmptyText).getVisibility());
		File d = new File(ext, "TattooCam");
		// a is older than b, so b comes first; c.txt is not a JPEG and is not listed, leaving two
		// items.
		pic(new File(d, "a.jpg")).setLastModified(1000000);
		File b = pic(new File(d, "b.jpg"));
		b.setLastModified(2000000);
		new File(d, "c.txt").createNewFile();
		// Started again after the files exist, for a fresh listing.
		g = start(GalleryPic.class, null);
		GridView v = g.findViewById(R.id.galPicGrid);
		assertEquals(2, v.getAdapter().getCount());
		// Position 0 is the newest picture, b.
		v.performItemClick(null, 0, 0);
		assertEquals(Uri.fromFile(b), next(g).getData());
	}
}
