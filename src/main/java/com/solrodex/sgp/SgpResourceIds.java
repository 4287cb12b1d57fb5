/*
 * Holds fixed int IDs in four nested classes, split by resource kind: layouts, one menu layout,
 * strings and views. Nothing here looks up or checks the values. For a lookup through one of them
 * to reach the resource of the same name, each value has to equal the ID the build gives that
 * resource. Because they are compile-time constants, each value is copied into every class that
 * reads it when that class is compiled, so a changed value takes effect only after those classes
 * are rebuilt.
 */
package com.solrodex.sgp;

/**
 * SGP用リソースID
 *
 */
public final class SgpResourceIds {

    /**
     * Facebook and messenger button layouts listed alongside the sgp_* screen, dialog and
     * title-bar layouts.
     */
    public static final class LayoutIds {
        public static final int com_facebook_activity_layout = 2130903043;
        public static final int com_facebook_login_fragment = 2130903044;
        public static final int com_facebook_tooltip_bubble = 2130903045;
        public static final int messenger_button_send_blue_large = 2130903068;
        public static final int messenger_button_send_blue_round = 2130903069;
        public static final int messenger_button_send_blue_small = 2130903070;
        public static final int messenger_button_send_white_large = 2130903071;
        public static final int messenger_button_send_white_round = 2130903072;
        public static final int messenger_button_send_white_small = 2130903073;
        public static final int sgp_first_activity_layout = 2130903092;
        public static final int sgp_image_dialog_layout = 2130903093;
        public static final int sgp_movie_activity_layout = 2130903094;
        public static final int sgp_push_view_layout = 2130903095;
        public static final int sgp_splash_activity_layout = 2130903096;
        public static final int sgp_title_activity_layout = 2130903097;
        public static final int sgp_titlebar_layout = 2130903098;
        public static final int sgp_version_dialog_layout = 2130903099;
        public static final int sgp_wait_activity_layout = 2130903100;
        public static final int sgp_webview_activity_layout = 2130903101;
    }

    /**
     * Holds a single entry for the menu layout.
     */
    public static final class MenuLayoutIds {
        public static final int sgp_menu_layout = 2131492864;
    }

    /**
     * Grouped loosely by source: Facebook, SGP captions and messages, gcm, options, server status
     * and Google Play services; the groups are not in numeric order.
     */
    public static final class StringIds {

        /**
         * Placed apart from the other groups; its value falls between the SGP strings and
         * gcm_deleted.
         */
        public static final int already_registered =2131099767;

        public static final int com_facebook_image_download_unknown_error = 2131099648;
        public static final int com_facebook_internet_permission_error_message = 2131099649;
        public static final int com_facebook_internet_permission_error_title = 2131099650;
        public static final int com_facebook_like_button_liked = 2131099651;
        public static final int com_facebook_like_button_not_liked = 2131099652;
        public static final int com_facebook_loading = 2131099653;
        public static final int com_facebook_loginview_cancel_action = 2131099654;
        public static final int com_facebook_loginview_log_in_button = 2131099655;
        public static final int com_facebook_loginview_log_in_button_long = 2131099656;
        public static final int com_facebook_loginview_log_out_action = 2131099657;
        public static final int com_facebook_loginview_log_out_button = 2131099658;
        public static final int com_facebook_loginview_logged_in_as = 2131099659;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099660;
        public static final int com_facebook_send_button_text = 2131099661;
        public static final int com_facebook_share_button_text = 2131099662;
        public static final int com_facebook_tooltip_default = 2131099663;

