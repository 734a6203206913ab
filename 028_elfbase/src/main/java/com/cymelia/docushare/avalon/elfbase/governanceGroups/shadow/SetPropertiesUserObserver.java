package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

import java.util.Collections;

/**
 * SetPropertiesObserver Observer that will be called after every set properties on Users and Human
 * Users. This observer is used to look for setting memberOf values to governance groups and for
 * deactivation of users.
 * 
 */
public class SetPropertiesUserObserver extends BaseLicenseObserver implements
    AfterSetPropertiesObserver {

  /** xpath for this observer filter */
  private static final String USER_FILTER_XPATH =
      "count(/request/objects/object/*[local-name()='com.cymelia.xcm.elf.Principals' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf[. != '' and not(@remove)]"
          + " | /request/objects/object/*[(local-name()='com.cymelia.xcm.elf.Inactive' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Inactive/']/@name)"
          + " and @enabled='false']" + ") > 0";

  /** message file for observers */
  private static final String MESSAGE_FILE = "messages.xml";

  /** message path for observers */
  private static final String MESSAGE_PATH = "elfbase/governanceGroups";

  /** Provider for the MessageFileUtil */
  private final Provider<MessageFileUtil> messageFileUtilProvider;

  @Inject
  SetPropertiesUserObserver(Provider<MessageFileUtil> messageFileUtilProvider) {
    this.messageFileUtilProvider = messageFileUtilProvider;
  }


  @Override
  public String getXPathFilter() {
    // Fires for a non-empty memberOf being added (not removed) or for an Inactive element with
    // enabled='false', matching either the full class name or its prefix alias.
    return USER_FILTER_XPATH;
  }


  /**
   * Get the appropriate error message
   * 
   * @param governanceGroup
   * 
   */
  @Override
  protected String getErrorMessage(final String governanceGroup) {
    final MessageFileUtil messageFileUtil = messageFileUtilProvider.get();
    // The group name is substituted for the "role" placeholder of the unableToChange message.
    final String msg =
        messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "unableToChange",
            Collections.singletonMap("role", governanceGroup));
    return msg;
  }
}
