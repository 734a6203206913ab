package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Observer that will be called after every setProperty. This observer is used to look for setting
 * of memberOf on all subclasses of com.cymelia.xcm.elf.Principals. It is a sub-class of
 * BaseMembershipObserver, which holds the common logic.
 * 
 */
public class SetPropertiesMembershipObserver extends BaseMembershipObserver implements
    AfterSetPropertiesObserver {

  /** xpath for this observer filter */
  private static final String USER_FILTER_XPATH = "count(/request/objects/object/*[local-name()='com.cymelia.xcm.elf.Principals' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf) > 0";

  /** message file for observers */
  private static final String MESSAGE_FILE = "messages.xml";

  /** message path for observers */
  private static final String MESSAGE_PATH = "elfbase/governanceGroups";

  /** URI for getting the class of objects */
  private static final String CLASS_RESOURCE = "/objects/%s/elf";

  /** Class of User */
  private static final String USER_CLASS = "com.cymelia.xcm.elf.User";

  /** XPath used for getting the class of specific objects */
  private static final String OBJ_XPATH = "/found/objects[1]/object[@handle='%s']/@class";

  /** Provider for the MessageFileUtil */
  private final Provider<MessageFileUtil> messageFileUtilProvider;

  /** Shadow Access */
  private final Provider<ShadowAccess> shadowAccessProvider;

  @Inject
  public SetPropertiesMembershipObserver(Provider<MessageFileUtil> messageFileUtilProvider,
      Provider<ShadowAccess> shadowAccessProvider) {
    this.messageFileUtilProvider = messageFileUtilProvider;
    this.shadowAccessProvider = shadowAccessProvider;
  }


  @Override
  public String getXPathFilter() {
    // Matches memberOf under Principals whether the request names the class directly or through a
    // prefix alias declared in /request/prefixes.
    return USER_FILTER_XPATH;
  }

  /**
   * Gets a List<Element> for all handles of the set properties that are a user.
   * 
   * @param doc
   *          the input document
   * @return A list of users
   */
  @Override
  protected List<Element> getUserList(Document doc) {
    // We're calling set properties on any sub-class of Principals with memberOf modifications.
    // The XPath query allows us to avoid unmarshalling the document if it is irrelevant at this
    // point.
    // For each element, we need to make sure that we have User before we can proceed

    // get list of all handles
    List<Element> allHandles = JDOMUtil.selectElements(doc, "/request/objects[1]/object");
    // handles is a comma separated list of all handles from the set properties call
    StringBuilder sb = new StringBuilder();
    // Joins handles with commas and no trailing separator, e.g. three objects give "h1,h2,h3", for
    // a single class lookup call.
    boolean needsComma = false;
    for (Element e : allHandles) {
      if (needsComma) {
        sb.append(",");
      } else {
        needsComma = true;
      }
      sb.append(e.getAttributeValue(ShadowConstants.HANDLE));
    }
    // we need to call get to get the classes of these objects.
    Document classesForHandles =
        shadowAccessProvider.get().get(String.format(CLASS_RESOURCE, sb.toString()));
    // classesForHandles gives us a List of ObjectClass, where we can find the class name in the
    // class attribute. This class attribute will match to the ObjectClass from the setProperties
    // document if they have the same object handle
    // compare this to the class for that object handle
    List<Element> allObjs = JDOMUtil.selectElements(doc, "/request/objects[1]/object");
    // results is list of Elements (ObjectClass) that are just the User ObjectClass
    List<Element> results = new ArrayList<Element>();
    // Only objects whose class is exactly User are kept; other Principals subclasses, and handles
    // missing from the lookup result (ref gives null), are dropped.
    for (Element e : allObjs) {
      String thisClass =
          JDOMUtil.ref(classesForHandles,
              String.format(OBJ_XPATH, e.getAttributeValue(ShadowConstants.HANDLE)), null);
      if (USER_CLASS.equals(thisClass)) {
        // it's a User
        results.add(e);
      }
    }
    return results;
  }

  /**
   * Get the appropriate error message
   * 
   * @param currUser
   * 
   */
  @Override
  protected String getErrorMessage(final Element currUser) {
    // The message takes no parameters, so the same text is returned whatever user is passed.
    final MessageFileUtil messageFileUtil = messageFileUtilProvider.get();
    final String msg =
        messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "unableToChangeMembership");
    return msg;
  }

}
