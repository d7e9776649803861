/*
 * Title-less dialog with two buttons: one opens the store page of another package through an
 * ACTION_VIEW intent and then closes the dialog, and the other only closes it.
 */
package com.garlerix.TattooCam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Tells that the feature is in TattooCam Pro, and offers the Pro store page.
 */
public class LockedFeatureDialog extends Dialog {

	private Button _upgradeButt = null;
	private Button _closeButt = null;

	public LockedFeatureDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locked_feature);

		_upgradeButt = (Button) findViewById(R.id.lockUpgradeButt);
		_closeButt = (Button) findViewById(R.id.lockCloseButt);

		_upgradeButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("https://market.android.com/details?id="+
				"com.garlerix.TattooCamPro");
				// Launch the Store
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Started from the dialog's context, then the dialog is dismissed.
				getContext().startActivity(intent);
				dismiss();
			}
		});

		_closeButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
