/*
 * Shows a rank logo, name, point total and the gap to the next rank, all worked out from the
 * stored ink point count. getLevel turns the points into one index used in parallel for the names,
 * logos and thresholds, so those three arrays must stay the same length.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The user's rank, earned with the ink points that each saved picture adds under SaveInkPntKey.
 */
public class UserRank extends Activity {
	static final String SAVE_INK_PNT = "SaveInkPntKey";
	public static String[] defaultRanks = { "Newbie", "Apprentice", "Tattooist", "Artist", "Master", "Legend" };
	public static int[] _levelLogo = { R.drawable.rank0, R.drawable.rank1, R.drawable.rank2, R.drawable.rank3,
			R.drawable.rank4, R.drawable.rank5 };
	/** The ink points at which each rank begins. */
	static int[] _levelPoints = { 0, 5, 15, 30, 60, 100 };

	/**
	 * Steps up while the next threshold is reached. Example: 20 points pass 5 and 15 but not 30,
	 * giving level 2; anything below 5, negatives included, gives 0; 100 or more gives 5.
	 */
	public static int getLevel(int inkPoints) {
		int level = 0;
		while ((level + 1 < _levelPoints.length) && (inkPoints >= _levelPoints[level + 1]))
			level++;
		return level;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_rank);

		int inkPoints = PreferenceManager.getDefaultSharedPreferences(this).getInt(SAVE_INK_PNT, 0);
		int level = getLevel(inkPoints);
		((ImageView) findViewById(R.id.rankLogo)).setImageResource(_levelLogo[level]);
		((TextView) findViewById(R.id.rankName)).setText(defaultRanks[level]);
		((TextView) findViewById(R.id.rankPoints)).setText("Ink points: " + inkPoints);
		String next = "Top rank reached";
		// Only below the top level; at 20 points this reads "10 more ink points to Artist".
		if (level + 1 < _levelPoints.length)
			next = (_levelPoints[level + 1] - inkPoints) + " more ink points to " + defaultRanks[level + 1];
		((TextView) findViewById(R.id.rankNext)).setText(next);
	}
}
