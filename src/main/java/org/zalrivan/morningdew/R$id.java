/*
 * Gives 1118 names one fixed int each, as public static final fields whose values rise by exactly
 * one in declaration order, from 2131361792 for the first to 2131362909 for the last, so no two
 * fields share a value. The declarations are sorted by raw character code, not by dictionary
 * rules: every capitalised name comes first, digits sort before letters, and an underscore sorts
 * after capital letters but before lowercase ones. The type holds no mutable state and no methods;
 * callers read the fields directly, and because each is a compile-time constant the Java compiler
 * copies its number into every class that names it.
 */
package org.zalrivan.morningdew;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated from outside; the fields are reached as static members of the type. The '$' is an
 * ordinary legal identifier character, so Java source names the type as R$id, for example
 * R$id.ALT.
 */
public final class R$id {
  /**
   * Base of the numbering: any field's value is 2131361792 plus its zero-based position in
   * declaration order, so BLOCK, the second field, is 2131361793 and the 30th field, accelerate,
   * is 2131361792 + 29 = 2131361821. Working a value out from this formula only holds while no
   * field is added or removed above it.
   */
  public static final int ALT = 2131361792;
  
  public static final int BLOCK = 2131361793;
  
  public static final int BOTH = 2131361794;
  
  /**
   * Not the same field as lowercase bottom further down (2131361918): Java names are
   * case-sensitive, so both compile, and writing one where the other was meant raises no error but
   * yields a value 123 apart.
   */
  public static final int BOTTOM = 2131361795;
  
  public static final int BOTTOM_END = 2131361796;
  
  /**
   * BOTTOM, BOTTOM_END and BOTTOM_START share a prefix, and the shorter name comes first; after
   * the shared 'BOTTOM_', 'E' (69) sorts before 'S' (83).
   */
  public static final int BOTTOM_START = 2131361797;
  
  /**
   * Placed after the BOTTOM group and before CTRL because ordering compares raw character codes:
   * the second letter 'a' (97) of Bar is above the 'O' (79) of BOTTOM, while its first letter 'B'
   * keeps it ahead of CTRL.
   */
  public static final int Bar = 2131361798;
  
  public static final int CTRL = 2131361799;
  
  public static final int FUNCTION = 2131361800;
  
  /**
   * Follows FUNCTION because 'U' (85) is below 'i' (105); mixed-case names are interleaved with
   * all-capital ones by the same code comparison rather than kept in a separate group.
   */
  public static final int FixedBehind = 2131361801;
  
  public static final int FixedFront = 2131361802;
  
  /**
   * Capital-L Line (2131361803) and lowercase line (2131362314) are separate constants 511 apart;
   * any matching of names against these fields has to stay case-sensitive to tell them apart.
   */
  public static final int Line = 2131361803;
  
  public static final int META = 2131361804;
  
  /**
   * Comes after META since its second character 'a' (97) is above 'E' (69); the same comparison
   * puts NO_DEBUG after NORMAL, because '_' (95) is above 'R' (82).
   */
  public static final int MatchLayout = 2131361805;
  
  /**
   * Has a lowercase twin, none, at 2131362477, which is 671 higher; the two are distinct fields,
   * not aliases of one value.
   */
  public static final int NONE = 2131361806;
  
  public static final int NORMAL = 2131361807;
  
  public static final int NO_DEBUG = 2131361808;
  
  public static final int SELECT = 2131361809;
  
  public static final int SHIFT = 2131361810;
  
  public static final int SHOW_ALL = 2131361811;
  
  public static final int SHOW_PATH = 2131361812;
  
  public static final int SHOW_PROGRESS = 2131361813;
  
  public static final int SYM = 2131361814;
  
  /**
   * Scale (2131361815) and lowercase scale (2131362571) differ only in case and are 756 apart,
   * while Translate has no lowercase counterpart, so whether a name exists in the other case can't
   * be inferred from its twin.
   */
  public static final int Scale = 2131361815;
  
  public static final int TOP = 2131361816;
  
  public static final int TOP_END = 2131361817;
  
  public static final int TOP_START = 2131361818;
  
  /**
   * Lowercase triangle is 2131362739, 920 above this value; as with the other case-only pairs, the
   * two are unrelated numbers.
   */
  public static final int TRIANGLE = 2131361819;
  
  public static final int Translate = 2131361820;
  
  /**
   * First name starting with a lowercase letter; the 29 fields before it, at positions 0 to 28,
   * all begin with a capital, since every capital letter code (65 to 90) is below every lowercase
   * one (97 to 122).
   */
  public static final int accelerate = 2131361821;
  
  public static final int accessibility_action_clickable_span = 2131361822;
  
  /**
   * The numbered siblings _0 to _31 are sorted as text, not as numbers, so a value is not the base
   * plus the suffix: _0 is 2131361823 but _9 is 2131361854, not 2131361823 + 9 = 2131361832.
   */
  public static final int accessibility_custom_action_0 = 2131361823;
  
  public static final int accessibility_custom_action_1 = 2131361824;
  
  /**
   * Directly follows _1 because "1" and "10" share their first character and the shorter string
   * sorts first; _2 comes only after _19, at 2131361835.
   */
  public static final int accessibility_custom_action_10 = 2131361825;
  
  public static final int accessibility_custom_action_11 = 2131361826;
  
  public static final int accessibility_custom_action_12 = 2131361827;
  
  public static final int accessibility_custom_action_13 = 2131361828;
  
  public static final int accessibility_custom_action_14 = 2131361829;
  
  public static final int accessibility_custom_action_15 = 2131361830;
  
  public static final int accessibility_custom_action_16 = 2131361831;
  
  public static final int accessibility_custom_action_17 = 2131361832;
  
  public static final int accessibility_custom_action_18 = 2131361833;
  
  public static final int accessibility_custom_action_19 = 2131361834;
  
  public static final int accessibility_custom_action_2 = 2131361835;
  
  public static final int accessibility_custom_action_20 = 2131361836;
  
  public static final int accessibility_custom_action_21 = 2131361837;
  
  public static final int accessibility_custom_action_22 = 2131361838;
  
  public static final int accessibility_custom_action_23 = 2131361839;
  
  public static final int accessibility_custom_action_24 = 2131361840;
  
  public static final int accessibility_custom_action_25 = 2131361841;
  
  public static final int accessibility_custom_action_26 = 2131361842;
  
  public static final int accessibility_custom_action_27 = 2131361843;
  
  public static final int accessibility_custom_action_28 = 2131361844;
  
  public static final int accessibility_custom_action_29 = 2131361845;
  
  /**
   * Follows _29 (2131361845) and precedes _30 (2131361847), so stepping the suffix from 2 to 3
   * raises the value by 11, from 2131361835 to 2131361846.
   */
  public static final int accessibility_custom_action_3 = 2131361846;
  
  public static final int accessibility_custom_action_30 = 2131361847;
  
  public static final int accessibility_custom_action_31 = 2131361848;
  
  /**
   * From _4 to _9 no two-digit suffix falls in between, so each value is exactly one above the
   * last: _4 is 2131361849 and _5 is 2131361850.
   */
  public static final int accessibility_custom_action_4 = 2131361849;
  
  public static final int accessibility_custom_action_5 = 2131361850;
  
  public static final int accessibility_custom_action_6 = 2131361851;
  
  public static final int accessibility_custom_action_7 = 2131361852;
  
  public static final int accessibility_custom_action_8 = 2131361853;
  
  public static final int accessibility_custom_action_9 = 2131361854;
  
  /**
   * The digit '0' (48) sorts below every letter, so action0 precedes actionDown even though both
   * begin with "action".
   */
  public static final int action0 = 2131361855;
  
  public static final int actionDown = 2131361856;
  
  public static final int actionDownUp = 2131361857;
  
  public static final int actionUp = 2131361858;
  
  /**
   * Follows actionUp because '_' (95) is above every capital letter, including the 'U' (85) of
   * actionUp, yet below every lowercase letter, which is why actions, with 's' (115) after
   * "action", lands after action_text.
   */
  public static final int action_bar = 2131361859;
  
  public static final int action_bar_activity_content = 2131361860;
  
  public static final int action_bar_container = 2131361861;
  
  public static final int action_bar_root = 2131361862;
  
  public static final int action_bar_spinner = 2131361863;
  
  public static final int action_bar_subtitle = 2131361864;
  
  public static final int action_bar_title = 2131361865;
  
  public static final int action_container = 2131361866;
  
  public static final int action_context_bar = 2131361867;
  
