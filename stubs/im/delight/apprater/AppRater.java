package im.delight.apprater;
public class AppRater { public AppRater(android.content.Context c) {} public void setDaysBeforePrompt(int d) {} public void setLaunchesBeforePrompt(int n) {}
 public void setPhrases(String a, String b, String c, String d, String e) {} public void setTargetUri(String u) {}
 public void setPreferenceKeys(String a, String b, String c, String d) {} public void show() {} }
// SHELL
