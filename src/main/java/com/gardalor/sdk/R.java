package com.gardalor.sdk;

public final class R {
    public static final class attr {
        public static final int appID=0x7f010006;
        public static final int developerID=0x7f010007;
        public static final int token=0x7f010008;
        public static final int type=0x7f010009;
    }
    public static final class color {
        public static final int mm_blue_dark=0x7f090001;
        public static final int mm_blue_light=0x7f090000;
        public static final int mm_text_dark=0x7f090002;
    }
    public static final class dimen {
        public static final int loading_progress_top=0x7f0a0000;
        public static final int product_image=0x7f0a0001;
    }
    public static final class drawable {
        public static final int default_banner_custom=0x7f02008b;
        public static final int default_banner_large=0x7f02008c;
        public static final int default_banner_small=0x7f02008d;
        public static final int ic_close=0x7f02008f;
        public static final int ic_search=0x7f020091;
        public static final int loading_background=0x7f020097;
        public static final int loading_cart=0x7f020098;
        public static final int loading_powered=0x7f020099;
        public static final int search_box=0x7f0200a6;
    }
    public static final class id {
        public static final int close=0x7f060087;
        public static final int content=0x7f06003f;
        public static final int editSearch=0x7f06008a;
        public static final int fontLoaderFont=0x7f060005;
        public static final int fontLoaderFontFamily=0x7f060006;
        public static final int fontLoaderFontStyle=0x7f060007;
        public static final int header=0x7f060089;
        public static final int listProgress=0x7f060040;
        public static final int loadingView=0x7f060041;
        public static final int productImage=0x7f06008e;
        public static final int productListPrice=0x7f060091;
        public static final int productName=0x7f06008f;
        public static final int productPrice=0x7f060093;
        public static final int productRating=0x7f060097;
        public static final int productReviewCount=0x7f060096;
        public static final int productSavings=0x7f060095;
        public static final int progressBar=0x7f060086;
        public static final int rowListPrice=0x7f060090;
        public static final int rowPrice=0x7f060092;
        public static final int rowSavings=0x7f060094;
        public static final int search=0x7f06008b;
        public static final int storeImage=0x7f060098;
        public static final int webView=0x7f060085;
    }
    public static final class layout {
        public static final int activity_checkout=0x7f030015;
        public static final int dialog_product=0x7f03001e;
        public static final int header_checkout=0x7f030020;
        public static final int item_product=0x7f030022;
        public static final int view_loading=0x7f03002c;
    }
    public static final class plurals {
        public static final int reviews=0x7f0b0000;
    }
    public static final class raw {
        public static final int roboto_condensed=0x7f050000;
        public static final int roboto_light=0x7f050001;
        public static final int roboto_regular=0x7f050002;
    }
    public static final class string {
        public static final int close=0x7f070001;
        public static final int list_price=0x7f070004;
        public static final int loading=0x7f070008;
        public static final int loading_shop=0x7f070009;
        public static final int price=0x7f070005;
        public static final int product_image=0x7f070003;
        public static final int savings=0x7f070006;
        public static final int search=0x7f070007;
        public static final int shop=0x7f070002;
    }
    public static final class style {
        public static final int Theme_Base_GardaLor=0x7f080002;
        public static final int Theme_GardaLor=0x7f080001;
    }
    public static final class styleable {
        public static final int[] FontFamily={
            0x010103ac
        };
        public static final int FontFamily_android_fontFamily = 0;
        public static final int[] GardaLorView={
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        public static final int GardaLorView_appID = 0;
        public static final int GardaLorView_developerID = 1;
        public static final int GardaLorView_token = 2;
        public static final int GardaLorView_type = 3;
    }
}
