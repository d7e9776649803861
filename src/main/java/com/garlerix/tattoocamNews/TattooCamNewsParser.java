/*
 * Pull-parses the feed stream into Entry objects in document order, with each entry tag starting a
 * new object. Its children are matched by name, and unknown tags are skipped. Parse and read
 * errors are thrown to the caller.
 */
package com.garlerix.tattoocamNews;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Reads the announcement feed, newest entry first:
// <news><entry><version>3</version><effect>ALL</effect><minver>1</minver><maxver>10</maxver>
// <title>..</title><body>..</body><link>..</link></entry>...</news>
public class TattooCamNewsParser {
	
	public static class Entry {
		public String version;		// news number
		public String effect;		// target package: ALL, FREE or another
		public String minver;		// lowest app versionCode shown to
		public String maxver;		// highest app versionCode shown to
		public String title;
		public String body;
		public String link;			// opened by the action button
	}
	
	public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
		List<Entry> entries = new ArrayList<Entry>();
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the document itself.
		parser.setInput(in, null);
		Entry entry = null;
		int event;
		// Tags before the first entry are ignored, fields absent from an entry stay null, and a
		// repeated field keeps its last value.
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("entry")) {
				entry = new Entry();
				// Added as soon as its start tag is seen, so an entry with no children still
				// appears with every field null.
				entries.add(entry);
			} else if (entry != null) {
				if (name.equals("version"))
					entry.version = parser.nextText();
				else if (name.equals("effect"))
					entry.effect = parser.nextText();
				else if (name.equals("minver"))
					entry.minver = parser.nextText();
				else if (name.equals("maxver"))
					entry.maxver = parser.nextText();
				else if (name.equals("title"))
					entry.title = parser.nextText();
				else if (name.equals("body"))
					entry.body = parser.nextText();
				else if (name.equals("link"))
					entry.link = parser.nextText();
			}
		}
		return entries;
	}
}
