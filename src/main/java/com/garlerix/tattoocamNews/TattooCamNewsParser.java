package com.garlerix.tattoocamNews;
public class TattooCamNewsParser { public static class Entry { public String version, effect, minver, maxver, title, body, link; } }
// SHELL
