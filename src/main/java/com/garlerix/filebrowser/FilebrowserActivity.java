package com.garlerix.filebrowser;
public class FilebrowserActivity extends android.app.Activity {}
// SHELL
