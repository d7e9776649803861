/*
 * Loads the photo at the launching intent's data path and keeps two matrices: one places the
 * chosen design in photo pixels, the other fits the photo centred in its view. Every change to
 * either matrix goes through updateViews, which chains them for the design view so the overlay
 * follows the photo. Drags and the bigger, smaller and rotate buttons change only the design
 * matrix. Saving draws the design with that same matrix onto a copy of the loaded photo and adds
 * one ink point.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the photo given as intent data, lays a chosen design over it that the user drags, scales
 * and rotates, and saves the result as a JPEG in the TattooCam folder.
 */
public class EditPicture extends Activity {
	static final String PIC_FOLDER = "TattooCam";
	private static final int MAX_PIC_SIDE = 2048;
	/** The built-in sets in the chooser's group order; group 6, the user's folder, has none. */
	static final int[][] BUILT_IN_SETS = { TattooDatabase.grafityResid, TattooDatabase.japanese,
			TattooDatabase.thaiResId, TattooDatabase.tribalResId, TattooDatabase.urbanResId, TattooDatabase.vineResid,
			null, TattooDatabase.giftPack };

	private ImageView _photoView;
	private ImageView _tattooView;
	private Bitmap _photo = null;
	private Bitmap _tattoo = null;
	// design to photo coordinates, and photo to screen coordinates
	private Matrix _tattMtx = new Matrix();
	private Matrix _viewMtx = new Matrix();
	/**
	 * Previous touch position in view pixels, kept between events so each move becomes a delta.
	 */
	private float _lastX, _lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_picture);

		String path = getIntent().getData().getPath();
		_photo = loadPicture(path, MAX_PIC_SIDE);
		if (_photo == null) {
			Toast.makeText(this, "Can't read the picture " + path, Toast.LENGTH_LONG).show();
			// finish does not end onCreate, so the return stops the view setup from running with a
			// null photo.
			finish();
			return;
		}

		_photoView = (ImageView) findViewById(R.id.editPhoto);
		_tattooView = (ImageView) findViewById(R.id.editTattoo);
		_photoView.setImageBitmap(_photo);

		_photoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// fit the photo in the view, centred
				float s = Math.min((r - l) / (float) _photo.getWidth(), (b - t) / (float) _photo.getHeight());
				_viewMtx.setScale(s, s);
				_viewMtx.postTranslate(((r - l) - _photo.getWidth() * s) / 2, ((b - t) - _photo.getHeight() * s) / 2);
				updateViews();
			}
		});

		_tattooView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// mapRadius(1) gives the fit scale, so dividing turns screen movement into
					// photo pixels; at s = 0.54 a 54 px drag moves the design 100 photo px.
					float s = _viewMtx.mapRadius(1f);
					_tattMtx.postTranslate((ev.getX() - _lastX) / s, (ev.getY() - _lastY) / s);
					updateViews();
				}
				// Updated on every event, the down event included, so the first move is measured
				// from where the finger landed and not from the last gesture.
				_lastX = ev.getX();
				_lastY = ev.getY();
				return true;
			}
		});

		findViewById(R.id.editTattooButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TattooChooserList(EditPicture.this, new TattooChooserList.ITattooChooserListListener() {
					@Override
					public void customDialogEvent(int setId, int location, String msg) {
						// Group 6 entry 0 opens the locked-feature dialog instead of loading a
						// design.
						if ((setId == 6) && (location == 0))
							new LockedFeatureDialog(EditPicture.this).show();
						else
							setTattoo(loadTattoo(setId, location, msg));
					}
				}).show();
			}
		});

		findViewById(R.id.editBiggerButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transformTattoo(1.25f, 0);
			}
		});

		findViewById(R.id.editSmallerButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transformTattoo(0.8f, 0);
			}
		});

		findViewById(R.id.editRotateButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transformTattoo(1f, 15f);
			}
		});

		findViewById(R.id.editSaveButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePicture();
			}
		});
	}

	/** Decodes a picture file, sampled down so no side is much over maxSide; null if unreadable. */
	static Bitmap loadPicture(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Ceiling of the longer side over maxSide, at least 1. Example: 5000x3000 with maxSide
		// 2048 gives (5000 + 2047) / 2048 = 3; an unreadable file reports sizes of -1, which gives
		// 1, and the second decode then returns null.
		opts.inSampleSize = Math.max(1, (Math.max(opts.outWidth, opts.outHeight) + maxSide - 1) / maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private Bitmap loadTattoo(int grp, int idx, String fname) {
		try {
			// Group 6 reads a file from the user's design folder, groups above 7 come from the
			// plug-in database shifted down by 8, and the rest index BUILT_IN_SETS; any exception
			// yields null, which setTattoo reports.
			if (grp == 6)
				return loadPicture(new File(Prefs.getUserLibPath(this), fname).getPath(), MAX_PIC_SIDE);
			else if (grp > 7)
				return ((BitmapDrawable) TattooCamActivity.tattooDatabase.getDrawable(grp - 8, idx)).getBitmap();
			else
				return BitmapFactory.decodeResource(getResources(), BUILT_IN_SETS[grp][idx]);
		} catch (Exception e) {
			return null;
		}
	}

	private void setTattoo(Bitmap bm) {
		if (bm == null) {
			Toast.makeText(this, "Can't load this design", Toast.LENGTH_LONG).show();
			return;
		}
		_tattoo = bm;
		// a third of the photo's shorter side, in the middle
		float s = Math.min(_photo.getWidth(), _photo.getHeight()) / 3f / Math.max(bm.getWidth(), bm.getHeight());
		// setScale resets the matrix, so earlier moves, scaling and rotation are dropped when a
		// new design is chosen.
		_tattMtx.setScale(s, s);
		_tattMtx.postTranslate((_photo.getWidth() - bm.getWidth() * s) / 2, (_photo.getHeight() - bm.getHeight() * s) / 2);
		_tattooView.setImageBitmap(bm);
		updateViews();
	}

	private void transformTattoo(float scale, float angle) {
		if (_tattoo == null)
			return;
		// The design's centre, mapped into photo coordinates, is the pivot, so scaling and
		// rotating leave the centre where it was dragged.
		float[] c = { _tattoo.getWidth() / 2f, _tattoo.getHeight() / 2f };
		_tattMtx.mapPoints(c);
		_tattMtx.postScale(scale, scale, c[0], c[1]);
		_tattMtx.postRotate(angle, c[0], c[1]);
		updateViews();
	}

	private void updateViews() {
		_photoView.setImageMatrix(_viewMtx);
		// A copy, because postConcat would otherwise alter the design matrix; the result maps
		// design pixels to photo pixels, then to the screen.
		Matrix m = new Matrix(_tattMtx);
		m.postConcat(_viewMtx);
		_tattooView.setImageMatrix(m);
	}

	private void savePicture() {
		// Drawing needs a mutable copy; the output has the loaded photo's size, which loadPicture
		// may have sampled down.
		Bitmap out = _photo.copy(Bitmap.Config.ARGB_8888, true);
		if (_tattoo != null)
			new Canvas(out).drawBitmap(_tattoo, _tattMtx, new Paint(Paint.FILTER_BITMAP_FLAG));

		File dir = new File(Environment.getExternalStorageDirectory(), PIC_FOLDER);
		dir.mkdirs();
		File outFile = new File(dir, "TATTOOCAM_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		try {
			FileOutputStream outStream = new FileOutputStream(outFile);
			try {
				out.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error while saving to " + outFile.getPath() + ". " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		} finally {
			// Also runs on the error path, since finally executes after the catch's return.
			out.recycle();
		}

		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Reached only after a successful write; UserRank reads this count.
		myPref.edit().putInt(UserRank.SAVE_INK_PNT, myPref.getInt(UserRank.SAVE_INK_PNT, 0) + 1).commit();
		Toast.makeText(this, "Picture saved at " + outFile.getPath(), Toast.LENGTH_LONG).show();
	}
}
