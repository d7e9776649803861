package com.garlerix.TattooCamStoreLib;
import android.support.v4.app.*; import java.util.List;
public class PageAdapter extends FragmentPagerAdapter { private final List<Fragment> f;
 public PageAdapter(FragmentManager fm, List<Fragment> f) { super(fm); this.f = f; }
 public Fragment getItem(int i) { return f.get(i); } public int getCount() { return f.size(); } }
// SHELL
