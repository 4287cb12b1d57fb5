/*
 * Holds int constants keyed by resource name, split into layout ids and view ids, so other code
 * can refer to these ids without looking them up by name. Every field is public static final with
 * a literal value, so Java treats it as a compile-time constant. Callers copy the number into
 * their own class files when compiled and can use it as a switch case label. If a value here
 * changes, those callers keep the old number until they are recompiled.
 */
package com.solrodex.smap;

/**
 * The outer class and both nested classes are final and declare only static fields, so they serve
 * purely as name groups.
 */
public final class ResourceIds {
	
	/**
	 * Layout constants are listed alphabetically, and their values rise by exactly one per entry
	 * from 2130903040 to 2130903107, giving 68 consecutive ids. A value therefore follows from its
	 * position: main, the 26th entry, is 2130903040 + 25 = 2130903065.
	 */
	public static final class LayoutIds {
		public static final int bookmark_load_activity_layout = 2130903040;
		public static final int buy_story_activity_layout = 2130903041;
		public static final int buy_story_listview_layout = 2130903042;
		/**
		 * The three com_facebook layouts sit between buy_story and countries purely by name order,
		 * taking 2130903043 to 2130903045.
		 */
		public static final int com_facebook_activity_layout = 2130903043;
		public static final int com_facebook_login_fragment = 2130903044;
		public static final int com_facebook_tooltip_bubble = 2130903045;
		public static final int countries_activity_layout = 2130903046;
		public static final int custam_spinner_item = 2130903047;
		public static final int debug_tool_view_layout = 2130903048;
		public static final int faq_list_activity_layout = 2130903049;
		public static final int faq_listview_layout = 2130903050;
		public static final int go_mypage_activity_layout = 2130903051;
		/**
		 * The four header_toolbar layouts take the consecutive values 2130903052 to 2130903055 in
		 * the name order back, delate, nomal, save.
		 */
		public static final int header_toolbar_back_layout = 2130903052;
		public static final int header_toolbar_delate_layout = 2130903053;
		public static final int header_toolbar_nomal_layout = 2130903054;
		public static final int header_toolbar_save_layout = 2130903055;
		public static final int initial_data_load_activity_layout = 2130903056;
		public static final int invite_activity_layout = 2130903057;
		public static final int mail_box_activity_layout = 2130903058;
		public static final int mail_box_listview_layout = 2130903059;
		public static final int mail_category_activity_layout = 2130903060;
		public static final int mail_category_info_activity_layout = 2130903061;
		public static final int mail_detail_activity_layout = 2130903062;
		public static final int mail_info_activity_layout = 2130903063;
		public static final int mail_info_listview_layout = 2130903064;
		public static final int main = 2130903065;
		public static final int men_activity_layout = 2130903066;
		public static final int menu_activity_layout = 2130903067;
		/**
		 * Six messenger_button_send layouts cover blue and white, each in large, round and small,
		 * at 2130903068 to 2130903073.
		 */
		public static final int messenger_button_send_blue_large = 2130903068;
		public static final int messenger_button_send_blue_round = 2130903069;
		public static final int messenger_button_send_blue_small = 2130903070;
		public static final int messenger_button_send_white_large = 2130903071;
		public static final int messenger_button_send_white_round = 2130903072;
		public static final int messenger_button_send_white_small = 2130903073;
		public static final int mypage_activity_layout = 2130903074;
		public static final int name_registration_activity_layout = 2130903075;
		public static final int navigationbar_f_layout = 2130903076;
		public static final int news_list_activity_layout = 2130903077;
		public static final int news_listview_layout = 2130903078;
		public static final int opening_movie_activity_layout = 2130903079;
		public static final int photo_bonus_activity_layout = 2130903080;
		public static final int photo_bonus_listview_layout = 2130903081;
		public static final int photo_category_activity_layout = 2130903082;
		public static final int photo_category_info_activity_layout = 2130903083;
		public static final int photo_detail_activity_layout = 2130903084;
		public static final int photo_detail_listview_layout = 2130903085;
		public static final int photo_enlarge_activity_layout = 2130903086;
		public static final int photo_info_activity_layout = 2130903087;
		public static final int photo_info_listview_layout = 2130903088;
		/**
		 * photo_info_listview_layout2 is a separate constant one above photo_info_listview_layout,
		 * 2130903089 against 2130903088, so the two do not share a value.
		 */
		public static final int photo_info_listview_layout2 = 2130903089;
		public static final int policies_activity_layout = 2130903090;
		public static final int settings_activity_layout = 2130903091;
		/**
		 * The ten sgp_ layouts run from 2130903092 to 2130903101. sgp_title_activity_layout sorts
		 * before sgp_titlebar_layout because the underscore comes before the letter b in character
		 * order.
		 */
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
		public static final int startup_guide_activity_layout = 2130903102;
		public static final int startup_guide_listview_layout = 2130903103;
		public static final int story_category_activity_layout = 2130903104;
		public static final int story_category_info_activity_layout = 2130903105;
		public static final int webview_layout = 2130903106;
		/**
		 * you_have_got_mail_activity_layout is last by name and so holds the highest layout value,
		 * 2130903107.
		 */
		public static final int you_have_got_mail_activity_layout = 2130903107;
	}
	
