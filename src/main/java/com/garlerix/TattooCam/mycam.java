package com.garlerix.TattooCam;
public class mycam extends android.app.Activity {}
// SHELL
