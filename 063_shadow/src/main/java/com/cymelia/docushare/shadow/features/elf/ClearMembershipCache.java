/*
 * After-set-properties observer that clears the session's membership cache when a request changes
 * memberOf on Principals objects. The XPath filter decides which request documents reach notify.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;

import org.jdom.Document;

public class ClearMembershipCache implements AfterSetPropertiesObserver {
  /**
   * XPath filter matching requests that set memberOf on com.cymelia.xcm.elf.Principals properties,
   * whether named directly or through a prefix.
   */
  private final static String USER_FILTER_XPATH_FORMAT =
      "count(/request/objects/object/*[local-name()='com.cymelia.xcm.elf.Principals'" + " or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf) > 0";
  /**
   * A provider rather than an ElfSession, so the session is looked up when a notification arrives
   * instead of when the observer is built.
   */
  private final Provider<ElfSession> elfSessionProvider;

  @Inject
  ClearMembershipCache(final Provider<ElfSession> elfSessionProvider) {
    this.elfSessionProvider = elfSessionProvider;
  }

  @Override
  public String getXPathFilter() {
    return USER_FILTER_XPATH_FORMAT;
  }

  @Override
  public ObserverResults notify(final Document doc) {
    // The document is not inspected; matching the filter is enough to clear the whole cache.
    elfSessionProvider.get().clearMembershipCache();
    return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
  }
}