  public static final int action_divider = 2131361868;
  
  public static final int action_image = 2131361869;
  
  public static final int action_menu_divider = 2131361870;
  
  public static final int action_menu_presenter = 2131361871;
  
  public static final int action_mode_bar = 2131361872;
  
  public static final int action_mode_bar_stub = 2131361873;
  
  public static final int action_mode_close_button = 2131361874;
  
  public static final int action_text = 2131361875;
  
  public static final int actions = 2131361876;
  
  public static final int activity_chooser_view_content = 2131361877;
  
  public static final int add = 2131361878;
  
  public static final int adjust_height = 2131361879;
  
  public static final int adjust_width = 2131361880;
  
  public static final int alertTitle = 2131361881;
  
  public static final int aligned = 2131361882;
  
  /**
   * A name that is a prefix of another sorts before it, so all (2131361883) precedes allStates
   * (2131361884); they are adjacent only because no other name falls between them.
   */
  public static final int all = 2131361883;
  
  public static final int allStates = 2131361884;
  
  public static final int always = 2131361885;
  
  public static final int animateToEnd = 2131361886;
  
  public static final int animateToStart = 2131361887;
  
  public static final int antiClockwise = 2131361888;
  
  public static final int anticipate = 2131361889;
  
  public static final int app_bar = 2131361890;
  
  public static final int arc = 2131361891;
  
  public static final int asConfigured = 2131361892;
  
  public static final int async = 2131361893;
  
  public static final int auto = 2131361894;
  
  public static final int autoComplete = 2131361895;
  
  public static final int autoCompleteToEnd = 2131361896;
  
  public static final int autoCompleteToStart = 2131361897;
  
  /**
   * Comes after the autoComplete names because its fifth character 'm' (109) is above the capital
   * 'C' (67) of autoComplete, even though "automatic" would precede "autoComplete" in a
   * case-insensitive sort.
   */
  public static final int automatic = 2131361898;
  
  public static final int background = 2131361899;
  
  public static final int background_view = 2131361900;
  
  public static final int badge_view = 2131361901;
  
  public static final int badge_view_fb = 2131361902;
  
  public static final int banner_indicator_container = 2131361903;
  
  public static final int banner_view = 2131361904;
  
  public static final int bar_determinate = 2131361905;
  
  public static final int bar_indeterminate = 2131361906;
  
  public static final int bar_query = 2131361907;
  
  public static final int barrier = 2131361908;
  
  public static final int base_popup_content_root = 2131361909;
  
  public static final int baseline = 2131361910;
  
  public static final int beginOnFirstDraw = 2131361911;
  
  public static final int beginning = 2131361912;
  
  public static final int bestChoice = 2131361913;
  
  public static final int blocking = 2131361914;
  
  public static final int bold = 2131361915;
  
  public static final int bold_italic = 2131361916;
  
  public static final int borderless = 2131361917;
  
  public static final int bottom = 2131361918;
  
  public static final int bottomBar = 2131361919;
  
  public static final int bounce = 2131361920;
  
  public static final int bounceBoth = 2131361921;
  
  public static final int bounceEnd = 2131361922;
  
  public static final int bounceStart = 2131361923;
  
  public static final int box_count = 2131361924;
  
  public static final int brightnessSaturationFade = 2131361925;
  
  public static final int browser_actions_header_text = 2131361926;
  
  public static final int browser_actions_menu_item_icon = 2131361927;
  
  public static final int browser_actions_menu_item_text = 2131361928;
  
  public static final int browser_actions_menu_items = 2131361929;
  
  public static final int browser_actions_menu_view = 2131361930;
  
  public static final int btn_bug = 2131361931;
  
  public static final int btn_delete = 2131361932;
  
  public static final int btn_feedback = 2131361933;
  
  public static final int btn_font_def = 2131361934;
  
  public static final int btn_font_less = 2131361935;
  
  public static final int btn_font_plus = 2131361936;
  
  public static final int btn_restart = 2131361937;
  
  public static final int btn_start = 2131361938;
  
  /**
   * Keeping the table sorted and gap-free means that inserting a name between button (2131361939)
   * and buttonPanel (2131361940) moves buttonPanel and every later field up by one; since the
   * values are inlined, every class that uses any of them has to be recompiled in the same build.
   */
  public static final int button = 2131361939;
  
  public static final int buttonPanel = 2131361940;
  
  public static final int cache_measures = 2131361941;
  
  public static final int cancel_action = 2131361942;
  
  public static final int cancel_button = 2131361943;
  
  public static final int carbon_actionButton = 2131361944;
  
  public static final int carbon_autoCompleteLayoutRowText = 2131361945;
  
  public static final int carbon_autoCompleteResults = 2131361946;
  
  public static final int carbon_autoCompleteSearch = 2131361947;
  
  /**
   * Capitals after the underscore still sort before the underscore itself: carbon_bannerIcon
   * precedes carbon_bannerText (2131361949), which precedes carbon_banner_buttons (2131361950)
   * because 'T' (84) is below '_' (95).
   */
  public static final int carbon_bannerIcon = 2131361948;
  
  public static final int carbon_bannerText = 2131361949;
  
  public static final int carbon_banner_buttons = 2131361950;
  
  public static final int carbon_banner_content = 2131361951;
  
  public static final int carbon_bottomDivider = 2131361952;
  
  public static final int carbon_bottomSheetRecycler = 2131361953;
  
  public static final int carbon_bottomSheetTitle = 2131361954;
  
  public static final int carbon_bubble = 2131361955;
  
  public static final int carbon_buttonContainer = 2131361956;
  
  public static final int carbon_buttonNegative = 2131361957;
  
  public static final int carbon_chipCheck = 2131361958;
  
  public static final int carbon_chipClose = 2131361959;
  
  public static final int carbon_chipContent = 2131361960;
  
  public static final int carbon_chipText = 2131361961;
  
  public static final int carbon_clear = 2131361962;
  
  public static final int carbon_copy = 2131361963;
  
  public static final int carbon_counter = 2131361964;
  
  public static final int carbon_cut = 2131361965;
  
  public static final int carbon_dialogText = 2131361966;
  
  public static final int carbon_error = 2131361967;
  
  public static final int carbon_groupExpandedIndicator = 2131361968;
  
  public static final int carbon_groupText = 2131361969;
  
  public static final int carbon_input = 2131361970;
  
  public static final int carbon_inputLayoutContainer = 2131361971;
  
  public static final int carbon_itemCheckText = 2131361972;
  
  public static final int carbon_itemText = 2131361973;
  
  public static final int carbon_label = 2131361974;
  
  public static final int carbon_mask = 2131361975;
  
  public static final int carbon_menuContainer = 2131361976;
  
  public static final int carbon_menuContent = 2131361977;
  
  public static final int carbon_menuStrip = 2131361978;
  
  public static final int carbon_messageText = 2131361979;
  
  public static final int carbon_panelExpandedIndicator = 2131361980;
  
  public static final int carbon_paste = 2131361981;
  
  public static final int carbon_popupContainer = 2131361982;
  
  public static final int carbon_popupContent = 2131361983;
  
  public static final int carbon_progressDialogText = 2131361984;
  
  public static final int carbon_selectAll = 2131361985;
  
  public static final int carbon_showPassword = 2131361986;
  
  public static final int carbon_snackbarContent = 2131361987;
  
  public static final int carbon_table = 2131361988;
  
  public static final int carbon_tableFooter = 2131361989;
  
  public static final int carbon_tableHeader = 2131361990;
  
  public static final int carbon_tableHeaderText = 2131361991;
  
  public static final int carbon_tablePageNumbers = 2131361992;
  
  public static final int carbon_tableRowNumber = 2131361993;
  
  public static final int carbon_toolbarContent = 2131361994;
  
  public static final int carbon_toolbarIcon = 2131361995;
  
  public static final int carbon_toolbarTitle = 2131361996;
  
  public static final int carbon_topDivider = 2131361997;
  
  public static final int carbon_voiceInput = 2131361998;
  
  public static final int carbon_window = 2131361999;
  
  public static final int carbon_windowContent = 2131362000;
  
  public static final int carbon_windowTitle = 2131362001;
  
  public static final int carryVelocity = 2131362002;
  
  public static final int cb_check = 2131362003;
  
  public static final int cb_choose = 2131362004;
  
  public static final int cb_clear_last_login_date = 2131362005;
  
  public static final int cb_finish = 2131362006;
  
  public static final int cb_lang = 2131362007;
  
