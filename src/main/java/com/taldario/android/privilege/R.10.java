package com.taldario.android.privilege;

public final class R {

	public static final class style {
		public static final int Animation = 2131361818;
		public static final int AppBaseTheme = 2131361819;
		public static final int AppTheme = 2131361820;
		public static final int myCheckBox = 2131361821;
		public static final int AppManagerTab = 2131361822;
		public static final int translucence_dialog = 2131361823;
		public static final int poibar = 2131361824;
		public static final int firsttitlsearchbtn = 2131361825;
		public static final int Transparent = 2131361826;
		public static final int ContentOverlay = 2131361831;
		public static final int AlipayBGCanvas320x480 = 2131361832;
		public static final int AlipayInputCanvas320x480 = 2131361833;
		public static final int InputLongNameTextBeforeEdit320x480 = 2131361834;
		public static final int InfoText320x480 = 2131361835;
		public static final int AlipayInputLongNameText320x480 = 2131361836;
		public static final int InputLongNameBeforeEditText320x480 = 2131361837;
		public static final int AlipayInputEditText320x480 = 2131361845;
		public static final int AlipayDealQueryContentText320x480 = 2131361839;
		public static final int AlipayInputContentText320x480 = 2131361838;
		public static final int AlipayListInfoMoneyText320x480 = 2131361841;
		public static final int AlipayNormalText320x480 = 2131361840;
		public static final int AlipayListInfoCenterText320x480 = 2131361842;
		public static final int AlipayListInfoLineText320x480 = 2131361843;
		public static final int AlipayMoneyUnit320x480 = 2131361844;
		public static final int AlipayEditText320x480 = 2131361847;
		public static final int AlipayLoginPasswordInputEditText320x480 = 2131361846;
		public static final int AlipayMoneyInputEditText320x480 = 2131361848;
		public static final int AlipayNormalButtonStyle320x480 = 2131361849;
		public static final int AlipayRadioButtonStyle320x480 = 2131361850;
		public static final int AlipayInfoText320x480 = 2131361851;
		public static final int upomp_bypay_MyDialog = 2131361852;

		public static final int mydialog = 2131361830;
		public static final int dialog = 2131361828;
		public static final int dialog_detail = 2131361829;
		public static final int roomRatingBar = 2131361827;

		public static final int myyDialog = 2131361853;
		public static final int Activity_MyDialog = 2131361854;
		public static final int MspAppBaseTheme = 2131361792;

		public static final int AddPoiCheckBox = 2131361856;
		public static final int DishMenuCheckBox = 2131361855;
		public static final int listwindowanimation = 2131361857;
		public static final int DataSheet = 2131361858;
		public static final int DataSheetAnimation = 2131361859;
		public static final int bus_info_tab = 2131361861;
		public static final int heartRatingBar = 2131361860;
		public static final int bus_info_rel = 2131361862;
		public static final int bus_info_img = 2131361863;
		public static final int bus_info_spilit = 2131361864;
		public static final int all_text_size_clo = 2131361865;
		public static final int shop_info_add_rel = 2131361866;
		public static final int shop_info_add_img = 2131361867;
		public static final int shop_info_add_edit = 2131361868;
		public static final int shop_info_edit_ed = 2131361869;

		public static final int ptr_headerContainer = 2131361810;
		public static final int ptr_header = 2131361811;
		public static final int ptr_arrow = 2131361812;
		public static final int ptr_spinner = 2131361813;
		public static final int ptr_textwrapper = 2131361814;
		public static final int ptr_text = 2131361815;
		public static final int ptr_last_updated = 2131361816;
		public static final int noamin = 2131361817;

		public static final int mini_title_text_style = 2131361800;
		public static final int mini_progressBar_webview = 2131361799;
		public static final int mini_safty_dialog = 2131361801;
		public static final int mini_UITextField = 2131361803;
		public static final int mini_Dialog = 2131361804;
		public static final int text_20 = 2131361805;
		public static final int text_24 = 2131361806;
		public static final int text_dark_gray_24 = 2131361807;
		public static final int text_gray_20 = 2131361808;
		public static final int text_light_gray_20 = 2131361809;
		public static final int theme_customer_progress_dialog = 2131361888;
		public static final int customer_progress_dialog = 2131361889;

