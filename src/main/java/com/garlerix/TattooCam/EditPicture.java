package com.garlerix.TattooCam;
public class EditPicture extends android.app.Activity {}
// SHELL
