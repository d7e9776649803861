/*
 * Turns a package-list XML string into a list of string maps. The result always goes to the
 * listener, synchronously on the calling thread.
 */
package com.garlerix.TattooCamStoreLib;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class XMLPaser {
	
	public interface OnParsedListener {
		void onParsed(ArrayList<HashMap<String, String>> retArr);
	}
	private OnParsedListener _listener;
	
	public XMLPaser(OnParsedListener listener) {
		_listener = listener;
	}
	
	// Reads <packages><package><id>..</id><title>..</title>...</package>...</packages>:
	// one map a package, keyed by the element names
	public void parseXML(String xml) {
		ArrayList<HashMap<String, String>> retArr = new ArrayList<HashMap<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			HashMap<String, String> pkg = null;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Start tags before the first package, such as the root, are skipped while pkg is
				// null; a repeated element in one package keeps its last value.
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("package")) {
					pkg = new HashMap<String, String>();
					retArr.add(pkg);
				} else if (pkg != null) {
					pkg.put(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			// On a parse error, the packages read so far are still delivered below.
			Log.e("STORE", "package list parse error: " + e.getMessage());
		}
		_listener.onParsed(retArr);
	}
}
