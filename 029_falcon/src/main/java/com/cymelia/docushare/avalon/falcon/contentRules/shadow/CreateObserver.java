/*
 * Acts as a gate before objects are created: when a request contains a content rule object,
 * creation goes ahead only if the license resource grants content rules. The injected providers
 * are resolved on each notify call, so the current service mode, shadow access and message utility
 * are used. In install mode the license check is skipped entirely.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;

public class CreateObserver implements BeforeCreateObserver
{
  /**
   * The observer applies only to requests containing at least one object whose class attribute
   * names the content rule class.
   */
  private static final String CR_XPATH = "count(/request/objects/object[@class = 'com.cymelia.xcm.elf.ContentRule']) > 0";
  private static final String LICENSE_RESOURCE = "/elf/license/falcon";
  private static final String MESSAGE_FILE = "messages.xml";
  private static final String MESSAGE_PATH = "falcon/contentRules";

  private final Provider<ShadowAccess> shadowAccessProvider;
  private final Provider<MessageFileUtil> messageFileUtilProvider;
  private final MutableProvider<KVService.ServiceMode> modeProvider;

  @Inject
  public CreateObserver(Provider<ShadowAccess> shadowAccessProvider, Provider<MessageFileUtil> messageFileUtilProvider, MutableProvider<KVService.ServiceMode> modeProvider)
  {
    this.shadowAccessProvider = shadowAccessProvider;
    this.messageFileUtilProvider = messageFileUtilProvider;
    this.modeProvider = modeProvider;
  }

  public ObserverResults notify(Document doc)
  {
    // Install mode completes at once, before the license resource is read.
    if (KVService.ServiceMode.install.equals(modeProvider.get()))
      return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);

    Document falconLicense = shadowAccessProvider.get().get(LICENSE_RESOURCE);
    String crLicense = JDOMUtil.ref(falconLicense, "/license/contentRules", null);
    // parseBoolean yields true only for the text "true" in any letter case; a null value or any
    // other text counts as unlicensed.
    boolean hasLicense = Boolean.parseBoolean(crLicense);
    if (hasLicense)
      return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);

    // Without the license, creation is refused with the noLicense message from messages.xml under
    // falcon/contentRules.
    return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, getErrorMessage());
  }
  
  public String getXPathFilter()
  {
    return CR_XPATH;
  }
  private String getErrorMessage()
  {
    return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "noLicense");
  }

}
