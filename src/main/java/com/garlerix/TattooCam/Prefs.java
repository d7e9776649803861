package com.garlerix.TattooCam;
public class Prefs extends android.preference.PreferenceActivity { public static String getUserLibPath(android.content.Context c) { return null; } }
// SHELL
