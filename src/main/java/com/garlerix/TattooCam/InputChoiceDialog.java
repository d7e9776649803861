package com.garlerix.TattooCam;
import android.app.Dialog; import android.content.Context;
public class InputChoiceDialog extends Dialog {
  public interface InputChoiceListener { void onSelect(int chc); }
  public InputChoiceDialog(Context c, InputChoiceListener l) { super(c); } }
// SHELL