  public static final int center = 2131362008;
  
  public static final int center_horizontal = 2131362009;
  
  public static final int center_vertical = 2131362010;
  
  public static final int chain = 2131362011;
  
  public static final int chains = 2131362012;
  
  public static final int chat_button1 = 2131362013;
  
  public static final int chat_button2 = 2131362014;
  
  public static final int chat_float_btn = 2131362015;
  
  public static final int chat_popup = 2131362016;
  
  /**
   * This field and checkbox (2131362018) differ only by the underscore; '_' (95) is below 'b'
   * (98), so the underscored form comes first. The same pattern gives tool_bar 2131362723 and
   * toolbar 2131362724.
   */
  public static final int check_box = 2131362017;
  
  public static final int checkbox = 2131362018;
  
  public static final int checked = 2131362019;
  
  public static final int chip = 2131362020;
  
  public static final int chip1 = 2131362021;
  
  public static final int chip2 = 2131362022;
  
  public static final int chip3 = 2131362023;
  
  /**
   * chip1 to chip3 sit between chip and chip_group because digits (48 to 57) are below '_' (95);
   * chip_group is 2131362024, four above chip at 2131362020.
   */
  public static final int chip_group = 2131362024;
  
  public static final int chronometer = 2131362025;
  
  public static final int circle_center = 2131362026;
  
  public static final int circular = 2131362027;
  
  public static final int circular_determinate = 2131362028;
  
  public static final int circular_indeterminate = 2131362029;
  
  public static final int cl_analytics_layout = 2131362030;
  
  public static final int cl_container = 2131362031;
  
  public static final int cl_content = 2131362032;
  
  public static final int cl_crash_layout = 2131362033;
  
  public static final int cl_font = 2131362034;
  
  public static final int cl_notebook = 2131362035;
  
  public static final int cl_recommend_app = 2131362036;
  
  public static final int cl_root = 2131362037;
  
  public static final int cl_sync_layout = 2131362038;
  
  public static final int clear = 2131362039;
  
  public static final int clear_text = 2131362040;
  
  public static final int clip_horizontal = 2131362041;
  
  public static final int clip_vertical = 2131362042;
  
  public static final int clockwise = 2131362043;
  
  public static final int closest = 2131362044;
  
  public static final int collapseActionView = 2131362045;
  
  public static final int column = 2131362046;
  
  public static final int column_reverse = 2131362047;
  
  public static final int com_facebook_body_frame = 2131362048;
  
  public static final int com_facebook_button_xout = 2131362049;
  
  public static final int com_facebook_device_auth_instructions = 2131362050;
  
  public static final int com_facebook_fragment_container = 2131362051;
  
  public static final int com_facebook_login_fragment_progress_bar = 2131362052;
  
  public static final int com_facebook_smart_instructions_0 = 2131362053;
  
  public static final int com_facebook_smart_instructions_or = 2131362054;
  
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362055;
  
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131362056;
  
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362057;
  
  public static final int confirm_button = 2131362058;
  
  public static final int confirmation_code = 2131362059;
  
  public static final int constraint = 2131362060;
  
  public static final int container = 2131362061;
  
  public static final int content = 2131362062;
  
  public static final int contentPanel = 2131362063;
  
  public static final int contiguous = 2131362064;
  
  public static final int continuous = 2131362065;
  
  public static final int continuousVelocity = 2131362066;
  
  public static final int controls = 2131362067;
  
  public static final int coordinator = 2131362068;
  
  public static final int copy = 2131362069;
  
  public static final int cos = 2131362070;
  
  public static final int counterclockwise = 2131362071;
  
  public static final int currentState = 2131362072;
  
  public static final int custom = 2131362073;
  
  public static final int customPanel = 2131362074;
  
  public static final int customactivityoncrash_error_activity_image = 2131362075;
  
  public static final int customactivityoncrash_error_activity_more_info_button = 2131362076;
  
  public static final int customactivityoncrash_error_activity_restart_button = 2131362077;
  
  public static final int cut = 2131362078;
  
  public static final int cv_root = 2131362079;
  
  public static final int dark = 2131362080;
  
  public static final int dataBinding = 2131362081;
  
  public static final int date_picker_actions = 2131362082;
  
  public static final int decelerate = 2131362083;
  
  public static final int decelerateAndComplete = 2131362084;
  
  public static final int decor_content_parent = 2131362085;
  
  public static final int default_activity_button = 2131362086;
  
  public static final int delete = 2131362087;
  
  public static final int deltaRelative = 2131362088;
  
  public static final int dependency_ordering = 2131362089;
  
  public static final int design_bottom_sheet = 2131362090;
  
  public static final int design_menu_item_action_area = 2131362091;
  
  public static final int design_menu_item_action_area_stub = 2131362092;
  
  public static final int design_menu_item_text = 2131362093;
  
  public static final int design_navigation_view = 2131362094;
  
  public static final int dialog_button = 2131362095;
  
  public static final int dimensions = 2131362096;
  
  public static final int direct = 2131362097;
  
  public static final int disableHome = 2131362098;
  
  public static final int disableIntraAutoTransition = 2131362099;
  
  public static final int disablePostScroll = 2131362100;
  
  public static final int disableScroll = 2131362101;
  
  public static final int discrete = 2131362102;
  
  public static final int disjoint = 2131362103;
  
  public static final int display_always = 2131362104;
  
  public static final int dpv_choose_date = 2131362105;
  
  public static final int dragAnticlockwise = 2131362106;
  
  public static final int dragClockwise = 2131362107;
  
  public static final int dragDown = 2131362108;
  
  public static final int dragEnd = 2131362109;
  
  public static final int dragLeft = 2131362110;
  
  public static final int dragRight = 2131362111;
  
  public static final int dragStart = 2131362112;
  
  public static final int dragUp = 2131362113;
  
  public static final int dropdown_menu = 2131362114;
  
  public static final int dynamic = 2131362115;
  
  /**
   * easeIn, easeInOut and easeOut run from 2131362116 to 2131362118; easeInOut sits between the
   * other two because easeIn is its prefix and 'I' (73) is below 'O' (79).
   */
  public static final int easeIn = 2131362116;
  
  public static final int easeInOut = 2131362117;
  
  public static final int easeOut = 2131362118;
  
  public static final int east = 2131362119;
  
  public static final int edit_query = 2131362120;
  
  public static final int editable = 2131362121;
  
  public static final int elastic = 2131362122;
  
  public static final int emptyView = 2131362123;
  
  public static final int end = 2131362124;
  
  public static final int endToStart = 2131362125;
  
  /**
   * Follows endToStart because 'T' (84) is below '_' (95); a case-insensitive sort that folds to
   * lowercase would compare 't' (116) with '_' and put end_padder first, so re-sorting by such a
   * rule would reorder and renumber these fields.
   */
  public static final int end_padder = 2131362126;
  
  public static final int enterAlways = 2131362127;
  
  public static final int enterAlwaysCollapsed = 2131362128;
  
  public static final int enterView = 2131362129;
  
  public static final int error_click = 2131362130;
  
  public static final int error_text = 2131362131;
  
  public static final int et_birthday = 2131362132;
  
  public static final int et_book_name = 2131362133;
  
  public static final int et_continuous_days = 2131362134;
  
  public static final int et_country = 2131362135;
  
  public static final int et_email = 2131362136;
  
  public static final int et_feedback = 2131362137;
  
  public static final int et_first_name = 2131362138;
  
  public static final int et_gender = 2131362139;
  
  public static final int et_last_name = 2131362140;
  
  public static final int et_note_title = 2131362141;
  
  public static final int et_tag = 2131362142;
  
  public static final int exitUntilCollapsed = 2131362143;
  
  public static final int expand_activities_button = 2131362144;
  
  public static final int expanded_menu = 2131362145;
  
  public static final int fab_edit_note = 2131362146;
  
  public static final int fade = 2131362147;
  
  public static final int fast = 2131362148;
  
  public static final int fcb_home_chat = 2131362149;
  
  public static final int fill = 2131362150;
  
  public static final int fill_horizontal = 2131362151;
  
  public static final int fill_vertical = 2131362152;
  
  public static final int filled = 2131362153;
  
  public static final int filter = 2131362154;
  
  public static final int fit = 2131362155;
  
  public static final int fitToContents = 2131362156;
  
  public static final int fixed = 2131362157;
  
  public static final int fl_content = 2131362158;
  
  public static final int fl_delete = 2131362159;
  
  public static final int fl_fragment_content = 2131362160;
  
