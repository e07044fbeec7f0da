package com.torrovik.timer;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int calendar_placeholder = 0x7f030000;
        public static int calendar_placeholder_values = 0x7f030001;
    }

    public static final class color {
        private color() {}

        public static int background_primary = 0x7f060021;
        public static int black = 0x7f060022;
        public static int colorPrimary = 0x7f060031;
        public static int green = 0x7f060060;
        public static int lightgray = 0x7f060063;
        public static int white = 0x7f06030d;
        public static int yellow = 0x7f06030e;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int fab_margin = 0x7f070091;
        public static int month_cell_height = 0x7f070248;
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_left_50 = 0x7f080078;
        public static int background_grad1 = 0x7f08007b;
        public static int baseline_bar_chart_24 = 0x7f08007c;
        public static int bg_today_circle = 0x7f08007d;
        public static int border = 0x7f08007e;
        public static int clock_anim0 = 0x7f080087;
        public static int clock_anim1 = 0x7f080088;
        public static int clock_anim2 = 0x7f080089;
        public static int clock_anim3 = 0x7f08008a;
        public static int clock_icon = 0x7f08008b;
        public static int clock_icon_512x512 = 0x7f08008c;
        public static int clock_icon_v5 = 0x7f08008d;
        public static int ic_action_accept = 0x7f080093;
        public static int ic_action_bar_chart = 0x7f080094;
        public static int ic_action_cancel = 0x7f080095;
        public static int ic_action_chart = 0x7f080096;
        public static int ic_action_collection = 0x7f080097;
        public static int ic_action_discard = 0x7f080098;
        public static int ic_action_edit = 0x7f080099;
        public static int ic_action_edit2 = 0x7f08009a;
        public static int ic_action_main_notes = 0x7f08009b;
        public static int ic_action_new = 0x7f08009c;
        public static int ic_action_notes = 0x7f08009d;
        public static int ic_action_settings = 0x7f08009e;
        public static int ic_action_share = 0x7f08009f;
        public static int ic_action_show_calendar = 0x7f0800a0;
        public static int ic_action_time = 0x7f0800a1;
        public static int ic_action_time_settings = 0x7f0800a2;
        public static int ic_clock_statusbar1 = 0x7f0800ad;
        public static int ic_feature_star = 0x7f0800ae;
        public static int ic_launcher = 0x7f0800b0;
        public static int ic_launcher_background = 0x7f0800b1;
        public static int ic_launcher_foreground = 0x7f0800b2;
        public static int ic_notification_black = 0x7f0800ba;
        public static int ic_notification_green = 0x7f0800bb;
        public static int ic_notification_red = 0x7f0800bc;
        public static int ic_notification_white_stopped = 0x7f0800bd;
        public static int layout_bg_land_radialgrad1 = 0x7f0800c0;
        public static int layout_bg_red2 = 0x7f0800c1;
        public static int layout_bg_start = 0x7f0800c2;
        public static int layout_bg_stop = 0x7f0800c3;
        public static int load_counter_bg = 0x7f0800c4;
        public static int ripple_background = 0x7f08010e;
        public static int sd_clock_anim0 = 0x7f08010f;
        public static int sd_clock_anim1 = 0x7f080110;
        public static int sd_clock_anim2 = 0x7f080111;
        public static int sd_clock_anim3 = 0x7f080112;
        public static int torrovik_logo1 = 0x7f080113;
        public static int torrovik_logo2 = 0x7f080114;
        public static int torrovik_logo_blue_horizontal = 0x7f080115;
        public static int torrovik_logo_icon_large = 0x7f080116;
        public static int snackbar_background = 0x7f080117;
        public static int splash_background = 0x7f080118;
        public static int white_clock_icon = 0x7f08011c;
    }

    public static final class id {
        private id() {}

        public static int about_textview = 0x7f09000e;
        public static int action_about = 0x7f090035;
        public static int action_cancel = 0x7f09003d;
        public static int action_display_documentation = 0x7f090040;
        public static int action_done = 0x7f090042;
        public static int action_export_db = 0x7f090043;
        public static int action_export_to_calendar = 0x7f090044;
        public static int action_export_to_calendar_app = 0x7f090045;
        public static int action_graph = 0x7f090046;
        public static int action_import_db = 0x7f090048;
        public static int action_load_count_list = 0x7f090049;
        public static int action_restore_latest_db = 0x7f09004f;
        public static int action_send_email = 0x7f090050;
        public static int action_set_operator = 0x7f090051;
        public static int action_settings = 0x7f090052;
        public static int action_view_editlog = 0x7f090054;
        public static int activity_time_entries_toolbar = 0x7f090057;
        public static int allProjectsHeader = 0x7f09005c;
        public static int allProjectsHours = 0x7f09005d;
        public static int app_desc_textview = 0x7f090066;
        public static int bar_chart = 0x7f09006f;
        public static int button_cancel = 0x7f09007d;
        public static int button_ok = 0x7f09007e;
        public static int button_paste = 0x7f09007f;
        public static int button_paste_time = 0x7f090080;
        public static int calendar_icon = 0x7f090082;
        public static int cancel_button = 0x7f090084;
        public static int clock_icon = 0x7f090095;
        public static int dayNumber = 0x7f0900ac;
        public static int detailsList = 0x7f0900b8;
        public static int device_id_text = 0x7f0900b9;
        public static int dialog_backup_reminder_text = 0x7f0900ba;
        public static int dialog_edit_box_label = 0x7f0900bc;
        public static int documentation_textview = 0x7f0900c4;
        public static int dowRow = 0x7f0900c5;
        public static int edit_log_toolbar = 0x7f0900d4;
        public static int edit_page_icon = 0x7f0900d5;
        public static int edit_scroll = 0x7f0900d7;
        public static int editlog_listview = 0x7f0900d9;
        public static int editlog_listview_row = 0x7f0900da;
        public static int editlog_listview_row_date = 0x7f0900db;
        public static int editlog_listview_row_msg = 0x7f0900dc;
        public static int editlog_listview_row_projectname = 0x7f0900dd;
        public static int emptyView = 0x7f0900e0;
        public static int eqNumber = 0x7f0900e5;
        public static int equipmentText = 0x7f0900e6;
        public static int generic_editbox = 0x7f0900fc;
        public static int graph_root = 0x7f090101;
        public static int graph_toolbar = 0x7f090102;
        public static int label_project_hours_today = 0x7f090124;
        public static int label_project_hours_total = 0x7f090125;
        public static int label_project_timer = 0x7f090126;
        public static int layout_hours_this_year = 0x7f090129;
        public static int layout_lap_timer_wrapper = 0x7f09012a;
        public static int layout_loads = 0x7f09012b;
        public static int layout_projects_deletebox_edit = 0x7f09012c;
        public static int layout_projects_deletebox_msg = 0x7f09012d;
        public static int layout_projects_timer_wrapper = 0x7f09012e;
        public static int layout_start_stop_wrapper = 0x7f09012f;
        public static int list_view_load_count = 0x7f090138;
        public static int list_view_time_entries = 0x7f090139;
        public static int listview_item_load_count = 0x7f09013a;
        public static int load_count_column_labels = 0x7f09013b;
        public static int load_count_delete = 0x7f09013c;
        public static int load_count_edit = 0x7f09013d;
        public static int load_count_row_date = 0x7f09013e;
        public static int load_count_row_lap_time = 0x7f09013f;
        public static int load_count_toolbar = 0x7f090140;
        public static int monthGrid = 0x7f090160;
        public static int monthHeader = 0x7f090161;
        public static int monthTitle = 0x7f090162;
        public static int nav_graph = 0x7f090183;
        public static int nav_host_fragment_content_main = 0x7f090185;
        public static int nextMonth = 0x7f090190;
        public static int next_week_button = 0x7f090191;
        public static int notes = 0x7f090197;
        public static int notesInfo = 0x7f090198;
        public static int notesText = 0x7f090199;
        public static int notes_toolbar = 0x7f09019a;
        public static int opName = 0x7f0901a1;
        public static int open_folder_icon = 0x7f0901a2;
        public static int operatorBlock = 0x7f0901b1;
        public static int operatorNameText = 0x7f0901b2;
        public static int operator_toolbar = 0x7f0901b3;
        public static int password = 0x7f0901bd;
        public static int plus_icon = 0x7f0901c4;
        public static int prevMonth = 0x7f0901cc;
        public static int prev_week_button = 0x7f0901cd;
        public static int projectName = 0x7f0901d0;
        public static int project_name_label = 0x7f0901d1;
        public static int project_text = 0x7f0901d2;
        public static int projectsListView = 0x7f0901d3;
        public static int projects_header_row = 0x7f0901d4;
        public static int projects_listview_row = 0x7f0901d5;
        public static int projects_listview_row_actions_container = 0x7f0901d6;
        public static int projects_listview_row_button_chart = 0x7f0901d7;
        public static int projects_listview_row_button_delete = 0x7f0901d8;
        public static int projects_listview_row_button_edit = 0x7f0901d9;
        public static int projects_listview_row_button_notes = 0x7f0901da;
        public static int projects_listview_row_button_openhours = 0x7f0901db;
        public static int projects_listview_row_loadcount = 0x7f0901dc;
        public static int projects_listview_row_projecthours = 0x7f0901dd;
        public static int projects_listview_row_projectname = 0x7f0901de;
        public static int projects_toolbar = 0x7f0901df;
        public static int save_button = 0x7f0901ed;
        public static int scrollView = 0x7f0901f6;
        public static int scrollingtext = 0x7f0901f8;
        public static int selectedDate = 0x7f090207;
        public static int settings_container = 0x7f090209;
        public static int settings_icon = 0x7f09020a;
        public static int settings_toolbar = 0x7f09020b;
        public static int snackbar_text = 0x7f090219;
        public static int statsText = 0x7f090230;
        public static int text_add_load = 0x7f09024e;
        public static int text_clock = 0x7f09024f;
        public static int text_hours_this_year = 0x7f090250;
        public static int text_lap_timer = 0x7f090254;
        public static int text_loads_today = 0x7f090255;
        public static int text_loads_total = 0x7f090256;
        public static int text_project_hours_today = 0x7f090257;
        public static int text_project_hours_total = 0x7f090258;
        public static int text_startstop_lap_timer = 0x7f090259;
        public static int text_startstop_project_timer = 0x7f09025a;
        public static int text_version_number = 0x7f09025b;
        public static int time_entries_edit_project_name = 0x7f090263;
        public static int time_entries_info_line = 0x7f090264;
        public static int time_entries_project_name = 0x7f090265;
        public static int time_entry_edit_begin_time_spinner = 0x7f090266;
        public static int time_entry_edit_date_spinner = 0x7f090267;
        public static int time_entry_edit_end_time_spinner = 0x7f090268;
        public static int time_entry_edit_toolbar = 0x7f090269;
        public static int time_entry_listview_row = 0x7f09026a;
        public static int time_entry_listview_row_begin_time = 0x7f09026b;
        public static int time_entry_listview_row_button_delete = 0x7f09026c;
        public static int time_entry_listview_row_button_edit = 0x7f09026d;
        public static int time_entry_listview_row_date = 0x7f09026e;
        public static int time_entry_listview_row_end_time = 0x7f09026f;
        public static int time_entry_listview_row_total_time = 0x7f090270;
        public static int toolbar = 0x7f090275;
        public static int toolbar_icons = 0x7f090276;
        public static int toolbar_text = 0x7f090277;
        public static int toolbar_title = 0x7f090278;
        public static int top_guideline = 0x7f09027b;
        public static int unlock_code_editbox = 0x7f09028b;
        public static int unlock_code_ok_btn = 0x7f09028c;
        public static int viewDataContainer = 0x7f090291;
        public static int viewDataIcon = 0x7f090292;
        public static int viewDataLabel = 0x7f090293;
        public static int x_axis_labels = 0x7f0902a5;
    }

    public static final class layout {
        private layout() {}

        public static int activity_about = 0x7f0c001c;
        public static int activity_documentation = 0x7f0c001d;
        public static int activity_edit_log_view = 0x7f0c001e;
        public static int activity_inapp_calendar = 0x7f0c001f;
        public static int activity_inapp_calendar_day_details = 0x7f0c0020;
        public static int activity_load_count = 0x7f0c0021;
        public static int activity_load_graph = 0x7f0c0022;
        public static int activity_main = 0x7f0c0023;
        public static int activity_notes = 0x7f0c0024;
        public static int activity_operator = 0x7f0c0025;
        public static int activity_projects = 0x7f0c0026;
        public static int activity_registration = 0x7f0c0027;
        public static int activity_settings = 0x7f0c0028;
        public static int activity_time_entries = 0x7f0c0029;
        public static int activity_time_entry_edit = 0x7f0c002a;
        public static int content_main = 0x7f0c002b;
        public static int dialog_backup_reminder = 0x7f0c003c;
        public static int dialog_editbox = 0x7f0c003d;
        public static int dialog_enterpassword = 0x7f0c003e;
        public static int item_day_detail_entry = 0x7f0c0043;
        public static int item_month_day_placeholder = 0x7f0c0044;
        public static int layout_project_delete_prompt = 0x7f0c0045;
        public static int listview_item_editlog = 0x7f0c0046;
        public static int listview_item_load_count = 0x7f0c0047;
        public static int listview_item_project = 0x7f0c0048;
        public static int listview_item_time_entry = 0x7f0c0049;
        public static int snackbar_custom = 0x7f0c0096;
    }

    public static final class menu {
        private menu() {}

        public static int edit_log_view = 0x7f0e0000;
        public static int load_count = 0x7f0e0001;
        public static int menu_main = 0x7f0e0002;
        public static int time_entry_edit = 0x7f0e0003;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }

    public static final class navigation {
        private navigation() {}

        public static int nav_graph = 0x7f100000;
    }

    public static final class raw {
        private raw() {}

        public static int add_load = 0x7f120000;
        public static int error = 0x7f120001;
        public static int nagscreenenabled = 0x7f120002;
        public static int timer_start = 0x7f120003;
        public static int timer_stop = 0x7f120004;
    }

    public static final class string {
        private string() {}

        public static int about = 0x7f13001b;
        public static int about_contact_info = 0x7f13001c;
        public static int action_display_documentation = 0x7f13001d;
        public static int action_edit = 0x7f13001e;
        public static int action_exit_app = 0x7f13001f;
        public static int action_export_db = 0x7f130020;
        public static int action_export_to_calendar = 0x7f130021;
        public static int action_export_to_calendar_app = 0x7f130022;
        public static int action_import_db = 0x7f130023;
        public static int action_load_count_list = 0x7f130024;
        public static int action_open_calendar = 0x7f130025;
        public static int action_open_email = 0x7f130026;
        public static int action_projects_addnew = 0x7f130027;
        public static int action_projects_list = 0x7f130028;
        public static int action_restore_latest_db = 0x7f130029;
        public static int action_send_email = 0x7f13002a;
        public static int action_set_operator = 0x7f13002b;
        public static int action_settings = 0x7f13002c;
        public static int action_show_calendar = 0x7f13002d;
        public static int action_time = 0x7f13002e;
        public static int action_time_entries_addnew = 0x7f13002f;
        public static int action_view_editlog = 0x7f130030;
        public static int actions_text = 0x7f130031;
        public static int add_load_button = 0x7f130032;
        public static int admin_password_reset_code = 0x7f130033;
        public static int admin_password_reset_code_summary = 0x7f130034;
        public static int app_description = 0x7f130036;
        public static int app_description1 = 0x7f130037;
        public static int app_logo1 = 0x7f130038;
        public static int app_name = 0x7f130039;
        public static int app_title = 0x7f13003a;
        public static int backup_reminder_text = 0x7f13003d;
        public static int begin_time_label = 0x7f13003e;
        public static int cancel_button_text = 0x7f13004c;
        public static int cancel_text = 0x7f13004d;
        public static int create_project = 0x7f130055;
        public static int date_spinner = 0x7f130056;
        public static int date_text = 0x7f130057;
        public static int date_time = 0x7f130058;
        public static int date_time_format = 0x7f130059;
        public static int dd_date_fmt = 0x7f13005a;
        public static int dd_edits_paren = 0x7f13005b;
        public static int dd_hours_today = 0x7f13005c;
        public static int dd_loads_today = 0x7f13005d;
        public static int dd_project_notes = 0x7f13005e;
        public static int dd_separator = 0x7f13005f;
        public static int dd_total_hours_all_projects = 0x7f130060;
        public static int dd_total_hours_this_year = 0x7f130061;
        public static int dd_total_loads_this_year = 0x7f130062;
        public static int delete_load = 0x7f130065;
        public static int device_id_label = 0x7f130067;
        public static int device_id_message = 0x7f130068;
        public static int dialog_edit_box = 0x7f130069;
        public static int discard_label = 0x7f13006a;
        public static int documentation_string_1 = 0x7f13006b;
        public static int dow_fri = 0x7f13006c;
        public static int dow_mon = 0x7f13006d;
        public static int dow_sat = 0x7f13006e;
        public static int dow_sun = 0x7f13006f;
        public static int dow_thu = 0x7f130070;
        public static int dow_tue = 0x7f130071;
        public static int dow_wed = 0x7f130072;
        public static int edit_load = 0x7f130074;
        public static int end_time_label = 0x7f130075;
        public static int end_time_text = 0x7f130076;
        public static int equipment_hint = 0x7f130077;
        public static int equipment_label_with_name = 0x7f130078;
        public static int expire_date_label = 0x7f13007c;
        public static int expires_label = 0x7f13007d;
        public static int inapp_calendar_next = 0x7f130084;
        public static int inapp_calendar_no_exported_entries_for_this_day = 0x7f130085;
        public static int inapp_calendar_placeholder_month = 0x7f130086;
        public static int inapp_calendar_prev = 0x7f130087;
        public static int inapp_calendar_title = 0x7f130088;
        public static int inapp_calendar_total_hours_for_all_projects = 0x7f130089;
        public static int inapp_calendar_unknown_date = 0x7f13008a;
        public static int inapp_calendar_view_data = 0x7f13008b;
        public static int lap_time = 0x7f13008e;
        public static int layout_hours = 0x7f13008f;
        public static int layout_hours_this_year = 0x7f130090;
        public static int layout_hours_this_year_placeholder = 0x7f130091;
        public static int layout_hours_total_placeholder = 0x7f130092;
        public static int layout_lap_timer = 0x7f130093;
        public static int layout_lap_timer_placeholder = 0x7f130094;
        public static int layout_loads_today = 0x7f130095;
        public static int layout_loads_today_placeholder = 0x7f130096;
        public static int layout_loads_total = 0x7f130097;
        public static int layout_loads_total_placeholder = 0x7f130098;
        public static int layout_project_timer = 0x7f130099;
        public static int layout_time_placeholder = 0x7f13009a;
        public static int layout_today = 0x7f13009b;
        public static int layout_total = 0x7f13009c;
        public static int load_added_message = 0x7f13009d;
        public static int load_count = 0x7f13009e;
        public static int new_date_time_format = 0x7f130106;
        public static int next_arrow = 0x7f130107;
        public static int next_week_text = 0x7f130108;
        public static int notes_hint = 0x7f13010b;
        public static int notes_info_text = 0x7f13010c;
        public static int ok_text = 0x7f13010d;
        public static int operator_and_equipment_name = 0x7f13010e;
        public static int operator_details = 0x7f13010f;
        public static int operator_hint = 0x7f130110;
        public static int operator_info = 0x7f130111;
        public static int operator_label_with_name = 0x7f130112;
        public static int paste_date = 0x7f130114;
        public static int paste_time = 0x7f130115;
        public static int pref_admin_password = 0x7f13011a;
        public static int pref_admin_password_dialog_title = 0x7f13011b;
        public static int pref_admin_password_summary = 0x7f13011c;
        public static int pref_all_day_appointments = 0x7f13011d;
        public static int pref_all_day_appointments_summary = 0x7f13011e;
        public static int pref_both_timers_off = 0x7f13011f;
        public static int pref_both_timers_off_summary = 0x7f130120;
        public static int pref_category_appearance_and_behaviour = 0x7f130121;
        public static int pref_category_cloud_sync = 0x7f130122;
        public static int pref_category_export_options = 0x7f130123;
        public static int pref_category_features = 0x7f130124;
        public static int pref_category_security = 0x7f130125;
        public static int pref_category_sounds = 0x7f130126;
        public static int pref_category_system = 0x7f130127;
        public static int pref_click_anywhere_summary = 0x7f130128;
        public static int pref_click_anywhere_title = 0x7f130129;
        public static int pref_cloud_sync_enable_summary = 0x7f13012a;
        public static int pref_cloud_sync_enable_title = 0x7f13012b;
        public static int pref_display_decimal_summary = 0x7f13012c;
        public static int pref_display_decimal_title = 0x7f13012d;
        public static int pref_display_device_id = 0x7f13012e;
        public static int pref_enable_security = 0x7f13012f;
        public static int pref_enable_security_summary = 0x7f130130;
        public static int pref_export_calendar_summary = 0x7f130131;
        public static int pref_export_calendar_title = 0x7f130132;
        public static int pref_feature_add_operator_name = 0x7f130133;
        public static int pref_feature_add_operator_name_summary = 0x7f130134;
        public static int pref_feature_notes = 0x7f130135;
        public static int pref_feature_notes_summary = 0x7f130136;
        public static int pref_feature_save_yearly_time_to_calendar = 0x7f130137;
        public static int pref_feature_save_yearly_time_to_calendar_summary = 0x7f130138;
        public static int pref_feature_stop_clock_when_midnight = 0x7f130139;
        public static int pref_feature_stop_clock_when_midnight_summary = 0x7f13013a;
        public static int pref_feature_stop_clock_when_power_pulled = 0x7f13013b;
        public static int pref_feature_stop_clock_when_power_pulled_summary = 0x7f13013c;
        public static int pref_notification_timeout = 0x7f13013d;
        public static int pref_notification_timeout_summary = 0x7f13013e;
        public static int pref_show_backup_reminder = 0x7f13013f;
        public static int pref_show_backup_reminder_summary = 0x7f130140;
        public static int pref_timer_sounds_enabled = 0x7f130141;
        public static int pref_timer_sounds_enabled_summary = 0x7f130142;
        public static int pref_user_password = 0x7f130143;
        public static int pref_user_password_summary = 0x7f130144;
        public static int prev_arrow = 0x7f130146;
        public static int prev_week_text = 0x7f130147;
        public static int project_chart = 0x7f130148;
        public static int project_chart_icon = 0x7f130149;
        public static int project_delete_hint = 0x7f13014a;
        public static int project_delete_icon = 0x7f13014b;
        public static int project_delete_text = 0x7f13014c;
        public static int project_edit_icon = 0x7f13014d;
        public static int project_hours_icon = 0x7f13014e;
        public static int project_name_label = 0x7f13014f;
        public static int project_not_found_text = 0x7f130150;
        public static int project_notes_icon = 0x7f130151;
        public static int registration_hint = 0x7f130154;
        public static int save_button_text = 0x7f130155;
        public static int save_label = 0x7f130156;
        public static int start_label = 0x7f13015f;
        public static int start_stop_lap_timer = 0x7f130160;
        public static int start_stop_project_timer = 0x7f130161;
        public static int start_time_text = 0x7f130162;
        public static int stop_label = 0x7f130167;
        public static int stopped_label = 0x7f130168;
        public static int time_entry_delete_icon = 0x7f13016d;
        public static int time_entry_edit_icon = 0x7f13016e;
        public static int title_activity_documentation = 0x7f13016f;
        public static int title_activity_edit_log_view = 0x7f130170;
        public static int title_activity_graph = 0x7f130171;
        public static int title_activity_load_count = 0x7f130172;
        public static int title_activity_notes = 0x7f130173;
        public static int title_activity_operator = 0x7f130174;
        public static int title_activity_projects = 0x7f130175;
        public static int title_activity_projects_chart = 0x7f130176;
        public static int title_activity_registration = 0x7f130177;
        public static int title_activity_settings = 0x7f130178;
        public static int title_activity_time_entries = 0x7f130179;
        public static int title_activity_time_entry_edit = 0x7f13017a;
        public static int title_bar_no_project = 0x7f13017b;
        public static int title_bar_project_name_not_defined = 0x7f13017c;
        public static int toolbar_clock_icon_description = 0x7f13017d;
        public static int total_loads_text = 0x7f13017e;
        public static int total_time_text = 0x7f13017f;
        public static int unlock_code_label = 0x7f130180;
        public static int unlock_code_ok = 0x7f130181;
        public static int user_password_hint = 0x7f130182;
        public static int version_label = 0x7f130185;
        public static int view_graph = 0x7f130186;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_TorrovikTimeclock2025 = 0x7f140078;
        public static int CustomPopupMenu = 0x7f140124;
        public static int Theme_TorrovikTimeclock2025 = 0x7f140299;
        public static int Theme_TorrovikTimeclock2025_Splash = 0x7f14029a;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f160000;
        public static int data_extraction_rules = 0x7f160001;
        public static int file_paths = 0x7f160002;
        public static int preferences = 0x7f160003;
    }
}
