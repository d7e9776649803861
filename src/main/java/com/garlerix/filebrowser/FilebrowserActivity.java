/*
 * Folder browser that starts at the external storage root and lists only the subfolders of the
 * current folder, sorted by name. Tapping a name moves into it, and the up button moves to the
 * parent. Select finishes with RESULT_OK and the current folder as a file Uri.
 */
package com.garlerix.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerix.TattooCam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker: returns the chosen folder as a file Uri.
 */
public class FilebrowserActivity extends Activity {

	/**
	 * The folder on screen; each browseTo replaces it, and the select button returns it.
	 */
	private File _currDir = null;
	/**
	 * The adapter's backing list, refilled in place by browseTo so the adapter sees the new names.
	 */
	private ArrayList<String> _dirNames = new ArrayList<String>();
	private ArrayAdapter<String> _dirAdapter = null;
	private TextView _pathText = null;
	private ListView _dirList = null;
	private Button _upButt = null;
	private Button _selectButt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);

		_pathText = (TextView) findViewById(R.id.fbPathText);
		_dirList = (ListView) findViewById(R.id.fbDirList);
		_upButt = (Button) findViewById(R.id.fbUpButt);
		_selectButt = (Button) findViewById(R.id.fbSelectButt);

		_dirAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _dirNames);
		_dirList.setAdapter(_dirAdapter);

		_dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				browseTo(new File(_currDir, _dirNames.get(position)));
			}
		});

		_upButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getParentFile is null at the filesystem root, so the button does nothing there.
				if (_currDir.getParentFile() != null)
					browseTo(_currDir.getParentFile());
			}
		});

		_selectButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.setData(Uri.fromFile(_currDir));
				setResult(RESULT_OK, result);
				finish();
			}
		});

		browseTo(Environment.getExternalStorageDirectory());
	}

	private void browseTo(File dir) {
		_currDir = dir;
		_pathText.setText(dir.getPath());
		_dirNames.clear();
		// listFiles gives null for a folder that cannot be read
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				if (f.isDirectory())
					_dirNames.add(f.getName());
		}
		// Natural String order is case-sensitive, so "Zed" sorts before "apps".
		Collections.sort(_dirNames);
		_dirAdapter.notifyDataSetChanged();
	}
}
