/*
 * Camera screen that runs a preview whenever both the camera, opened on each resume, and the
 * preview surface, created asynchronously, exist. The shutter asks for a JPEG, and the callback
 * writes it under a timestamp name into the system gallery folder. On success it opens the file in
 * EditPicture and closes this screen; on failure it shows the error and stays. The camera is
 * stopped and released on every pause.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's own camera: a live preview and a shutter button. A shot is saved as a JPEG in the
 * system gallery folder and opened in EditPicture.
 */
public class mycam extends Activity {

	/**
	 * Non-null only between a successful open in onResume and the next onPause.
	 */
	private Camera _camera = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs it.
	 */
	private SurfaceHolder _holder = null;
	private Button _shutterButt;

	Camera.PictureCallback _jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File picDir = new File(TattooCamActivity.getSystemGalleryPath());
			picDir.mkdirs();
			File picFile = new File(picDir, "IMG_" + timeStamp + ".jpg");
			try {
				FileOutputStream outStream = new FileOutputStream(picFile);
				try {
					// The camera already delivers JPEG-encoded bytes, so they are written
					// unchanged.
					outStream.write(data);
				} finally {
					outStream.close();
				}
			} catch (Exception e) {
				Toast.makeText(mycam.this, "Failed to save the photo at " + picFile.getPath() + ". " +
						e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			Intent i = new Intent(mycam.this, EditPicture.class);
			i.setData(Uri.fromFile(picFile));
			startActivity(i);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycam);

		_shutterButt = (Button) findViewById(R.id.shutterButt);
		((SurfaceView) findViewById(R.id.camPreview)).getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				_holder = holder;
				// Whichever comes last, onResume or surfaceCreated, starts the preview, because
				// startPreview waits for both the camera and the holder.
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				_holder = null;
			}
		});

		_shutterButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while no camera is open, for example after Camera.open failed.
				if (_camera != null)
					_camera.takePicture(null, null, _jpegCallback);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is absent or held elsewhere; the toast reports
			// that.
			_camera = Camera.open();
			startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "Camera is not available. " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_camera != null) {
			_camera.stopPreview();
			// Releasing here frees the camera while paused; onResume opens it again.
			_camera.release();
			_camera = null;
		}
	}

	private void startPreview() {
		if ((_camera != null) && (_holder != null)) {
			try {
				_camera.setPreviewDisplay(_holder);
				_camera.startPreview();
			} catch (Exception e) {
				Toast.makeText(this, "Failed to start the camera preview. " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
