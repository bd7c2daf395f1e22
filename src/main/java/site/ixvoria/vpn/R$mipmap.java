/*
 * Holds int ids of mipmap resources; the private constructor blocks any instance.
 */
package site.ixvoria.vpn;

public final class R$mipmap {
  public static int ic_launcher = 2131296256;

  public static int ic_launcher_round = 2131296257;

  private R$mipmap() {}
}
