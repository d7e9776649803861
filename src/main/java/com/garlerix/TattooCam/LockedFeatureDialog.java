package com.garlerix.TattooCam;
public class LockedFeatureDialog extends android.app.Dialog { public LockedFeatureDialog(android.content.Context c) { super(c); } }
// SHELL
