/*
 * Holds the int identifiers of string resources, one public static field per string, which code
 * turns into text with Context.getString; VpnConnectionService does so for its notification
 * channel name and description, the connected text and the disconnect action. The fields are not
 * final, so javac reads each from the field at run time rather than inlining the number, and
 * nothing stops other code from reassigning one. Values rise in the same order as the names sort,
 * and no two are alike. An id with no matching resource makes getString throw
 * Resources.NotFoundException.
 */
package site.ixvoria.vpn;

public final class R$string {
  /**
   * The service notification takes its title from a string literal, not from this id, so changing
   * this string leaves that title as it is.
   */
  public static int app_name = 2131427331;

  /**
   * Ids follow the alphabetical order of the names: app_name is 2131427331 and this one is
   * 2131427332, one higher.
   */
  public static int back_to_plans = 2131427332;

  public static int bypass_amina = 2131427333;

  public static int bypass_app_not_found_format = 2131427334;

  /**
   * Set as the description of the vpn_status channel. Because the service calls
   * createNotificationChannel on every start that is not STOP, and Android updates the name and
   * description of an existing channel with the same id, a changed translation reaches the channel
   * on the next start; the importance is not updated that way.
   */
  public static int channel_vpn_desc = 2131427342;

  public static int channel_vpn_masking_desc = 2131427343;

  public static int channel_vpn_masking_name = 2131427344;

  /**
   * User-visible name of the vpn_status channel, which is created with IMPORTANCE_LOW; the service
   * fetches it through its own context, which MainActivity.attachBaseContext does not wrap.
   */
  public static int channel_vpn_name = 2131427345;

  /** Общие подписи. */
  public static int common_back = 2131427348;

  public static int common_cancel = 2131427349;

  public static int common_continue = 2131427350;

  /**
   * Label of the single action on the service notification; tapping it fires a PendingIntent with
   * the STOP action, which makes onStartCommand launch ServiceTask, remove the notification and
   * stop the service.
   */
  public static int common_disconnect = 2131427351;

  public static int common_unknown = 2131427352;

  public static int connecting_vpn_status = 2131427353;

  public static int device_limit_dialog_message = 2131427356;

  public static int device_limit_dialog_title = 2131427357;

  public static int device_limit_replace_format = 2131427358;

  public static int device_limit_replacing = 2131427359;

  /** Диагностика. */
  public static int diagnostics_check_button = 2131427360;

  public static int diagnostics_checks = 2131427361;

  public static int diagnostics_close = 2131427362;

  public static int diagnostics_copied = 2131427363;

  public static int diagnostics_copy = 2131427364;

  public static int diagnostics_intro = 2131427365;

  public static int diagnostics_latency = 2131427366;

  public static int diagnostics_limits = 2131427367;

  public static int diagnostics_no_access = 2131427368;

  public static int diagnostics_packets = 2131427369;

  public static int diagnostics_ping = 2131427370;

  public static int diagnostics_running = 2131427371;

  public static int diagnostics_speed = 2131427372;

  public static int diagnostics_speed_button = 2131427373;

  public static int diagnostics_speed_failed = 2131427374;

  public static int diagnostics_title = 2131427375;

  public static int diagnostics_vpn_required = 2131427376;

  public static int disaster_banner = 2131427377;

  public static int error_connect_failed = 2131427379;

  public static int error_device_limit_reached = 2131427380;

  public static int error_disconnect_format = 2131427381;

  public static int error_enter_email_password = 2131427382;

  public static int error_enter_tg_code = 2131427383;

  public static int error_generic_format = 2131427384;

  public static int error_login_format = 2131427385;

  public static int error_no_token_from_server = 2131427386;

  public static int error_no_token_relogin = 2131427387;

  public static int error_password_too_short = 2131427388;

  public static int error_register_format = 2131427389;

  public static int error_relogin = 2131427390;

  public static int error_tg_code_invalid = 2131427391;

  public static int error_vpn_permission_denied = 2131427392;

  /** Локали и язык. */
  public static int language_button = 2131427395;

  public static int language_system = 2131427396;

  /** Вход. */
  public static int login_button = 2131427397;

  public static int login_email_label = 2131427398;

  public static int login_no_account = 2131427399;

  public static int login_password_label = 2131427400;

  public static int login_remember_me = 2131427401;

  public static int login_subtitle = 2131427402;

  public static int login_tg_code_label = 2131427403;

  public static int login_tg_hint = 2131427404;

  public static int login_tg_subtitle = 2131427405;

  public static int login_tg_switch_code = 2131427406;

  public static int login_tg_switch_email = 2131427407;

  public static int logout_button = 2131427408;

  public static int messages_title = 2131427475;

  /**
   * Content text of the ongoing vpn_status notification posted with id 1001; it is resolved with
   * getString each time the service starts in the foreground.
   */
  public static int notif_vpn_connected = 2131427478;

