package com.garlerix.tattoocamNews;
public class TattooNewsDialog extends android.app.Dialog { public interface TattooNewsDialogCallback { void onClickAction(String url); }
 public TattooNewsDialog(android.content.Context c, TattooCamNewsParser.Entry e, TattooNewsDialogCallback cb) { super(c); } }
// SHELL
