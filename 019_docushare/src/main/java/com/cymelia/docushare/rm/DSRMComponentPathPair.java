package com.cymelia.docushare.rm;

/**
 * DSRMComponentPathPair is an interface implemented by classes that represent
 * the unique combination of a DSRMComponentID and its corresponding 'ds_rm_component_path'
 * value.  This makes it easier to map the component id to its printable path.
 */
public interface DSRMComponentPathPair
{
  /**
   * Returns the DSRMComponentID of this DSRMComponentPathPair.
   * @return DSRMComponentID for this DSRMComponentPathPair.
   */
  public DSRMComponentID getComponentID ();

  /**
   * Returns the 'ds_rm_component_path' of this DSRMComponentPathPair.
   * @return String representing 'ds_rm_component_path' for this DSRMComponentPathPair.
   */
  public String getPath ();
}
