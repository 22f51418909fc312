package com.ixdalio.android.analytics;

public final class R {
    public static final class attr {
        public static final int circleCrop = 0x7f010046;
        public static final int imageAspectRatio = 0x7f010045;
        public static final int imageAspectRatioAdjust = 0x7f010044;
        public static final int buttonSize = 0x7f010061;
        public static final int colorScheme = 0x7f010062;
        public static final int scopeUris = 0x7f010063;
        private attr() {
        }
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
        private color() {
        }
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
        private drawable() {
        }
    }
    public static final class id {
        public static final int adjust_height = 0x7f0e001e;
        public static final int adjust_width = 0x7f0e001f;
        public static final int auto = 0x7f0e0028;
        public static final int dark = 0x7f0e0029;
        public static final int icon_only = 0x7f0e0025;
        public static final int light = 0x7f0e002a;
        public static final int none = 0x7f0e0016;
        public static final int standard = 0x7f0e0026;
        public static final int wide = 0x7f0e0027;
        private id() {
        }
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0005;
        private integer() {
        }
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f070000;
        private raw() {
        }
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
        public static final int size_folder = 0x7f080107;
        public static final int values_folder = 0x7f080105;
        public static final int version_folder = 0x7f080177;
        private string() {
        }
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010044, 0x7f010045, 0x7f010046 };
        public static final int[] SignInButton = { 0x7f010061, 0x7f010062, 0x7f010063 };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        private styleable() {
        }
    }
    private R() {
    }
}
