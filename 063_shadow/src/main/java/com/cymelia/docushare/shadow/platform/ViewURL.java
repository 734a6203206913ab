package com.cymelia.docushare.shadow.platform;

import java.net.URL;

/**
 * Interface to get a view URL
 */
public interface ViewURL {

  /**
   * Returns a view URL for the given class.
   */
  public URL get(String classToBeViewed);

}
