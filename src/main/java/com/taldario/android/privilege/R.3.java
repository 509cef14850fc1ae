package com.taldario.android.privilege;

public final class R {

    public static final class drawable {
        public static final int icon_mine=0x7f020171;
		public static final int icon_news=0x7f020172;
		public static final int icon_pay=0x7f020173;
		public static final int icon_s=0x7f020174;
		public static final int icon_small=0x7f020175;
		public static final int icon_wealth=0x7f020176;
		public static final int iconmarka=0x7f020177;
		public static final int idex_bc_2_nobuttom=0x7f020178;
		public static final int image_background=0x7f020179;
		public static final int img_bg=0x7f02017a;
		public static final int img_bg_detail=0x7f02017b;
		public static final int img_ch_bg=0x7f02017c;
		public static final int img_tj=0x7f02017d;
		public static final int inactive_phone=0x7f02017e;
		public static final int index_1_bg=0x7f02017f;
		public static final int index_button_03=0x7f020180;
		public static final int index_button_05=0x7f020181;
		public static final int index_button_06=0x7f020182;
		public static final int index_ico1=0x7f020183;
		public static final int index_ico2=0x7f020184;
		public static final int index_line=0x7f020185;
		public static final int index_list_1=0x7f020186;
		public static final int index_list_2=0x7f020187;
		public static final int index_list_3=0x7f020188;
		public static final int index_list_4=0x7f020189;
		public static final int index_list_5=0x7f02018a;
		public static final int index_list_6=0x7f02018b;
		public static final int index_new_arrow=0x7f02018c;
		public static final int index_no=0x7f02018d;
		public static final int index_shangquan_ico=0x7f02018e;
		public static final int index_up_bg=0x7f02018f;
		public static final int index_x=0x7f020190;
		public static final int indicator_bg_bottom=0x7f020191;
		public static final int indicator_bg_top=0x7f020192;
		public static final int indicators_default=0x7f020193;
		public static final int indicators_now=0x7f020194;
		public static final int info=0x7f020195;
		public static final int infoicon=0x7f020196;
		public static final int information_tag_bg_ic=0x7f020197;

		public static final int input=0x7f020198;
		public static final int input_bottom_dark=0x7f020199;
		public static final int input_bottom_normal=0x7f02019a;

		public static final int input_btn_disabled_bg=0x7f02019b;
		public static final int input_btn_normal_bg=0x7f02019c;
		public static final int input_btn_pressed_bg=0x7f02019d;

		public static final int input_center_dark=0x7f02019e;
		public static final int input_center_normal=0x7f02019f;
		public static final int input_detail=0x7f0201a0;

		public static final int input_matched_btn=0x7f0201a1;
		public static final int input_normal=0x7f0201a2;
		public static final int input_normal_dark=0x7f0201a3;
		public static final int input_selected=0x7f0201a4;

		public static final int input_top_dark=0x7f0201a5;
		public static final int input_top_normal=0x7f0201a6;
		public static final int item_select=0x7f0201a7;
		public static final int jb_new=0x7f0201a8;
		public static final int jblb_sj=0x7f0201a9;
		public static final int jbsc_top=0x7f0201aa;
		public static final int jbsc_top2x=0x7f0201ab;
		public static final int jdt_1=0x7f0201ac;
		public static final int jdt_11=0x7f0201ad;
		public static final int jdt_2=0x7f0201ae;
		public static final int jiayi=0x7f0201af;
		public static final int jin=0x7f0201b0;
		public static final int jing=0x7f0201b1;

		public static final int kaixin_dialog_title_bg=0x7f0201b2;
		public static final int kaixin_dialog_title_logo=0x7f0201b3;
		public static final int kaixin_login=0x7f0201b4;
		public static final int kaixin_nologin=0x7f0201b5;

		public static final int kd_bg=0x7f0201b6;
		public static final int kind_bg=0x7f0201b7;
		public static final int labaimg=0x7f0201b8;
		public static final int lable_recommend=0x7f0201b9;
		public static final int layout_bg_error=0x7f0201ba;
		public static final int layout_bg_total=0x7f0201bb;
		public static final int layout_bg_total2=0x7f0201bc;
		public static final int layoutbg=0x7f0201bd;
		public static final int layoutbg2=0x7f0201be;
		public static final int layoutbg3=0x7f0201bf;
		public static final int left=0x7f0201c0;

