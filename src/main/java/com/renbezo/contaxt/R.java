package com.renbezo.contaxt;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int none=0x7f040002;
        public static final int slide_in_bottom=0x7f040003;
        public static final int slide_in_left=0x7f040004;
        public static final int slide_in_right=0x7f040005;
        public static final int slide_out_bottom=0x7f040006;
        public static final int slide_out_bottom_slow=0x7f040007;
        public static final int slide_out_left=0x7f040008;
        public static final int slide_out_right=0x7f040009;
    }
    public static final class attr {
        /**  Sets the view's ad size. 
         */
        public static final int adSize=0x7f010000;
        /**  Sets the view's ad sizes. 
         */
        public static final int adSizes=0x7f010001;
        /**  Sets the view's ad unit ID. 
         */
        public static final int adUnitId=0x7f010002;
        /**  Specifies the bearing for the Map's camera. 
         */
        public static final int cameraBearing=0x7f010004;
        /**  Specifies the latitude for the Map's camera target. 
         */
        public static final int cameraTargetLat=0x7f010005;
        /**  Specifies the longitude for the Map's camera target. 
         */
        public static final int cameraTargetLng=0x7f010006;
        /**  Specifies the angle, in degrees, for the Map's camera tilt. 
         */
        public static final int cameraTilt=0x7f010007;
        /**  Specifies the zoom level for the Map's camera.       
         */
        public static final int cameraZoom=0x7f010008;
        /**  Sets the kind of Map to display. 
         */
        public static final int mapType=0x7f010003;
        /** uiCompass controls whether the compass is shown. *  
         */
        public static final int uiCompass=0x7f010009;
        /** uiRotateGestures controls whether rotate gestures are enabled (enabled by default). *  
         */
        public static final int uiRotateGestures=0x7f01000a;
        /** uiScrollGestures controls whether scroll gestures are enabled (enabled by default). *  
         */
        public static final int uiScrollGestures=0x7f01000b;
        /** uiTiltGestures controls whether tilt gestures are enabled (enabled by default). *  
         */
        public static final int uiTiltGestures=0x7f01000c;
        /** uiZoomControls controls whether the zoom controls are shown. *  
         */
        public static final int uiZoomControls=0x7f01000d;
        /** uiZoomGestures controls whether zoom gestures are enabled (enabled by default). *  
         */
        public static final int uiZoomGestures=0x7f01000e;
        /** useViewLifecycle controls whether the status of the map should apply to the view lifecylce for headless MapFragment instances. *   
         */
        public static final int useViewLifecycle=0x7f01000f;
        /** zOrderOnTop controls whether the map is drawn on top of or behind all other views in this app's view hierarchy. *  
         */
        public static final int zOrderOnTop=0x7f010010;
        /** Stroke size of the guidelines in the view 
         */
        public static final int guidelines=0x7f010011;
        /** Boolean that signals whether the crop rectangle should maintain a fixed aspect ratio 
         */
        public static final int fixAspectRatio=0x7f010012;
        /** Float that signals the aspect ratio X when maintaining a fixed aspect ratio 
         */
        public static final int aspectRatioX=0x7f010013;
        /** Float that signals the aspect ratio Y when maintaining a fixed aspect ratio 
         */
        public static final int aspectRatioY=0x7f010014;
        /** Integer that signals the resource to set as the initial image 
         */
        public static final int imageResource=0x7f010015;
        /** Flag indicating whether the TextView should use the "roboto-light" typeface. 
         */
        public static final int light=0x7f010016;
        /** Flag indicating whether the TextView should use the "roboto-semi-bold" typeface. 
         */
        public static final int semibold=0x7f010017;
    }
    public static final class color {
        public static final int background_holo_light=0x7f060017;
        public static final int bg_bright=0x7f06001a;
        public static final int black=0x7f060015;
        public static final int black_translucent=0x7f06000a;
        public static final int blue=0x7f060018;
        public static final int common_action_bar_splitter=0x7f060009;
        public static final int common_signin_btn_dark_text_default=0x7f060000;
        public static final int common_signin_btn_dark_text_disabled=0x7f060002;
        public static final int common_signin_btn_dark_text_focused=0x7f060003;
        public static final int common_signin_btn_dark_text_pressed=0x7f060001;
        public static final int common_signin_btn_default_background=0x7f060008;
        public static final int common_signin_btn_light_text_default=0x7f060004;
        public static final int common_signin_btn_light_text_disabled=0x7f060006;
        public static final int common_signin_btn_light_text_focused=0x7f060007;
        public static final int common_signin_btn_light_text_pressed=0x7f060005;
        public static final int common_signin_btn_text_dark=0x7f06001f;
        public static final int common_signin_btn_text_light=0x7f060020;
        public static final int dark=0x7f060012;
        public static final int dark_smoke=0x7f06000e;
        public static final int dark_text=0x7f060013;
        public static final int dark_text_pressed=0x7f060014;
        public static final int dialog_smoke=0x7f06000d;
        public static final int image_background_color=0x7f060019;
        public static final int light=0x7f060011;
        public static final int lime=0x7f06000b;
        public static final int permissions_bg=0x7f06000f;
        public static final int red=0x7f060016;
        public static final int smoke=0x7f06000c;
        public static final int swipe_refresh_1=0x7f06001b;
        public static final int swipe_refresh_2=0x7f06001c;
        public static final int swipe_refresh_3=0x7f06001d;
        public static final int swipe_refresh_4=0x7f06001e;
        public static final int white=0x7f060010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
        public static final int menu_button_vertical_margin=0x7f0b0002;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int arrow_lime=0x7f020001;
        public static final int attachments_selector=0x7f020002;
        public static final int bg_messages_notification=0x7f020003;
        public static final int bg_messages_notification_99=0x7f020004;
        public static final int black_text_button_selector=0x7f020005;
        public static final int btn_addfile_active=0x7f020006;
        public static final int btn_addfile_inactive=0x7f020007;
        public static final int btn_addfile_selector=0x7f020008;
        public static final int btn_deletephoto=0x7f020009;
        public static final int btn_send_active=0x7f02000a;
        public static final int btn_send_inactive=0x7f02000b;
        public static final int btn_send_selector=0x7f02000c;
        public static final int bubble=0x7f02000d;
        public static final int bubble_99plus=0x7f02000e;
        public static final int button_add_inactive=0x7f02000f;
        public static final int button_create_active=0x7f020010;
        public static final int button_create_inactive=0x7f020011;
        public static final int button_create_selector=0x7f020012;
        public static final int button_cta_gray_active=0x7f020013;
        public static final int button_cta_gray_inactive=0x7f020014;
        public static final int button_cta_gray_selector=0x7f020015;
        public static final int button_cta_green_active=0x7f020016;
        public static final int button_cta_green_inactive=0x7f020017;
        public static final int button_cta_green_selector=0x7f020018;
        public static final int button_join_active=0x7f020019;
        public static final int button_join_inactive=0x7f02001a;
        public static final int button_join_selector=0x7f02001b;
        public static final int button_messages_active=0x7f02001c;
        public static final int button_messages_inactive=0x7f02001d;
        public static final int button_messages_selector=0x7f02001e;
        public static final int button_nopermissions_active=0x7f02001f;
        public static final int button_nopermissions_inactive=0x7f020020;
        public static final int button_nopermissions_selector=0x7f020021;
        public static final int button_round_green_active=0x7f020022;
        public static final int button_round_green_inactive=0x7f020023;
        public static final int button_round_green_selector=0x7f020024;
        public static final int button_try_it_out_active=0x7f020025;
        public static final int button_try_it_out_inactive=0x7f020026;
        public static final int button_try_it_out_selector=0x7f020027;
        public static final int checkbox_active=0x7f020028;
        public static final int checkbox_active_vote=0x7f020029;
        public static final int checkbox_inactive=0x7f02002a;
        public static final int checkbox_inactive_vote=0x7f02002b;
        public static final int checkbox_selector=0x7f02002c;
        public static final int checkbox_selector_vote=0x7f02002d;
        public static final int checkmark=0x7f02002e;
        public static final int circle_moreusers=0x7f02002f;
        public static final int circle_white=0x7f020030;
        public static final int clear=0x7f0200c8;
        public static final int code=0x7f020031;
        public static final int codefield_active=0x7f020032;
        public static final int codefield_inactive=0x7f020033;
        public static final int common_signin_btn_icon_dark=0x7f020034;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020035;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020036;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020037;
        public static final int common_signin_btn_icon_disabled_light=0x7f020038;
        public static final int common_signin_btn_icon_focus_dark=0x7f020039;
        public static final int common_signin_btn_icon_focus_light=0x7f02003a;
        public static final int common_signin_btn_icon_light=0x7f02003b;
        public static final int common_signin_btn_icon_normal_dark=0x7f02003c;
        public static final int common_signin_btn_icon_normal_light=0x7f02003d;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02003e;
        public static final int common_signin_btn_icon_pressed_light=0x7f02003f;
        public static final int common_signin_btn_text_dark=0x7f020040;
        public static final int common_signin_btn_text_disabled_dark=0x7f020041;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020042;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020043;
        public static final int common_signin_btn_text_disabled_light=0x7f020044;
        public static final int common_signin_btn_text_focus_dark=0x7f020045;
        public static final int common_signin_btn_text_focus_light=0x7f020046;
        public static final int common_signin_btn_text_light=0x7f020047;
        public static final int common_signin_btn_text_normal_dark=0x7f020048;
        public static final int common_signin_btn_text_normal_light=0x7f020049;
        public static final int common_signin_btn_text_pressed_dark=0x7f02004a;
        public static final int common_signin_btn_text_pressed_light=0x7f02004b;
        public static final int contaxt_code_selector=0x7f02004c;
        public static final int contaxt_example=0x7f02004d;
        public static final int contaxt_preloading=0x7f02004e;
        public static final int dark=0x7f0200c4;
        public static final int dark_text=0x7f0200c6;
        public static final int dark_text_button_selector=0x7f02004f;
        public static final int dark_text_pressed=0x7f0200c7;
        public static final int delete_option=0x7f020050;
        public static final int divider=0x7f020051;
        public static final int drawer_button_selector=0x7f020052;
        public static final int drawer_button_text_selector=0x7f020053;
        public static final int drawer_pressed=0x7f0200c5;
        public static final int edit_text_active=0x7f020054;
        public static final int edit_text_error=0x7f020055;
        public static final int edit_text_inactive=0x7f020056;
        public static final int edit_text_selector=0x7f020057;
        public static final int grip=0x7f020058;
        public static final int ic_clear_search_api_holo_light=0x7f020059;
        public static final int ic_launcher=0x7f02005a;
        public static final int ic_notification=0x7f02005b;
        public static final int ic_plusone_medium_off_client=0x7f02005c;
        public static final int ic_plusone_small_off_client=0x7f02005d;
        public static final int ic_plusone_standard_off_client=0x7f02005e;
        public static final int ic_plusone_tall_off_client=0x7f02005f;
        public static final int icon_add_active=0x7f020060;
        public static final int icon_add_inactive=0x7f020061;
        public static final int icon_add_selector=0x7f020062;
        public static final int icon_addphoto=0x7f020063;
        public static final int icon_address=0x7f020064;
        public static final int icon_alert=0x7f020065;
        public static final int icon_alert_trinity=0x7f020066;
        public static final int icon_attachment_active=0x7f020067;
        public static final int icon_attachment_inactive=0x7f020068;
        public static final int icon_birthday=0x7f020069;
        public static final int icon_confirmed=0x7f02006a;
        public static final int icon_confirmed_blank=0x7f02006b;
        public static final int icon_contaxt=0x7f02006c;
        public static final int icon_edit=0x7f02006d;
        public static final int icon_info=0x7f02006e;
        public static final int icon_mail=0x7f02006f;
        public static final int icon_mute_contaxt_detail=0x7f020070;
        public static final int icon_mute_home=0x7f020071;
        public static final int icon_no_permission=0x7f020072;
        public static final int icon_phone=0x7f020073;
        public static final int icon_phonebook=0x7f020074;
        public static final int icon_profile_active=0x7f020075;
        public static final int icon_profile_inactive=0x7f020076;
        public static final int icon_profile_selector=0x7f020077;
        public static final int icon_shared_contaxts=0x7f020078;
        public static final int icon_survey_ongoing=0x7f020079;
        public static final int icon_survey_stats=0x7f02007a;
        public static final int icon_survey_waiting=0x7f02007b;
        public static final int icon_yes_permission=0x7f02007c;
        public static final int info_background_343=0x7f02007d;
        public static final int invite_to_cx_arrow=0x7f02007e;
        public static final int join_box=0x7f02007f;
        public static final int light=0x7f0200c3;
        public static final int lime_circle=0x7f020080;
        public static final int messages_active=0x7f020081;
        public static final int messages_inactive=0x7f020082;
        public static final int messages_selector=0x7f020083;
        public static final int mutual_contaxts_background=0x7f020084;
        public static final int navigation_button_back_active=0x7f020085;
        public static final int navigation_button_back_dimmed=0x7f020086;
        public static final int navigation_button_back_inactive=0x7f020087;
        public static final int navigation_button_back_selector=0x7f020088;
        public static final int navigation_button_cancel_active=0x7f020089;
        public static final int navigation_button_cancel_dimmed=0x7f02008a;
        public static final int navigation_button_cancel_inactive=0x7f02008b;
        public static final int navigation_button_cancel_selector=0x7f02008c;
        public static final int navigation_button_menu_active=0x7f02008d;
        public static final int navigation_button_menu_dimmed=0x7f02008e;
        public static final int navigation_button_menu_inactive=0x7f02008f;
        public static final int navigation_button_menu_selector=0x7f020090;
        public static final int navigation_button_more_active=0x7f020091;
        public static final int navigation_button_more_dimmed=0x7f020092;
        public static final int navigation_button_more_inactive=0x7f020093;
        public static final int navigation_button_more_selector=0x7f020094;
        public static final int navigation_button_ok_active=0x7f020095;
        public static final int navigation_button_ok_dimmed=0x7f020096;
        public static final int navigation_button_ok_inactive=0x7f020097;
        public static final int navigation_button_ok_selector=0x7f020098;
        public static final int photo_stencil=0x7f020099;
        public static final int radio_selector=0x7f02009a;
        public static final int radiobutton_active=0x7f02009b;
        public static final int radiobutton_inactive=0x7f02009c;
        public static final int rounded=0x7f02009d;
        public static final int section_title_gray_gradient=0x7f02009e;
        public static final int settings_active=0x7f02009f;
        public static final int settings_inactive=0x7f0200a0;
        public static final int settings_selector=0x7f0200a1;
        public static final int shared_dots=0x7f0200a2;
        public static final int signin_xing_active=0x7f0200a3;
        public static final int signin_xing_inactive=0x7f0200a4;
        public static final int signin_xing_selector=0x7f0200a5;
        public static final int signup_email_active=0x7f0200a6;
        public static final int signup_email_inactive=0x7f0200a7;
        public static final int signup_email_selector=0x7f0200a8;
        public static final int splash=0x7f0200a9;
        public static final int textbox_active=0x7f0200aa;
        public static final int textbox_bottom_active=0x7f0200ab;
        public static final int textbox_bottom_inactive=0x7f0200ac;
        public static final int textbox_bottom_left_active=0x7f0200ad;
        public static final int textbox_bottom_left_inactive=0x7f0200ae;
        public static final int textbox_bottom_left_selector=0x7f0200af;
        public static final int textbox_bottom_right_active=0x7f0200b0;
        public static final int textbox_bottom_right_inactive=0x7f0200b1;
        public static final int textbox_bottom_right_selector=0x7f0200b2;
        public static final int textbox_bottom_selector=0x7f0200b3;
        public static final int textbox_inactive=0x7f0200b4;
        public static final int textbox_selector=0x7f0200b5;
        public static final int textbox_top_active=0x7f0200b6;
        public static final int textbox_top_inactive=0x7f0200b7;
        public static final int textbox_top_selector=0x7f0200b8;
        public static final int token_background=0x7f0200b9;
        public static final int token_selected=0x7f0200ba;
        public static final int token_text_color=0x7f0200bb;
        public static final int tutorial_checkmark=0x7f0200bc;
        public static final int user_preloading=0x7f0200bd;
        public static final int users_active=0x7f0200be;
        public static final int users_inactive=0x7f0200bf;
        public static final int users_selector=0x7f0200c0;
        public static final int white_text_button_selector=0x7f0200c1;
        public static final int xing_butterfly_22_lime=0x7f0200c2;
    }
    public static final class id {
        public static final int CropOverlayView=0x7f0700d6;
        public static final int ImageView_image=0x7f0700d5;
        public static final int accept_terms=0x7f0700c3;
        public static final int accessory_text_view=0x7f070044;
        public static final int add_contact_button=0x7f0700ce;
        public static final int add_content=0x7f0700e6;
        public static final int add_data_table=0x7f0700b6;
        public static final int add_option_button=0x7f070088;
        public static final int add_photo=0x7f07000c;
        public static final int add_survey=0x7f07000d;
        public static final int attachments=0x7f07005f;
        public static final int attendance_list_info=0x7f07000e;
        public static final int attendance_settings=0x7f0700e1;
        public static final int back_button=0x7f070064;
        public static final int bar=0x7f070144;
        public static final int bg_messages_notification=0x7f070103;
        public static final int bg_messages_notification_99=0x7f070104;
        public static final int birthday=0x7f070037;
        public static final int birthday_row=0x7f070036;
        public static final int birthday_separator=0x7f0700b2;
        public static final int birthyear=0x7f0700b4;
        public static final int birthyear_row=0x7f0700b3;
        public static final int blank=0x7f070145;
        public static final int bubble_image_view=0x7f07005c;
        public static final int business_address=0x7f07002b;
        public static final int business_address_row=0x7f07002a;
        public static final int business_button=0x7f070010;
        public static final int business_city=0x7f07007f;
        public static final int business_email=0x7f070025;
        public static final int business_email_row=0x7f070024;
        public static final int business_email_separator=0x7f0700a3;
        public static final int business_mobile_phone=0x7f070027;
        public static final int business_mobile_phone_row=0x7f070026;
        public static final int business_mobile_phone_separator=0x7f0700a5;
        public static final int business_phone=0x7f070029;
        public static final int business_phone_row=0x7f070028;
        public static final int business_phone_separator=0x7f0700a7;
        public static final int business_street=0x7f07007d;
        public static final int business_table=0x7f070023;
        public static final int business_title=0x7f070022;
        public static final int business_zip=0x7f07007e;
        public static final int buttons=0x7f070094;
        public static final int buttons_layout=0x7f070091;
        public static final int camera=0x7f070017;
        public static final int cancel=0x7f07000b;
        public static final int check=0x7f070143;
        public static final int checkbox=0x7f070147;
        public static final int checkmark=0x7f07013d;
        public static final int code_body=0x7f07010a;
        public static final int code_button=0x7f070097;
        public static final int code_green_border=0x7f070098;
        public static final int code_text_view_1=0x7f070093;
        public static final int code_text_view_2=0x7f07010b;
        public static final int code_title=0x7f070092;
        public static final int color=0x7f070142;
        public static final int color1=0x7f07004b;
        public static final int color10=0x7f070054;
        public static final int color11=0x7f070055;
        public static final int color12=0x7f070056;
        public static final int color2=0x7f07004c;
        public static final int color3=0x7f07004d;
        public static final int color4=0x7f07004e;
        public static final int color5=0x7f07004f;
        public static final int color6=0x7f070050;
        public static final int color7=0x7f070051;
        public static final int color8=0x7f070052;
        public static final int color9=0x7f070053;
        public static final int company=0x7f07001f;
        public static final int company_row=0x7f07009c;
        public static final int company_separator=0x7f07009e;
        public static final int company_text_view=0x7f070137;
        public static final int confirmation=0x7f07008e;
        public static final int confirmed_email=0x7f070071;
        public static final int congrats_email=0x7f0700f5;
        public static final int congratulations=0x7f0700f8;
        public static final int contaxt_code=0x7f070065;
        public static final int contaxt_code_1=0x7f0700ef;
        public static final int contaxt_code_2=0x7f0700f0;
        public static final int contaxt_code_3=0x7f0700f1;
        public static final int contaxt_code_4=0x7f0700f2;
        public static final int contaxt_code_5=0x7f0700f3;
        public static final int contaxt_code_6=0x7f0700f4;
        public static final int contaxt_created=0x7f0700db;
        public static final int contaxt_image_view=0x7f070069;
        public static final int contaxt_list_view=0x7f0700c0;
        public static final int contaxt_source_icon=0x7f070116;
        public static final int content_frame=0x7f070057;
        public static final int create_attendee_list_button=0x7f070117;
        public static final int create_contaxt_button=0x7f07006f;
        public static final int create_survey_button=0x7f07008b;
        public static final int crop_image_view=0x7f070066;
        public static final int date_text_view=0x7f07011e;
        public static final int delete=0x7f070140;
        public static final int delete_message_button=0x7f070013;
        public static final int delete_survey_button=0x7f07008a;
        public static final int description=0x7f070042;
        public static final int description_error=0x7f07006d;
        public static final int do_you_want_to_send_the_survey=0x7f070018;
        public static final int drawer_layout=0x7f07008f;
        public static final int edit_attendance_settings=0x7f0700e0;
        public static final int edit_attendance_settings_row=0x7f0700df;
        public static final int edit_contaxt=0x7f0700de;
        public static final int edit_contaxt_button=0x7f070119;
        public static final int edit_contaxt_image_view=0x7f070068;
        public static final int edit_contaxt_row=0x7f0700dd;
        public static final int edit_data_button=0x7f07011c;
        public static final int edit_login_button=0x7f07011b;
        public static final int edit_permissions_button=0x7f070118;
        public static final int edit_profile_button=0x7f07011a;
        public static final int email=0x7f070070;
        public static final int email_arrow=0x7f070075;
        public static final int email_changed_1=0x7f070108;
        public static final int email_edit_text=0x7f07008d;
        public static final int email_new_attendee=0x7f0700bd;
        public static final int email_new_invitation=0x7f0700be;
        public static final int email_new_message=0x7f0700bc;
        public static final int email_new_survey=0x7f0700bf;
        public static final int email_text_view=0x7f070114;
        public static final int enter_contaxt_code=0x7f0700ee;
        public static final int finish_survey_button=0x7f07013f;
        public static final int first_name=0x7f070078;
        public static final int footer=0x7f070047;
        public static final int form=0x7f07008c;
        public static final int full_name=0x7f070045;
        public static final int gallery=0x7f070016;
        public static final int green_bar=0x7f070126;
        public static final int green_border=0x7f070135;
        public static final int header=0x7f07003e;
        public static final int header_image=0x7f07001b;
        public static final int header_text=0x7f070063;
        public static final int home_address=0x7f070035;
        public static final int home_address_row=0x7f070034;
        public static final int home_address_separator=0x7f0700b0;
        public static final int home_email=0x7f07002f;
        public static final int home_email_row=0x7f07002e;
        public static final int home_email_separator=0x7f0700aa;
        public static final int home_list_view=0x7f0700fa;
        public static final int home_mobile_phone=0x7f070031;
        public static final int home_mobile_phone_row=0x7f070030;
        public static final int home_mobile_phone_separator=0x7f0700ac;
        public static final int home_phone=0x7f070033;
        public static final int home_phone_row=0x7f070032;
        public static final int home_phone_separator=0x7f0700ae;
        public static final int home_table=0x7f07002d;
        public static final int home_title=0x7f07002c;
        public static final int hybrid=0x7f070004;
        public static final int icon_mute=0x7f070061;
        public static final int images_body=0x7f0700cf;
        public static final int images_button=0x7f0700d7;
        public static final int images_green_border=0x7f0700d8;
        public static final int images_grid_view=0x7f0700d0;
        public static final int imprint=0x7f070102;
        public static final int info=0x7f07010e;
        public static final int initials=0x7f0700c5;
        public static final int invite_button=0x7f070111;
        public static final int last_name=0x7f070079;
        public static final int last_photo=0x7f070015;
        public static final int leave_contaxt_button=0x7f0700e2;
        public static final int left_drawer=0x7f0700fb;
        public static final int logo_image_view=0x7f07003f;
        public static final int logout_button=0x7f070100;
        public static final int me_image_view=0x7f070132;
        public static final int message=0x7f0700cd;
        public static final int message_header=0x7f070123;
        public static final int message_text_view=0x7f07012b;
        public static final int message_user_full_name_text_view=0x7f070125;
        public static final int message_view=0x7f070122;
        public static final int messages=0x7f07005a;
        public static final int messages_button=0x7f0700e9;
        public static final int messages_list_view=0x7f0700e3;
        public static final int more_button=0x7f07003b;
        public static final int my_profile_image_view=0x7f070139;
        public static final int name=0x7f070073;
        public static final int name_arrow=0x7f070074;
        public static final int name_text_view=0x7f070113;
        public static final int names=0x7f07010d;
        public static final int new_message=0x7f0700e7;
        public static final int new_notification_icon=0x7f070120;
        public static final int new_password=0x7f07007b;
        public static final int new_password_confirm=0x7f07007c;
        public static final int no_data_available=0x7f07009b;
        public static final int no_images=0x7f0700d1;
        public static final int no_messages=0x7f070133;
        public static final int no_messages_text_view=0x7f070134;
        public static final int no_results=0x7f070110;
        public static final int no_surveys=0x7f0700d4;
        public static final int none=0x7f070000;
        public static final int normal=0x7f070001;
        public static final int notification_text_view=0x7f070121;
        public static final int notification_view=0x7f07011f;
        public static final int notifications_text_view=0x7f070105;
        public static final int number_of_attendees=0x7f070043;
        public static final int number_shared_contaxts=0x7f070021;
        public static final int off=0x7f070007;
        public static final int ok_button=0x7f070067;
        public static final int old_password=0x7f07007a;
        public static final int on=0x7f070005;
        public static final int onTouch=0x7f070006;
        public static final int options=0x7f070087;
        public static final int other_image_view=0x7f070131;
        public static final int pager=0x7f070058;
        public static final int password=0x7f070076;
        public static final int password_arrow=0x7f070077;
        public static final int password_edit_text=0x7f0700c1;
        public static final int percentage=0x7f070146;
        public static final int permissions_button=0x7f070138;
        public static final int personal_body=0x7f07010c;
        public static final int personal_button=0x7f070095;
        public static final int personal_green_border=0x7f070096;
        public static final int phonebook_source_icon=0x7f070115;
        public static final int play_intro_button=0x7f0700ff;
        public static final int position=0x7f07001e;
        public static final int position_row=0x7f07009f;
        public static final int position_separator=0x7f0700a1;
        public static final int privacy=0x7f070101;
        public static final int privacy_settings=0x7f07006e;
        public static final int private_button=0x7f07000f;
        public static final int private_checkbox=0x7f070049;
        public static final int private_city=0x7f070085;
        public static final int private_email=0x7f070080;
        public static final int private_mobile_phone=0x7f070081;
        public static final int private_phone=0x7f070082;
        public static final int private_street=0x7f070083;
        public static final int private_zip=0x7f070084;
        public static final int profile=0x7f0700c6;
        public static final int profile_button=0x7f0700fd;
        public static final int profile_grid_view=0x7f070106;
        public static final int profile_image=0x7f0700ec;
        public static final int profile_image_container=0x7f0700fc;
        public static final int profile_image_view=0x7f07001c;
        public static final int progress_bar=0x7f07003d;
        public static final int public_checkbox=0x7f070048;
        public static final int push_new_attendee=0x7f0700b9;
        public static final int push_new_invitation=0x7f0700ba;
        public static final int push_new_message=0x7f0700b8;
        public static final int push_new_survey=0x7f0700bb;
        public static final int remove_photo_button=0x7f07006a;
        public static final int resend_button=0x7f070109;
        public static final int results=0x7f070112;
        public static final int results_list_view=0x7f0700ca;
        public static final int retry_upload_button=0x7f070012;
        public static final int retry_upload_info=0x7f070011;
        public static final int rlActionSheet=0x7f070008;
        public static final int root=0x7f070099;
        public static final int satellite=0x7f070002;
        public static final int save_and_start_later=0x7f07001a;
        public static final int save_photo=0x7f070014;
        public static final int save_to_contacts_button=0x7f07011d;
        public static final int scroll_view=0x7f07009a;
        public static final int searching=0x7f07010f;
        public static final int section_header=0x7f07013a;
        public static final int section_header_icon=0x7f07013b;
        public static final int section_header_text_view=0x7f07013c;
        public static final int send=0x7f0700e8;
        public static final int settings=0x7f070060;
        public static final int settings_button=0x7f0700fe;
        public static final int shared_contaxts=0x7f070020;
        public static final int sign_in=0x7f0700c2;
        public static final int smoke_screen=0x7f07003c;
        public static final int staging=0x7f0700b7;
        public static final int start_now=0x7f070019;
        public static final int start_survey_button=0x7f07013e;
        public static final int step_1=0x7f0700c7;
        public static final int step_2=0x7f0700c8;
        public static final int subtitle=0x7f070040;
        public static final int summary=0x7f0700c9;
        public static final int survey_button=0x7f070130;
        public static final int survey_frame=0x7f07012c;
        public static final int survey_header=0x7f07012d;
        public static final int survey_list_view=0x7f0700d3;
        public static final int survey_text_view=0x7f07012e;
        public static final int survey_vote_again=0x7f07012f;
        public static final int surveys_body=0x7f0700d2;
        public static final int surveys_button=0x7f0700d9;
        public static final int surveys_green_border=0x7f0700da;
        public static final int swipe_refresh=0x7f0700f9;
        public static final int switch_allow_multiple_choices=0x7f070089;
        public static final int switch_birthday=0x7f0700b1;
        public static final int switch_birthyear=0x7f0700b5;
        public static final int switch_business_address=0x7f0700a8;
        public static final int switch_business_email=0x7f0700a2;
        public static final int switch_business_mobile_phone=0x7f0700a4;
        public static final int switch_business_phone=0x7f0700a6;
        public static final int switch_company=0x7f07009d;
        public static final int switch_home_address=0x7f0700af;
        public static final int switch_home_email=0x7f0700a9;
        public static final int switch_home_mobile_phone=0x7f0700ab;
        public static final int switch_home_phone=0x7f0700ad;
        public static final int switch_mute_contaxt=0x7f0700dc;
        public static final int switch_position=0x7f0700a0;
        public static final int table=0x7f07004a;
        public static final int terms=0x7f0700c4;
        public static final int terrain=0x7f070003;
        public static final int text=0x7f070141;
        public static final int time=0x7f0700ed;
        public static final int time_text_view=0x7f070124;
        public static final int title=0x7f07006b;
        public static final int title_edit_text=0x7f070086;
        public static final int title_error=0x7f07006c;
        public static final int title_text_view=0x7f070041;
        public static final int to_invitation=0x7f070107;
        public static final int unconfirmed_email=0x7f070072;
        public static final int underline=0x7f070062;
        public static final int unread_messages=0x7f07005d;
        public static final int unread_messages_bubble=0x7f07005b;
        public static final int unsent_message_alert=0x7f07005e;
        public static final int upload_failed=0x7f07012a;
        public static final int upload_thumbnail_image_view=0x7f0700e5;
        public static final int upload_thumbnail_view=0x7f0700e4;
        public static final int uploaded_file_image=0x7f070128;
        public static final int uploaded_file_progress=0x7f070129;
        public static final int uploaded_file_view=0x7f070127;
        public static final int user=0x7f0700eb;
        public static final int user_name=0x7f07001d;
        public static final int users=0x7f070059;
        public static final int video_view=0x7f070090;
        public static final int vote_button=0x7f0700cc;
        public static final int vote_list_view=0x7f0700cb;
        public static final int waiting_for_confirmation=0x7f0700f6;
        public static final int web_view=0x7f070046;
        public static final int welcome_view=0x7f0700f7;
        public static final int with_message_button=0x7f070009;
        public static final int without_message_button=0x7f07000a;
        public static final int xing_add_contact_button=0x7f07003a;
        public static final int xing_butterfly=0x7f070136;
        public static final int xing_profile_button=0x7f070039;
        public static final int xing_title=0x7f070038;
        public static final int zoomable_image_view=0x7f0700ea;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int actionsheet_add_contact=0x7f030000;
        public static final int actionsheet_add_content=0x7f030001;
        public static final int actionsheet_attendance_list=0x7f030002;
        public static final int actionsheet_retry_upload=0x7f030003;
        public static final int actionsheet_save_photo=0x7f030004;
        public static final int actionsheet_select_photo_source=0x7f030005;
        public static final int actionsheet_start_survey=0x7f030006;
        public static final int activity_abstract_profile=0x7f030007;
        public static final int activity_accept_invitation=0x7f030008;
        public static final int activity_accept_tos=0x7f030009;
        public static final int activity_attendance_settings=0x7f03000a;
        public static final int activity_color_picker=0x7f03000b;
        public static final int activity_contaxt=0x7f03000c;
        public static final int activity_contaxt_code=0x7f03000d;
        public static final int activity_crop=0x7f03000e;
        public static final int activity_edit_contaxt=0x7f03000f;
        public static final int activity_edit_email=0x7f030010;
        public static final int activity_edit_email_info=0x7f030011;
        public static final int activity_edit_login=0x7f030012;
        public static final int activity_edit_name=0x7f030013;
        public static final int activity_edit_password=0x7f030014;
        public static final int activity_edit_profile=0x7f030015;
        public static final int activity_edit_survey=0x7f030016;
        public static final int activity_forgot_password=0x7f030017;
        public static final int activity_home=0x7f030018;
        public static final int activity_intro=0x7f030019;
        public static final int activity_invite=0x7f03001a;
        public static final int activity_launch=0x7f03001b;
        public static final int activity_permissions=0x7f03001c;
        public static final int activity_select_login=0x7f03001d;
        public static final int activity_settings=0x7f03001e;
        public static final int activity_shared_contaxts=0x7f03001f;
        public static final int activity_sign_in=0x7f030020;
        public static final int activity_sign_up=0x7f030021;
        public static final int activity_sign_up_photo=0x7f030022;
        public static final int activity_survey_results=0x7f030023;
        public static final int activity_survey_vote=0x7f030024;
        public static final int activity_view_image=0x7f030025;
        public static final int activity_web_view=0x7f030026;
        public static final int activity_xing_contact_request=0x7f030027;
        public static final int attachment_images_tab=0x7f030028;
        public static final int attachment_surveys_tab=0x7f030029;
        public static final int back_button_with_title=0x7f03002a;
        public static final int crop_image_view=0x7f03002b;
        public static final int fragment_attachments=0x7f03002c;
        public static final int fragment_contaxt_settings=0x7f03002d;
        public static final int fragment_messages=0x7f03002e;
        public static final int fragment_profiles=0x7f03002f;
        public static final int fragment_view_image=0x7f030030;
        public static final int home_code_entry=0x7f030031;
        public static final int home_congrats=0x7f030032;
        public static final int home_content_frame=0x7f030033;
        public static final int home_left_drawer=0x7f030034;
        public static final int home_list_item=0x7f030035;
        public static final int home_waiting=0x7f030036;
        public static final int home_welcome=0x7f030037;
        public static final int invite_code_tab=0x7f030038;
        public static final int invite_personal_tab=0x7f030039;
        public static final int invite_search_results_list_item=0x7f03003a;
        public static final int menu_contaxt=0x7f03003b;
        public static final int menu_my_profile=0x7f03003c;
        public static final int menu_my_profile_xing=0x7f03003d;
        public static final int menu_profile=0x7f03003e;
        public static final int messages_list_item=0x7f03003f;
        public static final int messages_new_contaxt=0x7f030040;
        public static final int messages_upload_failed=0x7f030041;
        public static final int no_images=0x7f030042;
        public static final int no_surveys=0x7f030043;
        public static final int profiles_footer_list_item=0x7f030044;
        public static final int profiles_header_list_item=0x7f030045;
        public static final int profiles_list_item=0x7f030046;
        public static final int shared_contaxts_header_list_item=0x7f030047;
        public static final int shared_contaxts_list_item=0x7f030048;
        public static final int survey_list_item=0x7f030049;
        public static final int survey_option_edit=0x7f03004a;
        public static final int survey_result_list_item=0x7f03004b;
        public static final int survey_vote_list_item=0x7f03004c;
        public static final int user_token=0x7f03004d;
    }
    public static final class raw {
        public static final int ormlite_config=0x7f050000;
        public static final int scene1=0x7f050001;
        public static final int scene2=0x7f050002;
        public static final int scene3=0x7f050003;
        public static final int scene4=0x7f050004;
        public static final int scene5=0x7f050005;
    }
    public static final class string {
        public static final int UNABLE_TO_RESET_PASSWORD_OF_XING_USER=0x7f0800d6;
        public static final int accept=0x7f0800d3;
        public static final int accept_terms_and_condition=0x7f08003a;
        public static final int add_answer=0x7f0800fd;
        public static final int add_contact=0x7f080088;
        public static final int add_data=0x7f0800cc;
        public static final int add_photo=0x7f0800af;
        public static final int add_survey=0x7f0800eb;
        public static final int add_xing_contact=0x7f080083;
        public static final int add_xing_contact2=0x7f080087;
        public static final int all_right=0x7f0800cb;
        public static final int allow_mutliple_choices=0x7f0800fe;
        public static final int already_joined_contaxt=0x7f080057;
        public static final int already_registered=0x7f08002b;
        public static final int an_error_occurred=0x7f080024;
        public static final int another_option=0x7f08010d;
        public static final int answer=0x7f0800f8;
        public static final int answers=0x7f0800f9;
        public static final int app_name=0x7f08001a;
        public static final int at_least_six_characters=0x7f08007b;
        public static final int attachments=0x7f0800ac;
        public static final int attendance=0x7f0800a0;
        public static final int attendance_list_info=0x7f080098;
        public static final int attendees=0x7f0800d9;
        public static final int attendees_in_this_contaxt=0x7f08008b;
        public static final int auth_client_needs_enabling_title=0x7f080015;
        public static final int auth_client_needs_installation_title=0x7f080016;
        public static final int auth_client_needs_update_title=0x7f080017;
        public static final int auth_client_play_services_err_notification_msg=0x7f080018;
        public static final int auth_client_requested_by_msg=0x7f080019;
        public static final int auth_client_using_bad_version_title=0x7f080014;
        public static final int birthday=0x7f08006b;
        public static final int broken_image=0x7f0800b5;
        public static final int business=0x7f080063;
        public static final int business_data=0x7f080097;
        public static final int by_code=0x7f0800df;
        public static final int by_code_or_invitation=0x7f0800a4;
        public static final int camera=0x7f0800b4;
        public static final int cancel=0x7f08001c;
        public static final int cannot_join_contaxt=0x7f080051;
        public static final int cannot_show_video=0x7f080027;
        public static final int change_email=0x7f08007d;
        public static final int change_password=0x7f080077;
        public static final int change_photo=0x7f0800b0;
        public static final int change_selection=0x7f080108;
        public static final int city=0x7f080072;
        public static final int close=0x7f080022;
        public static final int code_or_invitation=0x7f0800a1;
        public static final int common_google_play_services_enable_button=0x7f080006;
        public static final int common_google_play_services_enable_text=0x7f080005;
        public static final int common_google_play_services_enable_title=0x7f080004;
        public static final int common_google_play_services_install_button=0x7f080003;
        public static final int common_google_play_services_install_text_phone=0x7f080001;
        public static final int common_google_play_services_install_text_tablet=0x7f080002;
        public static final int common_google_play_services_install_title=0x7f080000;
        public static final int common_google_play_services_invalid_account_text=0x7f08000c;
        public static final int common_google_play_services_invalid_account_title=0x7f08000b;
        public static final int common_google_play_services_network_error_text=0x7f08000a;
        public static final int common_google_play_services_network_error_title=0x7f080009;
        public static final int common_google_play_services_unknown_issue=0x7f08000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f080010;
        public static final int common_google_play_services_unsupported_text=0x7f08000f;
        public static final int common_google_play_services_unsupported_title=0x7f08000e;
        public static final int common_google_play_services_update_button=0x7f080011;
        public static final int common_google_play_services_update_text=0x7f080008;
        public static final int common_google_play_services_update_title=0x7f080007;
        public static final int common_signin_button_text=0x7f080012;
        public static final int common_signin_button_text_long=0x7f080013;
        public static final int company=0x7f08006c;
        public static final int confirmed_email=0x7f08007e;
        public static final int congrats_1=0x7f080054;
        public static final int congrats_2=0x7f080055;
        public static final int cont=0x7f080026;
        public static final int contact_request_sent=0x7f080086;
        public static final int contaxt_code=0x7f08008c;
        public static final int contaxt_created_on=0x7f08009b;
        public static final int contaxt_not_found=0x7f080050;
        public static final int contaxt_power_by_xing=0x7f080028;
        public static final int continue_without_photo=0x7f080043;
        public static final int copy_message=0x7f0800b7;
        public static final int create=0x7f08004e;
        public static final int create_attendee_list=0x7f080092;
        public static final int create_contaxt=0x7f080091;
        public static final int create_survey=0x7f0800ec;
        public static final int decline_invitation=0x7f0800db;
        public static final int decline_invitation_question=0x7f0800da;
        public static final int delete_contaxt=0x7f0800a8;
        public static final int delete_message=0x7f0800c2;
        public static final int delete_survey=0x7f080100;
        public static final int description=0x7f080090;
        public static final int do_you_accept_tos=0x7f0800d5;
        public static final int do_you_want_to_send_the_survey=0x7f080105;
        public static final int does_not_match=0x7f08007c;
        public static final int dont_accept=0x7f0800d4;
        public static final int edit_contaxt=0x7f080094;
        public static final int edit_data=0x7f080073;
        public static final int edit_login=0x7f080066;
        public static final int edit_name=0x7f080074;
        public static final int edit_name2=0x7f08008a;
        public static final int edit_permissions=0x7f080093;
        public static final int edit_profile=0x7f080065;
        public static final int edit_survey=0x7f0800f4;
        public static final int edit_xing=0x7f080081;
        public static final int email=0x7f08002e;
        public static final int email_already_in_use=0x7f0800cf;
        public static final int email_changed_1=0x7f08007f;
        public static final int email_changed_2=0x7f080080;
        public static final int email_notifications=0x7f08005f;
        public static final int error=0x7f08001d;
        public static final int fill_in_password=0x7f080032;
        public static final int finish_survey=0x7f0800f1;
        public static final int finished_surveys=0x7f0800ef;
        public static final int first_name=0x7f080075;
        public static final int forgot_password=0x7f080034;
        public static final int forgot_password_underline=0x7f080033;
        public static final int gallery=0x7f0800b3;
        public static final int great_do_you_want_to_use_this_photo=0x7f080040;
        public static final int home=0x7f080064;
        public static final int how_to_invite=0x7f08008d;
        public static final int http_error=0x7f08001e;
        public static final int image_could_not_be_uploaded_to=0x7f08005c;
        public static final int images=0x7f0800ad;
        public static final int imprint=0x7f080047;
        public static final int info_private=0x7f0800a7;
        public static final int info_public=0x7f0800a6;
        public static final int invalid_email=0x7f080031;
        public static final int invitation_was_sent=0x7f0800e5;
        public static final int invitations_were_sent=0x7f0800e4;
        public static final int invite_attendee=0x7f08009d;
        public static final int invite_contacts_from_your_address_book=0x7f0800e2;
        public static final int invite_contaxt_code_1=0x7f0800dc;
        public static final int invite_contaxt_code_2=0x7f0800dd;
        public static final int invited_you=0x7f0800d8;
        public static final int join=0x7f08004f;
        public static final int last_name=0x7f080076;
        public static final int last_photo=0x7f0800b2;
        public static final int leave_contaxt=0x7f080095;
        public static final int lets_go=0x7f080056;
        public static final int login=0x7f08002d;
        public static final int login_failed=0x7f080030;
        public static final int logout=0x7f08004a;
        public static final int logout_failed=0x7f08004b;
        public static final int maybe=0x7f0800fc;
        public static final int message=0x7f0800be;
        public static final int message_copied=0x7f0800b8;
        public static final int messages=0x7f08008e;
        public static final int mobile_phone=0x7f08006e;
        public static final int more_fun_with_photos=0x7f08003d;
        public static final int my_profile=0x7f080044;
        public static final int name=0x7f0800ce;
        public static final int name_or_email=0x7f0800e0;
        public static final int network_error=0x7f08001f;
        public static final int new_attendee=0x7f080061;
        public static final int new_invitation=0x7f080062;
        public static final int new_message=0x7f080060;
        public static final int new_message_to_all_attendees=0x7f0800b6;
        public static final int new_password=0x7f080079;
        public static final int new_password_confirm=0x7f08007a;
        public static final int new_survey=0x7f0800f3;
        public static final int no=0x7f0800fb;
        public static final int no_data_available=0x7f0800cd;
        public static final int no_images=0x7f080109;
        public static final int no_matches=0x7f0800e7;
        public static final int no_messages=0x7f0800bd;
        public static final int no_permissions_set=0x7f080099;
        public static final int no_surveys=0x7f08010a;
        public static final int notifications=0x7f080045;
        public static final int notifications_for_this_contaxt=0x7f08009c;
        public static final int ok=0x7f08001b;
        public static final int old_password=0x7f080078;
        public static final int only_by_personal_invitation=0x7f0800a5;
        public static final int only_initiator_can_edit_contaxt=0x7f08009f;
        public static final int only_initiator_can_edit_permissions=0x7f0800a3;
        public static final int open_survey=0x7f080101;
        public static final int option_1=0x7f08010b;
        public static final int option_2=0x7f08010c;
        public static final int password=0x7f08002f;
        public static final int password_info=0x7f080037;
        public static final int permissions_for=0x7f0800c3;
        public static final int permissions_tutorial_1=0x7f0800c4;
        public static final int permissions_tutorial_2=0x7f0800c5;
        public static final int permissions_tutorial_3=0x7f0800c7;
        public static final int permissions_tutorial_4=0x7f0800c9;
        public static final int personal_invitation=0x7f0800a2;
        public static final int personally=0x7f0800de;
        public static final int phone=0x7f08006f;
        public static final int play_intro=0x7f080046;
        public static final int please_fill_in=0x7f080023;
        public static final int position=0x7f08006d;
        public static final int privacy=0x7f080049;
        public static final int private_data=0x7f080096;
        public static final int push_notifications=0x7f08005e;
        public static final int really_delete_contaxt=0x7f0800ab;
        public static final int really_leave_contaxt=0x7f0800aa;
        public static final int register_with_email=0x7f08002a;
        public static final int remove_photo=0x7f0800b1;
        public static final int retry_upload=0x7f0800c1;
        public static final int running_surveys=0x7f0800ee;
        public static final int save=0x7f080020;
        public static final int save_and_start_later=0x7f080107;
        public static final int save_changes=0x7f080021;
        public static final int save_photo=0x7f0800a9;
        public static final int save_to_contacts=0x7f08006a;
        public static final int searching_attendees=0x7f0800e6;
        public static final int see_xing_profile=0x7f080068;
        public static final int send=0x7f0800bb;
        public static final int send_again=0x7f08005b;
        public static final int send_an_email_with_the_subject=0x7f0800e8;
        public static final int send_email=0x7f080035;
        public static final int send_email_again=0x7f080053;
        public static final int send_invitation=0x7f0800e1;
        public static final int sent_email=0x7f080058;
        public static final int set_permissions=0x7f08009a;
        public static final int settings_and_options=0x7f08009e;
        public static final int shared_contaxts=0x7f080069;
        public static final int sign_in=0x7f08002c;
        public static final int sign_in_with_xing=0x7f080029;
        public static final int sign_up=0x7f080038;
        public static final int sign_up_in_one_step=0x7f080039;
        public static final int sign_up_verb=0x7f08003b;
        public static final int skip_this_step=0x7f08003f;
        public static final int slider_1=0x7f0800c8;
        public static final int slider_2=0x7f0800ca;
        public static final int staging=0x7f08005d;
        public static final int start_at_contaxt_email=0x7f0800ea;
        public static final int start_now=0x7f080106;
        public static final int start_survey=0x7f0800f0;
        public static final int street=0x7f080070;
        public static final int survey=0x7f0800f6;
        public static final int survey_results=0x7f0800f5;
        public static final int survey_results_summary=0x7f0800ff;
        public static final int surveys=0x7f0800ae;
        public static final int terms=0x7f080048;
        public static final int title=0x7f08008f;
        public static final int to=0x7f0800e9;
        public static final int to_colon=0x7f0800e3;
        public static final int to_continue_you_must_accept_terms=0x7f0800d1;
        public static final int to_invitation=0x7f0800d7;
        public static final int to_xing=0x7f080082;
        public static final int today=0x7f0800b9;
        public static final int topic_of_survey=0x7f0800f7;
        public static final int try_again=0x7f080042;
        public static final int try_now=0x7f0800c6;
        public static final int unconfirmed_user=0x7f080059;
        public static final int upload_error=0x7f0800bf;
        public static final int upload_of_previous_message_failed=0x7f0800c0;
        public static final int upload_photo_now=0x7f08003e;
        public static final int url_terms=0x7f0800d0;
        public static final int url_xing=0x7f08010f;
        public static final int use_photo=0x7f080041;
        public static final int user_has_left_contaxt=0x7f0800bc;
        public static final int view_results=0x7f080104;
        public static final int view_tos=0x7f0800d2;
        public static final int vote=0x7f0800f2;
        public static final int vote_again=0x7f08010e;
        public static final int waiting_info_1=0x7f080052;
        public static final int welcome=0x7f08004c;
        public static final int welcome_message=0x7f08004d;
        public static final int with_message=0x7f080084;
        public static final int without_message=0x7f080085;
        public static final int write_message=0x7f080089;
        public static final int xing_profile=0x7f080067;
        public static final int yes=0x7f0800fa;
        public static final int yesterday=0x7f0800ba;
        public static final int you_are_offline=0x7f080025;
        public static final int you_didnt_vote=0x7f080103;
        public static final int you_must_accept_terms_and_privacy=0x7f08003c;
        public static final int you_must_confirm=0x7f08005a;
        public static final int you_voted=0x7f080102;
        public static final int you_will_receive_an_email=0x7f080036;
        public static final int your_prepared_surveys=0x7f0800ed;
        public static final int zip=0x7f080071;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int action_sheet_animation=0x7f0a0003;
        public static final int action_sheet_style=0x7f0a0002;
        public static final int more_menu_animation=0x7f0a0005;
        public static final int more_menu_style=0x7f0a0004;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**  Sets the view's ad size. 
         */
        public static final int AdsAttrs_adSize=0;
        /**  Sets the view's ad sizes. 
         */
        public static final int AdsAttrs_adSizes=1;
        /**  Sets the view's ad unit ID. 
         */
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] CropImageView={
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        /** Float that signals the aspect ratio X when maintaining a fixed aspect ratio 
         */
        public static final int CropImageView_aspectRatioX=2;
        /** Float that signals the aspect ratio Y when maintaining a fixed aspect ratio 
         */
        public static final int CropImageView_aspectRatioY=3;
        /** Boolean that signals whether the crop rectangle should maintain a fixed aspect ratio 
         */
        public static final int CropImageView_fixAspectRatio=1;
        /** Stroke size of the guidelines in the view 
         */
        public static final int CropImageView_guidelines=0;
        /** Integer that signals the resource to set as the initial image 
         */
        public static final int CropImageView_imageResource=4;
        public static final int[] MapAttrs={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**  Specifies the bearing for the Map's camera. 
         */
        public static final int MapAttrs_cameraBearing=1;
        /**  Specifies the latitude for the Map's camera target. 
         */
        public static final int MapAttrs_cameraTargetLat=2;
        /**  Specifies the longitude for the Map's camera target. 
         */
        public static final int MapAttrs_cameraTargetLng=3;
        /**  Specifies the angle, in degrees, for the Map's camera tilt. 
         */
        public static final int MapAttrs_cameraTilt=4;
        /**  Specifies the zoom level for the Map's camera.       
         */
        public static final int MapAttrs_cameraZoom=5;
        /**  Sets the kind of Map to display. 
         */
        public static final int MapAttrs_mapType=0;
        /** uiCompass controls whether the compass is shown. *  
         */
        public static final int MapAttrs_uiCompass=6;
        /** uiRotateGestures controls whether rotate gestures are enabled (enabled by default). *  
         */
        public static final int MapAttrs_uiRotateGestures=7;
        /** uiScrollGestures controls whether scroll gestures are enabled (enabled by default). *  
         */
        public static final int MapAttrs_uiScrollGestures=8;
        /** uiTiltGestures controls whether tilt gestures are enabled (enabled by default). *  
         */
        public static final int MapAttrs_uiTiltGestures=9;
        /** uiZoomControls controls whether the zoom controls are shown. *  
         */
        public static final int MapAttrs_uiZoomControls=10;
        /** uiZoomGestures controls whether zoom gestures are enabled (enabled by default). *  
         */
        public static final int MapAttrs_uiZoomGestures=11;
        /** useViewLifecycle controls whether the status of the map should apply to the view lifecylce for headless MapFragment instances. *   
         */
        public static final int MapAttrs_useViewLifecycle=12;
        /** zOrderOnTop controls whether the map is drawn on top of or behind all other views in this app's view hierarchy. *  
         */
        public static final int MapAttrs_zOrderOnTop=13;
        public static final int[] VerbTextView={
            0x7f010016, 0x7f010017
        };
        /** Flag indicating whether the TextView should use the "roboto-light" typeface. 
         */
        public static final int VerbTextView_light=0;
        /** Flag indicating whether the TextView should use the "roboto-semi-bold" typeface. 
         */
        public static final int VerbTextView_semibold=1;
    }
}
