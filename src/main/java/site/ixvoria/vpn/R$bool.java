/*
 * Holds one boolean resource id, payment_is_russian, for lookup through Resources.getBoolean.
 */
package site.ixvoria.vpn;

public final class R$bool {
  public static int payment_is_russian = 2130837504;

  private R$bool() {}
}
