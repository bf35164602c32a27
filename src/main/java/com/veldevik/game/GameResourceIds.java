/*
 * Holds integer resource ids as public static fields, grouped into nested holder classes named
 * after Android resource types: color, dimen, drawable, id, layout, mipmap, string and xml. Code
 * reads a field such as GameResourceIds.string.app_name and passes the number to an Android
 * resource lookup, which returns the actual color, size, image or text. Nothing here resolves or
 * checks an id. The fields are not final, so any code can assign a new id at runtime, and every
 * later reader then sees the new value.
 */
package com.veldevik.game;

/**
 * Final, with a private constructor and no instance members, so it is never instantiated and
 * serves only as a namespace for the nested holders.
 */
public final class GameResourceIds {
  private GameResourceIds() {}

  /**
   * Ids of color resources. A name can occur in more than one holder with a different value, as
   * black does here and under drawable, so the holder class a caller picks decides which resource
   * is meant.
   */
  public static final class color {
    private color() {}

    public static int black = 2131099681;

    public static int black_endColor = 2131099682;

    public static int blue = 2131099683;

    public static int colorPush = 2131099702;

    public static int gray = 2131099777;

    public static int green = 2131099778;

    public static int listSelectColor = 2131099781;

    public static int red = 2131100447;

    public static int start_tabBg = 2131100454;

    public static int tabBg = 2131100461;

    public static int tabTextColor = 2131100462;

    public static int white = 2131100466;

    public static int yellow = 2131100467;

    public static int yellow_press = 2131100468;
  }

  /**
   * Ids of dimension resources. The number is an id, not a size: a dimension lookup on it yields
   * the pixel value for the current screen.
   */
  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 2131165265;

    public static int activity_vertical_margin = 2131165266;

    public static int game_list_title_marginLeft = 2131165351;

    public static int game_list_title_marginTop = 2131165352;

    public static int game_list_title_size = 2131165353;

    public static int game_list_top_height = 2131165354;

    public static int login_button_height = 2131165365;

    public static int login_margin_between_fields = 2131165366;

    public static int login_margin_horizontal = 2131165367;

    /**
     * Closed and open heights are separate resources with their own ids, so each must be looked up
     * on its own rather than derived from the other.
     */
    public static int profile_element_height_closed = 2131166006;

    public static int profile_element_height_open = 2131166007;

    public static int register_below_back_button_margin = 2131166008;

    public static int register_below_register_title_margin = 2131166009;

    public static int register_margin_between_fields = 2131166010;

    public static int register_title_fontSize = 2131166011;

