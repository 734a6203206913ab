/*
 * Orders plugin managers by ascending sort priority and breaks ties by name using a Collator for
 * the injected locale.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.spyglass.plugins.PluginManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PagePluginComparator implements Comparator<PluginManager> {

  private final Collator collator;

  @Inject
  public PagePluginComparator(final Locale locale) {
    this.collator = Collator.getInstance(locale);
  }

  @Override
  public int compare(final PluginManager a, final PluginManager b) {
    int aSort = a.getSortPriority();
    int bSort = b.getSortPriority();
    if (aSort < bSort) {
      return -1;
    } else if (aSort > bSort) {
      return 1;
    }
    // Only equal priorities reach here, e.g. 5 and 5, so names decide using locale rules rather
    // than raw character codes.
    return this.collator.compare(a.getName(), b.getName());
  }
}