        /**
         * Names are SGP_CAPTION_*, SGP_MSG_* and SGP_TITLE_*; SGP_CAPTION_LOADING sits among the
         * titles, in value order rather than name order.
         */
        public static final int SGP_CAPTION_ABOUT = 2131099682;
        public static final int SGP_CAPTION_BALANCE_COIN = 2131099683;
        public static final int SGP_CAPTION_BILLING_NOTES1 = 2131099684;
        public static final int SGP_CAPTION_BILLING_NOTES2 = 2131099685;
        public static final int SGP_CAPTION_BILLING_NOTES3 = 2131099686;
        public static final int SGP_CAPTION_EXIT = 2131099687;
        public static final int SGP_CAPTION_HISTORY = 2131099688;
        public static final int SGP_CAPTION_INIT = 2131099689;
        public static final int SGP_CAPTION_INPUT_INVITATION_CODE = 2131099690;
        public static final int SGP_CAPTION_IN_PREPARATION = 2131099691;
        public static final int SGP_CAPTION_LINKED_ACOUNT = 2131099692;
        public static final int SGP_CAPTION_MY_INVITATION_CODE = 2131099693;
        public static final int SGP_CAPTION_RERTY = 2131099694;
        public static final int SGP_CAPTION_UNREFLECTED = 2131099695;
        public static final int SGP_MSG_CHOOSE_GOOGLEID = 2131099696;
        public static final int SGP_MSG_CONFIRM_EXIT = 2131099697;
        public static final int SGP_MSG_CONFIRM_INIT = 2131099698;
        public static final int SGP_MSG_CONFIRM_LINK = 2131099699;
        public static final int SGP_MSG_CONFIRM_SAVE_IMG = 2131099700;
        public static final int SGP_MSG_CONFIRM_SAVE_IMG_OVERWRITE = 2131099701;
        public static final int SGP_MSG_CONFIRM_WEBVIEW_RELOAD = 2131099702;
        public static final int SGP_MSG_ERR_ACCOUNT_LINKED = 2131099703;
        public static final int SGP_MSG_ERR_ACCOUNT_NONE = 2131099704;
        public static final int SGP_MSG_ERR_ACCOUNT_UNKNOWN = 2131099705;
        public static final int SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT = 2131099706;
        public static final int SGP_MSG_ERR_BILLING_UNAVAILABLE = 2131099707;
        public static final int SGP_MSG_ERR_DISK_FULL = 2131099708;
        public static final int SGP_MSG_ERR_EXTERNAL_STORAGE = 2131099709;
        public static final int SGP_MSG_ERR_GOOGLEID = 2131099710;
        public static final int SGP_MSG_ERR_INVALID_INVITATION_CODE = 2131099711;
        public static final int SGP_MSG_ERR_LIMIT_PLAY = 2131099712;
        public static final int SGP_MSG_ERR_NETWORK = 2131099713;
        public static final int SGP_MSG_ERR_NOT_REGISTER_GOOGLEID = 2131099714;
        public static final int SGP_MSG_ERR_NO_ITEM = 2131099715;
        public static final int SGP_MSG_ERR_NO_RETURN_GOOGLE = 2131099716;
        public static final int SGP_MSG_ERR_OTHER = 2131099717;
        public static final int SGP_MSG_ERR_UNSUPPORTED = 2131099718;
        public static final int SGP_MSG_INFO_ACCOUNT_LINKED = 2131099719;
        public static final int SGP_MSG_INFO_COPIED_CLIPBOARD = 2131099720;
        public static final int SGP_MSG_INFO_GET_POINT = 2131099721;
        public static final int SGP_MSG_INFO_HISTORY_MORE = 2131099722;
        public static final int SGP_MSG_INFO_NOT_SEND_RECEIPT = 2131099723;
        public static final int SGP_MSG_INFO_REFLECT = 2131099724;
        public static final int SGP_MSG_INFO_SAVE_IMG = 2131099725;
        public static final int SGP_MSG_INFO_USE_NEW_VERSION = 2131099726;
        public static final int SGP_CAPTION_LOADING = 2131099727;
        public static final int SGP_TITLE_BILLING = 2131099728;
        public static final int SGP_TITLE_HISTORY = 2131099729;
        public static final int SGP_TITLE_OAUTH = 2131099730;

        /**
         * Kept apart from the other SGP captions; its value is not adjacent to theirs.
         */
        public static final int SGP_CAPTION_GRANT_COIN = 2131099760;

        public static final int desc = 2131099775;
        public static final int gcm_deleted = 2131099824;
        public static final int gcm_error = 2131099825;
        public static final int gcm_message = 2131099826;
        public static final int gcm_recoverable_error = 2131099827;
        public static final int gcm_registered = 2131099828;
        public static final int gcm_unregistered = 2131099829;

        public static final int error_config = 2131099822;
        public static final int messenger_send_button_text = 2131099681;
        /**
         * A constant named none also exists in ViewIds with a different value, so references must
         * name the nested class.
         */
        public static final int none = 2131099845;

        public static final int options_clear = 2131099846;
        public static final int options_exit = 2131099847;
        public static final int options_register = 2131099848;
        public static final int options_unregister = 2131099849;

        /**
         * Listed by meaning, not by value: server_registered is numerically below
         * server_registering, so list position says nothing about value order.
         */
        public static final int server_registering = 2131099885;
        public static final int server_registered = 2131099884;
        public static final int server_unregistered = 2131099887;
        public static final int server_register_error = 2131099883;
        public static final int server_unregister_error = 2131099886;
/********** Google Play services ライブラリの文字列 **********/
        public static final int common_google_play_services_enable_button = 2131099664;
        public static final int common_google_play_services_enable_text = 2131099665;
        public static final int common_google_play_services_enable_title = 2131099666;
        public static final int common_google_play_services_install_button = 2131099667;
        public static final int common_google_play_services_install_text = 2131099668;
        public static final int common_google_play_services_install_title = 2131099669;
        public static final int common_google_play_services_notification_ticker = 2131099670;
        public static final int common_google_play_services_unknown_issue = 2131099671;
        public static final int common_google_play_services_unsupported_text = 2131099672;
        public static final int common_google_play_services_update_button = 2131099673;
        public static final int common_google_play_services_update_text = 2131099674;
        public static final int common_google_play_services_update_title = 2131099675;
        public static final int common_google_play_services_updating_text = 2131099676;
        public static final int common_google_play_services_wear_update_text = 2131099677;
        public static final int common_open_on_phone = 2131099678;

