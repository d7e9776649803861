package com.garlerix.TattooCam;
public class UserRank extends android.app.Activity { public static String[] defaultRanks = {"a"}; public static int[] _levelLogo = {R.drawable.rank0};
 public static int getLevel(int p) { return 0; } }
// SHELL
