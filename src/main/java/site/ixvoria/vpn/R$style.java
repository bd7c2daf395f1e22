package site.ixvoria.vpn;

public final class R$style {
  /**
   * App theme resource id.
   */
  public static int Theme_IxvoriaVPN = 2131492873;

  private R$style() {}
}
