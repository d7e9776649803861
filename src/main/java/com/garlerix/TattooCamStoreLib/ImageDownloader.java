package com.garlerix.TattooCamStoreLib;
public class ImageDownloader { public void download(String url, android.widget.ImageView v, String dir, String name) {} }
// SHELL