		public static final int GreenDroid = 2131361872;
		public static final int GreenDroid_Widget = 2131361873;
		public static final int GreenDroid_Widget_QuickAction = 2131361874;
		public static final int GreenDroid_Widget_QuickAction_Bar = 2131361875;
		public static final int GreenDroid_Widget_QuickAction_Bar_Item = 2131361871;
		public static final int GreenDroid_Widget_QuickAction_Item = 2131361870;
		public static final int GreenDroid_Widget_QuickAction_Grid = 2131361877;
		public static final int GreenDroid_Widget_QuickAction_Grid_Item = 2131361876;
		public static final int GreenDroid_Animation = 2131361878;
		public static final int GreenDroid_Animation_PopDown = 2131361879;
		public static final int GreenDroid_Animation_PopDown_Left = 2131361880;
		public static final int GreenDroid_Animation_PopDown_Right = 2131361881;
		public static final int GreenDroid_Animation_PopDown_Center = 2131361882;
		public static final int GreenDroid_Animation_PopUp = 2131361883;
		public static final int GreenDroid_Animation_PopUp_Left = 2131361884;
		public static final int GreenDroid_Animation_PopUp_Right = 2131361885;
		public static final int GreenDroid_Animation_PopUp_Center = 2131361886;

		public static final int ProgressBar_Mini = 2131361887;
		public static final int MspAppTheme = 2131361793;
		public static final int ProgressDialog = 2131361795;
		public static final int MspAppPayTheme = 2131361794;
		public static final int TextLarge = 2131361796;
		public static final int TextMedium = 2131361797;
		public static final int TextSmall = 2131361798;
		public static final int MspAppTranslucentBaseTheme = 2131361802;
	}

	public static final class string {

		public static final int view_course_commentlist = 2131296395;
		public static final int waterfall_flow = 2131296390;
		public static final int view_coupon_commentlist = 2131296415;
		public static final int user_bbs_pic = 2131296524;
		public static final int use_2dcode_coupon_bin = 2131296474;
		public static final int use_2dcode_exchange = 2131296523;
		public static final int use_as_qrcode_info = 2131296421;
		public static final int view_coupon_detail = 2131296435;
		public static final int view_point_detail = 2131296439;
		public static final int verify_verification_code = 2131296450;
		public static final int verify_alipay_login = 2131296413;

		public static final int upomp_bypay_welcome = 2131296758;

		public static final int zxing_url = 2131296668;
		public static final int wa_name = 2131296658;

		public static final int wifi_creating_network = 2131296662;
		public static final int wifi_modifying_network = 2131296663;
		public static final int wifi_ssid_label = 2131296664;
		public static final int wifi_ssid_missing = 2131296665;
		public static final int wifi_type_incorrect = 2131296666;
		public static final int wifi_type_label = 2131296667;
		public static final int wifi_changing_network = 2131296659;
		public static final int wifi_connect_failed = 2131296660;
		public static final int wifi_connected = 2131296661;

		public static final int upomp_bypay_valuecard = 2131296769;
		public static final int upomp_bypay_utils_valuecardid = 2131296968;
		public static final int upomp_bypay_utils_valuecardidfail = 2131296969;
		public static final int upomp_bypay_utils_valuecardpsw = 2131296970;
		public static final int upomp_bypay_utils_valuecardpsw_hint = 2131296978;
		public static final int upomp_bypay_utils_valuecardpswfail = 2131296971;
		public static final int upomp_bypay_utils_cvn2 = 2131296972;
		public static final int upomp_bypay_utils_cvn2fail = 2131296973;
		public static final int upomp_bypay_utils_cardpsw = 2131296966;
		public static final int upomp_bypay_utils_cardpswfail = 2131296967;
		public static final int upomp_bypay_utils_cardid = 2131297017;
		public static final int upomp_bypay_utils_cardidfail = 2131297018;
		public static final int upomp_bypay_utils_questionfail = 2131296961;
		public static final int upomp_bypay_utils_question = 2131296960;
		public static final int upomp_bypay_utils_myquestionfail = 2131296963;
		public static final int upomp_bypay_utils_myquestion = 2131296962;
		public static final int upomp_bypay_utils_questionresultfail = 2131296965;
		public static final int upomp_bypay_utils_questionresult = 2131296964;
		public static final int upomp_bypay_utils_inputemail = 2131296956;
		public static final int upomp_bypay_utils_inputemailfail = 2131296957;
		public static final int upomp_bypay_utils_welcomefail = 2131296959;

