package com.cymelia.docushare.ingester.impl.lister;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This is a default.
 * This gets files with a matching extension.
 * 
 */
class TestIngesterExtensionFilenameFilter 
  implements FilenameFilter
{
  // Properties
  //
  private String[] fileExtensions = null;
  
  public TestIngesterExtensionFilenameFilter(String[] fileExtensions) {
    this.fileExtensions = fileExtensions;
  }
  /**
   * Takes the text after the last dot and matches it against the listed extensions without regard
   * to case. "scan.TIF" matches "tif", but "scan." yields an empty extension.
   */
  public boolean accept(File dir, String name) {
    int lastIndexOfDot = name.lastIndexOf(".");
    if(lastIndexOfDot == -1) {
      // Files without an extension are never accepted
      //
      return false;
    }
    String theExtension = name.substring(lastIndexOfDot + 1);
    // A null extension array throws here, so the constructor must get a non-null array.
    for(int i = 0; i < fileExtensions.length; i ++) {
      if(theExtension.equalsIgnoreCase(fileExtensions[i])) {
        return true; 
      }
    }
    return false;
  }

}
