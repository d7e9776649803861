package com.garlerix.TattooCam;
import android.app.Activity; import android.view.View;
public class Advertise { public Advertise(Activity a, View v) {} public void loadAppNextInstWall() {} public void onPause() {} public void onResume() {}
 public void loadAppNextMoreAppButt() {} public void onDestroy() {} public void onConfigurationChanged() {} public void onStart() {} public void onStop() {}
 public void onBackPressed(Activity a) { a.finish(); } }
// SHELL