		public static final int upomp_bypay_utils_welcome = 2131296958;
		public static final int upomp_bypay_utils_enterquit = 2131296936;
		public static final int upomp_bypay_utils_cardpsw_hint = 2131296974;
		public static final int upomp_bypay_utils_inputpsw_hint = 2131297014;
		public static final int upomp_bypay_utils_inputenterpsw_hint = 2131296979;
		public static final int upomp_bypay_utils_inputnewpsw_hint = 2131296976;
		public static final int upomp_bypay_utils_inputenternewpsw_hint = 2131296977;
		public static final int upomp_bypay_utils_twopswfail = 2131296944;
		public static final int upomp_bypay_utils_inputenterpsw = 2131296943;
		public static final int upomp_bypay_utils_inputloginusername = 2131296937;
		public static final int upomp_bypay_utils_inputloginusernamefail = 2131296938;
		public static final int upomp_bypay_utils_inputmac = 2131296953;
		public static final int upomp_bypay_utils_inputmacfail = 2131297032;
		public static final int upomp_bypay_utils_cvn2_hint = 2131297013;
		public static final int upomp_bypay_utils_inputloginpsw = 2131296940;
		public static final int upomp_bypay_utils_inputloginpswinfo = 2131296941;
		public static final int upomp_bypay_utils_inputpswinfo = 2131296935;
		public static final int upomp_bypay_utils_inputpswfail = 2131296942;
		public static final int upomp_bypay_utils_inputusernameinfo = 2131296939;
		public static final int upomp_bypay_utils_inputnewpsw = 2131296946;
		public static final int upomp_bypay_utils_inputnewpswfail = 2131296947;
		public static final int upomp_bypay_utils_inputenternewpsw = 2131296948;
		public static final int upomp_bypay_utils_twonewpswfail = 2131296945;
		public static final int upomp_bypay_utils_inputpsw = 2131296934;
		public static final int upomp_bypay_utils_inputusername = 2131296932;
		public static final int upomp_bypay_utils_inputusernamefail = 2131296933;
		public static final int upomp_bypay_utils_inputnewtel = 2131296951;
		public static final int upomp_bypay_utils_inputnewtelfail = 2131296952;
		public static final int upomp_bypay_utils_inputtel = 2131296949;
		public static final int upomp_bypay_utils_inputtelfail = 2131296950;
		public static final int upomp_bypay_utils_inputwebvalidcode = 2131296954;
		public static final int upomp_bypay_utils_inputwebvalidcodefail = 2131296955;
		public static final int upomp_bypay_username = 2131296764;

		public static final int upomp_bypay_utils_change_tel_mac = 2131297049;

		public static final int upomp_bypay_yuan = 2131296987;

	}

