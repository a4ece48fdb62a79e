/*
 * Holds a fixed table of named int constants with no behavior, so other code can use these values
 * by name instead of by number.
 */
package app.social;

/**
 * Declared final and containing only static constants, it serves purely as a namespace. Because
 * each field is a compile-time constant, the value is copied into every class that reads it, so
 * changing a value here requires rebuilding those classes as well. The same property lets these
 * fields be used as switch case labels.
 */
public final class ViewIds {
  public static final int action0 = 2131361798;
  public static final int action_bar = 2131361799;
  public static final int action_bar_activity_content = 2131361800;
  public static final int action_bar_container = 2131361801;
  public static final int action_bar_root = 2131361802;
  public static final int action_bar_spinner = 2131361803;
  public static final int action_bar_subtitle = 2131361804;
  public static final int action_bar_title = 2131361805;
  public static final int action_container = 2131361806;
  public static final int action_context_bar = 2131361807;
  public static final int action_divider = 2131361808;
  public static final int action_image = 2131361809;
  public static final int action_menu_divider = 2131361810;
  public static final int action_menu_presenter = 2131361811;
  public static final int action_mode_bar = 2131361812;
  public static final int action_mode_bar_stub = 2131361813;
  public static final int action_mode_close_button = 2131361814;
  public static final int action_text = 2131361815;
  public static final int actions = 2131361816;
  public static final int activity_chooser_view_content = 2131361817;
  public static final int add = 2131361818;
  public static final int alertTitle = 2131361819;
  /**
   * Values rise in declaration order but are not contiguous: alertTitle is followed by async at
   * three higher. Code must not work out one constant from another by adding an offset.
   */
  public static final int async = 2131361822;
  public static final int auto = 2131361823;
  public static final int blocking = 2131361827;
  public static final int bottom = 2131361828;
  public static final int bottomsheet_text = 2131361829;
  public static final int btnBack = 2131361830;
  public static final int btnClose = 2131361831;
  public static final int btnExit = 2131361832;
  public static final int btnUpdate = 2131361833;
  public static final int buttonPanel = 2131361834;
  public static final int cancel_action = 2131361835;
  public static final int center = 2131361836;
  public static final int checkbox = 2131361840;
  public static final int chronometer = 2131361841;
  public static final int container = 2131361845;
  public static final int content = 2131361846;
  public static final int contentPanel = 2131361847;
  public static final int coordinator = 2131361848;
  public static final int custom = 2131361849;
  public static final int customPanel = 2131361850;
  public static final int decor_content_parent = 2131361851;
  public static final int default_activity_button = 2131361852;
  public static final int design_bottom_sheet = 2131361853;
  public static final int design_menu_item_action_area = 2131361854;
  public static final int design_menu_item_action_area_stub = 2131361855;
  public static final int design_menu_item_text = 2131361856;
  public static final int design_navigation_view = 2131361857;
  public static final int dialogTitle = 2131361858;
  public static final int edit_query = 2131361862;
  public static final int end = 2131361863;
  public static final int end_padder = 2131361864;
  public static final int expand_activities_button = 2131361868;
  public static final int expanded_menu = 2131361869;
  public static final int fill = 2131361870;
  public static final int filled = 2131361873;
  public static final int fixed = 2131361874;
  public static final int forever = 2131361875;
  public static final int ghost_view = 2131361876;
  public static final int group_divider = 2131361878;
  public static final int home = 2131361880;
  public static final int icon = 2131361882;
  public static final int icon_group = 2131361883;
  public static final int image = 2131361885;
  public static final int info = 2131361886;
  public static final int italic = 2131361888;
  public static final int item_touch_helper_previous_elevation = 2131361889;
  public static final int labeled = 2131361890;
  public static final int largeLabel = 2131361891;
  public static final int left = 2131361893;
  public static final int line1 = 2131361894;
  public static final int line3 = 2131361895;
  public static final int listMode = 2131361896;
  public static final int list_item = 2131361897;
  public static final int loading = 2131361898;
  public static final int masked = 2131361899;
  public static final int media_actions = 2131361900;
  public static final int message = 2131361901;
  public static final int mini = 2131361903;
  public static final int mtrl_child_content_container = 2131361904;
  public static final int mtrl_internal_children_alpha_tag = 2131361905;
  public static final int multiply = 2131361906;
  public static final int navigation_header_container = 2131361907;
  public static final int none = 2131361909;
  public static final int normal = 2131361910;
  public static final int notification_background = 2131361911;
  public static final int notification_main_column = 2131361912;
  public static final int notification_main_column_container = 2131361913;
  public static final int outline = 2131361914;
  public static final int outside_sheet = 2131361915;
  public static final int parallax = 2131361917;
  public static final int parentPanel = 2131361919;
  public static final int parent_matrix = 2131361920;
  public static final int pin = 2131361922;
  public static final int progress_circular = 2131361923;
  public static final int progress_horizontal = 2131361924;
  public static final int radio = 2131361925;
  public static final int recyclerView = 2131361926;
  public static final int right = 2131361927;
  public static final int right_icon = 2131361928;
  public static final int right_side = 2131361929;
  public static final int save_image_matrix = 2131361930;
  public static final int save_non_transition_alpha = 2131361931;
  public static final int save_scale_type = 2131361932;
  public static final int screen = 2131361933;
  public static final int scrollIndicatorDown = 2131361935;
  public static final int scrollIndicatorUp = 2131361936;
  public static final int scrollView = 2131361937;
  public static final int scrollable = 2131361938;
  public static final int search_badge = 2131361939;
  public static final int search_bar = 2131361940;
  public static final int search_button = 2131361941;
  public static final int search_close_btn = 2131361942;
  public static final int search_edit_frame = 2131361943;
  public static final int search_go_btn = 2131361944;
  public static final int search_mag_icon = 2131361945;
  public static final int search_plate = 2131361946;
  public static final int search_src_text = 2131361947;
  public static final int search_voice_btn = 2131361948;
  public static final int select_dialog_listview = 2131361949;
  public static final int selected = 2131361950;
  public static final int shareIcon = 2131361951;
  public static final int shareTitle = 2131361952;
  public static final int shortcut = 2131361953;
  public static final int smallLabel = 2131361957;
  public static final int snackbar_action = 2131361958;
  public static final int snackbar_text = 2131361959;
  public static final int spacer = 2131361962;
  public static final int split_action_bar = 2131361963;
  public static final int src_atop = 2131361966;
  public static final int src_in = 2131361967;
  public static final int src_over = 2131361968;
  public static final int start = 2131361970;
  public static final int status_bar_latest_event_content = 2131361971;
  public static final int stretch = 2131361972;
  public static final int submenuarrow = 2131361973;
  public static final int submit_area = 2131361974;
  public static final int tabMode = 2131361975;
  public static final int tag_transition_group = 2131361976;
  public static final int tag_unhandled_key_event_manager = 2131361977;
  public static final int tag_unhandled_key_listeners = 2131361978;
  public static final int text = 2131361979;
  public static final int text2 = 2131361980;
  public static final int textSpacerNoButtons = 2131361981;
  public static final int textSpacerNoTitle = 2131361982;
  public static final int text_input_password_toggle = 2131361984;
  public static final int textinput_counter = 2131361985;
  public static final int textinput_error = 2131361986;
  public static final int textinput_helper_text = 2131361987;
  public static final int time = 2131361988;
  public static final int title = 2131361990;
  public static final int titleBar = 2131361991;
  public static final int titleDividerNoCustom = 2131361992;
  public static final int title_template = 2131361993;
  public static final int toastPopupIcon = 2131361994;
  public static final int toastPopupMessage = 2131361995;
  public static final int top = 2131361996;
  public static final int topPanel = 2131361997;
  public static final int touch_outside = 2131361998;
  public static final int transition_current_scene = 2131361999;
  public static final int transition_layout_save = 2131362000;
  public static final int transition_position = 2131362001;
  public static final int transition_scene_layoutid_cache = 2131362002;
  public static final int transition_transform = 2131362003;
  public static final int txtTitle = 2131362004;
  public static final int uniform = 2131362005;
  public static final int unlabeled = 2131362006;
  public static final int up = 2131362007;
  public static final int view_offset_helper = 2131362009;
  public static final int visible = 2131362010;
  public static final int webview = 2131362011;
  public static final int webview_parent = 2131362012;
  /**
   * The last and highest value in the table; each name maps to a distinct number, so equal values
   * never stand for two different names.
   */
  public static final int wrap_content = 2131362015;
}
