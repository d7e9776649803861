package com.garlerix.TattooCam;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Asks where the picture to edit comes from: 0 is a new photo from the camera, 1 a picture
 * from the gallery. The dialog closes once a choice is made.
 */
public class InputChoiceDialog extends Dialog {

	public interface InputChoiceListener {
		void onSelect(int chc);
	}

	private InputChoiceListener _listener;

	public InputChoiceDialog(Context context, InputChoiceListener listener) {
		super(context);
		_listener = listener;
		setTitle("Edit a picture from");
		setContentView(R.layout.input_choice);

		((Button) findViewById(R.id.choiceCamButt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(0);
			}
		});
		((Button) findViewById(R.id.choiceGalButt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(1);
			}
		});
	}

	private void choose(int chc) {
		dismiss();
		_listener.onSelect(chc);
	}
}
