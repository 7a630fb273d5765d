package net.zenvevik.android;

public final class R
{

    public static final class anim
    {
        public static final int fade_in = 2131034124;
        public static final int fade_out = 2131034125;
        public static final int slide_in_bottom = 2131034130;
        public static final int slide_in_left = 2131034131;
        public static final int slide_in_right = 2131034132;
        public static final int slide_in_top = 2131034133;
        public static final int slide_out_bottom = 2131034134;
        public static final int slide_out_left = 2131034135;
        public static final int slide_out_right = 2131034136;
        public static final int slide_out_top = 2131034137;
    }

    public static final class attr
    {
        public static final int DateInputStyle = 2130772234;
        public static final int OptionInputStyle = 2130772233;
        public static final int TextInputStyle = 2130772235;
        public static final int behindOffset = 2130772330;
        public static final int behindScrollScale = 2130772332;
        public static final int behindWidth = 2130772331;
        public static final int builtinFormatter = 2130772238;
        public static final int centered = 2130771968;
        public static final int clipPadding = 2130772552;
        public static final int dateFormat = 2130772106;
        public static final int emptyListLayout = 2130772240;
        public static final int emptyString = 2130772250;
        public static final int fadeDegree = 2130772338;
        public static final int fadeDelay = 2130772576;
        public static final int fadeEnabled = 2130772337;
        public static final int fadeLength = 2130772577;
        public static final int fades = 2130772575;
        public static final int fillColor = 2130772061;
        public static final int footerColor = 2130772553;
        public static final int footerIndicatorHeight = 2130772556;
        public static final int footerIndicatorStyle = 2130772555;
        public static final int footerIndicatorUnderlinePadding = 2130772557;
        public static final int footerLayout = 2130772242;
        public static final int footerLineHeight = 2130772554;
        public static final int footerPadding = 2130772558;
        public static final int formatter = 2130772239;
        public static final int gapWidth = 2130772212;
        public static final int headerLayout = 2130772241;
        public static final int layout_x = 2130771999;
        public static final int layout_y = 2130772000;
        public static final int linePosition = 2130772559;
        public static final int lineWidth = 2130772211;
        public static final int listItemLayoutCMN = 2130772251;
        public static final int listItemTextView = 2130772252;
        public static final int mandatory = 2130772237;
        public static final int mode = 2130772327;
        public static final int pageColor = 2130772062;
        public static final int radius = 2130772063;
        public static final int selectedBold = 2130772560;
        public static final int selectedColor = 2130771994;
        public static final int selectorDrawable = 2130772340;
        public static final int selectorEnabled = 2130772339;
        public static final int shadowDrawable = 2130772335;
        public static final int shadowWidth = 2130772336;
        public static final int snap = 2130772064;
        public static final int strokeColor = 2130772065;
        public static final int strokeWidth = 2130771995;
        public static final int switchMinWidthCMN = 2130772400;
        public static final int switchPaddingCMN = 2130772401;
        public static final int switchStyle = 2130772425;
        public static final int switchTextAppearanceCMN = 2130772399;
        public static final int textOff = 2130772397;
        public static final int textOn = 2130772396;
        public static final int thumb = 2130772394;
        public static final int thumbTextPaddingCMN = 2130772398;
        public static final int titlePadding = 2130772561;
        public static final int topPadding = 2130772562;
        public static final int touchModeAbove = 2130772333;
        public static final int touchModeBehind = 2130772334;
        public static final int trackCMN = 2130772395;
        public static final int typefaceName = 2130772423;
        public static final int unselectedColor = 2130771998;
        public static final int viewAbove = 2130772328;
        public static final int viewBehind = 2130772329;
        public static final int vpiCirclePageIndicatorStyle = 2130772583;
        public static final int vpiIconPageIndicatorStyle = 2130772584;
        public static final int vpiLinePageIndicatorStyle = 2130772585;
        public static final int vpiTabPageIndicatorStyle = 2130772587;
        public static final int vpiTitlePageIndicatorStyle = 2130772586;
        public static final int vpiUnderlinePageIndicatorStyle = 2130772588;
    }

    public static final class bool
    {
        public static final int default_circle_indicator_centered = 2131361799;
        public static final int default_circle_indicator_snap = 2131361800;
        public static final int default_line_indicator_centered = 2131361801;
        public static final int default_title_indicator_selected_bold = 2131361802;
        public static final int default_underline_indicator_fades = 2131361803;
    }