  public static final int fl_handle = 2131362161;
  
  public static final int fl_more_detail = 2131362162;
  
  public static final int fl_note = 2131362163;
  
  public static final int fl_note_content = 2131362164;
  
  public static final int fl_note_detail = 2131362165;
  
  public static final int fl_picture = 2131362166;
  
  public static final int fl_reminder_switch = 2131362167;
  
  public static final int fl_root = 2131362168;
  
  public static final int flex_end = 2131362169;
  
  public static final int flex_start = 2131362170;
  
  public static final int flip = 2131362171;
  
  public static final int floating = 2131362172;
  
  public static final int fly = 2131362173;
  
  public static final int forever = 2131362174;
  
  public static final int fragment_container_view_tag = 2131362175;
  
  public static final int frost = 2131362176;
  
  public static final int ghost_view = 2131362177;
  
  public static final int ghost_view_holder = 2131362178;
  
  public static final int gl_middle = 2131362179;
  
  public static final int gl_top = 2131362180;
  
  public static final int glide_custom_view_target_tag = 2131362181;
  
  public static final int gone = 2131362182;
  
  public static final int gp_progress = 2131362183;
  
  public static final int graph = 2131362184;
  
  public static final int graph_wrap = 2131362185;
  
  public static final int group_divider = 2131362186;
  
  public static final int grouping = 2131362187;
  
  public static final int groups = 2131362188;
  
  public static final int guide1 = 2131362189;
  
  public static final int guide2 = 2131362190;
  
  public static final int guide3 = 2131362191;
  
  public static final int guide4 = 2131362192;
  
  /**
   * guide1 to guide4 (2131362189 to 2131362192) come before guideline (2131362193) since digits
   * sort below letters.
   */
  public static final int guideline = 2131362193;
  
  public static final int header_title = 2131362194;
  
  public static final int hideable = 2131362195;
  
  public static final int hint = 2131362196;
  
  public static final int home = 2131362197;
  
  public static final int homeAsUp = 2131362198;
  
  public static final int honorRequest = 2131362199;
  
  public static final int horizontal = 2131362200;
  
  public static final int horizontal_only = 2131362201;
  
  public static final int icon = 2131362202;
  
  public static final int icon_group = 2131362203;
  
  public static final int icon_only = 2131362204;
  
  public static final int ifContentScrolls = 2131362205;
  
  public static final int ifNotEmpty = 2131362206;
  
  public static final int ifRoom = 2131362207;
  
  public static final int ignore = 2131362208;
  
  public static final int ignoreRequest = 2131362209;
  
  public static final int image = 2131362210;
  
  public static final int imageView_clear = 2131362211;
  
  public static final int imageView_mic = 2131362212;
  
  public static final int immediateStop = 2131362213;
  
  public static final int included = 2131362214;
  
  public static final int indeterminate = 2131362215;
  
  public static final int info = 2131362216;
  
  public static final int inline = 2131362217;
  
  public static final int invisible = 2131362218;
  
  public static final int inward = 2131362219;
  
  public static final int italic = 2131362220;
  
  public static final int item1 = 2131362221;
  
  public static final int item2 = 2131362222;
  
  public static final int item3 = 2131362223;
  
  public static final int item4 = 2131362224;
  
  public static final int item_touch_helper_previous_elevation = 2131362225;
  
  public static final int iv_activity_back = 2131362226;
  
  public static final int iv_activity_share = 2131362227;
  
  public static final int iv_add = 2131362228;
  
  public static final int iv_add_picture = 2131362229;
  
  public static final int iv_align_center = 2131362230;
  
  public static final int iv_align_justified = 2131362231;
  
  public static final int iv_align_left = 2131362232;
  
  public static final int iv_align_right = 2131362233;
  
  public static final int iv_avatar = 2131362234;
  
  public static final int iv_back = 2131362235;
  
  public static final int iv_bg = 2131362236;
  
  public static final int iv_blur_bg = 2131362237;
  
  public static final int iv_blur_fg = 2131362238;
  
  public static final int iv_bold = 2131362239;
  
  public static final int iv_brightness_height = 2131362240;
  
  public static final int iv_brightness_low = 2131362241;
  
  public static final int iv_bullets = 2131362242;
  
  public static final int iv_cancel = 2131362243;
  
  public static final int iv_clear = 2131362244;
  
  public static final int iv_clear_history = 2131362245;
  
  public static final int iv_close = 2131362246;
  
  public static final int iv_collection = 2131362247;
  
  public static final int iv_color_bg = 2131362248;
  
  public static final int iv_delete = 2131362249;
  
  public static final int iv_delete_picture = 2131362250;
  
  /**
   * iv_dot (2131362251) directly precedes iv_dot_1 to iv_dot_5 (2131362252 to 2131362256), so
   * within this run iv_dot_n happens to equal iv_dot plus n; that holds only because no other name
   * sorts between them.
   */
  public static final int iv_dot = 2131362251;
  
  public static final int iv_dot_1 = 2131362252;
  
  public static final int iv_dot_2 = 2131362253;
  
  public static final int iv_dot_3 = 2131362254;
  
  public static final int iv_dot_4 = 2131362255;
  
  public static final int iv_dot_5 = 2131362256;
  
  public static final int iv_expand = 2131362257;
  
  public static final int iv_fake_image = 2131362258;
  
  public static final int iv_find_search = 2131362259;
  
  public static final int iv_font_enlargement = 2131362260;
  
  public static final int iv_font_reduction = 2131362261;
  
  public static final int iv_font_size_less = 2131362262;
  
  public static final int iv_font_size_plus = 2131362263;
  
  public static final int iv_fullscreen = 2131362264;
  
  public static final int iv_highlight = 2131362265;
  
  public static final int iv_icon = 2131362266;
  
  public static final int iv_icon_1 = 2131362267;
  
  public static final int iv_icon_2 = 2131362268;
  
  public static final int iv_icon_3 = 2131362269;
  
  public static final int iv_icon_4 = 2131362270;
  
  public static final int iv_icon_5 = 2131362271;
  
  public static final int iv_icon_lb = 2131362272;
  
  public static final int iv_image = 2131362273;
  
  public static final int iv_image_fb = 2131362274;
  
  public static final int iv_italic = 2131362275;
  
  public static final int iv_line_spacing_big = 2131362276;
  
  public static final int iv_line_spacing_normal = 2131362277;
  
  public static final int iv_line_spacing_small = 2131362278;
  
  public static final int iv_logo = 2131362279;
  
  public static final int iv_menu = 2131362280;
  
  public static final int iv_more_live_chat = 2131362281;
  
  public static final int iv_more_live_dot = 2131362282;
  
  public static final int iv_more_msg = 2131362283;
  
  public static final int iv_note_add = 2131362284;
  
  public static final int iv_notebook = 2131362285;
  
  public static final int iv_notebook_color = 2131362286;
  
  public static final int iv_numbers = 2131362287;
  
  public static final int iv_plan_image = 2131362288;
  
  public static final int iv_plan_search = 2131362289;
  
  public static final int iv_play_pause = 2131362290;
  
  public static final int iv_read_setting = 2131362291;
  
  public static final int iv_selected = 2131362292;
  
  public static final int iv_share = 2131362293;
  
  public static final int iv_text_setting = 2131362294;
  
  public static final int iv_theme1 = 2131362295;
  
  public static final int iv_theme2 = 2131362296;
  
  public static final int iv_theme3 = 2131362297;
  
  public static final int iv_theme4 = 2131362298;
  
  public static final int iv_thumbnail = 2131362299;
  
  public static final int iv_toggle = 2131362300;
  
  public static final int iv_tree = 2131362301;
  
  public static final int iv_underline = 2131362302;
  
  public static final int jumpToEnd = 2131362303;
  
  public static final int jumpToStart = 2131362304;
  
  public static final int labeled = 2131362305;
  
  public static final int large = 2131362306;
  
  public static final int layout = 2131362307;
  
  public static final int layout_player = 2131362308;
  
  public static final int lcb_live_chat = 2131362309;
  
  public static final int left = 2131362310;
  
  public static final int leftToRight = 2131362311;
  
  public static final int legacy = 2131362312;
  
  public static final int light = 2131362313;
  
  public static final int line = 2131362314;
  
  public static final int line1 = 2131362315;
  
  public static final int line2 = 2131362316;
  
  public static final int line3 = 2131362317;
  
  public static final int line_bottom = 2131362318;
  
  public static final int line_top = 2131362319;
  