	/**
	 * View ids are also listed by name, with uppercase-initial names first as in plain character
	 * comparison, but their values do not follow that order. They lie between 2131558400
	 * (adjust_height) and 2131558691 (sgpMenuItemExit), so a value must be found by name rather
	 * than by position.
	 */
	public static final class ViewIds {
		/**
		 * By value, SgpVideoView (2131558645) falls between SgpMovieFrame (2131558644) and
		 * SgpMovieSkip (2131558646), even though it sorts after both by name.
		 */
		public static final int Content = 2131558512;
		public static final int SgpMovieFrame = 2131558644;
		public static final int SgpMovieSkip = 2131558646;
		public static final int SgpVideoView = 2131558645;
		public static final int StoryCategoryBase = 2131558510;
		public static final int SurfaceView01 = 2131558531;
		public static final int adjust_height = 2131558400;
		public static final int adjust_width = 2131558401;
		public static final int auto = 2131558406;
		public static final int automatic = 2131558420;
		public static final int bottom = 2131558414;
		public static final int box_count = 2131558412;
		/**
		 * The eleven btn_ constants fill the consecutive values 2131558452 to 2131558462, but not
		 * in name order. btn_close (2131558452) is lowest and btn_consume_purchase (2131558462) is
		 * highest.
		 */
		public static final int btn_bleak_point = 2131558459;
		public static final int btn_check_text = 2131558460;
		public static final int btn_close = 2131558452;
		public static final int btn_consume_purchase = 2131558462;
		public static final int btn_exp_info_param = 2131558458;
		public static final int btn_exp_param = 2131558457;
		public static final int btn_read_flg_on = 2131558455;
		public static final int btn_reset = 2131558453;
		public static final int btn_select_scenario = 2131558456;
		public static final int btn_status = 2131558461;
		public static final int btn_user_info = 2131558454;
		public static final int button = 2131558413;
		public static final int buttonLayout = 2131558552;
		public static final int buy_category_title_image = 2131558681;
		public static final int buy_story_category_content = 2131558680;
		public static final int buystoryBase = 2131558435;
		public static final int buystoryListBase = 2131558437;
		public static final int bv_Banner = 2131558564;
		public static final int center = 2131558417;
		/**
		 * The seven com_facebook view ids fill 2131558439 to 2131558445 in this value order:
		 * fragment_container, login progress bar, body_frame, top_pointer, button_xout, text_body,
		 * bottom_pointer.
		 */
		public static final int com_facebook_body_frame = 2131558441;
		public static final int com_facebook_button_xout = 2131558443;
		public static final int com_facebook_fragment_container = 2131558439;
		public static final int com_facebook_login_activity_progress_bar = 2131558440;
		public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131558445;
		public static final int com_facebook_tooltip_bubble_view_text_body = 2131558444;
		public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131558442;
		public static final int crmapBase = 2131558446;
		public static final int dark = 2131558407;
		public static final int display_always = 2131558421;
		/**
		 * The settings save listener passes the names et_firstName and et_lastName to
		 * mConfig.getResourceId, which resolves them at run time instead of reading these
		 * constants (2131558571 and 2131558573).
		 */
		public static final int et_firstName = 2131558571;
		public static final int et_invitationCode = 2131558494;
		public static final int et_inviteCode = 2131558483;
		public static final int et_inviteNum = 2131558486;
		public static final int et_lastName = 2131558573;
		public static final int faqBase = 2131558465;
		public static final int faqListBase = 2131558467;
		public static final int fl_infomation = 2131558543;
		public static final int fl_sub_pain = 2131558464;
		public static final int getMailBase = 2131558684;
		/**
		 * ib_backBtn, ib_deleteBtn and ib_saveBtn (2131558474, 2131558476 and 2131558477) sit next
		 * to layout_header (2131558473) and tv_pagetitle (2131558475) by value. ib_buyStoryBtn,
		 * ib_mypageBtn and ib_menuBtn take 2131558577 to 2131558579.
		 */
		public static final int ib_backBtn = 2131558474;
		public static final int ib_buyStoryBtn = 2131558577;
		public static final int ib_deleteBtn = 2131558476;
		public static final int ib_menuBtn = 2131558579;
		public static final int ib_mypageBtn = 2131558578;
		public static final int ib_saveBtn = 2131558477;
		public static final int iconLayout = 2131558566;
		public static final int icon_only = 2131558403;
		public static final int initialDataBase = 2131558478;
		public static final int inline = 2131558415;
		/**
		 * The iv_ constants form the largest group here, with 79 entries. Their values are
		 * scattered from 2131558431 (iv_bookmark_info) to 2131558688 (iv_skipMailBoxBtn).
		 */
		public static final int iv_applinkBtn = 2131558561;
		public static final int iv_bgmTitle = 2131558623;
		public static final int iv_bonusBtn = 2131558499;
		public static final int iv_bonusLine = 2131558497;
		public static final int iv_bonusText = 2131558498;
		public static final int iv_bookmarkBtn = 2131558560;
		public static final int iv_bookmark_info = 2131558431;
		public static final int iv_categoryMark = 2131558506;
		public static final int iv_changeBtn = 2131558628;
		public static final int iv_character = 2131558438;
		public static final int iv_collectionBtn = 2131558602;
		public static final int iv_copyBtn = 2131558484;
		public static final int iv_countries = 2131558449;
		public static final int iv_countriesBtn = 2131558558;
		public static final int iv_facebookBtn = 2131558488;
		public static final int iv_faq = 2131558540;
		public static final int iv_faqImage = 2131558468;
		public static final int iv_fastBtn = 2131558620;
		public static final int iv_firstName = 2131558570;
		public static final int iv_friendBonus = 2131558539;
		public static final int iv_fromUnderLine = 2131558520;
		public static final int iv_fullBtn = 2131558621;
		public static final int iv_gotoMailBoxBtn = 2131558687;
		public static final int iv_invitationLine = 2131558492;
		public static final int iv_invitationText = 2131558493;
		public static final int iv_inviteInfo = 2131558481;
		public static final int iv_inviteMessageText = 2131558487;
		public static final int iv_inviteNoTitle = 2131558485;
		public static final int iv_inviteTitle = 2131558482;
		public static final int iv_lastName = 2131558572;
		public static final int iv_likeBtn = 2131558567;
		/**
		 * iv_line and iv_line1 to iv_line4 are five distinct ids (2131558591, 2131558550,
		 * 2131558562, 2131558565, 2131558633), and the numeric suffix says nothing about their
		 * value order.
		 */
		public static final int iv_line = 2131558591;
		public static final int iv_line1 = 2131558550;
		public static final int iv_line2 = 2131558562;
		public static final int iv_line3 = 2131558565;
		public static final int iv_line4 = 2131558633;
		public static final int iv_linkAccountsTitle = 2131558630;
		public static final int iv_linkyouraccountsBtn = 2131558631;
		public static final int iv_mailBase = 2131558504;
		public static final int iv_mailBkImage = 2131558685;
		public static final int iv_mailBtn = 2131558490;
		public static final int iv_mailImg = 2131558516;
		public static final int iv_mailOpenClose = 2131558503;
		public static final int iv_mailboxBtn = 2131558556;
		public static final int iv_main = 2131558607;
		public static final int iv_maxlength = 2131558574;
		public static final int iv_men = 2131558533;
		public static final int iv_menBtn = 2131558559;
		public static final int iv_msg = 2131558610;
		public static final int iv_mypage = 2131558548;
		public static final int iv_nameTitle = 2131558627;
		public static final int iv_news = 2131558546;
		public static final int iv_nomalBtn = 2131558619;
		public static final int iv_offBtn = 2131558625;
		public static final int iv_okBtn = 2131558495;
		public static final int iv_onBtn = 2131558624;
		public static final int iv_openingMovie = 2131558536;
		public static final int iv_photo = 2131558593;
		public static final int iv_photoBtn = 2131558553;
		public static final int iv_policies = 2131558541;
		public static final int iv_privavyBtn = 2131558615;
		public static final int iv_quickStartGuide = 2131558537;
		public static final int iv_reciveDataUnderLine = 2131558526;
		public static final int iv_registBtn = 2131558575;
		public static final int iv_settings = 2131558538;
		public static final int iv_skipMailBoxBtn = 2131558688;
		public static final int iv_speedTitle = 2131558618;
		public static final int iv_startBtn = 2131558551;
		public static final int iv_startupGuideImage = 2131558677;
		public static final int iv_storyBtn = 2131558601;
		public static final int iv_subjectUnderLine = 2131558524;
		public static final int iv_tapLabel = 2131558608;
		public static final int iv_termsOfUseBtn = 2131558616;
		public static final int iv_textBase = 2131558596;
		public static final int iv_title = 2131558569;
		public static final int iv_toUnderLine = 2131558522;
		public static final int iv_twitterBtn = 2131558489;
		public static final int iv_useAccountTitle = 2131558634;
		public static final int iv_useotheraccountBtn = 2131558635;
		public static final int large = 2131558423;
		/**
		 * layoutBase (2131558500) and layout_base (2131558517) are different constants with
		 * different values, so the exact spelling decides which id a caller gets.
		 */
		public static final int layoutBase = 2131558500;
		public static final int layout_Label = 2131558505;
		public static final int layout_banner = 2131558563;
		public static final int layout_base = 2131558517;
		public static final int layout_bgm = 2131558622;
		public static final int layout_bonus = 2131558496;
		public static final int layout_change = 2131558626;
		public static final int layout_countries = 2131558448;
		public static final int layout_header = 2131558473;
		public static final int layout_input_invitation_code = 2131558491;
		public static final int layout_linkYourAccounts = 2131558629;
		public static final int layout_mailImage = 2131558515;
		public static final int layout_men = 2131558532;
		public static final int layout_msg = 2131558609;
		public static final int layout_navibutton = 2131558576;
		public static final int layout_news = 2131558545;
		public static final int layout_speed = 2131558617;
		public static final int layout_text = 2131558518;
		public static final int layout_title = 2131558589;
		public static final int layout_useOtherAccount = 2131558632;
		public static final int layout_webViweBase = 2131558682;
		public static final int left = 2131558418;
		public static final int light = 2131558408;
		public static final int linearLayout1 = 2131558614;
		public static final int linerLayoutScroll = 2131558430;
		public static final int ll_mailBox = 2131558502;
		public static final int ll_menu = 2131558535;
		public static final int lv_bonusInviter = 2131558588;
		/**
		 * Each of the nine lv_ constants has its own value. lv_characterList (2131558436) lies
		 * between buystoryBase and buystoryListBase by value, and lv_photo (2131558604) and
		 * lv_photoList (2131558612) are separate ids.
		 */
		public static final int lv_characterList = 2131558436;
		public static final int lv_faqList = 2131558466;
		public static final int lv_mailList = 2131558501;
		public static final int lv_main = 2131558463;
		public static final int lv_newsList = 2131558581;
		public static final int lv_photo = 2131558604;
		public static final int lv_photoList = 2131558612;
		public static final int lv_startupGuideList = 2131558675;
		public static final int mailBase = 2131558555;
		public static final int mailBoxListBase = 2131558528;
		public static final int mailCategoryContent = 2131558513;
		public static final int mail_category_info_content = 2131558514;
		public static final int menu = 2131558534;
		public static final int messenger_send_button = 2131558542;
		public static final int movieFrame = 2131558584;
		public static final int mypageBase = 2131558426;
		public static final int nameRegistrationBase = 2131558568;
		public static final int navigationBar = 2131558428;
		public static final int never_display = 2131558422;
		public static final int newsBase = 2131558580;
		public static final int newsListBase = 2131558582;
		public static final int none = 2131558402;
		public static final int normal = 2131558424;
		public static final int open_graph = 2131558409;
		public static final int osv_scrollView = 2131558511;
		public static final int page = 2131558410;
		public static final int photoCategoryContent = 2131558599;
		public static final int photoInfoListBase = 2131558613;
		public static final int photo_category_info_content = 2131558600;
		public static final int progressBar = 2131558471;
		public static final int right = 2131558419;
		public static final int rl_mail = 2131558529;
		public static final int rl_photo = 2131558592;
		public static final int rl_textBase = 2131558595;
		public static final int scrollView = 2131558429;
		public static final int scrollView1 = 2131558447;
		/**
		 * The sgp ids cluster by value: first screen 2131558636–2131558640, image dialog
		 * 2131558641–2131558643 (including spgimageDlgImage as spelled), movie
		 * 2131558644–2131558646, push view 2131558647–2131558650, splash 2131558651–2131558652,
		 * title 2131558653–2131558658, version dialog 2131558659–2131558666, wait
		 * 2131558667–2131558670, menu items 2131558689–2131558691.
		 */
		public static final int sgpFirstBase = 2131558636;
		public static final int sgpFirstBtnFFT = 2131558640;
		public static final int sgpFirstBtnFFTV = 2131558639;
		public static final int sgpFirstBtnMD = 2131558638;
		public static final int sgpFirstInfo = 2131558637;
		public static final int sgpImageDialogBase = 2131558641;
		public static final int sgpImageDlgMessage = 2131558642;
		public static final int sgpMenuItemAbout = 2131558689;
		public static final int sgpMenuItemExit = 2131558691;
		public static final int sgpMenuItemHistory = 2131558690;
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
		public static final int sgpVersionBuild = 2131558660;
		public static final int sgpVersionCopyButton = 2131558663;
		public static final int sgpVersionDialogBase = 2131558659;
		public static final int sgpVersionInvitBase = 2131558662;
		public static final int sgpVersionInvite = 2131558664;
		public static final int sgpVersionLabelInvite = 2131558661;
		public static final int sgpVersionLabelLinked = 2131558665;
		public static final int sgpVersionLinked = 2131558666;
		public static final int sgpWaitBase = 2131558667;
		public static final int sgpWaitBg = 2131558668;
		public static final int sgpWaitImageView = 2131558669;
		public static final int sgpWaitProgress = 2131558670;
		/**
		 * sgpWebView and the two navigation bars take 2131558671 to 2131558673, right after the
		 * wait ids. sgpWebviewBase and sgpWebviewProgress sit far lower, at 2131558469 and
		 * 2131558470, and differ from sgpWebView in the case of the v.
		 */
		public static final int sgpWebView = 2131558671;
		public static final int sgpWebviewBase = 2131558469;
		public static final int sgpWebviewNavigationbarF = 2131558673;
		public static final int sgpWebviewNavigationbarH = 2131558672;
		public static final int sgpWebviewProgress = 2131558470;
		public static final int small = 2131558425;
		public static final int spgimageDlgImage = 2131558643;
		public static final int spinnerLayout = 2131558586;
		public static final int spn_categorySelect = 2131558587;
		public static final int spn_scenarioSelect = 2131558603;
		public static final int standard = 2131558404;
		public static final int startupGuideBase = 2131558674;
		public static final int startupGuideListBase = 2131558676;
		public static final int storyCategoryContent = 2131558678;
		public static final int story_prologue = 2131558679;
		public static final int sv_main_layout = 2131558451;
		public static final int textView1 = 2131558472;
		public static final int titleBar = 2131558427;
		public static final int title_layout = 2131558605;
		public static final int top = 2131558416;
		/**
		 * tv_bookmark1 to tv_bookmark3 hold the consecutive values 2131558432 to 2131558434, just
		 * above iv_bookmark_info at 2131558431, so here suffix order and value order agree.
		 */
		public static final int tv_bookmark1 = 2131558432;
		public static final int tv_bookmark2 = 2131558433;
		public static final int tv_bookmark3 = 2131558434;
		public static final int tv_categoryTitle = 2131558590;
		public static final int tv_episodeName = 2131558597;
		public static final int tv_fromLabel = 2131558519;
		public static final int tv_getMailMessageText = 2131558686;
		public static final int tv_mailSubject = 2131558509;
		public static final int tv_mailText = 2131558527;
		public static final int tv_msg = 2131558611;
		public static final int tv_news = 2131558544;
		public static final int tv_newsItem = 2131558583;
		public static final int tv_pagetitle = 2131558475;
		public static final int tv_photoTitle = 2131558598;
		public static final int tv_priceLabel = 2131558606;
		public static final int tv_receiveTime = 2131558508;
		public static final int tv_reciveDataLabel = 2131558525;
		public static final int tv_senderName = 2131558507;
		public static final int tv_subjectLabel = 2131558523;
		public static final int tv_text1 = 2131558450;
		public static final int tv_title = 2131558549;
		public static final int tv_toLabel = 2131558521;
		/**
		 * The five uiv_ ids share a prefix but not a tight value range, spanning from 2131558530
		 * (uiv_unread) to 2131558594 (uiv_photoUnread).
		 */
		public static final int uiv_albumUnread = 2131558554;
		public static final int uiv_mailBoxUnread = 2131558557;
		public static final int uiv_photoUnread = 2131558594;
		public static final int uiv_unread = 2131558530;
		public static final int uiv_unreadIcon = 2131558547;
		public static final int unknown = 2131558411;
		public static final int videoView = 2131558585;
		public static final int waitImageView = 2131558479;
		public static final int waitProgress = 2131558480;
		public static final int wide = 2131558405;
		/**
		 * wv_mainView ends the list by name, while the highest value belongs to sgpMenuItemExit.
		 */
		public static final int wv_mainView = 2131558683;
	}
}
