/*
 * Dialog that shows the app name followed by its installed version name, with a button that
 * dismisses it.
 */
package com.garlerix.TattooCam;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

/** The about box: the app's name and version. */
public class About extends Dialog {

	public About(Context context) {
		super(context);
		setTitle(R.string.app_name);
		setContentView(R.layout.about);

		// The version stays empty if the package lookup fails, so the text then reads as the app
		// name and a trailing space.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.aboutText)).setText(context.getString(R.string.app_name) + " " + version);
		findViewById(R.id.aboutCloseButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