  public static final int linear = 2131362320;
  
  public static final int linearLayout = 2131362321;
  
  public static final int listMode = 2131362322;
  
  public static final int list_item = 2131362323;
  
  public static final int ll_align = 2131362324;
  
  public static final int ll_chat = 2131362325;
  
  public static final int ll_chat_multi = 2131362326;
  
  public static final int ll_clear_cache = 2131362327;
  
  public static final int ll_clear_history = 2131362328;
  
  public static final int ll_content = 2131362329;
  
  public static final int ll_date = 2131362330;
  
  public static final int ll_god_word = 2131362331;
  
  public static final int ll_history = 2131362332;
  
  public static final int ll_list = 2131362333;
  
  public static final int ll_login_button = 2131362334;
  
  public static final int ll_logo = 2131362335;
  
  public static final int ll_multiply = 2131362336;
  
  public static final int ll_name = 2131362337;
  
  public static final int ll_note_all_tool = 2131362338;
  
  public static final int ll_note_setting = 2131362339;
  
  /**
   * Sits between ll_note_setting (2131362339) and ll_note_tool (2131362341): the shorter prefix
   * comes first, and at the first difference from ll_note_tool, 's' (115) is below 't' (116).
   */
  public static final int ll_note_setting_detail = 2131362340;
  
  public static final int ll_note_tool = 2131362341;
  
  public static final int ll_notebook = 2131362342;
  
  public static final int ll_page_home = 2131362343;
  
  public static final int ll_root = 2131362344;
  
  public static final int ll_submit = 2131362345;
  
  public static final int ll_switch_fcm = 2131362346;
  
  public static final int ll_switch_night = 2131362347;
  
  public static final int ll_terms = 2131362348;
  
  public static final int ll_tool = 2131362349;
  
  public static final int ll_user_profile_root = 2131362350;
  
  public static final int load_layout = 2131362351;
  
  public static final int loading_layout = 2131362352;
  
  public static final int loading_layout_land = 2131362353;
  
  public static final int main_content = 2131362354;
  
  public static final int masked = 2131362355;
  
  public static final int match_constraint = 2131362356;
  
  public static final int match_parent = 2131362357;
  
  public static final int material_clock_display = 2131362358;
  
  public static final int material_clock_face = 2131362359;
  
  public static final int material_clock_hand = 2131362360;
  
  public static final int material_clock_period_am_button = 2131362361;
  
  public static final int material_clock_period_pm_button = 2131362362;
  
  public static final int material_clock_period_toggle = 2131362363;
  
  public static final int material_hour_text_input = 2131362364;
  
  public static final int material_hour_tv = 2131362365;
  
  public static final int material_label = 2131362366;
  
  public static final int material_minute_text_input = 2131362367;
  
  public static final int material_minute_tv = 2131362368;
  
  public static final int material_textinput_timepicker = 2131362369;
  
  public static final int material_timepicker_cancel_button = 2131362370;
  
  public static final int material_timepicker_container = 2131362371;
  
  public static final int material_timepicker_edit_text = 2131362372;
  
  public static final int material_timepicker_mode_button = 2131362373;
  
  public static final int material_timepicker_ok_button = 2131362374;
  
  public static final int material_timepicker_view = 2131362375;
  
  public static final int material_value_index = 2131362376;
  
  public static final int md_buttonDefaultNegative = 2131362377;
  
  public static final int md_buttonDefaultNeutral = 2131362378;
  
  public static final int md_buttonDefaultPositive = 2131362379;
  
  /**
   * The md_color names run A, B, then md_colorChooserCustomFrame, then G and R: md_colorALabel
   * precedes md_colorAValue since 'L' (76) is below 'V' (86), and the Chooser name falls between B
   * and G by its leading 'C'.
   */
  public static final int md_colorA = 2131362380;
  
  public static final int md_colorALabel = 2131362381;
  
  public static final int md_colorAValue = 2131362382;
  
  public static final int md_colorB = 2131362383;
  
  public static final int md_colorBLabel = 2131362384;
  
  public static final int md_colorBValue = 2131362385;
  
  public static final int md_colorChooserCustomFrame = 2131362386;
  
  public static final int md_colorG = 2131362387;
  
  public static final int md_colorGLabel = 2131362388;
  
  public static final int md_colorGValue = 2131362389;
  
  public static final int md_colorIndicator = 2131362390;
  
  public static final int md_colorR = 2131362391;
  
  public static final int md_colorRLabel = 2131362392;
  
  public static final int md_colorRValue = 2131362393;
  
  public static final int md_content = 2131362394;
  
  public static final int md_contentListViewFrame = 2131362395;
  
  public static final int md_contentRecyclerView = 2131362396;
  
  public static final int md_contentScrollView = 2131362397;
  
  public static final int md_control = 2131362398;
  
  public static final int md_customViewFrame = 2131362399;
  
  public static final int md_grid = 2131362400;
  
  public static final int md_hexInput = 2131362401;
  
  public static final int md_icon = 2131362402;
  
  public static final int md_label = 2131362403;
  
  public static final int md_minMax = 2131362404;
  
  public static final int md_promptCheckbox = 2131362405;
  
  public static final int md_root = 2131362406;
  
  public static final int md_title = 2131362407;
  
  public static final int md_titleFrame = 2131362408;
  
  /**
   * Starts the mdtp_ run right after md_titleFrame because at the third character the '_' (95) of
   * "md_" is below 't' (116); every md_ name therefore precedes every mdtp_ name.
   */
  public static final int mdtp_am_label = 2131362409;
  
  public static final int mdtp_ampm_layout = 2131362410;
  
  public static final int mdtp_center_view = 2131362411;
  
  public static final int mdtp_hour_space = 2131362412;
  
  public static final int mdtp_hours = 2131362413;
  
  public static final int mdtp_minutes = 2131362414;
  
  public static final int mdtp_minutes_space = 2131362415;
  
  public static final int mdtp_pm_label = 2131362416;
  
  public static final int mdtp_seconds = 2131362417;
  
  public static final int mdtp_seconds_space = 2131362418;
  
  public static final int mdtp_separator = 2131362419;
  
  public static final int mdtp_separator_seconds = 2131362420;
  
  public static final int mdtp_time_picker = 2131362421;
  
  public static final int mdtp_time_picker_dialog = 2131362422;
  
  public static final int mdtp_time_picker_done = 2131362423;
  
  public static final int media_actions = 2131362424;
  
  public static final int message = 2131362425;
  
  public static final int messenger_send_button = 2131362426;
  
  public static final int middle = 2131362427;
  
  public static final int mini = 2131362428;
  
  public static final int month_grid = 2131362429;
  
  public static final int month_navigation_bar = 2131362430;
  
  public static final int month_navigation_fragment_toggle = 2131362431;
  
  public static final int month_navigation_next = 2131362432;
  
  public static final int month_navigation_previous = 2131362433;
  
  public static final int month_title = 2131362434;
  
  public static final int motion_base = 2131362435;
  
  public static final int motion_layout = 2131362436;
  
  public static final int mtc_right = 2131362437;
  
  public static final int mtrl_anchor_parent = 2131362438;
  
  public static final int mtrl_calendar_day_selector_frame = 2131362439;
  
  public static final int mtrl_calendar_days_of_week = 2131362440;
  
  public static final int mtrl_calendar_frame = 2131362441;
  
  public static final int mtrl_calendar_main_pane = 2131362442;
  
  public static final int mtrl_calendar_months = 2131362443;
  
  public static final int mtrl_calendar_selection_frame = 2131362444;
  
  public static final int mtrl_calendar_text_input_frame = 2131362445;
  
  public static final int mtrl_calendar_year_selector_frame = 2131362446;
  
  public static final int mtrl_card_checked_layer_id = 2131362447;
  
  public static final int mtrl_child_content_container = 2131362448;
  
  public static final int mtrl_internal_children_alpha_tag = 2131362449;
  
  public static final int mtrl_motion_snapshot_view = 2131362450;
  
  public static final int mtrl_picker_fullscreen = 2131362451;
  
  public static final int mtrl_picker_header = 2131362452;
  
  public static final int mtrl_picker_header_selection_text = 2131362453;
  
  public static final int mtrl_picker_header_title_and_selection = 2131362454;
  
  public static final int mtrl_picker_header_toggle = 2131362455;
  
  public static final int mtrl_picker_text_input_date = 2131362456;
  
  public static final int mtrl_picker_text_input_range_end = 2131362457;
  
