/*
 * Lists the JPEG files in the external-storage folder that EditPicture saves into as a grid of
 * thumbnails, newest first. The list is rebuilt on each resume and the adapter is then told to
 * refresh. Tapping an item opens that file's Uri in EditPicture.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Grid of the pictures EditPicture saved, newest first. A tap opens the picture in EditPicture.
 */
public class GalleryPic extends Activity {
	private static final int THUMB_SIDE = 160;

	private GridView _picGrid;
	/**
	 * Starts empty so the adapter counts zero until the first onResume fills it.
	 */
	private File[] _pics = new File[0];

	private BaseAdapter _picAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return _pics.length;
		}

		@Override
		public Object getItem(int position) {
			return _pics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
			((ImageView) convertView).setImageBitmap(EditPicture.loadPicture(_pics[position].getPath(), THUMB_SIDE));
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_pic);

		_picGrid = (GridView) findViewById(R.id.galPicGrid);
		_picGrid.setEmptyView(findViewById(R.id.galEmptyText));
		_picGrid.setAdapter(_picAdapter);
		_picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(GalleryPic.this, EditPicture.class);
				i.setData(Uri.fromFile(_pics[position]));
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reload, a picture may have been saved meanwhile
		File[] pics = new File(Environment.getExternalStorageDirectory(), EditPicture.PIC_FOLDER).listFiles(
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".jpg");
				}
			});
		// listFiles gives null when the folder is missing or unreadable; the empty array then
		// makes the grid show its empty text.
		_pics = (pics == null) ? new File[0] : pics;
		Arrays.sort(_pics, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Arguments are reversed so later modification times sort first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		_picAdapter.notifyDataSetChanged();
	}
}