        public static final int common_signin_button_text = 2131099679;
        public static final int common_signin_button_text_long = 2131099680;
    }

    /**
     * Mixes Facebook widget IDs, generic option names such as left, small or wide, and the sgp* /
     * Sgp* view IDs of the app's own screens.
     */
    public static final class ViewIds {

        public static final int adjust_height = 2131558400;
        public static final int adjust_width = 2131558401;
        public static final int auto = 2131558406;
        public static final int automatic = 2131558420;
        public static final int bottom = 2131558414;
        public static final int box_count = 2131558412;
        public static final int button= 2131558413;
        public static final int center = 2131558417;
        public static final int com_facebook_body_frame = 2131558441;
        public static final int com_facebook_button_xout = 2131558443;
        public static final int com_facebook_fragment_container = 2131558439;
        public static final int com_facebook_login_activity_progress_bar = 2131558440;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131558445;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131558444;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131558442;
        public static final int dark = 2131558407;
        public static final int display_always = 2131558421;
        public static final int icon_only = 2131558403;
        public static final int inline = 2131558415;
        public static final int large = 2131558423;
        public static final int left = 2131558418;
        public static final int light = 2131558408;
        public static final int messenger_send_button = 2131558542;
        public static final int never_display = 2131558422;
        public static final int normal = 2131558424;
        /**
         * Shares its name with StringIds.none but holds a different value.
         */
        public static final int none = 2131558402;
        public static final int open_graph = 2131558409;
        public static final int page = 2131558410;
        public static final int progressBar = 2131558471;
        public static final int right = 2131558419;
        /**
         * IDs of the first screen: a base, an info view and three buttons.
         */
        public static final int sgpFirstBase = 2131558636;
        public static final int sgpFirstBtnFFT = 2131558640;
        public static final int sgpFirstBtnFFTV = 2131558639;
        public static final int sgpFirstBtnMD = 2131558638;
        public static final int sgpFirstInfo = 2131558637;
        /**
         * Image dialog IDs; the image view of that dialog appears further down as spgimageDlgImage
         * and must be referenced under that exact spelling.
         */
        public static final int sgpImageDialogBase= 2131558641;
        public static final int sgpImageDlgMessage = 2131558642;
        public static final int sgpMenuItemAbout = 2131558689;
        public static final int sgpMenuItemExit = 2131558691;
        public static final int sgpMenuItemHistory= 2131558690;
        public static final int sgpPushViewImage = 2131558649;
        public static final int sgpPushViewMessage = 2131558650;
        public static final int sgpPushViewRoot = 2131558647;
        public static final int sgpPushViewTitle = 2131558648;
        public static final int sgpSplashBase = 2131558651;
        public static final int sgpSplashLogo = 2131558652;
        public static final int sgpTitleBar = 2131558656;
        public static final int sgpTitleBase = 2131558653;
        public static final int sgpTitleImageTap = 2131558655;
        public static final int sgpTitleImageView = 2131558654;
        public static final int sgpTitlebarIcon = 2131558657;
        public static final int sgpTitlebarTitle = 2131558658;
        /**
         * Version dialog IDs, covering build info, invitation code with a copy button, and
         * linked-account labels.
         */
        public static final int sgpVersionBuild = 2131558660;
        public static final int sgpVersionCopyButton = 2131558663;
        public static final int sgpVersionDialogBase = 2131558659;
        public static final int sgpVersionInvite = 2131558664;
        public static final int sgpVersionInvitBase = 2131558662;
        public static final int sgpVersionLabelInvite = 2131558661;
        public static final int sgpVersionLabelLinked = 2131558665;
        public static final int sgpVersionLinked = 2131558666;
        public static final int sgpWaitBase = 2131558667;
        public static final int sgpWaitBg = 2131558668;
        public static final int sgpWaitImageView = 2131558669;
        public static final int sgpWaitProgress = 2131558670;
        public static final int sgpWebView = 2131558671;
        /**
         * sgpWebviewBase and sgpWebviewProgress have values well below the other sgpWebview* IDs,
         * so their list position does not follow their values.
         */
        public static final int sgpWebviewBase = 2131558469;
        public static final int sgpWebviewNavigationbarF = 2131558673;
        public static final int sgpWebviewNavigationbarH = 2131558672;
        /**
         * These three use a capital S, unlike the other sgp* view IDs, and must be referenced with
         * that exact case.
         */
        public static final int SgpMovieFrame = 2131558644;
        public static final int SgpMovieSkip = 2131558646;
        public static final int SgpVideoView = 2131558645;
        public static final int sgpWebviewProgress = 2131558470;
        public static final int small = 2131558425;
        public static final int spgimageDlgImage = 2131558643;
        public static final int standard = 2131558404;
        public static final int textView1 = 2131558472;
        public static final int top = 2131558416;
        public static final int unknown = 2131558411;
        public static final int wide = 2131558405;

    }

}
