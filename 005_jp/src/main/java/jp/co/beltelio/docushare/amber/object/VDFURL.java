package jp.co.beltelio.docushare.amber.object;

/**
 * URL object that reports its display-window preference and its address.
 */
public interface VDFURL extends VDFObject
{

  /**
   * Accessor to get the boolean value of the URL display window preference.
   *
   */
  public boolean getDisplayInNewWindow();

  /**
   * Accessor to get the URL to this object.
   *
   */
  public String get_url();

  /**
   * Whether this object has a size.
   *
   */
  public boolean has_size();

}
