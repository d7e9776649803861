package com.garlerix.TattooCam;
public class TattooShowcaseDialog extends android.app.Dialog { public interface OnClickSaveListener { void onChosen(int grp, int tid); }
 public TattooShowcaseDialog(android.content.Context c, int g, int d, OnClickSaveListener l) { super(c); } }
// SHELL