  public static final int mtrl_picker_text_input_range_start = 2131362458;
  
  public static final int mtrl_picker_title_text = 2131362459;
  
  public static final int mtrl_view_tag_bottom_padding = 2131362460;
  
  public static final int multi = 2131362461;
  
  public static final int multiSelect = 2131362462;
  
  public static final int multiply = 2131362463;
  
  public static final int mzbanner_vp = 2131362464;
  
  public static final int navigation_bar_item_icon_view = 2131362465;
  
  public static final int navigation_bar_item_labels_group = 2131362466;
  
  public static final int navigation_bar_item_large_label_view = 2131362467;
  
  public static final int navigation_bar_item_small_label_view = 2131362468;
  
  public static final int navigation_header_container = 2131362469;
  
  public static final int nestedScrollView = 2131362470;
  
  public static final int never = 2131362471;
  
  public static final int neverCompleteToEnd = 2131362472;
  
  public static final int neverCompleteToStart = 2131362473;
  
  public static final int never_display = 2131362474;
  
  public static final int noScroll = 2131362475;
  
  public static final int noState = 2131362476;
  
  public static final int none = 2131362477;
  
  public static final int normal = 2131362478;
  
  public static final int north = 2131362479;
  
  public static final int notification_background = 2131362480;
  
  public static final int notification_main_column = 2131362481;
  
  public static final int notification_main_column_container = 2131362482;
  
  public static final int nowrap = 2131362483;
  
  public static final int nsv_bottom = 2131362484;
  
  public static final int nsv_scroll_view = 2131362485;
  
  public static final int off = 2131362486;
  
  public static final int on = 2131362487;
  
  public static final int onAttachStateChangeListener = 2131362488;
  
  public static final int onDateChanged = 2131362489;
  
  public static final int open_graph = 2131362490;
  
  public static final int outline = 2131362491;
  
  public static final int outward = 2131362492;
  
  public static final int oval = 2131362493;
  
  public static final int over = 2131362494;
  
  public static final int overshoot = 2131362495;
  
  public static final int packed = 2131362496;
  
  public static final int page = 2131362497;
  
  public static final int parallax = 2131362498;
  
  public static final int parent = 2131362499;
  
  public static final int parentPanel = 2131362500;
  
  public static final int parentRelative = 2131362501;
  
  public static final int parent_matrix = 2131362502;
  
  public static final int password_toggle = 2131362503;
  
  public static final int path = 2131362504;
  
  public static final int pathRelative = 2131362505;
  
  public static final int pb_plan_progress = 2131362506;
  
  public static final int pb_progress = 2131362507;
  
  public static final int peekHeight = 2131362508;
  
  public static final int percent = 2131362509;
  
  public static final int persistent = 2131362510;
  
  public static final int pin = 2131362511;
  
  public static final int platform_view_lcc = 2131362512;
  
  public static final int player_view = 2131362513;
  
  public static final int pop = 2131362514;
  
  public static final int popuplayout = 2131362515;
  
  public static final int position = 2131362516;
  
  public static final int postLayout = 2131362517;
  
  public static final int progress = 2131362518;
  
  public static final int progressWidth = 2131362519;
  
  public static final int progress_bar = 2131362520;
  
  public static final int progress_circular = 2131362521;
  
  public static final int progress_horizontal = 2131362522;
  
  public static final int progress_number = 2131362523;
  
  public static final int radio = 2131362524;
  
  public static final int ratio = 2131362525;
  
  public static final int rb_female = 2131362526;
  
  public static final int rb_male = 2131362527;
  
  public static final int rb_secret = 2131362528;
  
  public static final int rectangle = 2131362529;
  
  public static final int rectangles = 2131362530;
  
  public static final int recycler = 2131362531;
  
  public static final int recyclerView = 2131362532;
  
  public static final int reverseSawtooth = 2131362533;
  
  public static final int rg_feedback = 2131362534;
  
  public static final int rg_group_gender = 2131362535;
  
  public static final int right = 2131362536;
  
  public static final int rightToLeft = 2131362537;
  
  public static final int right_icon = 2131362538;
  
  public static final int right_side = 2131362539;
  
  public static final int rl_content = 2131362540;
  
  public static final int rl_more_live_chat = 2131362541;
  
  public static final int rl_more_msg = 2131362542;
  
  public static final int rl_root = 2131362543;
  
  public static final int rl_save_first = 2131362544;
  
  public static final int rl_thumbnail = 2131362545;
  
  public static final int root = 2131362546;
  
  public static final int root_loading = 2131362547;
  
  public static final int rounded = 2131362548;
  
  public static final int row = 2131362549;
  
  public static final int row_index_key = 2131362550;
  
  public static final int row_reverse = 2131362551;
  
  public static final int rv_chat_privacy = 2131362552;
  
  public static final int rv_hr_list = 2131362553;
  
  public static final int rv_list = 2131362554;
  
  public static final int rv_more_recommend = 2131362555;
  
  public static final int rv_my_plan = 2131362556;
  
  public static final int rv_plan_content = 2131362557;
  
  public static final int rv_plan_list = 2131362558;
  
  public static final int rv_recommend = 2131362559;
  
  public static final int rv_recommend_app = 2131362560;
  
  public static final int rv_recommend_home = 2131362561;
  
  public static final int rv_recommend_land = 2131362562;
  
  public static final int rv_share_list = 2131362563;
  
  /**
   * The only name beginning "s_", so it sorts ahead of every other name starting with 's', such as
   * save_non_transition_alpha just after it, because '_' (95) is below 'a' (97).
   */
  public static final int s_refresh_layout = 2131362564;
  
  public static final int save_non_transition_alpha = 2131362565;
  
  public static final int save_overlay_view = 2131362566;
  
  public static final int sawtooth = 2131362567;
  
  public static final int sb_brightness = 2131362568;
  
  public static final int sb_font_size = 2131362569;
  
  public static final int sc_reminder_switch = 2131362570;
  
  public static final int scale = 2131362571;
  
  public static final int screen = 2131362572;
  
  public static final int scroll = 2131362573;
  
  public static final int scrollIndicatorDown = 2131362574;
  
  public static final int scrollIndicatorUp = 2131362575;
  
  /**
   * scrollView and scroll_view are distinct adjacent fields, 2131362576 and 2131362577; 'V' (86)
   * sorts below '_' (95), so the camel-case form comes first, and using one where the other was
   * meant compiles but shifts the value by one.
   */
  public static final int scrollView = 2131362576;
  
  public static final int scroll_view = 2131362577;
  
  public static final int scrollable = 2131362578;
  
  public static final int search = 2131362579;
  
  public static final int searchEditText = 2131362580;
  
  public static final int search_badge = 2131362581;
  
  public static final int search_bar = 2131362582;
  
  public static final int search_button = 2131362583;
  
  public static final int search_close_btn = 2131362584;
  
  public static final int search_edit_frame = 2131362585;
  
  public static final int search_go_btn = 2131362586;
  
  public static final int search_mag_icon = 2131362587;
  
  public static final int search_plate = 2131362588;
  
  public static final int search_src_text = 2131362589;
  
  public static final int search_view = 2131362590;
  
  public static final int search_voice_btn = 2131362591;
  
  public static final int seek_bar = 2131362592;
  
  public static final int select_dialog_listview = 2131362593;
  
  public static final int selected = 2131362594;
  
  public static final int selection_type = 2131362595;
  
  public static final int setting = 2131362596;
  
  public static final int sharedValueSet = 2131362597;
  
  public static final int sharedValueUnset = 2131362598;
  
  public static final int shortcut = 2131362599;
  
  public static final int showCustom = 2131362600;
  
  public static final int showHome = 2131362601;
  
  public static final int showPassword = 2131362602;
  
  public static final int showTitle = 2131362603;
  
  public static final int sin = 2131362604;
  
  public static final int single = 2131362605;
  
  public static final int singleSelect = 2131362606;
  
  public static final int skipCollapsed = 2131362607;
  
  public static final int skipped = 2131362608;
  
  public static final int slide = 2131362609;
  
  public static final int slow = 2131362610;
  
  public static final int small = 2131362611;
  
  public static final int sml_item_root = 2131362612;
  
  public static final int snackbar_action = 2131362613;
  
  public static final int snackbar_text = 2131362614;
  
  public static final int snap = 2131362615;
  
  public static final int snapMargins = 2131362616;
  
  public static final int sort = 2131362617;
  
  public static final int south = 2131362618;
  
  public static final int space_around = 2131362619;
  
