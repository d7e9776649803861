/*
 * Fetches the news feed from the URL given at construction in a background task. The first parsed
 * entry goes to the callback on the main thread.
 */
package com.garlerix.tattoocamNews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NetworkActivity {
	
	public interface NetworkActivityCallback {
		void OnReceivedNews(TattooCamNewsParser.Entry newsEntry);
	}
	
	private Context _context;
	private NetworkActivityCallback _callback;
	private String _url;
	
	public NetworkActivity(Context context, NetworkActivityCallback callback, String url) {
		_context = context;
		_callback = callback;
		_url = url;
	}
	
	// Fetches the feed when the device is online
	public void loadPage() {
		ConnectivityManager connMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// When offline, no task starts and the callback is never called.
		if (networkInfo != null && networkInfo.isConnected())
			new DownloadXmlTask().execute(_url);
	}
	
	private class DownloadXmlTask extends AsyncTask<String, Void, TattooCamNewsParser.Entry> {
		
		@Override
		protected TattooCamNewsParser.Entry doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Reads give up after ten seconds and connecting after fifteen, so a stalled
				// server ends in the catch and not in an endless wait.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				InputStream is = conn.getInputStream();
				try {
					List<TattooCamNewsParser.Entry> entries = new TattooCamNewsParser().parse(is);
					// The parser keeps feed order, newest first, so entry 0 is the latest; an
					// empty feed gives null.
					return entries.isEmpty() ? null : entries.get(0);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				Log.e("NEWS", "news download failed: " + e.getMessage());
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(TattooCamNewsParser.Entry newsEntry) {
			// Also called with null after an empty feed or any failure, so the callback must
			// accept a null entry.
			_callback.OnReceivedNews(newsEntry);
		}
	}
}
