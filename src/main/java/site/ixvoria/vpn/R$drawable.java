/*
 * Holds int ids of drawable resources; VpnConnectionService passes ic_launcher_foreground to
 * setSmallIcon, so that image is the status-bar icon of its notification.
 */
package site.ixvoria.vpn;

public final class R$drawable {
  public static int bg_alpine_realistic = 2131034113;

  public static int bg_hero = 2131034114;

  public static int bg_hero_premium = 2131034115;

  public static int bg_product_showcase = 2131034116;

  public static int ic_launcher_background = 2131034123;

  public static int ic_launcher_foreground = 2131034124;

  public static int orb = 2131034138;

  private R$drawable() {}
}
