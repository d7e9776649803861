/*
 * Stand-in for the AdBlockersDetector library (package com.AdBlockersDetector), which no package
 * registry serves. Written from TattooCamActivity's calls: it finds a known ad-blocking app
 * installed on the device.
 */
package com.AdBlockersDetector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AdBlockersDetector {
	/** Package names of known ad-blocking apps. */
	static final String[] KNOWN_BLOCKERS = { "org.adaway", "org.jak_linux.dns66", "com.adguard.android",
			"de.ub0r.android.adBlock", "com.bigtincan.android.adfree" };

	/** What was found: how, the blocker's package name, and its label. */
	public static class Info {
		public String method;
		public String details1;
		public String details2;
	}

	private Context _context;

	public AdBlockersDetector(Context context) {
		_context = context;
	}

	/** True when a known blocker is installed; info then tells which. */
	public boolean detectAdBlockers(Info info) {
		PackageManager pm = _context.getPackageManager();
		for (String pkg : KNOWN_BLOCKERS) {
			try {
				ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
				info.method = "installed package";
				info.details1 = pkg;
				info.details2 = String.valueOf(pm.getApplicationLabel(app));
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