		public static final int like_push=0x7f0201c1;
		public static final int like_push_480=0x7f0201c2;
		public static final int like_watch=0x7f0201c3;
		public static final int like_watch_480=0x7f0201c4;
		public static final int line=0x7f0201c5;

		public static final int line1=0x7f0201c6;
		public static final int line2=0x7f0201c7;
		public static final int line3=0x7f0201c8;
		public static final int line_1=0x7f0201c9;

		public static final int line_1_tanchu=0x7f0201ca;
		public static final int line_2=0x7f0201cb;
		public static final int line_3=0x7f0201cc;
		public static final int line_5=0x7f0201cd;
		public static final int line_bg=0x7f0201ce;
		public static final int line_d_2=0x7f0201cf;
		public static final int line_detail=0x7f0201d0;
		public static final int line_kind=0x7f0201d1;
		public static final int line_left=0x7f0201d2;
		public static final int line_like_divider=0x7f0201d3;
		public static final int line_right=0x7f0201d4;
		public static final int list_bg=0x7f0201d5;
		public static final int list_tag_pink=0x7f0201d6;
		public static final int listline=0x7f0201d7;
		public static final int listview_line=0x7f0201d8;
		public static final int loading=0x7f0201d9;
		public static final int loading_bg=0x7f0201da;

		public static final int localpoint=0x7f0201db;
		public static final int location=0x7f0201dc;
		public static final int location_logo=0x7f0201dd;
		public static final int login_index=0x7f0201de;
		public static final int logo=0x7f0201df;

		public static final int logo_coupon2=0x7f0201e0;
		public static final int main_arrow_down=0x7f0201e1;
		public static final int main_arrow_down1=0x7f0201e2;
		public static final int map_bg=0x7f0201e3;
		public static final int mapdiscount=0x7f0201e4;
		public static final int mask=0x7f0201e5;

		public static final int menu_bg_frame=0x7f0201e6;
		public static final int menu_d=0x7f0201e7;
		public static final int menu_down=0x7f0201e8;
		public static final int menu_evaluate=0x7f0201e9;
		public static final int menu_remove=0x7f0201ea;

		public static final int menu_suggest=0x7f0201eb;
		public static final int meun_line=0x7f0201ec;
		public static final int mine_activity_icon=0x7f0201ed;
		public static final int mine_dingcoin_icon=0x7f0201ee;
		public static final int mine_draw_icon=0x7f0201ef;
		public static final int mine_icon_glory=0x7f0201f0;
		public static final int mine_icon_goldcoin=0x7f0201f1;
		public static final int mine_icon_good=0x7f0201f2;

		public static final int mine_message_icon=0x7f0201f3;
		public static final int mine_releasecoupon_icon=0x7f0201f4;
		public static final int mini_alipaylogo_1=0x7f0201f5;
		public static final int mini_arrow=0x7f0201f6;

		public static final int mini_back=0x7f0201f7;
		public static final int mini_back_focus=0x7f0201f8;
		public static final int mini_back_selector=0x7f0201f9;

		public static final int mini_bank_icon=0x7f0201fa;
		public static final int mini_bg=0x7f0201fb;
		public static final int mini_bg_gray=0x7f0201fc;
		public static final int mini_bg_white=0x7f0201fd;
		public static final int mini_black_point=0x7f0201fe;
		public static final int mini_block_not_margin_bottom_bg=0x7f0201ff;
		public static final int mini_block_not_margin_middle_bg=0x7f020200;
		public static final int mini_block_not_margin_top_bg=0x7f020201;
		public static final int mini_btn_bg_selector=0x7f020202;
		public static final int mini_btn_cancel_bg=0x7f020203;
		public static final int mini_btn_cancel_bg_selector=0x7f020204;
		public static final int mini_btn_cancel_hover=0x7f020205;

