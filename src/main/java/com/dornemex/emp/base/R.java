package com.dornemex.emp.base;

/**
 * Resource IDs used by this module.
 */
public final class R {

	public static final class dimen {
		/**
		 * <p>
		 * This class maps dimension resources to their corresponding resource
		 * id. To get a dimension resource, use:
		 * </p>
		 * 
		 * <pre>
		 * getResources().getDimension(R.dimen.dimen_resource_id)
		 * </pre>
		 */
		public static final int datepicker_text_size = 0x7f080000;
	}
	public static final class anim {
		/**
		 * <p>
		 * This class maps anim resources to their corresponding resource id. To
		 * get an anim resource, use:
		 * </p>
		 * 
		 * <pre>
		 * R.anim.anim_resource_id
		 * </pre>
		 */
		// Activity anim
		public static final int push_left_in = 0x7f040008;
		public static final int push_left_out = 0x7f040009;
		public static final int push_right_in = 0x7f04000a;
		public static final int push_right_out = 0x7f04000b;
		
		// Popup show / hide
		public static final int popshow_anim = 0x7f040007;
		public static final int pophidden_anim = 0x7f040006;
	}
	public static final class drawable {
		/**
		 * <p>
		 * This class maps drawable resources to their corresponding resource
		 * id. To get a drawable resource, use:
		 * </p>
		 * 
		 * <pre>
		 * R.drawable.drawable_name
		 * </pre>
		 */
		public static final int bg_blue = 0x7f020032;
		public static final int bg_org = 0x7f020033;

		// Btn
		public static final int btn_style_red = 0x7f020072;
		public static final int btn_style_zero_focused = 0x7f020073;
		public static final int btn_style_zero_normal = 0x7f020074;
		public static final int btn_style_zero_pressed = 0x7f020075;
		
          // Date Picker
		public static final int datepicker_bg = 0x7f0200b2;
		public static final int datepicker_button = 0x7f0200b3;
		public static final int datepicker_button_bg = 0x7f0200b4;
		public static final int gzit_del_icon = 0x7f020102;

		// Submenu
		public static final int gzit_submenu = 0x7f020103;
		public static final int gzit_submenu_normal = 0x7f020104;
		public static final int gzit_submenu_pressed = 0x7f020105;
		// Title
		public static final int gzit_title_btn_focused = 0x7f020106;
		public static final int gzit_title_btn_normal = 0x7f020107;
		public static final int gzit_title_btn_pressed = 0x7f020108;
		public static final int gzit_title_btn_right = 0x7f020109;

		public static final int ic_launcher = 0x7f02010d;
		public static final int ic_preference_first_normal = 0x7f02010f;
		public static final int ic_preference_first_pressed = 0x7f020110;
		public static final int ic_preference_last_normal = 0x7f020111;
		public static final int ic_preference_last_pressed = 0x7f020112;
		public static final int ic_preference_normal = 0x7f020113;
		public static final int ic_preference_pressed = 0x7f020114;
		public static final int ic_preference_single_normal = 0x7f020115;
		public static final int ic_preference_single_pressed = 0x7f020116;
		public static final int ic_pulltorefresh_arrow = 0x7f020117;
		public static final int icon = 0x7f020118;

		public static final int layout_bg = 0x7f020139;

		public static final int mm_title_btn_focused = 0x7f02017d;
		public static final int mm_title_btn_normal = 0x7f02017e;
		public static final int mm_title_btn_pressed = 0x7f02017f;

		public static final int pending_concern_list_color = 0x7f02025d;
		public static final int pending_concern_text_color = 0x7f02025c;

		public static final int preference_first_item = 0x7f020199;
		public static final int preference_item = 0x7f02019a;
		public static final int preference_last_item = 0x7f02019b;
		public static final int preference_single_item = 0x7f02019c;

		public static final int pull_to_refresh_header_background = 0x7f0201aa;
		public static final int title_bar = 0x7f020240;
		public static final int transparent_background = 0x7f02025e;
		
		public static final int arrow_down = 0x7f020010;
		
		  //wheel pick
		public static final int wheel_bg = 0x7f02024c;
		public static final int wheel_val = 0x7f02024d;

	}
	public static final class id {

		// Base
		public static final int hour = 0x7f07021e;
		public static final int mins = 0x7f07021f;
		public static final int year = 0x7f070211;
		public static final int month = 0x7f070212;
		public static final int day = 0x7f070213;
		public static final int city = 0x7f07003f;
		public static final int country = 0x7f07003e;
		public static final int btn_datetime_sure = 0x7f07021c;
		public static final int btn_datetime_cancel = 0x7f07021d;

