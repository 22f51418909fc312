package com.ixdalio.android.moreapps;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772038;
        public static final int imageAspectRatio = 2130772037;
        public static final int imageAspectRatioAdjust = 2130772036;
        public static final int buttonSize = 2130772065;
        public static final int colorScheme = 2130772066;
        public static final int scopeUris = 2130772067;
    }
    public static final class dimen {
        public static final int moreapps_button_marginbottom = 0x7f0900b2;
        public static final int moreapps_button_textsize = 0x7f09002d;
        public static final int moreapps_icon_margintop = 0x7f09000c;
        public static final int moreapps_icon_margintop_novisual = 0x7f0900b3;
        public static final int moreapps_icon_width = 0x7f09000d;
        public static final int moreapps_rounded_radius = 0x7f09005e;
        public static final int moreapps_rounded_radius_big = 0x7f0900b4;
        public static final int moreapps_rounded_radius_small = 0x7f0900b5;
        public static final int moreapps_rounded_radius_tiny = 0x7f0900b6;
        public static final int moreapps_text_margintop = 0x7f0900b7;
        public static final int moreapps_text_padding = 0x7f09002e;
        public static final int moreapps_text_textsize = 0x7f09002f;
        public static final int moreapps_title_margintop = 0x7f0900b8;
        public static final int moreapps_title_textsize = 0x7f090030;
        public static final int page_width = 0x7f09000e;
        public static final int viewpager_margin = 0x7f09000f;
        public static final int viewpager_margin_fix = 0x7f090010;
        public static final int viewpager_margin_top = 0x7f090011;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020074;
        public static final int common_google_signin_btn_icon_dark = 0x7f020075;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020076;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020077;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020078;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020079;
        public static final int common_google_signin_btn_icon_light = 0x7f02007a;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02007b;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02007c;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02007d;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02007e;
        public static final int common_google_signin_btn_text_dark = 0x7f02007f;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020080;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020081;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020082;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020083;
        public static final int common_google_signin_btn_text_light = 0x7f020084;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020085;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020086;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020087;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020088;
        public static final int common_ic_googleplayservices = 0x7f020089;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02008a;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02008b;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02008c;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02008d;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02008e;
        public static final int common_plus_signin_btn_icon_light = 0x7f02008f;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020090;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020091;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020092;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020093;
        public static final int common_plus_signin_btn_text_dark = 0x7f020094;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020095;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020096;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020097;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020098;
        public static final int common_plus_signin_btn_text_light = 0x7f020099;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02009a;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02009b;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02009c;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02009d;
        public static final int moreapps_button = 0x7f02011f;
        public static final int rounded = 0x7f0201db;
        public static final int rounded_big = 0x7f02012b;
        public static final int rounded_small = 0x7f02012c;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0e001e;
        public static final int adjust_width = 0x7f0e001f;
        public static final int auto = 0x7f0e0028;
        public static final int button = 0x7f0e010c;
        public static final int dark = 0x7f0e0029;
        public static final int header = 0x7f0e010b;
        public static final int icon = 0x7f0e003b;
        public static final int icon_only = 0x7f0e0025;
        public static final int light = 0x7f0e002a;
        public static final int none = 0x7f0e0016;
        public static final int pager = 0x7f0e010a;
        public static final int root = 0x7f0e0086;
        public static final int standard = 0x7f0e0026;
        public static final int text = 0x7f0e006e;
        public static final int title = 0x7f0e003c;
        public static final int wide = 0x7f0e0027;
    }
    public static final class integer {
        /**  Play services version 
         */
        public static final int google_play_services_version = 0x7f0c0005;
    }
    public static final class layout {
        public static final int moreapps_main = 0x7f04003f;
        public static final int moreapps_page = 0x7f040040;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f070000;
    }
    public static final class string {
        public static final int common_google_play_services_api_unavailable_text = 0x7f08000d;
        public static final int common_google_play_services_enable_button = 0x7f08000e;
        public static final int common_google_play_services_enable_text = 0x7f08000f;
        public static final int common_google_play_services_enable_title = 0x7f080010;
        public static final int common_google_play_services_install_button = 0x7f080011;
        public static final int common_google_play_services_install_text_phone = 0x7f080012;
        public static final int common_google_play_services_install_text_tablet = 0x7f080013;
        public static final int common_google_play_services_install_title = 0x7f080014;
        public static final int common_google_play_services_invalid_account_text = 0x7f080015;
        public static final int common_google_play_services_invalid_account_title = 0x7f080016;
        public static final int common_google_play_services_network_error_text = 0x7f080017;
        public static final int common_google_play_services_network_error_title = 0x7f080018;
        public static final int common_google_play_services_notification_ticker = 0x7f080019;
        public static final int common_google_play_services_resolution_required_text = 0x7f08001a;
        public static final int common_google_play_services_resolution_required_title = 0x7f08001b;
        public static final int common_google_play_services_restricted_profile_text = 0x7f08001c;
        public static final int common_google_play_services_restricted_profile_title = 0x7f08001d;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f08001e;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f08001f;
        public static final int common_google_play_services_unknown_issue = 0x7f080020;
        public static final int common_google_play_services_unsupported_text = 0x7f080021;
        public static final int common_google_play_services_unsupported_title = 0x7f080022;
        public static final int common_google_play_services_update_button = 0x7f080023;
        public static final int common_google_play_services_update_text = 0x7f080024;
        public static final int common_google_play_services_update_title = 0x7f080025;
        public static final int common_google_play_services_updating_text = 0x7f080026;
        public static final int common_google_play_services_updating_title = 0x7f080027;
        public static final int common_google_play_services_wear_update_text = 0x7f080028;
        public static final int common_open_on_phone = 0x7f080029;
        public static final int common_signin_button_text = 0x7f08002a;
        public static final int common_signin_button_text_long = 0x7f08002b;
        public static final int language_folder = 0x7f080072;
        public static final int lorem_ipsum = 0x7f080160;
        public static final int size_folder = 0x7f080107;
        public static final int values_folder = 0x7f080105;
        public static final int version_folder = 0x7f080177;
    }
    public static final class styleable {
        /**  Attributes that can be used with a LoadingImageView.
         */
        public static final int[] LoadingImageView = {
            0x7f010044, 0x7f010045, 0x7f010046
        };
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#circleCrop}
           attribute's value can be found in the {@link #LoadingImageView} array.
           @attr name com.ixdalio.android.moreapps:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#imageAspectRatio}
           attribute's value can be found in the {@link #LoadingImageView} array.
           @attr name com.ixdalio.android.moreapps:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#imageAspectRatioAdjust}
           attribute's value can be found in the {@link #LoadingImageView} array.
           @attr name com.ixdalio.android.moreapps:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
            0x7f010061, 0x7f010062, 0x7f010063
        };
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#buttonSize}
           attribute's value can be found in the {@link #SignInButton} array.
        */
        public static final int SignInButton_buttonSize = 0;
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#colorScheme}
           attribute's value can be found in the {@link #SignInButton} array.
        */
        public static final int SignInButton_colorScheme = 1;
        /**
           <p>This symbol is the offset where the {@link com.ixdalio.android.moreapps.R.attr#scopeUris}
           attribute's value can be found in the {@link #SignInButton} array.
        */
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0d0025;
        public static final int common_google_signin_btn_text_dark = 0x7f0d00af;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0d0026;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0027;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0028;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0029;
        public static final int common_google_signin_btn_text_light = 0x7f0d00b0;
        public static final int common_google_signin_btn_text_light_default = 0x7f0d002a;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0d002b;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0d002c;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0d002d;
        public static final int common_plus_signin_btn_text_dark = 0x7f0d00b1;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0d002e;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d002f;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d0030;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d0031;
        public static final int common_plus_signin_btn_text_light = 0x7f0d00b2;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0d0032;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d0033;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0034;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0035;
        public static final int moreapps_background = 0x7f0d0059;
        public static final int moreapps_button_color = 0x7f0d005a;
        public static final int moreapps_button_color2 = 0x7f0d005b;
        public static final int moreapps_button_textColor = 0x7f0d005c;
        public static final int moreapps_page_background = 0x7f0d005d;
        public static final int moreapps_text = 0x7f0d005e;
        public static final int moreapps_title = 0x7f0d005f;
    }
}