		public static final int mini_btn_card_cancle_selector=0x7f020206;
		public static final int mini_btn_card_edit_selector=0x7f020207;
		public static final int mini_btn_card_setdefault_selector=0x7f020208;
		public static final int mini_btn_card_unbind_selector=0x7f020209;
		public static final int mini_btn_comfirm_hover=0x7f02020a;

		public static final int mini_btn_confirm_bg=0x7f02020b;
		public static final int mini_btn_confirm_bg_selector=0x7f02020c;
		public static final int mini_btn_confirm_hover=0x7f02020d;
		public static final int mini_btn_confirm_text_color_selector=0x7f02020e;
		public static final int mini_btn_disable=0x7f02020f;
		public static final int mini_btn_normal=0x7f020210;
		public static final int mini_btn_push=0x7f020211;

		public static final int mini_btn_switch=0x7f020212;
		public static final int mini_btn_text_color_selector=0x7f020213;
		public static final int mini_cancnel_click=0x7f020214;
		public static final int mini_cancnel_normal=0x7f020215;
		public static final int mini_card_title_bg=0x7f020216;

		public static final int mini_card_unbind_password_big_left=0x7f020217;
		public static final int mini_card_unbind_password_big_middle=0x7f020218;
		public static final int mini_card_unbind_password_big_right=0x7f020219;
		public static final int mini_check_selected=0x7f02021a;

		public static final int mini_checkbox_disable=0x7f02021b;
		public static final int mini_checkbox_normal=0x7f02021c;

		public static final int mini_dash_line_bg=0x7f02021d;
		public static final int mini_default_card_click=0x7f02021e;
		public static final int mini_default_card_disable=0x7f02021f;

		public static final int mini_default_card_normal=0x7f020220;
		public static final int mini_edit_card=0x7f020221;
		public static final int mini_footer_line=0x7f020222;
		public static final int mini_fullscreen_switch_normal=0x7f020223;
		public static final int mini_fullscreen_switch_press=0x7f020224;

		public static final int mini_fullscreen_switch_selector=0x7f020225;
		public static final int mini_guide_img=0x7f020226;
		public static final int mini_guide_ok_btn=0x7f020227;
		public static final int mini_header_line=0x7f020228;
		public static final int mini_icon_camera=0x7f020229;

		public static final int mini_icon_clean=0x7f02022a;
		public static final int mini_icon_info=0x7f02022b;
		public static final int mini_icon_ok=0x7f02022c;
		public static final int mini_icon_sure=0x7f02022d;
		public static final int mini_input_bg=0x7f02022e;

		public static final int mini_input_delete=0x7f02022f;
		public static final int mini_insurance=0x7f020230;
		public static final int mini_list_bottom_mask=0x7f020231;
		public static final int mini_list_coner_bg=0x7f020232;
		public static final int mini_list_devider=0x7f0204c1;
		public static final int mini_logo=0x7f020233;
		public static final int mini_more=0x7f020234;
		public static final int mini_page_bg_color=0x7f0204c2;

		public static final int mini_page_card_safecode_info=0x7f020235;
		public static final int mini_progress_bar_webview=0x7f020236;
		public static final int mini_safty_code_card=0x7f020237;
		public static final int mini_safty_code_close=0x7f020238;
		public static final int mini_safty_code_dialog_bg=0x7f020239;
		public static final int mini_simple_pwd_center=0x7f02023a;
		public static final int mini_simple_pwd_left=0x7f02023b;
		public static final int mini_simple_pwd_right=0x7f02023c;
		public static final int mini_smsbtn_disable=0x7f02023d;
		public static final int mini_switch=0x7f02023e;

		public static final int mini_switch_focus=0x7f02023f;
		public static final int mini_switch_selector=0x7f020240;
		public static final int mini_table_bottom=0x7f020241;
		public static final int mini_table_bottom_press=0x7f020242;
		public static final int mini_table_bottom_selector=0x7f020243;

		public static final int mini_table_center=0x7f020244;
		public static final int mini_table_center_press=0x7f020245;
		public static final int mini_table_center_selector=0x7f020246;
		public static final int mini_table_normal_selector=0x7f020247;
		public static final int mini_table_single_center_normal=0x7f020248;