		public static final int xlistview_header_arrow = 0x7f070228;
		public static final int xlistview_header_content = 0x7f070223;
		public static final int xlistview_header_hint_textview = 0x7f070225;
		public static final int xlistview_header_last_time = 0x7f070226;
		public static final int xlistview_header_progressbar = 0x7f070229;
		public static final int xlistview_header_text = 0x7f070224;
		public static final int xlistview_header_time = 0x7f070227;
		public static final int xlistview_footer_content = 0x7f070220;
		public static final int xlistview_footer_hint_textview = 0x7f070222;
		public static final int xlistview_footer_progressbar = 0x7f070221;
		// SlidingMenu
		/** selectedview indices: */
		public static final int margin = 0x7f070000;
		public static final int fullscreen = 0x7f070001;
		public static final int selected_view = 0x7f070002;
		public static final int content = 0x7f070200;
		
		
		public static final int passw_1 = 0x7f07012b;
		public static final int passw_2 = 0x7f07012c;
		public static final int passw_3 = 0x7f07012d;
		public static final int passw_4 = 0x7f07012e;
		public static final int pwd_status = 0x7f07012f;
		public static final int gzit_id_name = 0x7f070003;


		//pull to refresh
		public static final int pull_to_refresh_image = 0x7f070136;
		public static final int pull_to_refresh_progress = 0x7f070135;
		public static final int pull_to_refresh_text = 0x7f070137;
		public static final int pull_to_refresh_updated_at = 0x7f070138;
		public static final int btn_mix = 0x7f070130;
		public static final int fullscreen_loading_indicator = 0x7f070085;
		public static final int loading_text = 0x7f070086;
		
		public static final int list_item_textview = 0x7f0700b0;
		
		public static final int head_rootLayout = 0x7f070123;
		public static final int head_contentLayout =  0x7f070124;
		public static final int head_arrowImageView =  0x7f070125;
		public static final int head_progressBar =  0x7f070126;
		public static final int head_tipsTextView = 0x7f070127;
		public static final int head_lastUpdatedTextView = 0x7f070128;
		
		public static final int title = 0x7f070082;
		public static final int empty = 0x7f070061;

	}
	public static final class layout {
		/**
		 * <p>
		 * This class maps layout resources to their corresponding resource id.
		 * To get a layout resource, use:
		 * </p>
		 * 
		 * <pre>
		 * R.layout.layout_name
		 * </pre>
		 */

		// Base
		public static final int list_item = 0x7f03001a;
		public static final int passw_layout = 0x7f03002f;

		public static final int wheeldate_layout = 0x7f030075;
		public static final int main = 0x7f030021;
		public static final int main_tab_settings = 0x7f030022;
		
		public static final int fullscreen_loading_indicator = 0x7f030012;
		public static final int empty_layout = 0x7f03000c;

		
		
		public static final int new_pull_down = 0x7f03002d;
		public static final int cities_layout = 0x7f030004;
		public static final int tab_content = 0x7f03006d;
		
		
		public static final int pull_to_refresh = 0x7f030035;
	    public static final int pull_to_refresh_header = 0x7f030036;
		public static final int xlistview_footer = 0x7f030076;
		public static final int xlistview_header = 0x7f030077;
		

	}
	public static final class attr {

		// Load More List View Attributes
		public static final int isLoadMore = 0x7f010000;

		public static final int pageSize = 0x7f010001;

		// SlideMenu Attributes
		public static final int viewAbove = 0x7f01000c;
		public static final int viewBehind = 0x7f01000d;
		public static final int behindOffset = 0x7f01000e;
		public static final int behindWidth = 0x7f01000f;
		public static final int behindScrollScale = 0x7f010010;
		public static final int touchModeAbove = 0x7f010011;
		public static final int touchModeBehind = 0x7f010012;
		public static final int shadowDrawable = 0x7f010013;
		public static final int shadowWidth = 0x7f010014;
		public static final int behindFadeEnabled = 0x7f010015;
		public static final int behindFadeDegree = 0x7f010016;
		public static final int selectorEnabled = 0x7f010017;
		public static final int selectorDrawable = 0x7f010018;

		public static final int draw_bg = 0x7f010021;
		public static final int indicator_number = 0x7f010020;
		public static final int radius = 0x7f01001f;
		public static final int autoResize = 0x7f010003;
		public static final int currentColor = 0x7f010005;
		public static final int isAnimationOpen = 0x7f010002;
		public static final int selectColor = 0x7f010006;
		public static final int targetColor = 0x7f010004;
		public static final int textColor = 0x7f010007;
		public static final int columnWidth = 0x7f010008;
		public static final int spaceBetweenColumn = 0x7f010009;
		public static final int space = 0x7f01000a;
		public static final int pointRadius = 0x7f01000b;
		
		//tag_group
		public static final int tag_textSize = 0x7f010019;
		public static final int tag_margin = 0x7f01001a;
		public static final int tag_padding = 0x7f01001b;
		public static final int tag_bgcolor = 0x7f01001c;
		
		public static final int sel_color = 0x7f01001e;
		public static final int normal_color = 0x7f01001d;
	}
	public static final class styleable {

