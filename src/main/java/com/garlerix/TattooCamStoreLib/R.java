package com.garlerix.TattooCamStoreLib;

public final class R {
    public static final class drawable {
        public static final int download=0x7f020066;
        public static final int ic_action_search=0x7f02008f;
        public static final int ic_launcher=0x7f020090;
        public static final int playstore=0x7f0200b9;
    }
    public static final class id {
        public static final int imageView1=0x7f090083;
        public static final int list=0x7f090058;
        public static final int menu_settings=0x7f0900c6;
        public static final int pkgDesc=0x7f09007c;
        public static final int pkgIcon=0x7f09007a;
        public static final int pkgInstallList=0x7f09007e;
        public static final int pkgName=0x7f09007b;
        public static final int pkgPrice=0x7f09009e;
        public static final int pkgRating=0x7f09009d;
        public static final int pkgUpdTxt=0x7f09007d;
        public static final int storeLogo=0x7f0900a5;
        public static final int tabviewpager=0x7f0900a6;
    }
    public static final class layout {
        public static final int feature_tab=0x7f030009;
        public static final int installed_list=0x7f030011;
        public static final int installed_pkg_tab=0x7f030012;
        public static final int installed_tab=0x7f030013;
        public static final int package_list=0x7f030019;
        public static final int store_main=0x7f03001b;
    }
    public static final class menu {
        public static final int store_main=0x7f0d0001;
    }
    public static final class string {
        public static final int app_name=0x7f070023;
        public static final int hello_world=0x7f070024;
        public static final int menu_settings=0x7f070025;
        public static final int title_activity_store=0x7f070028;
    }
    public static final class style {
        public static final int AppTheme=0x7f060005;
    }
}