		public static final int mini_table_single_center_pressed=0x7f020249;
		public static final int mini_table_top=0x7f02024a;
		public static final int mini_table_top_press=0x7f02024b;
		public static final int mini_table_top_selector=0x7f02024c;
		public static final int mini_title=0x7f02024d;

		public static final int mini_title_bar_btn_more=0x7f02024e;
		public static final int mini_title_bar_btn_push=0x7f02024f;
		public static final int mini_ui_check_mark=0x7f020250;
		public static final int mini_ui_input_bg=0x7f020251;

		public static final int mini_unbind_card_click=0x7f020252;
		public static final int mini_unbind_card_normal=0x7f020253;
		public static final int mini_web_back_text_default=0x7f0204bf;
		public static final int mini_web_back_text_press=0x7f0204c0;
		public static final int mini_webview_back=0x7f020254;

		public static final int mini_webview_back_disable=0x7f020255;
		public static final int mini_webview_back_selector=0x7f020256;
		public static final int mini_webview_bottom_bg=0x7f020257;
		public static final int mini_webview_close_text_selector=0x7f020258;
		public static final int mini_webview_forward=0x7f020259;

		public static final int mini_webview_forward_disable=0x7f02025a;
		public static final int mini_webview_forward_selector=0x7f02025b;
		public static final int mini_webview_refresh=0x7f02025c;
		public static final int mini_webview_refresh_click=0x7f02025d;
		public static final int mini_webview_refresh_selector=0x7f02025e;

		public static final int mini_widget_toast_bg=0x7f02025f;
		public static final int mini_win_background_draw=0x7f0204c3;
		public static final int mini_year_month_picker_button=0x7f020260;
		public static final int mini_year_month_picker_down=0x7f020261;

		public static final int mini_year_month_picker_up=0x7f020262;
		public static final int mm_share=0x7f020263;
		public static final int more_10=0x7f020264;
		public static final int more_aboutus=0x7f020265;
		public static final int more_app_1=0x7f020266;
		public static final int more_attention=0x7f020267;
		public static final int more_city=0x7f020268;
		public static final int more_clear=0x7f020269;
		public static final int more_list=0x7f02026a;
		public static final int more_money=0x7f02026b;
		public static final int more_notice=0x7f02026c;
		public static final int more_opinion=0x7f02026d;
		public static final int more_password=0x7f02026e;

		public static final int more_personal=0x7f02026f;
		public static final int more_phone=0x7f020270;
		public static final int more_picture=0x7f020271;
		public static final int more_set=0x7f020272;
		public static final int more_share=0x7f020273;
		public static final int more_update=0x7f020274;
		public static final int more_wallet=0x7f020275;
		public static final int msp_color_dialog_button=0x7f020276;
		public static final int msp_dialog_bg_click=0x7f020277;
		public static final int msp_dialog_bg_normal=0x7f020278;
		public static final int msp_dialog_button_submit=0x7f020279;

		public static final int msp_dialog_divider=0x7f02027a;
		public static final int msp_dialog_progress_bg=0x7f02027b;
		public static final int msp_dialog_split_h=0x7f02027c;
		public static final int msp_dialog_split_v=0x7f02027d;
		public static final int msp_edit_warning=0x7f02027e;

		public static final int msp_popup_inline_error_left=0x7f02027f;
		public static final int msp_popup_inline_error_right=0x7f020280;
		public static final int msp_radio_button_normal=0x7f020281;
		public static final int msp_radio_button_push=0x7f020282;
		public static final int msp_ui_button_radio=0x7f020283;
		public static final int mssy=0x7f020284;
		public static final int mssy2e_03=0x7f020285;
		public static final int mssy2e_05=0x7f020286;
		public static final int mssy2e_07=0x7f020287;
		public static final int multi_coupon_select=0x7f020288;
		public static final int my_fav=0x7f020289;

		public static final int myspace_arrow=0x7f02028a;
		public static final int myspace_bg=0x7f02028b;
		public static final int myspace_bottom_bg=0x7f02028c;
		public static final int myspace_dollar=0x7f02028d;
		public static final int myspace_g_p_bg=0x7f02028e;
		public static final int myspace_head_bg=0x7f02028f;
		public static final int myspace_head_icon=0x7f020290;
		public static final int myspace_huiyuanka_bg=0x7f020291;

