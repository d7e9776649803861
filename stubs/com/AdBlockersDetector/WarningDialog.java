package com.AdBlockersDetector;
public class WarningDialog { public interface Callback { void onCallback(boolean isDelete); }
 public WarningDialog(android.content.Context c, AdBlockersDetector.Info i, Callback cb) {} public void show() {} }
// SHELL
