/*
 * Stand-in for the app's ad wrapper: the ad network it wraps is not rebuilt here. It holds the
 * calls that TattooCamActivity makes and shows no ads; onBackPressed finishes the activity.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.view.View;

public class Advertise {
	public Advertise(Activity activity, View adContainer) {
	}

	public void loadAppNextInstWall() {
	}

	public void loadAppNextMoreAppButt() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged() {
	}

	public void onBackPressed(Activity activity) {
		activity.finish();
	}
}
