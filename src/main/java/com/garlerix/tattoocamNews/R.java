package com.garlerix.tattoocamNews;

public final class R {
    public static final class drawable {
        public static final int ic_action_search = 2130837647;
        public static final int ic_launcher = 2130837648;
        public static final int scroll_icon = 2130837698;
    }
    public static final class id {
        public static final int dismissNewsButt = 2131296411;
        public static final int imageView1 = 2131296387;
        public static final int menu_settings = 2131296454;
        public static final int newsBody = 2131296409;
        public static final int newsHolder = 2131296407;
        public static final int newsLogo = 2131296408;
        public static final int scrollView1 = 2131296291;
        public static final int takeActNewsButt = 2131296412;
        public static final int webViewNews = 2131296410;
    }
    public static final class layout {
        public static final int activity_main = 2130903041;
        public static final int news_dialog = 2130903064;
    }
    public static final class menu {
        public static final int activity_main = 2131558400;
    }
    public static final class string {
        public static final int app_name = 2131165219;
        public static final int hello_world = 2131165220;
        public static final int menu_settings = 2131165221;
        public static final int title_activity_main = 2131165222;
    }
    public static final class style {
        public static final int AppTheme = 2131099653;
    }
}