		public static final int myspace_hyk_icon=0x7f020292;
		public static final int myspace_info=0x7f020293;
		public static final int myspace_jihuaka_bg=0x7f020294;
		public static final int myspace_jihuaka_f=0x7f020295;

		public static final int myspace_jihuaka_icon=0x7f020296;
		public static final int myspace_line=0x7f020297;
		public static final int myspace_mid_bg=0x7f020298;
		public static final int myspace_order_bg=0x7f020299;

		public static final int myspace_order_icon=0x7f02029a;
		public static final int myspace_pocket=0x7f02029b;
		public static final int near_life=0x7f02029c;
		public static final int near_shop=0x7f02029d;
		public static final int near_woman=0x7f02029e;

		public static final int near_xiuxian=0x7f02029f;
		public static final int near_zhekou=0x7f0202a0;
		public static final int new_coupon_tag_ic=0x7f0202a1;
		public static final int new_flag_white_dot_ic=0x7f0202a2;
		public static final int new_head_title_line=0x7f0202a3;

		public static final int new_img=0x7f0202a4;
		public static final int new_search_ic=0x7f0202a5;
		public static final int new_tag_bg_ic=0x7f0202a6;
		public static final int news_bg_index=0x7f0202a7;
		public static final int news_detail_draiange_default=0x7f0202a8;

		public static final int news_item_bg=0x7f0202a9;
		public static final int news_item_bg_2=0x7f0202aa;
		public static final int no=0x7f0202ab;
		public static final int no_big=0x7f0202ac;
		public static final int no_clubcard_tips_ic=0x7f0202ad;

		public static final int no_hot_activity_tips_ic=0x7f0202ae;
		public static final int no_img=0x7f0202af;
		public static final int no_img_detail=0x7f0202b0;
		public static final int no_printing_bg=0x7f0202b1;
		public static final int no_printing_tips_ic=0x7f0202b2;

		public static final int noattention=0x7f0202b3;
		public static final int none=0x7f0202b4;
		public static final int noresult=0x7f0202b5;
		public static final int nowaddress=0x7f0202b6;
		public static final int order_line=0x7f0202b7;

		public static final int panel_background1=0x7f0202b8;
		public static final int paopao=0x7f0202b9;
		public static final int paopao_g=0x7f0202ba;
		public static final int paopao_new=0x7f0202bb;
		public static final int paopao_r=0x7f0202bc;

		public static final int pattern1=0x7f0202bd;
		public static final int pay_cut_line=0x7f0202be;
		public static final int pbl_bg=0x7f0202bf;
		public static final int pbl_big_log=0x7f0202c0;
		public static final int pbl_blue_ic=0x7f0202c1;

		public static final int pbl_green_ic=0x7f0202c2;
		public static final int pbl_log=0x7f0202c3;
		public static final int pbl_orange_ic=0x7f0202c4;
		public static final int pbl_pink_ic=0x7f0202c5;
		public static final int pbl_purple_ic=0x7f0202c6;

		public static final int pbl_red_ic=0x7f0202c7;
		public static final int pencil=0x7f0202c8;
		public static final int phone=0x7f0202c9;
		public static final int phone1=0x7f0202ca;
		public static final int phone_forgetpwd=0x7f0202cb;

		public static final int phone_ico=0x7f0202cc;
		public static final int phone_selector=0x7f0202cd;
		public static final int phonebook=0x7f0202ce;
		public static final int photo_add=0x7f0202cf;
		public static final int photo_icon=0x7f0202d0;

		public static final int pic_1=0x7f0202d1;
		public static final int pic_2=0x7f0202d2;
		public static final int pic_3=0x7f0202d3;
		public static final int pic_4=0x7f0202d4;
		public static final int pic_5=0x7f0202d5;

		public static final int pic_6=0x7f0202d6;
		public static final int pic_7=0x7f0202d7;
		public static final int pic_8=0x7f0202d8;
		public static final int pic_9=0x7f0202d9;
		public static final int pic_choose_selector=0x7f0202da;

