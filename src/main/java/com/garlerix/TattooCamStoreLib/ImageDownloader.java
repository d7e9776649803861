/*
 * Sets an image view from a cached file when that file exists. Otherwise a background task
 * downloads the URL, stores the bytes in that file and then shows them. A failed download leaves
 * the view as it was.
 */
package com.garlerix.TattooCamStoreLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {
	
	// Shows cacheDir/name when it is there, else downloads url into it first
	public void download(String url, ImageView imageView, String cacheDir, String name) {
		File file = new File(cacheDir, name);
		// A cache hit is decoded at once on the calling thread.
		if (file.exists())
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		else
			new BitmapDownloaderTask(imageView, file).execute(url);
	}
	
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView _imageView;
		private File _file;
		
		public BitmapDownloaderTask(ImageView imageView, File file) {
			_imageView = imageView;
			_file = file;
		}
		
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream is = new URL(urls[0]).openStream();
				// The whole body is buffered in memory so the same bytes both fill the cache file
				// and get decoded.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) > 0)
						bytes.write(buf, 0, n);
				} finally {
					is.close();
				}
				// Creates the cache folder on the first download.
				_file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(_file);
				try {
					bytes.writeTo(out);
				} finally {
					out.close();
				}
				return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
			} catch (IOException e) {
				Log.e("STORE", "icon download failed: " + e.getMessage());
				// Any IOException, from the download or the cache write, gives null, so
				// onPostExecute leaves the view unchanged.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap bm) {
			if (bm != null)
				_imageView.setImageBitmap(bm);
		}
	}
}