	public static final class styleable {
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;
		public static final int CropImageView_aspectRatioX = 2;
		public static final int CropImageView_aspectRatioY = 3;
		public static final int CropImageView_fixAspectRatio = 1;
		public static final int CropImageView_guidelines = 0;
		public static final int CropImageView_imageResource = 4;
		public static final int JWRadioBtn_android_text = 0;
		public static final int JWRadioBtn_textColor = 1;
		public static final int JWRadioBtn_textSize = 2;
		public static final int ListView_dividerHeight = 0;
		public static final int ListView_footerDividersEnabled = 2;
		public static final int ListView_headerDividersEnabled = 1;
		public static final int ListView_overScrollFooter = 4;
		public static final int ListView_overScrollHeader = 3;
		public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
		public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
		public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
		public static final int MultiDirectionSlidingDrawer_content = 2;
		public static final int MultiDirectionSlidingDrawer_direction = 0;
		public static final int MultiDirectionSlidingDrawer_handle = 1;
		public static final int MultiDirectionSlidingDrawer_topOffset = 4;
		public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
		public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
		public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
		public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int ViewGroup_addStatesFromChildren = 7;
		public static final int ViewGroup_alwaysDrawnWithCache = 6;
		public static final int ViewGroup_animateLayoutChanges = 0;
		public static final int ViewGroup_animationCache = 4;
		public static final int ViewGroup_clipChildren = 1;
		public static final int ViewGroup_clipToPadding = 2;
		public static final int ViewGroup_descendantFocusability = 8;
		public static final int ViewGroup_layoutAnimation = 3;
		public static final int ViewGroup_persistentDrawingCache = 5;
		public static final int ViewGroup_splitMotionEvents = 9;
		public static final int View_accessibilityFocusable = 66;
		public static final int View_alpha = 50;
		public static final int View_clickable = 36;
		public static final int View_contentDescription = 47;
		public static final int View_drawingCacheQuality = 40;
		public static final int View_duplicateParentState = 42;
		public static final int View_fadeScrollbars = 18;
		public static final int View_fadingEdge = 28;
		public static final int View_fadingEdgeLength = 30;
		public static final int View_filterTouchesWhenObscured = 39;
		public static final int View_fitsSystemWindows = 14;
		public static final int View_focusable = 11;
		public static final int View_focusableInTouchMode = 12;
		public static final int View_hapticFeedbackEnabled = 46;
		public static final int View_id = 0;
		public static final int View_importantForAccessibility = 65;
		public static final int View_isScrollContainer = 17;
		public static final int View_keepScreenOn = 41;
		public static final int View_layerType = 61;
		public static final int View_layoutDirection = 62;
		public static final int View_longClickable = 37;
		public static final int View_minHeight = 43;
		public static final int View_minWidth = 44;
		public static final int View_nextFocusDown = 34;
		public static final int View_nextFocusForward = 35;
		public static final int View_nextFocusLeft = 31;
		public static final int View_nextFocusRight = 32;
		public static final int View_nextFocusUp = 33;
		public static final int View_onClick = 48;
		public static final int View_overScrollMode = 49;
		public static final int View_padding = 4;
		public static final int View_paddingBottom = 8;
		public static final int View_paddingEnd = 10;
		public static final int View_paddingLeft = 5;
		public static final int View_paddingRight = 7;
		public static final int View_paddingStart = 9;
		public static final int View_paddingTop = 6;
		public static final int View_requiresFadingEdge = 29;
		public static final int View_rotation = 55;
		public static final int View_rotationX = 56;
		public static final int View_rotationY = 57;
		public static final int View_saveEnabled = 38;
		public static final int View_scaleX = 58;
		public static final int View_scaleY = 59;
		public static final int View_scrollX = 2;
		public static final int View_scrollY = 3;
		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int View_scrollbarDefaultDelayBeforeFade = 20;
		public static final int View_scrollbarFadeDuration = 19;
		public static final int View_scrollbarSize = 21;
		public static final int View_scrollbarStyle = 16;
		public static final int View_scrollbarThumbHorizontal = 22;
		public static final int View_scrollbarThumbVertical = 23;
		public static final int View_scrollbarTrackHorizontal = 24;
		public static final int View_scrollbarTrackVertical = 25;
		public static final int View_scrollbars = 15;
		public static final int View_soundEffectsEnabled = 45;
		public static final int View_tag = 1;
		public static final int View_textAlignment = 64;
		public static final int View_textDirection = 63;
		public static final int View_transformPivotX = 53;
		public static final int View_transformPivotY = 54;
		public static final int View_translationX = 51;
		public static final int View_translationY = 52;
		public static final int View_verticalScrollbarPosition = 60;
		public static final int View_visibility = 13;
		public static final int labelInput_isPassword = 3;
		public static final int labelInput_labelName = 0;
		public static final int labelInput_maxInputLength = 4;
		public static final int labelInput_miniInputHint = 2;
		public static final int labelInput_rightIcon = 1;
		public static final int pulllist_isaddblankheader = 0;
		public static final int tableView_arrow_type = 3;
		public static final int tableView_change_backgroud = 11;
		public static final int tableView_left_image = 6;
		public static final int tableView_left_imageHeight = 8;
		public static final int tableView_left_imageWidth = 7;
		public static final int tableView_left_largeSize = 9;
		public static final int tableView_left_text = 4;
		public static final int tableView_left_text_2 = 5;
		public static final int tableView_right_image = 10;
		public static final int tableView_show_arrow = 2;
		public static final int tableView_tableStyle = 1;
		public static final int tableView_tableType = 0;
		public static final int[] AbsListView = {2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
				2130772072, 2130772073, 2130772074, 2130772075, 2130772076};
		public static final int[] CropImageView = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
		public static final int[] JWRadioBtn = {16843087, 2130771968, 2130771969};
		public static final int[] ListView = {2130772077, 2130772078, 2130772079, 2130772080, 2130772081};
		public static final int[] MultiDirectionSlidingDrawer = {2130771975, 2130771976, 2130771977, 2130771978,
				2130771979, 2130771980, 2130771981};
		public static final int[] PinterestLikeAdapterView = {2130771985, 2130771986, 2130771987, 2130771988};
		public static final int[] PullToRefresh = {2130772082, 2130772083, 2130772084, 2130772085, 2130772086,
				2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094,
				2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100};
		public static final int[] View = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
				2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
				2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
				2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
				2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
				2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
				2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
				2130772051, 2130772052, 2130772053, 2130772054, 2130772055};
		public static final int[] ViewGroup = {2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061,
				2130772062, 2130772063, 2130772064, 2130772065};
		public static final int[] labelInput = {2130772101, 2130772102, 2130772103, 2130772104, 2130772105};
		public static final int[] pulllist = {2130771982};
		public static final int[] tableView = {2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111,
				2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117};
	}

	public static final class xml {
		public static final int channel = 2131034112;
		public static final int preferences = 2131034113;
		public static final int searchable = 2131034114;
	}
}
