/*
 * Holds the int ids of color resources; the fields are static but not final, so every use reads
 * the field at run time.
 */
package site.ixvoria.vpn;

public final class R$color {
  public static int black = 2130903042;

  public static int ic_launcher_bg = 2130903045;

  public static int purple_200 = 2130903048;

  public static int purple_500 = 2130903049;

  public static int purple_700 = 2130903050;

  public static int teal_200 = 2130903051;

  public static int teal_700 = 2130903052;

  public static int white = 2130903055;

  private R$color() {}
}