    public static final class color
    {
        public static final int default_circle_indicator_fill_color = 2131558494;
        public static final int default_circle_indicator_page_color = 2131558495;
        public static final int default_circle_indicator_stroke_color = 2131558496;
        public static final int default_line_indicator_selected_color = 2131558497;
        public static final int default_line_indicator_unselected_color = 2131558498;
        public static final int default_title_indicator_footer_color = 2131558499;
        public static final int default_title_indicator_selected_color = 2131558500;
        public static final int default_title_indicator_text_color = 2131558501;
        public static final int default_underline_indicator_selected_color = 2131558502;
        public static final int vpi__background_holo_dark = 2131558612;
        public static final int vpi__background_holo_light = 2131558613;
        public static final int vpi__bright_foreground_disabled_holo_dark = 2131558614;
        public static final int vpi__bright_foreground_disabled_holo_light = 2131558615;
        public static final int vpi__bright_foreground_holo_dark = 2131558616;
        public static final int vpi__bright_foreground_holo_light = 2131558617;
        public static final int vpi__bright_foreground_inverse_holo_dark = 2131558618;
        public static final int vpi__bright_foreground_inverse_holo_light = 2131558619;
        public static final int vpi__dark_theme = 2131558636;
        public static final int vpi__light_theme = 2131558637;
    }

    public static final class dimen
    {
        public static final int default_circle_indicator_radius = 2131230956;
        public static final int default_circle_indicator_stroke_width = 2131230957;
        public static final int default_line_indicator_gap_width = 2131230958;
        public static final int default_line_indicator_line_width = 2131230959;
        public static final int default_line_indicator_stroke_width = 2131230960;
        public static final int default_title_indicator_clip_padding = 2131230961;
        public static final int default_title_indicator_footer_indicator_height = 2131230962;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131230963;
        public static final int default_title_indicator_footer_line_height = 2131230964;
        public static final int default_title_indicator_footer_padding = 2131230965;
        public static final int default_title_indicator_text_size = 2131230966;
        public static final int default_title_indicator_title_padding = 2131230967;
        public static final int default_title_indicator_top_padding = 2131230968;
    }

    public static final class drawable
    {
        public static final int bg_inner_shadow = 2130837617;
        public static final int bg_inner_shadow_bottom = 2130837618;
        public static final int bg_inner_shadow_left = 2130837619;
        public static final int progress_bg_holo_dark = 2130838191;
        public static final int progress_bg_holo_light = 2130838192;
        public static final int progress_horizontal_holo_dark = 2130838193;
        public static final int progress_horizontal_holo_light = 2130838194;
        public static final int progress_indeterminate_horizontal_holo = 2130838195;
        public static final int progress_primary_holo_dark = 2130838196;
        public static final int progress_primary_holo_light = 2130838197;
        public static final int progress_secondary_holo_dark = 2130838198;
        public static final int progress_secondary_holo_light = 2130838199;
        public static final int progressbar_indeterminate_holo1 = 2130838200;
        public static final int progressbar_indeterminate_holo2 = 2130838201;
        public static final int progressbar_indeterminate_holo3 = 2130838202;
        public static final int progressbar_indeterminate_holo4 = 2130838203;
        public static final int progressbar_indeterminate_holo5 = 2130838204;
        public static final int progressbar_indeterminate_holo6 = 2130838205;
        public static final int progressbar_indeterminate_holo7 = 2130838206;
        public static final int progressbar_indeterminate_holo8 = 2130838207;
        public static final int switch_bg_disabled_holo_dark = 2130838331;
        public static final int switch_bg_disabled_holo_light = 2130838332;
        public static final int switch_bg_focused_holo_dark = 2130838333;
        public static final int switch_bg_focused_holo_light = 2130838334;
        public static final int switch_bg_holo_dark = 2130838335;
        public static final int switch_bg_holo_light = 2130838336;
        public static final int switch_inner_holo_dark = 2130838337;
        public static final int switch_inner_holo_light = 2130838338;
        public static final int switch_thumb_activated_holo_dark = 2130838343;
        public static final int switch_thumb_activated_holo_light = 2130838344;
        public static final int switch_thumb_disabled_holo_dark = 2130838345;
        public static final int switch_thumb_disabled_holo_light = 2130838346;
        public static final int switch_thumb_holo_dark = 2130838347;
        public static final int switch_thumb_holo_light = 2130838348;
        public static final int switch_thumb_pressed_holo_dark = 2130838349;
        public static final int switch_thumb_pressed_holo_light = 2130838350;
        public static final int switch_track_holo_dark = 2130838351;
        public static final int switch_track_holo_light = 2130838352;
        public static final int vpi__tab_indicator = 2130838400;
        public static final int vpi__tab_selected_focused_holo = 2130838401;
        public static final int vpi__tab_selected_holo = 2130838402;
        public static final int vpi__tab_selected_pressed_holo = 2130838403;
        public static final int vpi__tab_unselected_focused_holo = 2130838404;
        public static final int vpi__tab_unselected_holo = 2130838405;
        public static final int vpi__tab_unselected_pressed_holo = 2130838406;
    }

