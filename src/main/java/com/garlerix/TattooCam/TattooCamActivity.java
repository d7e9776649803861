/*
 * Runs the app's main menu: each button opens another screen, the system camera or a picture
 * picker, or the tattoo chooser. On creation it loads the shared tattoo database and picks the
 * capture directory. It also fetches news once per process, starts ads, checks for ad blockers and
 * arms a rating prompt. Results from the camera, the picker and the directory picker all come back
 * through onActivityResult, which either opens EditPicture or renders the chosen tattoo to a JPEG.
 * The tattoo choice is kept in _selGrpIdx and _selTattooIdx, and the camera's target Uri in
 * _curShotPicPath, until that result arrives.
 */
package com.garlerix.TattooCam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AdBlockersDetector.AdBlockersDetector;
import com.AdBlockersDetector.WarningDialog;
import com.garlerix.TattooCamStoreLib.Store;
import com.garlerix.filebrowser.FilebrowserActivity;
import com.garlerix.tattoocamNews.NetworkActivity;
import com.garlerix.tattoocamNews.TattooCamNewsParser;
import com.garlerix.tattoocamNews.TattooNewsDialog;

import im.delight.apprater.AppRater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TattooCamActivity extends Activity{
	/**
	 * Ids for showDialog, turned into dialogs by onCreateDialog; the two values must stay
	 * distinct.
	 */
	private final int DIALG_MENU_ABOUT = 0;
	private final int SHOW_SAVE_TATTOO_DIALOG = 1;
	
	/**
	 * Preference key holding the version string of the last news entry that passed the package
	 * check in loadNews, so the same entry is not processed again.
	 */
	private static final String LAST_NEWS_NUMBER = "LastTattooCamNewsNo";
	
	private final String IMG_PATH = "IMG_PATH";
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must differ from the others (0, 2, 3 and 1).
	 */
	private final int SHOOT_CAM_REQ = 0;
	private final int PICK_SAVE_DIR_REQ = 2;
	private final int SEL_PIC_NEW_TATT = 3;
	private static final int SELECT_PICTURE = 1;
	/**
	 * Directory where camera captures are written; filled in onCreate, with a fallback under
	 * external storage when no gallery directory can be chosen.
	 */
	public String _sys_gallPath = null;
	
    /**
     * Static so other classes can reach the loaded tattoo data; every onCreate replaces it with a
     * freshly loaded instance.
     */
    public static TattooDatabase tattooDatabase = null;
    /**
     * Static flags outlive activity recreation within one process, so the news fetch and the entry
     * ad happen once per process rather than on every rotation or relaunch of this screen.
     */
    private static boolean _hasCheckNews = false;
    private static String APP_NAME_PREF = "TattooCamPref";     
    private static String SHOWN_EULA = "SHOWN_EULA";
    private static boolean _shownEntryAd = false;
    
    private ImageButton _cameraButt;
    private ImageButton _editButt;
    private ImageButton _tattooButt;
    private ImageButton _galeryButt;
    private ImageButton _storeButt;
    private ImageButton _optionButt;
    private ImageButton _feedbackButt;
    private ImageButton _aboutButt;
    private ImageButton _upgradeButt;
    private ImageButton _offerButt;
    private TextView    _rankName;
    private ImageView   _rankLogo;
    
    /**
     * Target Uri handed to the camera as EXTRA_OUTPUT; kept here because onActivityResult reads
     * the capture back from this path rather than from the result intent.
     */
    private Uri _curShotPicPath = null;
	private int _selectResId = 0;
	/**
	 * Group and tattoo indices set by the showcase callback and read when the directory picker
	 * returns, so they must be set before the save flow runs.
	 */
	private int _selGrpIdx = 0;
	private int _selTattooIdx = 0;
	/**
	 * Output file name without extension, built inside getTattooBitmap; it is only valid after
	 * that method has run for the current selection.
	 */
	private String _outTattFname = null;
	private String _lastNewsNo = null;
	
	Advertise _adTask = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // All views are looked up before any listener is attached; each id must exist in the main
        // layout or the later calls fail on null.
        _cameraButt = (ImageButton) findViewById(R.id.camMenuButt);
        _tattooButt = (ImageButton) findViewById(R.id.tattooMenuButt);
        _galeryButt = (ImageButton) findViewById(R.id.galMenuButt);
        _optionButt = (ImageButton) findViewById(R.id.optionMenuButt);
        _feedbackButt = (ImageButton) findViewById(R.id.feedbackMenuButt);
        _aboutButt = (ImageButton) findViewById(R.id.aboutMenuButt);
        _editButt = (ImageButton) findViewById(R.id.editMenuButt);
        _upgradeButt = (ImageButton) findViewById(R.id.upgradeMenuButt);
        _storeButt = (ImageButton) findViewById(R.id.storeMenuButt);
        _offerButt = (ImageButton) findViewById(R.id.offerMenuButt);
        _rankName  = (TextView) findViewById(R.id.textRankName);
        _rankLogo  = (ImageView) findViewById(R.id.rankLogoMain);
        
        _cameraButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamActivity.this, mycam.class);
				TattooCamActivity.this.startActivity(i);				
			}
		});
        
        _editButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Choice 0 asks the system camera to write to a new timestamped file in the
				// gallery directory; any other choice opens a content picker for images.
				InputChoiceDialog choice = new InputChoiceDialog(TattooCamActivity.this,
					new InputChoiceDialog.InputChoiceListener() {
					
					@Override
					public void onSelect(int chc) {
						if (chc == 0) {
							Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
							Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
			
							// getOutputMediaFileUri yields null when the capture directory cannot
							// be created, so the camera is never started without a target file.
							if (fileUri == null)
								Toast.makeText(TattooCamActivity.this, "Error! Failed to create temp file to save on SDCARD. Please retry.", Toast.LENGTH_LONG).show();
							else {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
								// Stored before launching so the SHOOT_CAM_REQ branch knows which
								// file to open.
								_curShotPicPath = fileUri;
								startActivityForResult(intent, SHOOT_CAM_REQ);	
							}
						}
						else {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, "Select picture to edit..")
									, SELECT_PICTURE);
						}
					}
				});
				choice.show();
			}
		});
        
        _tattooButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TattooChooserList tattlist = new TattooChooserList(TattooCamActivity.this, 
					new TattooChooserList.ITattooChooserListListener() {
					@Override
					public void customDialogEvent(final int setId, final int location, String msg) {
						// Set 6 shows the locked-feature dialog only for location 0 and ignores
						// other locations; every other set opens a showcase whose choice records
						// the indices and then also shows the locked-feature dialog.
						if (setId == 6){
							if (location == 0){
								LockedFeatureDialog lockdiag = new LockedFeatureDialog(
											TattooCamActivity.this);
								lockdiag.show();
							}
						}else{
							// select tattoo
							TattooShowcaseDialog showdiag = new TattooShowcaseDialog(
								TattooCamActivity.this, setId, location, new TattooShowcaseDialog.OnClickSaveListener() {
									
									@Override
									public void onChosen(int grp, int tid) {
										_selGrpIdx = grp; _selTattooIdx = tid;
										LockedFeatureDialog lockdiag = new LockedFeatureDialog(
												TattooCamActivity.this);
										lockdiag.show();
									}
								});
							showdiag.show();
						}	
					}
				});
				tattlist.show();						
			}
		});
        
        _galeryButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamActivity.this, GalleryPic.class);
				TattooCamActivity.this.startActivity(i);
			}
		});
        
        _storeButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamActivity.this, Store.class);
				TattooCamActivity.this.startActivity(i);
			}
		});
        
        _optionButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamActivity.this, Prefs.class);
				TattooCamActivity.this.startActivity(i);				
			}
		});
        
        _feedbackButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the store listing for this package so the user can leave feedback.
				Uri uri = Uri.parse("https://market.android.com/details?id="+
									"com.garlerix.TattooCam");		
		        // Launch the Store
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        TattooCamActivity.this.startActivity(intent);
			}
		});
        
        _aboutButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TattooCamActivity.this.showDialog(DIALG_MENU_ABOUT);
			}
		});
        
        _upgradeButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("https://market.android.com/details?id="+
				"com.garlerix.TattooCamPro");
				// Launch the Store
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				TattooCamActivity.this.startActivity(intent);				
			}
		});
        
        _offerButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TattooCamActivity.this, UserRank.class);
				TattooCamActivity.this.startActivity(i);
			}
		});
        
        // Built with the application context so the static instance does not hold this activity;
        // loadResource must run before any tattoo is looked up.
        TattooCamActivity.tattooDatabase = new TattooDatabase(this.getApplicationContext());
        tattooDatabase.loadResource();
        _sys_gallPath = getSystemGalleryPath();
        // getSystemGalleryPath returns null only when DCIM exists but is not a directory; the
        // TattooCam/DCIM folder under external storage is used then.
        if (_sys_gallPath == null){
        	_sys_gallPath = new File(Environment.getExternalStorageDirectory(),
        		"/TattooCam/DCIM/").getPath();
        }
        
        Log.d("DBG", _sys_gallPath);
        
        // check for news        
        if (!_hasCheckNews){
        	loadNews();
        	_hasCheckNews = true;        	
        }
        
        // Ad here
        _adTask = new Advertise(this, findViewById(R.id.adcontent));
        if (!_shownEntryAd){
            _shownEntryAd = true;
        	_adTask.loadAppNextInstWall();
        }
        
        final AdBlockersDetector.Info adblockinfo = new AdBlockersDetector.Info();
        AdBlockersDetector addtr = new AdBlockersDetector(this);
        
        // detectAdBlockers fills adblockinfo when it reports a blocker. The warning's callback may
        // launch an uninstall request for the package named in details1, with any launch error
        // ignored, and always finishes this activity afterwards.
        if (addtr.detectAdBlockers(adblockinfo)){
        	Log.w("ADBLOCK", "Ads blocked, method=" + adblockinfo.method + 
        			" details=" + adblockinfo.details1 + " : " + adblockinfo.details2);
        	
        	WarningDialog warnDiag = new WarningDialog(this, adblockinfo, new WarningDialog.Callback() {
				@Override
				public void onCallback(boolean isDelete) {
					if (isDelete){
						try{
							Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", 
		                            adblockinfo.details1, null));
		                    startActivity(intent);
						}catch (Exception ex){
							
						}
					}
					TattooCamActivity.this.finish();
				}
			});
        	warnDiag.show();
        }
        
        // Request a rate        
        AppRater appRater = new AppRater(this);
    	appRater.setDaysBeforePrompt(3);							// number of days before showing the prompt
    	appRater.setLaunchesBeforePrompt(10);						// number of app launches before showing the prompt
    	appRater.setPhrases("Rate this app",						// dialog title, set null to omit title
    						"Thanks for using our app. Please rate this app to keep us making new free app!",
    						// dialog text
    						"RATE NOW",								// button labeled to send the user to the store, set null to omit
    						"Later",								// button label to just dismiss the dialog and increase the launch counter by one, set null to omit
    						"No"									// button label to dismiss the dialog and permanently not show it anymore, set null to omit
    	);
    	appRater.setTargetUri("https://play.google.com/store/apps/details?id="
				+ "com.garlerix.TattooCam");
    	appRater.setPreferenceKeys("app_rater", "flag_dont_show", "launch_count", "first_launch_time");
    	appRater.show();	           
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialog factory: About for id 0, a save confirmation for id 1, and null for any
    	// other id.
    	Dialog dialog1 = null;
    	
    	switch (id){
    		case DIALG_MENU_ABOUT:
    			return new About(this);
    			
    		case SHOW_SAVE_TATTOO_DIALOG:
    			dialog1 = new AlertDialog.Builder(this)
                .setMessage("Save a printable picture of this tattoo design?")                
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Yes opens the directory picker; the chosen directory comes back as
                    	// PICK_SAVE_DIR_REQ, where the tattoo is rendered and saved.
                    	Intent i = new Intent(TattooCamActivity.this, FilebrowserActivity.class);
                    	i.setAction("org.openintents.action.PICK_DIRECTORY");
                    	TattooCamActivity.this.startActivityForResult(i, PICK_SAVE_DIR_REQ);
                    	dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();                        
                    }
                })
                .create();
    			break;
    			
    		default:
    			dialog1 = null;
    			break;
    	}
    	return dialog1;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	if (_adTask != null)
    		_adTask.onPause();
    	
    	// Button images are dropped while the screen is hidden to release their bitmaps; onResume
    	// sets the same ten images again, so the two lists must stay in step.
    	_cameraButt.setImageDrawable(null);
    	_tattooButt.setImageDrawable(null);
    	_galeryButt.setImageDrawable(null);
    	_optionButt.setImageDrawable(null);
    	_feedbackButt.setImageDrawable(null);
    	_aboutButt.setImageDrawable(null);
    	_editButt.setImageDrawable(null);
    	_upgradeButt.setImageDrawable(null);
    	_storeButt.setImageDrawable(null);
    	_offerButt.setImageDrawable(null);
        
        System.gc();
    }
    
    @Override
    protected void onResume() {    	
    	super.onResume();
   	    	
    	_cameraButt.setImageResource(R.drawable.cam_icon_swap);
    	_tattooButt.setImageResource(R.drawable.tattoo_icon_swap);
    	_galeryButt.setImageResource(R.drawable.gal_icon_swap);
    	_optionButt.setImageResource(R.drawable.opt_icon_swap);
    	_feedbackButt.setImageResource(R.drawable.fb_icon_swap);
    	_aboutButt.setImageResource(R.drawable.about_icon_swap);
    	_editButt.setImageResource(R.drawable.edit_icon_swap);
    	_upgradeButt.setImageResource(R.drawable.upgrade_icon_swap);
    	_storeButt.setImageResource(R.drawable.store_menu_swap);
    	_offerButt.setImageResource(R.drawable.bonus_icon_swap);
    	
    	if (_adTask != null) {
    		_adTask.onResume();
    		_adTask.loadAppNextMoreAppButt();
    	}
    	
    	SharedPreferences myPref = 
			PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Ink points default to 0 for a new user; getLevel turns them into an index that must be
    	// valid for both defaultRanks and _levelLogo.
    	int currInkPnt = myPref.getInt(UserRank.SAVE_INK_PNT, 0);
    	int currLevel = UserRank.getLevel(currInkPnt);
    	_rankName.setText(UserRank.defaultRanks[currLevel]);
    	_rankLogo.setImageResource(UserRank._levelLogo[currLevel]);
    }    
       
    @Override
    protected void onDestroy() {
    	super.onDestroy();    	    	
    	
    	if (_adTask != null)
    		_adTask.onDestroy();
    	// Cleared after its onDestroy so no later callback reaches a destroyed ad helper.
    	_adTask = null;
    	
    	_sys_gallPath = null;
    	System.gc();
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (_adTask != null)
    		_adTask.onConfigurationChanged();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if (_adTask != null)
    		_adTask.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	if (_adTask != null)
    		_adTask.onStop();
    }
    

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Only successful results are handled; cancelled or failed requests fall through silently.
    	if (resultCode == RESULT_OK){
    		switch (requestCode) {
    		case PICK_SAVE_DIR_REQ:
    			if (data != null){

    				Bitmap bm = null;
    				Bitmap converted = null;
    				
    				try{
    					// Must run first: besides decoding the tattoo it sets _outTattFname, which
    					// names the output file. A null bitmap skips saving without any message.
    					bm = getTattooBitmap(_selGrpIdx, _selTattooIdx);
    					if (bm != null){
    						int outWidth = bm.getWidth();
    	                    int outHeight = bm.getHeight();
    	                    
    	                    // RGB_565 has no alpha channel, so transparent parts of the design end
    	                    // up on the white fill drawn below.
    	                    converted = Bitmap.createBitmap(1024, 768, Bitmap.Config.RGB_565);
    	                    Canvas cv = new Canvas(converted);
    	                    Matrix resMtx = new Matrix();
    	                    // The design is fitted into a 1000x750 box with one scale for both
    	                    // axes, then centred on the 1024x768 page. For a 500x250 bitmap:
    	                    // sw=2.0 and sh=3.0, so 2.0 is used; the result is 1000x500,
    	                    // px=(1024-1000)/2=12 and py=(768-500)/2=134.
    	                    float sw = 1000/((float) outWidth);
    	                    float sh = 750/((float) outHeight);
    	                    sw = (sw < sh) ? sw : sh;
    	                    
    	                    resMtx.postScale(sw, sw);
    	                    int px = (1024 - (int)(outWidth * sw))/2;
    	                    int py = (768 - (int)(outHeight * sw))/2;
    	                    
    	                    // The translate is applied after the scale, so the offsets are in page
    	                    // pixels; in the other order they would be scaled too.
    	                    resMtx.postTranslate(px, py);
    	                    
    	                    cv.drawColor(Color.WHITE);    	                   
	                    	cv.drawBitmap(bm, resMtx, null);
	                    	
    						// The returned directory's path plus the generated name, saved as JPEG
    						// at quality 80; the inner finally closes the stream even when
    						// compression throws.
    						FileOutputStream outStream = new FileOutputStream(
    								new File(data.getData().getPath(), _outTattFname + ".jpg"));
    						try {
    							converted.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
    						} finally {
    							outStream.close();
    						}
    						Toast.makeText(TattooCamActivity.this, 
    								"Tattoo design picture saved at " + data.getData().getPath() + 
    								"/" + _outTattFname + ".jpg", Toast.LENGTH_LONG).show();
    					}
    				}catch(Exception e){
    					// Any failure, including a missing data Uri or an unwritable directory,
    					// becomes a toast instead of a crash.
    					Toast.makeText(TattooCamActivity.this, "Error while saving to " + 
    							data.getData().getPath() + 
    							"/" + _outTattFname + ".jpg. " + e.getMessage(), Toast.LENGTH_LONG).show();
    				}finally{
    					// need clean up
    					if ((bm != null) && (!bm.isRecycled()))
    						bm.recycle();
    					
    					// Both bitmaps are recycled in finally so their memory is released on
    					// success and failure alike.
    					if ((converted != null) && (!converted.isRecycled()))
    						converted.recycle();
    				}
    			}
    			break;
    			
    		case SHOOT_CAM_REQ:{
	    		File chkFile = null;    			
				try {
					// The stored target Uri takes priority; otherwise the result intent's data is
					// used, and a null intent or Uri throws here and ends the case with a toast.
					if (_curShotPicPath != null){
		    			chkFile = new File(_curShotPicPath.getPath());
		    			// For automatic generated uri, it was not set on data
		    		}else{
		    			chkFile = new File(data.getData().getPath());
		    		}
				} catch (Exception e) {
					Toast.makeText(this, "Failed to open taken photo(" + 
							e.getMessage() + 
							"). Please reopen it again.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					break;
				}
	    		
	    		// The file is checked before EditPicture is launched, so a capture that was not
	    		// written gives a toast instead of opening the editor on a missing path.
	    		if (!chkFile.exists()){
	    			Toast.makeText(this, "Error occurred! Failed to load data from " + 
	    					((_curShotPicPath != null) ? 
	    							_curShotPicPath.getPath() : " taken picture."), Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	    		
	    		Intent i = new Intent(this, EditPicture.class);
	    		i.setData((_curShotPicPath != null) ? _curShotPicPath : data.getData());	    		    			   			
                startActivity(i);	    		
    			break;
    		}
    		case SELECT_PICTURE:    			
    			try {
    				// A null data intent throws here and is caught below, showing the exception
    				// message as a toast.
    				String imgPath = data.getData().getPath();
    				if (imgPath != null){
    					// Content Uris are turned into a filesystem path through MediaStore; other
    					// schemes use the Uri's path as it is. The editor then receives a Uri
    					// parsed from that plain path.
    					if ("content".equals(data.getData().getScheme())){
    						imgPath = getRealPathFromURI(data.getData());
    					}
	    				Intent i = new Intent(this, EditPicture.class);
	                    i.setData(Uri.parse(imgPath));
	                    startActivity(i);
    				}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();					
				}
                
    			break;
    		default:
	    		break;
    		}
    	}
    }
    
    // Convert the '/external/..' uri to
    // /sdcard/..path
    public String getRealPathFromURI(Uri contentUri) {
        // Queries the DATA column and returns its value from the first row. getColumnIndexOrThrow
        // throws when the column is absent, which the SELECT_PICTURE caller catches. managedQuery
        // ties the cursor to this activity's lifecycle.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
 
    /** Create a file Uri for saving an image or video */
    private  Uri getOutputMediaFileUri(int type){
          // Null when getOutputMediaFile cannot provide a file.
          File tofile = getOutputMediaFile(type);
          return (tofile != null)? Uri.fromFile(tofile) : null;
    }

    /** Create a File for saving an image or video */
    private  File getOutputMediaFile(int type){    	
          File mediaStorageDir = new File(_sys_gallPath);          
          File file = null;
          
          // Creates the directory tree on demand. Null is returned when creation fails, and also
          // when type is neither image nor video.
          if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
              Log.d("TattooCam", "failed to create directory");
          }else{
        	  // Create a media file name
              String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
              
              // Names carry a second-resolution timestamp such as IMG_yyyyMMdd_HHmmss.jpg, or VID_
              // with .mp4 for video.
              if (type == MEDIA_TYPE_IMAGE)
                  file = new File(mediaStorageDir.getPath() + File.separator +
                  "IMG_"+ timeStamp + ".jpg");
              else if(type == MEDIA_TYPE_VIDEO)
                  file = new File(mediaStorageDir.getPath() + File.separator +
                  "VID_"+ timeStamp + ".mp4");
          }
          return file;
    }
    
    @Override
    public void onBackPressed() {    	
    	// With an ad helper present, back handling is delegated to it and super is not called
    	// here, so whether the activity closes is up to the helper.
    	if (_adTask != null)
    		 _adTask.onBackPressed(this);
    	else
    		super.onBackPressed();
    }
    
    void loadNews(){    	
    	SharedPreferences myPref = 
				PreferenceManager.getDefaultSharedPreferences(this);
    	// Read once before the fetch; the callback compares the incoming entry's version with this
    	// value.
    	_lastNewsNo = myPref.getString(LAST_NEWS_NUMBER, null);
		NetworkActivity newsActivity = new NetworkActivity(this, new NetworkActivity.NetworkActivityCallback() {
			@Override
			public void OnReceivedNews(final TattooCamNewsParser.Entry newsEntry) {
				
				if (newsEntry != null){
					// An entry is handled only when it exists and its version differs from the
					// stored one. Its effect field, stripped of newlines, must be ALL or FREE;
					// otherwise only a toast is shown.
					if ((_lastNewsNo == null) || 
						(!_lastNewsNo.equals(newsEntry.version))){
						// Check if target package
						String pkgFx = trimHeadTail(newsEntry.effect, '\n');
						if (pkgFx.equals("ALL") || pkgFx.equals("FREE")){
							int maxV = 0;
							int minV = 0;
							// Defaults apply when parsing fails: maxV 0 and curVer 1 make the
							// window check fail, so no dialog appears. For example, maxver "12",
							// minver "5" and versionCode 10 give 5 <= 10 <= 12, and the dialog is
							// shown.
							int curVer = 1;
							try{
								PackageManager manager = TattooCamActivity.this.getPackageManager();
								PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
								curVer = info.versionCode;
								
								if (newsEntry.maxver != "")
									maxV = new Integer(trimHeadTail(newsEntry.maxver, '\n'));
								if (newsEntry.minver != "")
									minV = new Integer(trimHeadTail(newsEntry.minver, '\n'));
							}catch(Exception e){}
							
							SharedPreferences myPref = 
								PreferenceManager.getDefaultSharedPreferences(TattooCamActivity.this);
				    	
							SharedPreferences.Editor editor = myPref.edit();
							// The version is saved before the window check, so an entry outside
							// the version range is also marked as seen and not evaluated again.
							editor.putString(LAST_NEWS_NUMBER, newsEntry.version);
							editor.commit();
							if ((curVer <= maxV) && (curVer >= minV)){	
								TattooNewsDialog newsDialog = new TattooNewsDialog(TattooCamActivity.this, 
									newsEntry, new TattooNewsDialog.TattooNewsDialogCallback() {
									@Override
									public void onClickAction(final String url) {
										// The Handler binds to the looper of the thread calling
										// onClickAction; opening the link is posted to it, and any
										// parse or launch error is ignored.
										Handler handler = new Handler();
										handler.post(new Runnable() {
											@Override
											public void run() {
												try{
													String trimStr = trimHeadTail(url, '\n');
													Uri uri = Uri.parse(trimStr);													
													// Open the news link
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													TattooCamActivity.this.startActivity(intent);
												}catch(Exception e){}
											}
										});									
									}
								});
								newsDialog.show();
							}else
								Log.d("NEWS", "Not an affected version.");							
						}else{
							Toast.makeText(TattooCamActivity.this, "NONE TARGET PKG NEWS", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}, "http://news.example/tattoocam_announce.xml");
		
		newsActivity.loadPage();		
    }
    
    /**
     * Strips leading and trailing runs of c. Null or empty input gives an empty string. Example:
     * "\n\nABC\n" gives head 2 and tail 1, so substring(2, 5) is "ABC".
     */
    String trimHeadTail(String org, char c){
    	if (org == null)
    		return new String();
    	else if (org.length() == 0)
			return new String();
    	
    	String s = new String();
    	int head = 0;
    	int tail = 0;
    	int i;
    	for (i = 0; (i < org.length()) && (org.charAt(i) == c);++i)
    		head++;
    	for (i = (org.length() - 1); (i >= 0) && (org.charAt(i) == c); --i)
    		tail++;
    	
    	// When every character is c, head equals the length and the empty string is returned;
    	// without this check substring would get an end before its start and throw.
    	if (head != org.length())
    		s = org.substring(head, org.length() - tail);
    	
    	return s;
    }
    
    private Bitmap getTattooBitmap(int setIdx, int tattIdx){        
		Bitmap bm = null;
		
		try{
			// Use static resource id for the built-in sets
			switch (setIdx){
				case 0:
					_selectResId = TattooDatabase.grafityResid[tattIdx];
					break;
				case 1:
					_selectResId = TattooDatabase.japanese[tattIdx];
					break;
				case 2:
					_selectResId = TattooDatabase.thaiResId[tattIdx];
					break;
				case 3:
					_selectResId = TattooDatabase.tribalResId[tattIdx];
					break;
				case 4:
					_selectResId = TattooDatabase.urbanResId[tattIdx];
					break;
				case 5:
					_selectResId = TattooDatabase.vineResid[tattIdx];
					break;
				case 7:
					_selectResId = TattooDatabase.giftPack[tattIdx];
					break;
				default:
					break;
			}
			// For example, set 3 and tattoo 12 give TATTOOCAM_3_12_OUT.
			_outTattFname = "TATTOOCAM_" + 
					setIdx + "_" + tattIdx + "_OUT";
		
			// Built-in sets decode from resources. Other sets are read from the database with the
			// group index shifted by 8, and the drawable must be a BitmapDrawable or the cast
			// throws and null is returned.
			if ((setIdx < 6) || (setIdx == 7)){
				// built-in resource
				BitmapFactory.Options opts = new BitmapFactory.Options();
				bm = BitmapFactory.decodeResource(
					getResources(), _selectResId, opts);
			}else{
				// Package Resource
				Drawable dw = tattooDatabase.getDrawable(setIdx - 8, tattIdx);
				BitmapDrawable bmd = (BitmapDrawable) dw;
				// Copying gives the caller a separate bitmap it can recycle without affecting the
				// drawable's own bitmap.
				bm = bmd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			}
		}catch (Exception e){}
		
		return bm;		
    }
    
    public static String getSystemGalleryPath(){        
		File rootdcim = new File(Environment.getExternalStorageDirectory(), 
            "/DCIM");
    
		// A DCIM entry that exists but is not a directory yields null, and onCreate then falls
		// back to its own folder.
		if ((rootdcim.exists()) && (!rootdcim.isDirectory())){
			// Something is messed up ?
			return null;
		}else if (!rootdcim.exists()){
			// Not exists
			// Then default path as /DCIM/Camera
			File picpath = new File(rootdcim, "/Camera");
			picpath.mkdir();
			return picpath.getPath();
		}else{
			// exists
			File[] dirs = rootdcim.listFiles();
			File galDir = null;
			int maxPic = 0;
			if (dirs != null){
				for (File dir : dirs){
					if ((dir != null) && dir.isDirectory()){
						// Names starting with .thumbnail or 100ANDRO, ignoring case, are skipped.
						if ((!dir.getName().regionMatches(true, 0, ".thumbnail", 0, 10)) &&
							(!dir.getName().regionMatches(true, 0, "100ANDRO", 0, 8))){
							File[] imgs = dir.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									// The suffix check is case-sensitive, so only lower-case .jpg
									// and .png files are counted.
									return (filename.endsWith(".jpg") ||
										filename.endsWith(".png"));
								}
							});
							if (imgs != null){
								// The strict comparison keeps the first directory found on a tie,
								// and a directory holding no matching images is never chosen
								// because maxPic starts at 0.
								if (imgs.length > maxPic){
									galDir = dir;
									maxPic = imgs.length;
								}
							}
						}
					}
				}
				// When no subdirectory holds any counted image, DCIM/Camera is used, as in the
				// other fallbacks.
				if (galDir == null){
					// Then default path as /DCIM/Camera
					File picpath = new File(rootdcim, "/Camera");
					picpath.mkdir();
					return picpath.getPath();
				}else
					return galDir.getPath();
			}else{
				// Then default path as /DCIM/Camera
				File picpath = new File(rootdcim, "/Camera");
				picpath.mkdir();
				return picpath.getPath();
			}			
		}
   	}
    
}