  public static int notif_vpn_connected_masking = 2131427479;

  public static int or_divider = 2131427480;

  public static int pay_button = 2131427481;

  public static int payment_auto_activate_note = 2131427482;

  public static int payment_create_failed_format = 2131427483;

  public static int payment_method_crypto = 2131427484;

  public static int payment_method_international = 2131427485;

  public static int payment_method_russia = 2131427486;

  public static int payment_method_title = 2131427487;

  public static int payment_no_browser = 2131427488;

  public static int payment_not_created = 2131427489;

  public static int payment_open_again = 2131427490;

  public static int payment_opened_in_browser = 2131427491;

  /** Оплата. */
  public static int payment_title = 2131427492;

  public static int payment_waiting = 2131427493;

  /** Каталог тарифов. */
  public static int plan_devices_suffix_format = 2131427494;

  public static int plan_duration_days_format = 2131427495;

  public static int plan_duration_month = 2131427496;

  public static int plan_duration_months_format = 2131427497;

  public static int plan_duration_year = 2131427498;

  public static int plan_name_duo = 2131427499;

  public static int plan_name_family = 2131427500;

  public static int plan_name_generic = 2131427501;

  public static int plan_name_single = 2131427502;

  public static int plan_name_trial = 2131427503;

  public static int plan_renew = 2131427504;

  public static int plan_subscribe = 2131427505;

  public static int plans_empty = 2131427506;

  public static int plans_load_failed = 2131427507;

  public static int plans_select_title = 2131427508;

  public static int protocol_active = 2131427509;

  public static int protocol_auto = 2131427510;

  public static int protocol_awg = 2131427511;

  public static int protocol_awg31 = 2131427512;

  public static int protocol_connect_failed = 2131427513;

  public static int protocol_help = 2131427514;

  public static int protocol_reality = 2131427515;

  public static int protocol_selected = 2131427516;

  public static int protocol_title = 2131427517;

  public static int register_button = 2131427520;

  public static int register_have_account = 2131427521;

  public static int register_partner_code_label = 2131427522;

  public static int register_password_label = 2131427523;

  public static int register_subtitle = 2131427524;

  /** Серверы. */
  public static int server_auto_subtitle = 2131427526;

  public static int server_auto_title = 2131427527;

  public static int server_choose = 2131427528;

  public static int server_generic_name = 2131427529;

  public static int server_load_format = 2131427530;

  public static int server_selected_format = 2131427531;

  public static int server_switch_failed = 2131427532;

  public static int server_unavailable = 2131427533;

  public static int servers_empty = 2131427534;

  public static int servers_load_failed = 2131427535;

  public static int servers_title = 2131427536;

  public static int session_expired = 2131427537;

  public static int stat_handshake_format = 2131427539;

  public static int stat_last_traffic_format = 2131427540;

  public static int stat_server_format = 2131427541;

  public static int stat_traffic_format = 2131427542;

  public static int status_connected = 2131427547;

  public static int status_connecting = 2131427548;

  public static int status_disconnected = 2131427549;

  public static int status_disconnecting = 2131427550;

  public static int status_fetching_config = 2131427551;

  public static int status_no_connection = 2131427552;

  public static int status_opening_bypass_app = 2131427553;

  public static int status_raising_tunnel = 2131427554;

  public static int status_reconnecting = 2131427555;

  public static int status_requesting_permission = 2131427556;

  /** Подписка. */
  public static int sub_active_format = 2131427557;

  public static int sub_checking = 2131427558;

  public static int sub_expired_payment_required = 2131427559;

  public static int sub_fetch_failed = 2131427560;

  public static int sub_none = 2131427561;

  public static int sub_status_format = 2131427562;

  public static int subscription_active_title = 2131427563;

  public static int support_button = 2131427564;

  public static int support_open_failed = 2131427565;

  /** Пробный период. */
  public static int trial_activate_failed = 2131427571;

  public static int trial_activate_failed_format = 2131427572;

  public static int trial_already_used = 2131427573;

  public static int trial_button = 2131427574;

  public static int trial_has_subscription = 2131427575;

  /** Единицы измерения трафика. */
  public static int unit_bytes = 2131427576;

  public static int unit_gb = 2131427577;

  public static int unit_kb = 2131427578;

  public static int unit_mb = 2131427579;

  public static int unit_tb = 2131427580;

  /** Самообновление. */
  public static int update_available_title = 2131427581;

  public static int update_button = 2131427582;

  public static int update_download_error = 2131427583;

  public static int update_downloading = 2131427584;

  public static int update_hash_mismatch = 2131427585;

  public static int update_install_not_finished = 2131427586;

  public static int update_later_button = 2131427587;

  public static int update_new_version_format = 2131427588;

  public static int update_retry_button = 2131427589;

  /**
   * Declaring this private suppresses the default public constructor Java would add, so no code
   * outside the class can create an instance.
   */
  private R$string() {}
}