    public static final class id
    {
        public static final int bottom = 2131623983;
        public static final int btnExit = 2131625097;
        public static final int btnRestartApp = 2131625096;
        public static final int btnSend = 2131625095;
        public static final int fullscreen = 2131624009;
        public static final int left = 2131624007;
        public static final int margin = 2131624010;
        public static final int none = 2131623958;
        public static final int right = 2131624008;
        public static final int selected_view = 2131623943;
        public static final int slidingmenumain = 2131625921;
        public static final int telephone = 2131623988;
        public static final int top = 2131623985;
        public static final int triangle = 2131624019;
        public static final int txtStackTrace = 2131625094;
        public static final int txtTitle = 2131625093;
        public static final int underline = 2131624020;
    }

    public static final class integer
    {
        public static final int default_circle_indicator_orientation = 2131427332;
        public static final int default_title_indicator_footer_indicator_style = 2131427333;
        public static final int default_title_indicator_line_position = 2131427334;
        public static final int default_underline_indicator_fade_delay = 2131427335;
        public static final int default_underline_indicator_fade_length = 2131427336;
    }

    public static final class layout
    {
        public static final int error_handler_activity = 2130968763;
        public static final int slidingmenumain = 2130968881;
        public static final int slideout_layout = 2130968880;
    }

    public static final class string
    {
        public static final int switch_off = 2131166114;
        public static final int switch_on = 2131166115;
    }

    public static final class style
    {
        public static final int TextAppearance_TabPageIndicator = 2131296699;
        public static final int Theme_PageIndicatorDefaults = 2131296723;
        public static final int Theme_mReady = 2131296282;
        public static final int Theme_mReady_Dialog = 2131296283;
        public static final int Theme_mReady_Dialog_NoTitle = 2131296284;
        public static final int Theme_mReady_Light = 2131296285;
        public static final int Theme_mReady_Light_Dialog = 2131296286;
        public static final int Theme_mReady_Light_Dialog_NoTitle = 2131296287;
        public static final int Theme_mReady_Light_NoTitle = 2131296288;
        public static final int Theme_mReady_NoTitle = 2131296289;
        public static final int Widget = 2131296741;
        public static final int Widget_Holo_CompoundButton_Switch = 2131296807;
        public static final int Widget_Holo_Light_CompoundButton_Switch = 2131296808;
        public static final int Widget_Holo_Light_ProgressBar_Horizontal = 2131296809;
        public static final int Widget_Holo_ProgressBar_Horizontal = 2131296810;
        public static final int Widget_IconPageIndicator = 2131296811;
        public static final int Widget_TabPageIndicator = 2131296812;
    }

