package com.garlerix.TattooCamStoreLib;
import java.util.*;
public class XMLPaser { public interface OnParsedListener { void onParsed(ArrayList<HashMap<String, String>> r); }
 public XMLPaser(OnParsedListener l) {} public void parseXML(String s) {} }
// SHELL
