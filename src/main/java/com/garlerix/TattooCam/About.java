package com.garlerix.TattooCam;
public class About extends android.app.Dialog { public About(android.content.Context c) { super(c); } }
// SHELL
