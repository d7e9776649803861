/*
 * Settings screen loaded from the prefs XML, plus a static reader that EditPicture uses for the
 * user design folder.
 */
package com.garlerix.TattooCam;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app settings: the folder of the user designs.
 */
public class Prefs extends PreferenceActivity {

	private static final String USER_LIB_PATH = "UserLibPathKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		// start the editor with the folder in use
		((EditTextPreference) findPreference(USER_LIB_PATH)).setText(getUserLibPath(this));
	}

	public static String getUserLibPath(Context context) {
		// Falls back to TattooCam/designs under external storage while the key has never been
		// saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_LIB_PATH,
				new File(Environment.getExternalStorageDirectory(), "TattooCam/designs").getPath());
	}
}
