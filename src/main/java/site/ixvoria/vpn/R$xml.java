package site.ixvoria.vpn;

public final class R$xml {
  /**
   * XML resource ids. The class holds ids only and cannot be instantiated.
   */
  public static int backup_rules = 2131623936;

  public static int data_extraction_rules = 2131623937;

  public static int file_paths = 2131623938;

  private R$xml() {}
}