		public static final int pilot_bg=0x7f0202db;
		public static final int pio_pic=0x7f0202dc;
		public static final int poi_1=0x7f0202dd;
		public static final int poi_green=0x7f0202de;
		public static final int poi_line=0x7f0202df;

		public static final int poi_red=0x7f0202e0;
		public static final int poidetaibar=0x7f0202e1;
		public static final int poiinfo_bg=0x7f0202e2;
		public static final int point_border=0x7f0202e3;
		public static final int point_border2=0x7f0202e4;

		public static final int point_menu_add_btn_enable_bg=0x7f0202e5;
		public static final int point_menu_add_btn_unable_bg=0x7f0202e6;
		public static final int point_menu_bg_add=0x7f0202e7;
		public static final int point_menu_bg_unable_add=0x7f0202e8;
		public static final int point_menu_list_div_line=0x7f0202e9;

		public static final int point_menu_right_slide=0x7f0202ea;
		public static final int point_menu_right_slide_ic=0x7f0202eb;
		public static final int point_meun_dish_classify_bg=0x7f0202ec;
		public static final int poiphone=0x7f0202ed;
		public static final int pop=0x7f0202ee;

		public static final int pop_arrow_up=0x7f0202ef;
		public static final int pop_bg=0x7f0202f0;
		public static final int pop_duanxin_ic=0x7f0202f1;
		public static final int pop_hor_line=0x7f0202f2;
		public static final int pop_kaixin_ic=0x7f0202f3;

		public static final int pop_koudai_ic=0x7f0202f4;
		public static final int pop_renren_ic=0x7f0202f5;
		public static final int pop_tengxun_ic=0x7f0202f6;
		public static final int pop_ver_line=0x7f0202f7;
		public static final int pop_weibo_ic=0x7f0202f8;

		public static final int pop_weixin_ic=0x7f0202f9;
		public static final int pop_zhifubao_ic=0x7f0202fa;
		public static final int post_sina_kuang=0x7f0202fb;
		public static final int pp=0x7f0202fc;
		public static final int printerest_right_ic=0x7f0202fd;

		public static final int printerest_right_image_ic=0x7f0202fe;
		public static final int printest_focus_tag_bg=0x7f0202ff;
		public static final int printest_unfocus_tag_bg=0x7f020300;
		public static final int printing_bg=0x7f020301;
		public static final int printing_icon_gold=0x7f020302;

		public static final int printing_icon_red=0x7f020303;
		public static final int printing_small_gold=0x7f020304;
		public static final int privilege_line=0x7f020305;
		public static final int progressbar_mini=0x7f020306;
		public static final int prompt_1=0x7f020307;

		public static final int prompt_2=0x7f020308;
		public static final int prompt_3=0x7f020309;
		public static final int prompt_4=0x7f02030a;
		public static final int prompt_5=0x7f02030b;
		public static final int promptp=0x7f02030c;

		public static final int promptp1=0x7f02030d;
		public static final int pstorting=0x7f02030e;
		public static final int publishtip=0x7f02030f;
		public static final int pull_to_refresh_header_background=0x7f020310;
		public static final int quan_dai=0x7f020311;

		public static final int quan_yan=0x7f020312;
		public static final int quan_yu=0x7f020313;
		public static final int qxgz_2=0x7f020314;
		public static final int radio_btn_checked=0x7f020315;
		public static final int radio_btn_normal=0x7f020316;

		public static final int radiobutton_off=0x7f020317;
		public static final int radiobutton_on=0x7f020318;
		public static final int ratingbar_heart=0x7f020319;
		public static final int red_bg=0x7f02031a;
		public static final int red_bg_ch=0x7f02031b;

		public static final int red_bg_normal=0x7f02031c;
		public static final int refresh=0x7f02031d;
		public static final int refresh_ch=0x7f02031e;
		public static final int refund_success_check_ic=0x7f02031f;
		public static final int rel_det_stamp=0x7f020320;

		public static final int renren=0x7f020321;
		public static final int renren_action_bt_selected=0x7f020322;
		public static final int renren_action_bt_unselected=0x7f020323;
		public static final int renren_action_btn=0x7f020324;
		public static final int renren_android_title_bg=0x7f020325;

	}

}
