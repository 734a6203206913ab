/*
 * Pairs a menu item's presentation resource with a Show mode; MenuImpl writes both into the item's
 * presentation element.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

class Presentation {
  protected String url;
  protected Show show;

  protected enum Show {
    embed,
    replace,
    newWindow
  }

  public Presentation(String url, Show show) {
    this.url = url;
    this.show = show;
  }
}
