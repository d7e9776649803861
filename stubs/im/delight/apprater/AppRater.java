/*
 * Stand-in for the AppRater library (package im.delight.apprater), which no package registry
 * serves. Written from TattooCamActivity's calls: show() counts the app's launches and keeps the
 * first launch's time in the given preferences; once both the launch and the day thresholds are
 * passed, it asks the user to rate the app.
 */
package im.delight.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private Context _context;
	private int _daysBeforePrompt = 3;
	private int _launchesBeforePrompt = 7;
	private String _title, _text, _rateButton, _laterButton, _noButton;
	private String _targetUri;
	private String _prefsName = "app_rater";
	private String _keyDontShow = "flag_dont_show";
	private String _keyLaunchCount = "launch_count";
	private String _keyFirstLaunch = "first_launch_time";

	public AppRater(Context context) {
		_context = context;
	}

	public void setDaysBeforePrompt(int days) {
		_daysBeforePrompt = days;
	}

	public void setLaunchesBeforePrompt(int launches) {
		_launchesBeforePrompt = launches;
	}

	/** A null title or button label leaves it out. */
	public void setPhrases(String title, String text, String rate, String later, String no) {
		_title = title;
		_text = text;
		_rateButton = rate;
		_laterButton = later;
		_noButton = no;
	}

	public void setTargetUri(String uri) {
		_targetUri = uri;
	}

	/** The preferences file's name, then the keys of the three values kept in it. */
	public void setPreferenceKeys(String prefsName, String dontShow, String launchCount, String firstLaunch) {
		_prefsName = prefsName;
		_keyDontShow = dontShow;
		_keyLaunchCount = launchCount;
		_keyFirstLaunch = firstLaunch;
	}

	/** Counts this launch, then shows the prompt once both thresholds are passed. */
	public void show() {
		final SharedPreferences prefs = _context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		if (prefs.getBoolean(_keyDontShow, false))
			return;

		long launches = prefs.getLong(_keyLaunchCount, 0) + 1;
		long firstLaunch = prefs.getLong(_keyFirstLaunch, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(_keyLaunchCount, launches);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(_keyFirstLaunch, firstLaunch);
		}
		editor.commit();

		if ((launches >= _launchesBeforePrompt)
				&& (System.currentTimeMillis() >= firstLaunch + _daysBeforePrompt * DAY_MS))
			showPrompt(prefs);
	}

	private void showPrompt(final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context).setMessage(_text);
		if (_title != null)
			builder.setTitle(_title);
		if (_rateButton != null)
			builder.setPositiveButton(_rateButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_targetUri)));
					prefs.edit().putBoolean(_keyDontShow, true).commit();
				}
			});
		if (_laterButton != null)
			builder.setNeutralButton(_laterButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		if (_noButton != null)
			builder.setNegativeButton(_noButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(_keyDontShow, true).commit();
				}
			});
		builder.show();
	}
}
