/*
 * Holds the built-in tattoo sets as static drawable id arrays and discovers installed plugin
 * packages whose names start with TATTOO_PKG_PREFIX, reading each plugin's resources into an
 * ExtTattooPkg. loadResource clears and rebuilds the plugin list, so the indexes taken by
 * getPkgInfo, getDrawable and getDesc follow the order of the most recent load. isUpTodate lets a
 * caller decide whether to reload. Plugin drawables are fetched from the owning package's
 * Resources on each request rather than kept.
 */
package com.garlerix.TattooCam;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TattooDatabase {

	static final String TATTOO_PKG_PREFIX = "com.garlerix.tattoocam.";

	/**
	 * The chooser reads the built-in arrays by group: grafityResid 0, japanese 1, thaiResId 2,
	 * tribalResId 3, urbanResId 4, vineResid 5, and giftPack 7.
	 */
	public static int[] urbanResId = { R.drawable.u1, R.drawable.u2, R.drawable.u3, R.drawable.u4, R.drawable.u5, R.drawable.u6,
			R.drawable.u7, R.drawable.u8, R.drawable.u9, R.drawable.u10, R.drawable.u11, R.drawable.u12, R.drawable.u13, R.drawable.u14,
			R.drawable.u15, R.drawable.u16, R.drawable.u17, R.drawable.u18 };

	public static int[] tribalResId = { R.drawable.tb1, R.drawable.tb2, R.drawable.tb3, R.drawable.tb4, R.drawable.tb5, R.drawable.tb6,
			R.drawable.tb7, R.drawable.tb8, R.drawable.tb9, R.drawable.tb10, R.drawable.tb11, R.drawable.tb12, R.drawable.tb13,
			R.drawable.tb14, R.drawable.tb15, R.drawable.tb16, R.drawable.tb17, R.drawable.tb18, R.drawable.tb19, R.drawable.tb20,
			R.drawable.tb21, R.drawable.tb22, R.drawable.tb23, R.drawable.tb24, R.drawable.tb25, R.drawable.tb26, R.drawable.tb27,
			R.drawable.tb28, R.drawable.tb29, R.drawable.tb30, R.drawable.tb31, R.drawable.tb32, R.drawable.tb33, R.drawable.tb34, };

	public static int[] thaiResId = { R.drawable.th1, R.drawable.th2, R.drawable.th3, R.drawable.th4, R.drawable.th5, R.drawable.th6,
			R.drawable.th7, R.drawable.th8, R.drawable.th9 };

	public static int[] vineResid = { R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4, R.drawable.v5, R.drawable.v6,
			R.drawable.v7, R.drawable.v8 };

	public static int[] grafityResid = { R.drawable.gft1, R.drawable.gft2, R.drawable.gft3, R.drawable.gft4, R.drawable.gft5,
			R.drawable.gft6, R.drawable.gft7 };

	public static int[] japanese = { R.drawable.jpn1, R.drawable.jpn2, R.drawable.jpn3, R.drawable.jpn4, R.drawable.jpn5, R.drawable.jpn6,
			R.drawable.jpn7, R.drawable.jpn8, R.drawable.jpn9, R.drawable.jpn10, R.drawable.jpn11 };

	/**
	 * Indexed by the chooser's gift pack group alongside the GiftPackDesc string array, position
	 * for position.
	 */
	public static int[] giftPack = { R.drawable.bo1, R.drawable.bo2, R.drawable.bo3, R.drawable.bo4, R.drawable.bo5, R.drawable.bo6,
			R.drawable.bo7, R.drawable.bo8, R.drawable.bo9, R.drawable.bo10,

			R.drawable.bo11, R.drawable.bo12, R.drawable.bo13, R.drawable.bo14, R.drawable.bo15, R.drawable.bo16, R.drawable.bo17,
			R.drawable.bo18, R.drawable.bo19, R.drawable.bo20,

			R.drawable.bo21, R.drawable.bo22, R.drawable.bo23, R.drawable.bo24, R.drawable.bo25, R.drawable.bo26, R.drawable.bo27,
			R.drawable.bo28, R.drawable.bo29, R.drawable.bo30,

			R.drawable.bo31, R.drawable.bo32, R.drawable.bo33, R.drawable.bo34, R.drawable.bo35, R.drawable.bo36, R.drawable.bo37,
			R.drawable.bo38, R.drawable.bo39, R.drawable.bo40,

			R.drawable.bo41, R.drawable.bo42, R.drawable.bo43, R.drawable.bo44, R.drawable.bo45, R.drawable.bo46, R.drawable.bo47,
			R.drawable.bo48, };

	private Context _baseContext = null;
	/**
	 * Plugin packages in load order; the position in this list is the plugin index that each
	 * getter takes.
	 */
	private ArrayList<ExtTattooPkg> _pkgInfo = new ArrayList<ExtTattooPkg>();
	private int _currPkgNum = 0;

	public TattooDatabase(Context baseContext) {
		_baseContext = baseContext;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		_baseContext = null;
		_pkgInfo.clear();
		_pkgInfo = null;
	}

	private void freeResources() {
		_pkgInfo.clear();
	}

	/**
	 * Clears first, so repeated calls do not duplicate packages. A package that fails to load is
	 * skipped, which shifts every later package down one index.
	 */
	public void loadResource() {
		freeResources();
		// get list of target tattooCam package plugins
		ArrayList<String> pkgnamelist =  getTattooPackages(_baseContext);
		if(pkgnamelist != null)
		{
			// load package resources
			for(String pkgname : pkgnamelist)
				loadResourceFromPkg(pkgname);
		}
	}

	/**
	 * Looks up the package's Resources by package name on every call; a package uninstalled since
	 * loading yields null.
	 */
	public Drawable getDrawable(int pkgIndex, int resIndex) {
		Drawable drawable = null;
		try {
			ExtTattooPkg pkg = _pkgInfo.get(pkgIndex);

			Resources res = _baseContext.getPackageManager().getResourcesForApplication(pkg.pkgId);
			drawable = res.getDrawable(pkg.pkgResIdList[resIndex]);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return drawable;
	}

	/**
	 * Returns null when the plugin has no description array, when either index is out of range, or
	 * on any other exception, since all of them are swallowed.
	 */
	public String getDesc(int pkgIndex, int resIndex) {
		String s = null;
		try {
			ExtTattooPkg pkg = _pkgInfo.get(pkgIndex);
			s = pkg.itemDesc[resIndex];
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Same lookup as the index-based form, for callers that already hold a package.
	 */
	public Drawable getDrawable(ExtTattooPkg pkg, int resIndex) {
		Drawable drawable = null;
		try {
			Resources res = _baseContext.getPackageManager().getResourcesForApplication(pkg.pkgId);
			drawable = res.getDrawable(pkg.pkgResIdList[resIndex]);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return drawable;
	}

	
	public int getPkgNumnber() {
		return (_pkgInfo != null? _pkgInfo.size() : 0);
	}

	/**
	 * Returns null instead of throwing when the index is outside the list.
	 */
	public ExtTattooPkg getPkgInfo(int index) {
		ExtTattooPkg info = null;
		try {
			info = _pkgInfo.get(index);
		} catch (Exception e) {

		}
		return info;
	}

	/**
	 * check whether the tattoo package list is up to date
	 * @return true if no update is required, false otherwise
	 */
	public boolean isUpTodate()
	{
		// Only counts are compared, so replacing one plugin with a different one of the same count
		// still reports up to date.
		boolean upToDate = true;
		ArrayList<String> latestList = getTattooPackages(_baseContext);
		if(latestList == null)
		{
			// make sure no package in current cache list 
			if(_pkgInfo.size() !=0)
				upToDate = false;
		}
		else if(_pkgInfo.size() != latestList.size())
			upToDate = false;
		
		return upToDate;
	}
	
	/**
	 * Get list of tattoo plugin packages installed
	 * 
	 * @param context
	 * @return array list of tattoo plugin packages
	 */
	private ArrayList<String> getTattooPackages(Context context) {
		// Stays null when no installed package matches, which loadResource and isUpTodate treat as
		// no plugins.
		ArrayList<String> retList = null;
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		// get a list of installed apps.
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {

			if (packageInfo.packageName.startsWith(TATTOO_PKG_PREFIX)) 
			{
				if(retList == null)
					retList = new ArrayList<String>();
				retList.add(packageInfo.packageName);
			}
		}
		return retList;
	}

	private boolean loadResourceFromPkg(String pkgName) {
		Resources res = null;
		try {
			res = _baseContext.getPackageManager().getResourcesForApplication(pkgName);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that can no longer be found is reported in a short toast and skipped.
			Toast.makeText(_baseContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}

		String[] itemDescs = null;
		try {
			// getIdentifier returns 0 for an absent resource and getStringArray then throws, so a
			// plugin without descriptions leaves itemDescs null.
			itemDescs = res.getStringArray(res.getIdentifier("array/tattoos_desc", "array", pkgName));
		} catch (Exception e) {
			// No item description is specified
		}
		
		try {

			// The tattoos array lists drawable names inside the plugin. If it, the title, the
			// description or the logo is missing, the exception is swallowed and the package is
			// not added.
			String[] resList = res.getStringArray(res.getIdentifier("array/tattoos", "array", pkgName));
			// get other resources
			if (resList != null && resList.length > 0) {
				int[] tattIds;
				String pkgTitle = res.getString(res.getIdentifier("string/pkg_title", "string", pkgName));
				String pkgdesc = res.getString(res.getIdentifier("string/pkg_desc", "string", pkgName));
				Drawable bm = res.getDrawable(res.getIdentifier("drawable/logo", "drawable", pkgName));
								
				tattIds = new int[resList.length];
				for (int i = 0; i < resList.length; i++) {
					String name = "drawable/" + resList[i];
					// A name with no matching drawable in the plugin gets id 0.
					tattIds[i] = res.getIdentifier(name, "drawable", pkgName);
				}

				_pkgInfo.add(new ExtTattooPkg(pkgName, pkgTitle, pkgdesc, resList, tattIds, bm, itemDescs));
				return true;
			} else {
				Toast.makeText(_baseContext, "Failed to read resource desc", Toast.LENGTH_SHORT).show();
				return false;
			}

		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Record of one plugin: package name, display title and description, drawable names, their
	 * resolved ids at the same indexes, the logo, and per-item descriptions, which are null when
	 * the plugin has none.
	 */
	public class ExtTattooPkg {

		String pkgId = null;
		String pkgTitle = null;
		String pkgDesc = null;
		String[] pkgNameList = null;
		String[] itemDesc = null;		
		int[] pkgResIdList = null;
		Drawable icon = null;
		
		
		public ExtTattooPkg(String Id, String Title, String Desc, String[] NameList, int[] ResIdList, Drawable ic, String[] iDesc) {
			pkgId = Id;
			pkgTitle = Title;
			pkgDesc = Desc;
			pkgNameList = NameList;
			pkgResIdList = ResIdList;
			icon = ic;
			itemDesc = iDesc;
		}
	}	

}
