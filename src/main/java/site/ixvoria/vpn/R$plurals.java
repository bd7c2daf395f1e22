/*
 * Holds one plurals id, for Resources.getQuantityString with a count.
 */
package site.ixvoria.vpn;

public final class R$plurals {
  public static int sub_days_left = 2131361792;

  private R$plurals() {}
}
