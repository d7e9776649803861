/*
 * Stand-in for the AdBlockersDetector library's warning (package com.AdBlockersDetector), which
 * no package registry serves: it tells the user which ad blocker was found, and calls back
 * onCallback(true) to uninstall it, or onCallback(false).
 */
package com.AdBlockersDetector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WarningDialog {
	public interface Callback {
		void onCallback(boolean isDelete);
	}

	private AlertDialog _dialog;

	public WarningDialog(Context context, AdBlockersDetector.Info info, final Callback callback) {
		_dialog = new AlertDialog.Builder(context)
				.setTitle("Ad blocker found")
				.setMessage(info.details2 + " (" + info.details1 + ") blocks the ads that keep this app free. "
						+ "Please uninstall it to go on.")
				.setCancelable(false)
				.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCallback(true);
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCallback(false);
					}
				})
				.create();
	}

	public void show() {
		_dialog.show();
	}
}