    public static final class styleable
    {
        public static final int[] AbsoluteLayout = {
            2130771999, 2130772000
        };
        public static final int AbsoluteLayout_layout_x = 0;
        public static final int AbsoluteLayout_layout_y = 1;
        public static final int[] Android = {
            16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907
        };
        public static final int Android_android_textSize = 0;
        public static final int Android_android_typeface = 1;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_textColor = 3;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
        public static final int[] CirclePageIndicator = {
            16842948, 16842964, 2130771968, 2130771995, 2130772061, 2130772062, 2130772063, 2130772064,
            2130772065
        };
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int[] DateInput = {
            2130772106
        };
        public static final int DateInput_dateFormat = 0;
        public static final int[] LinePageIndicator = {
            16842964, 2130771968, 2130771994, 2130771995, 2130771998, 2130772211, 2130772212
        };
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int[] MReadyControlStyles = {
            2130772233, 2130772234, 2130772235, 2130772236
        };
        public static final int MReadyControlStyles_OptionInputStyle = 0;
        public static final int MReadyControlStyles_DateInputStyle = 1;
        public static final int MReadyControlStyles_TextInputStyle = 2;
        public static final int MReadyInputs_mandatory = 0;
        public static final int MReadyInputs_builtinFormatter = 1;
        public static final int MReadyInputs_formatter = 2;
        public static final int[] MReadyInputs = {
            2130772237, 2130772238, 2130772239
        };
        public static final int[] MReadyLists = {
            2130772240, 2130772241, 2130772242
        };
        public static final int MReadyLists_emptyListLayout = 0;
        public static final int MReadyLists_headerLayout = 1;
        public static final int MReadyLists_footerLayout = 2;
        public static final int OptionInput_emptyString = 0;
        public static final int OptionInput_listItemLayoutCMN = 1;
        public static final int OptionInput_listItemTextView = 2;
        public static final int[] OptionInput = {
            2130772250, 2130772251, 2130772252
        };
        public static final int[] SlidingMenu = {
            2130772327, 2130772328, 2130772329, 2130772330, 2130772331, 2130772332, 2130772333, 2130772334,
            2130772335, 2130772336, 2130772337, 2130772338, 2130772339, 2130772340
        };
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int[] Switch = {
            16842927, 16843014, 2130772394, 2130772395, 2130772396, 2130772397, 2130772398, 2130772399,
            2130772400, 2130772401, 2130772402, 2130772403, 2130772404, 2130772405, 2130772406, 2130772407,
            2130772408, 2130772409
        };
        public static final int Switch_thumb = 2;
        public static final int Switch_trackCMN = 3;
        public static final int Switch_textOn = 4;
        public static final int Switch_textOff = 5;
        public static final int Switch_thumbTextPaddingCMN = 6;
        public static final int Switch_switchTextAppearanceCMN = 7;
        public static final int Switch_switchMinWidthCMN = 8;
        public static final int Switch_switchPaddingCMN = 9;
        public static final int[] TextInput = {
            2130772423
        };
        public static final int TextInput_typefaceName = 0;
        public static final int[] Theme = {
            16842839, 16842926, 2130772425, 2130772426, 2130772427, 2130772428, 2130772429, 2130772430,
            2130772431, 2130772432, 2130772433, 2130772434, 2130772435, 2130772436, 2130772437, 2130772438,
            2130772439, 2130772440, 2130772441, 2130772442, 2130772443, 2130772444, 2130772445, 2130772446,
            2130772447, 2130772448, 2130772449, 2130772450, 2130772451, 2130772452, 2130772453, 2130772454,
            2130772455, 2130772456, 2130772457, 2130772458, 2130772459, 2130772460, 2130772461, 2130772462,
            2130772463, 2130772464, 2130772465, 2130772466, 2130772467, 2130772468, 2130772469, 2130772470,
            2130772471, 2130772472, 2130772473, 2130772474, 2130772475, 2130772476, 2130772477, 2130772478,
            2130772479, 2130772480, 2130772481, 2130772482, 2130772483, 2130772484, 2130772485, 2130772486,
            2130772487, 2130772488, 2130772489, 2130772490, 2130772491, 2130772492, 2130772493, 2130772494,
            2130772495, 2130772496, 2130772497, 2130772498, 2130772499, 2130772500, 2130772501, 2130772502,
            2130772503, 2130772504, 2130772505, 2130772506, 2130772507, 2130772508, 2130772509, 2130772510,
            2130772511, 2130772512, 2130772513, 2130772514, 2130772515, 2130772516, 2130772517, 2130772518,
            2130772519, 2130772520, 2130772521, 2130772522, 2130772523, 2130772524, 2130772525, 2130772526,
            2130772527, 2130772528, 2130772529
        };
        public static final int Theme_switchStyle = 2;
        public static final int[] TitlePageIndicator = {
            16842901, 16842904, 16842964, 2130771994, 2130772552, 2130772553, 2130772554, 2130772555,
            2130772556, 2130772557, 2130772558, 2130772559, 2130772560, 2130772561, 2130772562
        };
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] TwoWayView = {
            16842851, 16842852, 16842853, 16842854, 16842855, 16842856, 16842857, 16842879,
            16842948, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966,
            16842967, 16842968, 16842969, 16842970, 16842971, 16842972, 16842973, 16842974,
            16842975, 16842976, 16842977, 16842978, 16842979, 16842980, 16842981, 16842982,
            16842983, 16842984, 16842985, 16843003, 16843004, 16843051, 16843071, 16843072,
            16843285, 16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433,
            16843434, 16843457, 16843460, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843572, 16843580, 16843604,
            16843685, 16843696, 16843697, 16843698, 16843699, 16843700
        };
        public static final int TwoWayView_android_scrollbarSize = 0;
        public static final int TwoWayView_android_scrollbarThumbHorizontal = 1;
        public static final int TwoWayView_android_scrollbarThumbVertical = 2;
        public static final int TwoWayView_android_scrollbarTrackHorizontal = 3;
        public static final int TwoWayView_android_scrollbarTrackVertical = 4;
        public static final int TwoWayView_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int TwoWayView_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int TwoWayView_android_scrollbarStyle = 7;
        public static final int TwoWayView_android_orientation = 8;
        public static final int TwoWayView_android_id = 9;
        public static final int TwoWayView_android_tag = 10;
        public static final int TwoWayView_android_scrollX = 11;
        public static final int TwoWayView_android_scrollY = 12;
        public static final int TwoWayView_android_background = 13;
        public static final int TwoWayView_android_padding = 14;
        public static final int TwoWayView_android_paddingLeft = 15;
        public static final int TwoWayView_android_paddingTop = 16;
        public static final int TwoWayView_android_paddingRight = 17;
        public static final int TwoWayView_android_paddingBottom = 18;
        public static final int TwoWayView_android_focusable = 19;
        public static final int TwoWayView_android_focusableInTouchMode = 20;
        public static final int TwoWayView_android_visibility = 21;
        public static final int TwoWayView_android_fitsSystemWindows = 22;
        public static final int TwoWayView_android_scrollbars = 23;
        public static final int TwoWayView_android_fadingEdge = 24;
        public static final int TwoWayView_android_fadingEdgeLength = 25;
        public static final int TwoWayView_android_nextFocusLeft = 26;
        public static final int TwoWayView_android_nextFocusRight = 27;
        public static final int TwoWayView_android_nextFocusUp = 28;
        public static final int TwoWayView_android_nextFocusDown = 29;
        public static final int TwoWayView_android_clickable = 30;
        public static final int TwoWayView_android_longClickable = 31;
        public static final int TwoWayView_android_saveEnabled = 32;
        public static final int TwoWayView_android_drawingCacheQuality = 33;
        public static final int TwoWayView_android_duplicateParentState = 34;
        public static final int TwoWayView_android_listSelector = 35;
        public static final int TwoWayView_android_drawSelectorOnTop = 36;
        public static final int TwoWayView_android_choiceMode = 37;
        public static final int TwoWayView_android_minWidth = 38;
        public static final int TwoWayView_android_minHeight = 39;
        public static final int TwoWayView_android_soundEffectsEnabled = 40;
        public static final int TwoWayView_android_keepScreenOn = 41;
        public static final int TwoWayView_android_isScrollContainer = 42;
        public static final int TwoWayView_android_hapticFeedbackEnabled = 43;
        public static final int TwoWayView_android_onClick = 44;
        public static final int TwoWayView_android_contentDescription = 45;
        public static final int TwoWayView_android_scrollbarFadeDuration = 46;
        public static final int TwoWayView_android_scrollbarDefaultDelayBeforeFade = 47;
        public static final int TwoWayView_android_fadeScrollbars = 48;
        public static final int TwoWayView_android_overScrollMode = 49;
        public static final int TwoWayView_android_filterTouchesWhenObscured = 50;
        public static final int TwoWayView_android_alpha = 51;
        public static final int TwoWayView_android_transformPivotX = 52;
        public static final int TwoWayView_android_transformPivotY = 53;
        public static final int TwoWayView_android_translationX = 54;
        public static final int TwoWayView_android_translationY = 55;
        public static final int TwoWayView_android_scaleX = 56;
        public static final int TwoWayView_android_scaleY = 57;
        public static final int TwoWayView_android_rotation = 58;
        public static final int TwoWayView_android_rotationX = 59;
        public static final int TwoWayView_android_rotationY = 60;
        public static final int TwoWayView_android_verticalScrollbarPosition = 61;
        public static final int TwoWayView_android_nextFocusForward = 62;
        public static final int TwoWayView_android_layerType = 63;
        public static final int TwoWayView_android_requiresFadingEdge = 64;
        public static final int TwoWayView_android_textDirection = 65;
        public static final int TwoWayView_android_textAlignment = 66;
        public static final int TwoWayView_android_layoutDirection = 67;
        public static final int TwoWayView_android_paddingStart = 68;
        public static final int TwoWayView_android_paddingEnd = 69;
        public static final int[] UnderlinePageIndicator = {
            16842964, 2130771994, 2130772575, 2130772576, 2130772577
        };
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int[] ViewPagerIndicator = {
            2130772583, 2130772584, 2130772585, 2130772586, 2130772587, 2130772588
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
}
