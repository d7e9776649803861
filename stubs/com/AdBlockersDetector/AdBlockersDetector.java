package com.AdBlockersDetector;
public class AdBlockersDetector { public static class Info { public String method, details1, details2; }
 public AdBlockersDetector(android.content.Context c) {} public boolean detectAdBlockers(Info i) { return false; } }
// SHELL