  public static final int space_between = 2131362620;
  
  public static final int space_evenly = 2131362621;
  
  public static final int space_middle = 2131362622;
  
  public static final int space_top = 2131362623;
  
  public static final int spacer = 2131362624;
  
  public static final int special_effects_controller_view_tag = 2131362625;
  
  public static final int spline = 2131362626;
  
  public static final int split_action_bar = 2131362627;
  
  public static final int spread = 2131362628;
  
  public static final int spread_inside = 2131362629;
  
  public static final int spring = 2131362630;
  
  public static final int square = 2131362631;
  
  public static final int src_atop = 2131362632;
  
  public static final int src_in = 2131362633;
  
  public static final int src_over = 2131362634;
  
  public static final int srl_classics_arrow = 2131362635;
  
  public static final int srl_classics_center = 2131362636;
  
  public static final int srl_classics_progress = 2131362637;
  
  public static final int srl_classics_title = 2131362638;
  
  public static final int srl_classics_update = 2131362639;
  
  public static final int standard = 2131362640;
  
  public static final int start = 2131362641;
  
  public static final int startHorizontal = 2131362642;
  
  public static final int startToEnd = 2131362643;
  
  public static final int startVertical = 2131362644;
  
  public static final int staticLayout = 2131362645;
  
  public static final int staticPostLayout = 2131362646;
  
  public static final int status_bar_latest_event_content = 2131362647;
  
  public static final int statusbarutil_fake_status_bar_view = 2131362648;
  
  public static final int statusbarutil_translucent_view = 2131362649;
  
  public static final int stop = 2131362650;
  
  public static final int stretch = 2131362651;
  
  public static final int submenuarrow = 2131362652;
  
  public static final int submit_area = 2131362653;
  
  public static final int supportScrollUp = 2131362654;
  
  public static final int switch_analytics = 2131362655;
  
  public static final int switch_compat = 2131362656;
  
  public static final int switch_crash = 2131362657;
  
  public static final int switch_fcm = 2131362658;
  
  public static final int switch_night = 2131362659;
  
  public static final int switch_sync_user_data = 2131362660;
  
  public static final int tabMode = 2131362661;
  
  public static final int tab_find = 2131362662;
  
  public static final int tab_home = 2131362663;
  
  public static final int tab_layout = 2131362664;
  
  public static final int tab_layout_find = 2131362665;
  
  public static final int tab_layout_plan = 2131362666;
  
  public static final int tab_more = 2131362667;
  
  public static final int tab_note = 2131362668;
  
  public static final int tab_plan = 2131362669;
  
  public static final int tag = 2131362670;
  
  public static final int tag_accessibility_actions = 2131362671;
  
  public static final int tag_accessibility_clickable_spans = 2131362672;
  
  public static final int tag_accessibility_heading = 2131362673;
  
  public static final int tag_accessibility_pane_title = 2131362674;
  
  public static final int tag_on_apply_window_listener = 2131362675;
  
  public static final int tag_on_receive_content_listener = 2131362676;
  
  public static final int tag_on_receive_content_mime_types = 2131362677;
  
  public static final int tag_screen_reader_focusable = 2131362678;
  
  public static final int tag_state_description = 2131362679;
  
  public static final int tag_transition_group = 2131362680;
  
  public static final int tag_underline_layout = 2131362681;
  
  public static final int tag_unhandled_key_event_manager = 2131362682;
  
  public static final int tag_unhandled_key_listeners = 2131362683;
  
  public static final int tag_window_insets_animation_callback = 2131362684;
  
  public static final int tb_activity_toolbar = 2131362685;
  
  public static final int tb_started_toolbar = 2131362686;
  
  public static final int tb_toolbar = 2131362687;
  
  public static final int test_checkbox_android_button_tint = 2131362688;
  
  public static final int test_checkbox_app_button_tint = 2131362689;
  
  public static final int test_radiobutton_android_button_tint = 2131362690;
  
  public static final int test_radiobutton_app_button_tint = 2131362691;
  
  /**
   * text and its extensions show the character classes in code order: the digit in text2, then
   * capitals in textEnd through textWatcher, then '_' in text_input_end_icon, then lowercase in
   * textinput_counter, spanning 2131362692 to 2131362704.
   */
  public static final int text = 2131362692;
  
  public static final int text2 = 2131362693;
  
  public static final int textEnd = 2131362694;
  
  public static final int textSpacerNoButtons = 2131362695;
  
  public static final int textSpacerNoTitle = 2131362696;
  
  public static final int textStart = 2131362697;
  
  public static final int textTop = 2131362698;
  
  public static final int textView = 2131362699;
  
  public static final int textWatcher = 2131362700;
  
  public static final int text_input_end_icon = 2131362701;
  
  public static final int text_input_error_icon = 2131362702;
  
  public static final int text_input_start_icon = 2131362703;
  
  public static final int textinput_counter = 2131362704;
  
  public static final int textinput_error = 2131362705;
  
  public static final int textinput_helper_text = 2131362706;
  
  public static final int textinput_placeholder = 2131362707;
  
  public static final int textinput_prefix_text = 2131362708;
  
  public static final int textinput_suffix_text = 2131362709;
  
  public static final int tick_view_finish = 2131362710;
  
  public static final int til_birthday = 2131362711;
  
  public static final int til_country = 2131362712;
  
  public static final int til_email = 2131362713;
  
  public static final int til_first_name = 2131362714;
  
  public static final int til_gender = 2131362715;
  
  public static final int til_last_name = 2131362716;
  
  public static final int til_layout = 2131362717;
  
  public static final int time = 2131362718;
  
  /**
   * Like every field here, usable as a case label in a switch on an int, because it is a constant
   * expression; the compiler rejects two labels with equal values, which can't arise between these
   * fields since all their values differ.
   */
  public static final int title = 2131362719;
  
  public static final int titleDividerNoCustom = 2131362720;
  
  public static final int title_template = 2131362721;
  
  public static final int toggle = 2131362722;
  
  public static final int tool_bar = 2131362723;
  
  public static final int toolbar = 2131362724;
  
  public static final int toolbar_divider = 2131362725;
  
  public static final int toolbar_setting = 2131362726;
  
  public static final int toolbar_share = 2131362727;
  
  public static final int top = 2131362728;
  
  public static final int topPanel = 2131362729;
  
  public static final int total_days = 2131362730;
  
  public static final int touch_outside = 2131362731;
  
  public static final int transitionToEnd = 2131362732;
  
  public static final int transitionToStart = 2131362733;
  
  public static final int transition_current_scene = 2131362734;
  
  public static final int transition_layout_save = 2131362735;
  
  public static final int transition_position = 2131362736;
  
  public static final int transition_scene_layoutid_cache = 2131362737;
  
  public static final int transition_transform = 2131362738;
  
  public static final int triangle = 2131362739;
  
  /**
   * Because compiled references to these fields carry their own copy of the number, a reflective
   * read such as R$id.class.getField("tv_about_app").getInt(null) is what fetches 2131362740 from
   * this class at run time.
   */
  public static final int tv_about_app = 2131362740;
  
  public static final int tv_accept_terms = 2131362741;
  
  public static final int tv_add_image = 2131362742;
  
  public static final int tv_agree_privacy = 2131362743;
  
  public static final int tv_allow_third_privacy = 2131362744;
  
  public static final int tv_analytics_prompt = 2131362745;
  
  public static final int tv_analytics_title = 2131362746;
  
  public static final int tv_app_name = 2131362747;
  
  public static final int tv_app_version = 2131362748;
  
  public static final int tv_cache_size = 2131362749;
  
  public static final int tv_cancel = 2131362750;
  
  public static final int tv_catch_up = 2131362751;
  
  public static final int tv_category_more = 2131362752;
  
  public static final int tv_category_title = 2131362753;
  
  public static final int tv_clear_cache = 2131362754;
  
  public static final int tv_clear_history = 2131362755;
  
  public static final int tv_complete = 2131362756;
  
  public static final int tv_content = 2131362757;
  
  public static final int tv_count = 2131362758;
  
  public static final int tv_crash_prompt = 2131362759;
  
  public static final int tv_crash_title = 2131362760;
  
  public static final int tv_current_time = 2131362761;
  
  public static final int tv_data = 2131362762;
  
  public static final int tv_date = 2131362763;
  
  public static final int tv_day = 2131362764;
  
  public static final int tv_day_num = 2131362765;
  
  public static final int tv_delete = 2131362766;
  
  public static final int tv_duration = 2131362767;
  