    public static int register_top_margin = 2131166012;
  }

  /**
   * Ids of drawable resources. The color-named entries here, such as red and yellow, differ in
   * value from the same names under color and must go to drawable lookups.
   */
  public static final class drawable {
    private drawable() {}

    public static int background = 2131230841;

    public static int banner_x = 2131230842;

    public static int black = 2131230843;

    public static int blue = 2131230844;

    public static int dv1_pushicon = 2131230910;

    public static int green = 2131230914;

    public static int veldevik_logo = 2131230927;

    /**
     * The same name also appears under mipmap with a different id; the two refer to distinct
     * resources.
     */
    public static int ic_launcher_background = 2131230948;

    public static int ic_launcher_ko_background = 2131230949;

    public static int icon_small = 2131230966;

    public static int red = 2131231050;

    public static int temp = 2131231051;

    public static int trans_background = 2131231055;

    public static int translucent_background = 2131231056;

    public static int yellow = 2131231060;
  }

  /**
   * View ids, matched against the ids of views in an inflated layout, so a lookup only finds a
   * view once a layout declaring it has been set.
   */
  public static final class id {
    private id() {}

    public static int barcode_scanner = 2131361880;

    public static int intro_bg = 2131362044;

    public static int views = 2131362313;
  }

  /**
   * Layout ids, passed to setContentView or an inflater to build a screen's view tree.
   */
  public static final class layout {
    private layout() {}

    public static int act_dragonvillage = 2131558428;

    public static int act_intro = 2131558429;

    public static int activity_qr_scanner = 2131558430;
  }

  /**
   * Launcher icon ids; ic_launcher and ic_launcher_round are separate variants with separate ids.
   */
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_background = 2131689473;

    public static int ic_launcher_foreground = 2131689474;

    public static int ic_launcher_round = 2131689475;
  }

  /**
   * Ids of string resources. Each field is an id, not the text, so entries named like keys, app
   * ids or urls still need a string lookup, and that lookup can return a per-locale translation
   * where one exists.
   */
  public static final class string {
    private string() {}

    public static int action_settings = 2131886108;

    public static int app_id = 2131886112;

    public static int app_id_facebook = 2131886113;

    public static int app_id_pol = 2131886114;

    public static int app_name = 2131886115;

    public static int chartboostAppId = 2131886134;

    public static int chartboostAppSignature = 2131886135;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886137;

    public static int com_google_firebase_crashlytics_version_control_info = 2131886138;

    public static int default_web_client_id = 2131886186;

    public static int error_divice = 2131886189;

    public static int exit = 2131886191;

    public static int firebase_database_url = 2131886199;

    public static int gamehelper_app_misconfigured = 2131886200;

    public static int gamehelper_license_failed = 2131886201;

    public static int gamehelper_sign_in_failed = 2131886202;

    public static int gamehelper_unknown_error = 2131886203;

    public static int gcm_defaultSenderId = 2131886204;

    public static int google_api_key = 2131886205;

    public static int google_app_id = 2131886206;

    public static int google_crash_reporting_api_key = 2131886207;

    public static int kakao_app_key = 2131886214;

    public static int kakao_scheme = 2131886215;

    public static int kakaolink_host = 2131886216;

    public static int kilobytes_per_second = 2131886217;

    public static int no_app_to_open_link = 2131886328;

    public static int notification_download_complete = 2131886329;

    public static int notification_download_failed = 2131886330;

    public static int project_id = 2131886337;

    public static int regulations_link = 2131886338;

    public static int shop_buy_comment = 2131886343;

    public static int shop_gem = 2131886344;

    public static int shop_money_1 = 2131886345;

    public static int shop_money_2 = 2131886346;

    public static int shop_money_3 = 2131886347;

    public static int shop_money_4 = 2131886348;

    public static int shop_money_5 = 2131886349;

    public static int shop_money_6 = 2131886350;

    public static int sns_msg1 = 2131886353;

    public static int state_completed = 2131886354;

    public static int state_connecting = 2131886355;

    public static int state_downloading = 2131886356;

    public static int state_failed = 2131886357;

    public static int state_failed_cancelled = 2131886358;

    public static int state_failed_fetching_url = 2131886359;

    public static int state_failed_sdcard_full = 2131886360;

    public static int state_failed_unlicensed = 2131886361;

    /**
     * The state_ entries are one id per download state, with each paused and failed cause getting
     * its own id, so a caller shows a specific cause by choosing the matching field.
     */
    public static int state_fetching_url = 2131886362;

    public static int state_idle = 2131886363;

    public static int state_paused_by_request = 2131886364;

    public static int state_paused_need_cellular_permission = 2131886365;

    public static int state_paused_network_setup_failure = 2131886366;

    public static int state_paused_network_unavailable = 2131886367;

    public static int state_paused_roaming = 2131886368;

    public static int state_paused_sdcard_unavailable = 2131886369;

    public static int state_paused_wifi_disabled = 2131886370;

    public static int state_unknown = 2131886372;

    public static int system_cancel = 2131886374;

    public static int system_close = 2131886375;

    public static int system_confirm = 2131886376;

    public static int system_download_info = 2131886377;

    public static int system_execution = 2131886378;

    public static int time_remaining = 2131886379;

    public static int time_remaining_notification = 2131886380;

    public static int today_close = 2131886381;
  }

  /**
   * Id of an XML resource, read through an XML lookup rather than as a string.
   */
  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132082691;
  }
}