		// SlideMenu
		public static final int[] SlidingMenu = { 0x7f01000c, 0x7f01000d,
				0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
				0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018 };
		public static final int SlidingMenu_behindFadeDegree = 10;
		public static final int SlidingMenu_behindFadeEnabled = 9;
		public static final int SlidingMenu_behindOffset = 2;
		public static final int SlidingMenu_behindWidth = 3;
		public static final int SlidingMenu_behindScrollScale = 4;
		public static final int SlidingMenu_touchModeAbove = 5;
		public static final int SlidingMenu_touchModeBehind = 6;
		public static final int SlidingMenu_shadowDrawable = 7;
		public static final int SlidingMenu_shadowWidth = 8;
		public static final int SlidingMenu_selectorDrawable = 12;
		public static final int SlidingMenu_selectorEnabled = 11;

		public static final int[] LoadMoreListView = { 0x7f010000, 0x7f010001 };
		// Load More List View Attributes
		public static final int LoadMoreListView_isLoadMore = 0;

		public static final int LoadMoreListView_pageSize = 1;

		public static final int SlidingMenu_viewAbove = 0;
		public static final int SlidingMenu_viewBehind = 1;

		public static final int[] FlipIndicatorView = { 0x7f01001d,
				0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021 };
		public static final int[] ChartView = new int[] { 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
		public static final int ChartView_autoResize = 1;
		public static final int ChartView_columnWidth = 6;
		public static final int ChartView_currentColor = 3;
		public static final int ChartView_isAnimationOpen = 0;
		public static final int ChartView_pointRadius = 9;
		public static final int ChartView_selectColor = 4;
		public static final int ChartView_space = 8;
		public static final int ChartView_spaceBetweenColumn = 7;
		public static final int ChartView_targetColor = 2;
		public static final int ChartView_textColor = 5;
		public static final int FlipIndicatorView_draw_bg = 4;
		public static final int FlipIndicatorView_indicator_number = 3;
		public static final int FlipIndicatorView_normal_color = 0;
		public static final int FlipIndicatorView_radius = 2;
		public static final int FlipIndicatorView_sel_color = 1;
		
		public static final int[] TagGroupView = new int[] {
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c};
		public static final int TagGroupView_tag_textSize = 0;
		public static final int TagGroupView_tag_margin = 1;
		public static final int TagGroupView_tag_padding = 2;
		public static final int TagGroupView_tag_bgcolor = 3;
		
		
	}
	public static final class string {
		/**
		 * <p>
		 * This class maps string resources to their corresponding resource id.
		 * To get a string resource, use:
		 * </p>
		 * 
		 * <pre>
		 * R.string.string_name
		 * </pre>
		 */
	   
		public static final int cancel = 0x7f09000c;
		public static final int ok = 0x7f09000b;
		public static final int app_name = 0x7f09000d;
		public static final int gzit_pic_chooser_title = 0x7f09000e;
		public static final int gzit_dialog_back = 0x7f09000f;
		public static final int gzit_dialog_alert_title = 0x7f090010;
		public static final int gzit_dialog_alert_ok = 0x7f090011;
		public static final int gzit_dialog_alert_cancel = 0x7f090012;
		
		public static final int gzit_pull_to_refresh_pull_label = 0x7f090016;
		public static final int gzit_pull_to_refresh_release_label = 0x7f090017;
		public static final int gzit_pull_to_refresh_refreshing_label = 0x7f090018;
		public static final int gzit_pull_to_refresh_tap_label = 0x7f090019;
		public static final int hello = 0x7f09001a;
		
		//Load more list view
	    public static final int xlistview_header_hint_normal = 0x7f090005;
	    public static final int xlistview_header_hint_ready = 0x7f090006;
	    public static final int xlistview_header_hint_loading = 0x7f090007;
	    public static final int xlistview_header_last_time = 0x7f090008;
	    public static final int xlistview_footer_hint_normal = 0x7f090009;
	    public static final int xlistview_footer_hint_ready = 0x7f09000a;

		public static final int gzit_dialog_pic_save = 0x7f090013;
		public static final int gzit_dialog_pic_abandon = 0x7f090014;
		public static final int gzit_loading_dialog_content = 0x7f090015;
		
		//new pull down
		public static final int loading_more_label = 0x7f090004;
		public static final int pull_to_refresh_pull_label = 0x7f090000;
		public static final int pull_to_refresh_tap_label = 0x7f090003;
		public static final int pull_to_refresh_refreshing_label = 0x7f090002;
		public static final int pull_to_refresh_release_label = 0x7f090001;
	}
	public static final class style {
		/**
		 * <p>
		 * This class maps style resources to their corresponding resource id.
		 * To get a style resource, use:
		 * </p>
		 * 
		 * <pre>
		 * R.style.style_name
		 * </pre>
		 */

        public static final int popwindow_anim_style = 0x7f0a0000;
          
		public static final int AppBaseTheme = 0x7f0a0001;
		public static final int AppTheme = 0x7f0a0002;
	}

}
