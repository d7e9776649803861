package com.garlerix.TattooCam;
public class GalleryPic extends android.app.Activity {}
// SHELL