  public static final int tv_ensure = 2131362768;
  
  public static final int tv_error = 2131362769;
  
  public static final int tv_fb = 2131362770;
  
  public static final int tv_google = 2131362771;
  
  public static final int tv_growth_words = 2131362772;
  
  public static final int tv_guide1 = 2131362773;
  
  public static final int tv_guide2 = 2131362774;
  
  public static final int tv_info = 2131362775;
  
  public static final int tv_label_1 = 2131362776;
  
  public static final int tv_label_2 = 2131362777;
  
  public static final int tv_label_3 = 2131362778;
  
  public static final int tv_label_4 = 2131362779;
  
  public static final int tv_label_5 = 2131362780;
  
  public static final int tv_lang = 2131362781;
  
  public static final int tv_life_tree = 2131362782;
  
  public static final int tv_logout = 2131362783;
  
  public static final int tv_message = 2131362784;
  
  public static final int tv_message_date = 2131362785;
  
  public static final int tv_month = 2131362786;
  
  public static final int tv_more = 2131362787;
  
  public static final int tv_more_about_us = 2131362788;
  
  public static final int tv_more_collection = 2131362789;
  
  public static final int tv_more_feedback = 2131362790;
  
  public static final int tv_more_lang = 2131362791;
  
  public static final int tv_more_live_chat = 2131362792;
  
  public static final int tv_more_message_count = 2131362793;
  
  public static final int tv_more_msg = 2131362794;
  
  public static final int tv_more_recommend_app = 2131362795;
  
  public static final int tv_more_setting = 2131362796;
  
  public static final int tv_more_share_app = 2131362797;
  
  public static final int tv_more_switch_server = 2131362798;
  
  public static final int tv_more_tag = 2131362799;
  
  public static final int tv_msg_content = 2131362800;
  
  public static final int tv_msg_date = 2131362801;
  
  public static final int tv_msg_title = 2131362802;
  
  public static final int tv_no_note = 2131362803;
  
  public static final int tv_no_wifi = 2131362804;
  
  public static final int tv_note = 2131362805;
  
  public static final int tv_notebook_title = 2131362806;
  
  public static final int tv_number = 2131362807;
  
  public static final int tv_percent = 2131362808;
  
  public static final int tv_plan_content_title = 2131362809;
  
  public static final int tv_plan_status = 2131362810;
  
  public static final int tv_plan_title = 2131362811;
  
  public static final int tv_platform_name = 2131362812;
  
  public static final int tv_privacy = 2131362813;
  
  public static final int tv_privacy_policy = 2131362814;
  
  public static final int tv_progress_percent = 2131362815;
  
  public static final int tv_read_privacy = 2131362816;
  
  public static final int tv_recommend = 2131362817;
  
  public static final int tv_recommend_app = 2131362818;
  
  public static final int tv_recommend_land = 2131362819;
  
  public static final int tv_reminder = 2131362820;
  
  public static final int tv_save = 2131362821;
  
  public static final int tv_save_first = 2131362822;
  
  public static final int tv_selected_count = 2131362823;
  
  public static final int tv_share = 2131362824;
  
  public static final int tv_share_content = 2131362825;
  
  public static final int tv_share_title = 2131362826;
  
  public static final int tv_source_license = 2131362827;
  
  public static final int tv_start_plan = 2131362828;
  
  public static final int tv_stop_plan = 2131362829;
  
  public static final int tv_submit = 2131362830;
  
  public static final int tv_summary = 2131362831;
  
  public static final int tv_sync_prompt = 2131362832;
  
  public static final int tv_sync_title = 2131362833;
  
  public static final int tv_take_from_gallery = 2131362834;
  
  public static final int tv_take_from_photo = 2131362835;
  
  public static final int tv_terms_use = 2131362836;
  
  public static final int tv_text = 2131362837;
  
  public static final int tv_time = 2131362838;
  
  /**
   * Offset arithmetic works in both directions: tv_title is 2131362839, so its zero-based position
   * is 2131362839 − 2131361792 = 1047, and 70 fields follow it up to the last at position 1117.
   */
  public static final int tv_title = 2131362839;
  
  public static final int tv_title_lb = 2131362840;
  
  public static final int tv_total_days_string = 2131362841;
  
  public static final int tv_user_edit = 2131362842;
  
  public static final int tv_user_id = 2131362843;
  
  public static final int tv_user_info = 2131362844;
  
  public static final int tv_user_name = 2131362845;
  
  public static final int tv_video_desc = 2131362846;
  
  public static final int tv_view_all = 2131362847;
  
  public static final int tv_year = 2131362848;
  
  public static final int unchecked = 2131362849;
  
  public static final int uniform = 2131362850;
  
  public static final int unknown = 2131362851;
  
  public static final int unlabeled = 2131362852;
  
  public static final int up = 2131362853;
  
  public static final int useLogo = 2131362854;
  
  public static final int utvBottomIconView = 2131362855;
  
  public static final int utvLeftIconView = 2131362856;
  
  public static final int utvRightIconView = 2131362857;
  
  public static final int utvTopIconView = 2131362858;
  
  public static final int v_bg_activity = 2131362859;
  
  public static final int v_birthday = 2131362860;
  
  public static final int v_bottom_line = 2131362861;
  
  public static final int v_bottom_space = 2131362862;
  
  public static final int v_fb_login = 2131362863;
  
  public static final int v_focus = 2131362864;
  
  public static final int v_forbid_left = 2131362865;
  
  public static final int v_forbid_right = 2131362866;
  
  public static final int v_gender = 2131362867;
  
  public static final int v_google_login = 2131362868;
  
  public static final int v_top = 2131362869;
  
  public static final int v_top_line = 2131362870;
  
  /**
   * Follows every v_ name, the last being v_top_line at 2131362870, because after the leading 'v'
   * the '_' (95) is below 'e' (101).
   */
  public static final int vertical_only = 2131362871;
  
  public static final int video_view_container = 2131362872;
  
  public static final int view_divider = 2131362873;
  
  public static final int view_flipper = 2131362874;
  
  public static final int view_offset_helper = 2131362875;
  
  public static final int view_pager = 2131362876;
  
  public static final int view_shadow = 2131362877;
  
  public static final int view_switcher = 2131362878;
  
  public static final int view_tool_shadow = 2131362879;
  
  public static final int view_transition = 2131362880;
  
  public static final int view_tree_lifecycle_owner = 2131362881;
  
  public static final int view_tree_saved_state_registry_owner = 2131362882;
  
  public static final int view_tree_view_model_store_owner = 2131362883;
  
  public static final int viewpump_layout_res = 2131362884;
  
  public static final int viewpump_tag_id = 2131362885;
  
  public static final int visible = 2131362886;
  
  public static final int visible_removing_fragment_view_tag = 2131362887;
  
  public static final int voiceInput = 2131362888;
  
  public static final int vp_plan_detail = 2131362889;
  
  public static final int vp_plan_home = 2131362890;
  
  public static final int webview = 2131362891;
  
  public static final int west = 2131362892;
  
  public static final int whenInvalid = 2131362893;
  
  public static final int wide = 2131362894;
  
  public static final int wifi_click = 2131362895;
  
  public static final int withText = 2131362896;
  
  public static final int withinBounds = 2131362897;
  
  /**
   * wrap (2131362898) precedes wrap_content (2131362899), which precedes wrap_content_constrained
   * (2131362900) as its prefix, and wrap_reverse (2131362901) comes last since 'c' (99) is below
   * 'r' (114) after "wrap_".
   */
  public static final int wrap = 2131362898;
  
  public static final int wrap_content = 2131362899;
  
  public static final int wrap_content_constrained = 2131362900;
  
  public static final int wrap_reverse = 2131362901;
  
  public static final int wv_content = 2131362902;
  
  public static final int wv_day = 2131362903;
  
  public static final int wv_month = 2131362904;
  
  public static final int wv_note_content = 2131362905;
  
  public static final int wv_year = 2131362906;
  
  public static final int x_left = 2131362907;
  
  public static final int x_right = 2131362908;
  
  /**
   * Highest value, at position 1117, making 1118 fields in all; Integer.MAX_VALUE is 2147483647,
   * so the sequence could run 16120738 more steps before an int would overflow and wrap negative.
   */
  public static final int zero_corner_chip = 2131362909;
  
  /**
   * Replaces the public no-argument constructor Java would otherwise supply; no code in the class
   * calls it, so no instance is ever created, and none is needed because every member is static.
   */
  private R$id() {}
}
