/*
 * Title-less dialog that shows one design given by group and index: groups above 7 come from the
 * plug-in database, and the rest come from EditPicture's built-in table. Back only closes it. Save
 * closes it, then passes the stored group and index to the listener.
 */
package com.garlerix.TattooCam;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Shows one chosen design large. Save reports the group and design to the listener.
 */
public class TattooShowcaseDialog extends Dialog {

	private ImageView _tattooView = null;
	private Button _saveButt = null;
	private Button _backButt = null;
	private OnClickSaveListener _saveListener = null;
	/**
	 * Kept so that the Save click reports the same pair the dialog was opened with.
	 */
	private int _grpIdx = 0;
	private int _tattIdx = 0;

	public TattooShowcaseDialog(Context context, int group, int design, OnClickSaveListener listener) {
		super(context);
		_grpIdx = group;
		_tattIdx = design;
		_saveListener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tattoo_showcase);

		_tattooView = (ImageView) findViewById(R.id.showcaseImg);
		_saveButt = (Button) findViewById(R.id.showcaseSaveButt);
		_backButt = (Button) findViewById(R.id.showcaseBackButt);

		// Same group order as the chooser list; plug-in packages from group 8 on
		if (group > 7)
			_tattooView.setImageDrawable(TattooCamActivity.tattooDatabase.getDrawable(group - 8, design));
		else
			_tattooView.setImageResource(EditPicture.BUILT_IN_SETS[group][design]);

		_saveButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Runs after dismiss, so the listener acts with this dialog already closing.
				_saveListener.onChosen(_grpIdx, _tattIdx);
			}
		});

		_backButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnClickSaveListener {
		public void onChosen(int grp, int tid);
	}
}
