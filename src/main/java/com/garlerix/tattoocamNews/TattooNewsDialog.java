/*
 * Dialog that shows a news entry's title and body, with the web view hidden. The action button
 * passes the entry's link to the callback and then closes; the other button only closes.
 */
package com.garlerix.tattoocamNews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TattooNewsDialog extends Dialog {
	
	public interface TattooNewsDialogCallback {
		void onClickAction(String url);
	}
	
	/**
	 * newsEntry must not be null, since its title is read at once, and NetworkActivity can deliver
	 * null.
	 */
	public TattooNewsDialog(Context context, final TattooCamNewsParser.Entry newsEntry,
			final TattooNewsDialogCallback callback) {
		super(context);
		setContentView(R.layout.news_dialog);
		setTitle(newsEntry.title);
		((TextView) findViewById(R.id.newsBody)).setText(newsEntry.body);
		findViewById(R.id.webViewNews).setVisibility(View.GONE);
		
		findViewById(R.id.takeActNewsButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClickAction(newsEntry.link);
				dismiss();
			}
		});
		findViewById(R.id.dismissNewsButt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
