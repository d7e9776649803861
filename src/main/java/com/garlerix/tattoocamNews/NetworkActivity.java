package com.garlerix.tattoocamNews;
public class NetworkActivity { public interface NetworkActivityCallback { void OnReceivedNews(TattooCamNewsParser.Entry e); }
 public NetworkActivity(android.content.Context c, NetworkActivityCallback cb, String url) {} public void loadPage() {} }
// SHELL
