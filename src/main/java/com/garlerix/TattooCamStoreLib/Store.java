/*
 * Runs a two-tab package store. At creation it collects the installed add-on packages whose names
 * share a prefix and reads each one's title, description, version and logo from its own resources.
 * It then downloads and parses the store's package list in the background. The listed entries are
 * split into new packages, which go into the static list the feature tab reads, and current
 * versions for installed ones, which the installed tab compares to flag updates. The tab host and
 * view pager are built only after that split, or at once when there is no network, and each
 * follows the other's selection by index.
 */
package com.garlerix.TattooCamStoreLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Store extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Holds the tab indicators only; page content lives in the ViewPager, and both stay null until
	 * initTabHost runs.
	 */
	private TabHost mTabHost;
    private ViewPager mViewPager;
    private PageAdapter mPagerAdapter;
    
    
    /**
     * Maintains extrinsic info of a tab's construct
     */
    private class TabInfo {
         private String tag;
         @SuppressWarnings("unused")
		private Class<?> clss;
         private Bundle args;
         private Fragment fragment;
         TabInfo(String tag, Class<?> clazz, Bundle args) {
             this.tag = tag;
             this.clss = clazz;
             this.args = args;
         }
         
    }
    
    /**
     * A simple factory that returns dummy views to the Tabhost
     * @see android.widget.TabHost.TabContentFactory
     */
    class TabFactory implements TabHost.TabContentFactory {
        /**
         * The activity context used to build each placeholder view.
         */
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }
        /**
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        public View createTabContent(String tag) {
            // Returns an empty zero-size view because the tab host only needs indicators; the
            // visible content comes from the ViewPager fragments.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
        
    }
   
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops the parsed list and the saved bundle so they are not kept once the activity is
    	// destroyed.
    	if(_listSrc != null) _listSrc.clear();
    	_listSrc = null;
    	_savedInstanceState = null;
    	System.gc();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	Log.d("DBG","Store backpressed");
    	if(_listSrc != null) _listSrc.clear();
    	_listSrc = null;
    	// The two static lists outlive the activity, so they are emptied here; otherwise a later
    	// store screen would start with stale rows.
    	_newPkgs.clear();
    	_installedPkgInfos.clear();
    	Log.d("DBG","Store cleared pkginfo");
    }
    
  
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected tab's tag so initTabHost can restore it through setCurrentTabByTag on
        // recreation.
        if (outState != null && mTabHost != null) {
            outState.putString("tab", mTabHost.getCurrentTabTag());
        }
        super.onSaveInstanceState(outState);
    }
	
	
	
	/**
	 * Static so both fragments can read them without a reference to the activity; they hold the
	 * rows of the feature and installed tabs.
	 */
	static ArrayList<HashMap<String, String>> _newPkgs = new ArrayList<HashMap<String, String>>();
	static ArrayList<InstalledPkgInfo> _installedPkgInfos = new ArrayList<InstalledPkgInfo>();
	
	
	/**
	 * One installed add-on. Because nowVer starts as a copy of version, the installed tab hides
	 * its update text until notifyDownloaded records a different listed version; for example,
	 * installed "1.2" and listed "1.3" give a nonzero compareTo, so the text shows.
	 */
	class InstalledPkgInfo{
		String pkgid;		// package name
		String name;		// package title
		String desc;		// pkg description
		String version;		// installed version
		String nowVer;		// latest version from the store list
		Drawable icon;		// icon drawable
		InstalledPkgInfo(String id, String nm, String ds, String ver, Drawable bm){
			pkgid = id;
			name = nm;
			desc = ds;
			version = ver;
			nowVer = new String(version);
			icon = bm;
		}
		void setNowver(String ver){
			nowVer = ver;
		}
	}
	
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    
	private ImageView _storeLogo = null;
	private Bundle _savedInstanceState = null;
	
	/**
	 * Every entry parsed from the downloaded list, new or installed; it stays null if parsing
	 * never reports a result.
	 */
	ArrayList<HashMap<String, String>> _listSrc = null;
	/**
	 * Names of the matching installed packages, or null when none match; notifyDownloaded checks
	 * membership here.
	 */
	ArrayList<String> _installedPkgs = null;
	
	// Package list source and installed package name prefix
	private String PKG_XML_URL = "http://store-a.example/packages.xml";
	private String PKG_PREFIX = "com.garlerix.tattoocam.";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		_storeLogo = (ImageView) findViewById(R.id.storeLogo);
		_savedInstanceState = savedInstanceState;
        
		// Switch package source when the host app declares GHOSTCAMEX in its meta data
		ApplicationInfo appInfo = getApplicationInfo(); 
		Bundle appMetaDat = appInfo.metaData;
		// Without meta data, or without an APPNAME entry equal to GHOSTCAMEX, the default list URL
		// and package prefix stay in use.
		if (appMetaDat != null){
	        if(appMetaDat.get("APPNAME")!= null) {
	        	if(appMetaDat.get("APPNAME").equals("GHOSTCAMEX")) {
	        		PKG_XML_URL = "http://store-b.example/packages.xml";
	        		PKG_PREFIX = "com.garlerix.ghostcamexpkg.";
	        	}
	        }
		}
		
		// Load all packages from current device
		_installedPkgInfos.clear();
		_installedPkgs = getTattooPackages();
		if (_installedPkgs != null){
			for(String name: _installedPkgs){
	    		loadResourceFromPkg(name);
	    	}
		} 
    	
    	_storeLogo.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
		        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
				Intent i = new Intent (Intent.ACTION_VIEW, uri);
				Store.this.startActivity(i);
    		}
    	});
		
		// Tabs are built either here without a network, or in onPostExecute once the download
		// finishes; that way the fragments are created after the package lists have been filled.
		if (checkNetwork()) {
			new DownloadWebpageText(this).execute(PKG_XML_URL);
		} else {
			Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
			initTabHost(savedInstanceState);
		}
    	
    }

    
   // <editor-fold defaultstate="collapsed" desc="Initialization">
    private void initTabHost(Bundle savedInstanceState) {
    	// Intialise them!
        initialiseTabHost(savedInstanceState);
        
        // Intialise ViewPager
        intialiseViewPager();
        // Restoring runs after both the tabs and the pager exist, so the tab change listener can
        // move the pager to the same index.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
        }
    }
    
    
    private void intialiseViewPager() {
    	
		List<Fragment> fragments = new Vector<Fragment>();
		// Fragments are added in the same order as the tabs, Feature then Installed, so tab index
		// and page index match.
		fragments.add(Fragment.instantiate(this, FeatureTabFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, InstalledTabFragment.class.getName()));
		this.mPagerAdapter  = new PageAdapter(super.getSupportFragmentManager(), fragments);
		this.mViewPager = (ViewPager)super.findViewById(R.id.tabviewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);
    }
    
    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TabInfo tabInfo = null;
        TabHost.TabSpec spec;
        // Tab for featured packages
        spec = mTabHost.newTabSpec("Feature").setIndicator("Feature");
        	tabInfo = new TabInfo("Feature", FeatureTabFragment.class, args);
        	Store.AddTab(this, this.mTabHost, spec, tabInfo);
        	// Indicator text and tag are both "Feature", the key also saved by
        	// onSaveInstanceState.
        	this.mapTabInfo.put(tabInfo.tag, tabInfo);
        
        // Tab for installed packages
        spec = mTabHost.newTabSpec("Installed").setIndicator("Installed");
        	tabInfo = new TabInfo("Installed", InstalledTabFragment.class, args);
        	Store.AddTab(this, this.mTabHost, spec, tabInfo);
        	this.mapTabInfo.put(tabInfo.tag, tabInfo);
        
        mTabHost.setOnTabChangedListener(this);
    }
    
    private static void AddTab(Store activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
        
    }
    
    
    // </editor-fold>
    
	//	<editor-fold defaultstate="collapsed" desc="Overrides">
    @Override
    public void onTabChanged(String tag) {
        try {
	        // The pager follows the tab by position. A failure here, such as the pager not being
	        // set yet, is ignored.
	        int pos = this.mTabHost.getCurrentTab();
	        this.mViewPager.setCurrentItem(pos);
        } catch (Exception e){
        	
        }
        
    }


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// The tab follows the page by position, which closes the loop with onTabChanged.
		this.mTabHost.setCurrentTab(position);
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	//	</editor-fold>
	
	// Load from internet
	private boolean checkNetwork(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // True only for an active network that reports being connected; without one, no download
        // is attempted.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
        	return false;
        }
	}
	
	
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		/**
		 * Written in doInBackground and read in onPostExecute to tell a real page from the error
		 * text that replaces it.
		 */
		boolean success = false;
		private ProgressDialog dialog;
		
		public DownloadWebpageText(Context context){
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
	        dialog.setMessage("Fetching package list");
	        dialog.show();
		}
		
		@Override
	    protected String doInBackground(String... urls) {
			// On an IOException the returned error text is never parsed, because success stays
			// false.
			String retStr = "";
	      // params comes from the execute() call: params[0] is the url.
	      try {
	          retStr = downloadUrl(urls[0]);
	          success = true;
	      } catch (IOException e) {
	          e.printStackTrace();
	          retStr = "Unable to retrieve web page. URL may be invalid.";
	      }
	      return retStr;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
	    }
		@Override
		protected void onPostExecute(String result) {
			// Dismissing can fail if the activity has gone away, so errors here are ignored; the
			// list is still processed.
			try{
			      if (dialog.isShowing()) {
			            dialog.dismiss();
			       }
		    } catch (Exception e){
		        		
		    }	
			if (success){
				// The listener stores the parsed entries in _listSrc, which notifyDownloaded then
				// reads.
				new XMLPaser(new XMLPaser.OnParsedListener() {
					@Override
					public void onParsed(ArrayList<HashMap<String, String>> retArr) {
						Store.this._listSrc = retArr;
					}
				}).parseXML(result);
				notifyDownloaded();
			} else initTabHost(_savedInstanceState);
		}
	}
	
	private void notifyDownloaded(){
		try {
			// Each listed id that is installed updates that entry's nowVer; every other entry
			// becomes a new-package row. If _listSrc is null, size() throws, the message is shown
			// as a toast, and the new list stays empty.
			_newPkgs.clear();
			for (int i=0; i< _listSrc.size(); i++) {
				String pkg = _listSrc.get(i).get("id");
				if ( _installedPkgs != null && _installedPkgs.indexOf(pkg) >= 0 ) {
					// package already installed; record the listed version
					for (InstalledPkgInfo pkginf : _installedPkgInfos){
						if (pkginf.pkgid.equals(pkg)){
							pkginf.setNowver(_listSrc.get(i).get("version"));
						}
					}
				} else {
					_newPkgs.add(_listSrc.get(i));
					Log.d("TPKG", "NEW " + pkg);
				}
			}
		} catch (ClassCastException e){
			Log.e("STORE", "class casting exception. error:"+e.getMessage());
			e.printStackTrace();
		}  catch (Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Build the tabs and ViewPager now that the package list is ready
		initTabHost(_savedInstanceState);
	}
	
	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the webpage content as a InputStream, which it returns as
	// a string.
	private String downloadUrl(String myurl) throws IOException {
	  InputStream is = null;
	  
	  try {
	      URL url = new URL(myurl);
	      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	      // Reads stop after 10 seconds without data and connecting stops after 15 seconds; either
	      // raises an IOException, which doInBackground handles.
	      conn.setReadTimeout(10000 /* milliseconds */);
	      conn.setConnectTimeout(15000 /* milliseconds */);
	      conn.setRequestMethod("GET");
	      conn.setDoInput(true);
	      // Starts the query
	      conn.connect();
	      // Forces the request to complete before the body stream is opened; the status code
	      // itself is not checked.
	      conn.getResponseCode(); 
	      is = conn.getInputStream();
	      // Convert the InputStream into a string
	      String contentAsString = readIt(is);
	      return contentAsString;
	      
	  // Makes sure that the InputStream is closed after the app is
	  // finished using it.
	  } finally {
	      // The stream is closed even if reading fails; the exception still reaches the caller.
	      if (is != null) {
	          is.close();
	      } 
	  }
	}
	
	// Reads an InputStream and converts it to a String.
	public String readIt(InputStream stream) throws IOException{
	     BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
	     String str, output = new String();
	     // readLine strips line endings, so a newline is put back after each line, the last one
	     // included.
	     while ((str = in.readLine()) != null) {
	    	 output += str;
			 output += '\n';
	     }
	     return output;
	}
	
	
	// Load from packages
	
//	<editor-fold defaultstate="collapsed" desc="Pkg / dpi resources">
	
	private boolean loadResourceFromPkg (String pkgName){
		boolean retFlag = true;
    	try {
			Resources res;
			res = getPackageManager().getResourcesForApplication(pkgName);
			// getIdentifier returns 0 when the other package lacks the named resource, and
			// getString then throws; the generic catch reports that and the package gets no row.
			String pkgTitle = res.getString(res.getIdentifier("string/pkg_title", "string", pkgName));
			String pkgdesc = res.getString(res.getIdentifier("string/pkg_desc", "string", pkgName));
			String pkgver = res.getString(res.getIdentifier("string/pkg_version", "string", pkgName));
			Drawable bm = res.getDrawable(res.getIdentifier("drawable/logo", "drawable", pkgName)); 
			_installedPkgInfos.add(new InstalledPkgInfo(pkgName, pkgTitle, pkgdesc, pkgver, bm));
			Log.d("STORE", "added exist pkg: " + pkgName + " total:" + _installedPkgInfos.size());
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e("STORE",e.getMessage());
			// A package that fails here is still in _installedPkgs, so notifyDownloaded does not
			// list it as new either.
			retFlag = false;
			
		} catch (Exception e){
			Toast.makeText(this, "Error! " +e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e("STORE",e.getMessage());
			retFlag = false;
		}
    	return retFlag;
    			
    }
	
	
	private ArrayList<String> getTattooPackages (){
		ArrayList<String> retList = null;
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications( 
	    		PackageManager.GET_META_DATA);
    	for (ApplicationInfo packageInfo : packages) {
    		// Only the prefix chosen in onCreate is matched, so the installed list depends on that
    		// meta data check.
    		if(packageInfo.packageName.startsWith(PKG_PREFIX)){
    			if(retList == null) retList = new ArrayList<String>(); 
    			retList.add(packageInfo.packageName);
    			Log.d("TPKG", "installed " + packageInfo.packageName);
	    	}
    	}
		return retList;
    }
//	</editor-fold>
	
}
