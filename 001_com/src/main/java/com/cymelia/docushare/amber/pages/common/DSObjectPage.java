/*
 * Abstract base for pages that render a class's properties as an XML form description and turn
 * submitted form parameters back into validated property values. preprocess fills the per-request
 * domain state, and cleanup clears it. processView runs generateXML, which writes the header, an
 * optional domain menu, extra member and access controls for the Group class, one element per
 * property, and a footer with any errors, then stores the text in mXML. processEdit and
 * processCreate both call validate, which reads each field together with its companion "_type",
 * "_required", "_readonly", "_previous" and "_label" parameters and runs the validators, but only
 * the edit path saves the object. The last part issues a random password key and reverses the hex
 * and XOR encoding of a password answered against it.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.object.ObjectBigDecimalPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectBooleanPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectDatePropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectFloatPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectIntegerPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectLongIntegerPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectMenuPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectStringPropDesc;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.validation.BigDecimalFieldValidator;
import com.cymelia.docushare.amber.validation.BigDecimalRangeFieldValidator;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.BooleanFieldValidator;
import com.cymelia.docushare.amber.validation.DateFieldValidator;
import com.cymelia.docushare.amber.validation.EmailAddressFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.LongIntegerFieldValidator;
import com.cymelia.docushare.amber.validation.LongIntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.PasswordComparatorFieldValidator;
import com.cymelia.docushare.amber.validation.PasswordFieldValidator;
import com.cymelia.docushare.amber.validation.TextLengthFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base page for viewing, editing and creating DSObjects such as users and groups.
 **/

public abstract class DSObjectPage extends ServicePage {

  /**
   * Mode codes passed through processView into generateXML and generateHeader. They pick the
   * ordering file suffix, the domain list offered, whether menus are read-only (VIEW), and whether
   * property values are pre-filled from the request (CREATE and SEARCH).
   */
  public static final int VIEW = 0;
  public static final int EDIT = 1;
  public static final int CREATE = 2;
  public static final int SEARCH = 3;

  public static final int HTTPREQUEST_VALUES = 10;
  public static final int DSOBJECT_VALUES = 11;

  /**
   * Set by generateHeader only for user and group objects, and written into the header's internal
   * attribute. cleanup resets it to false.
   */
  protected boolean mIsInternal = false;
  /**
   * Set alongside mIsInternal in generateHeader from isSystemObject. cleanup resets it.
   */
  protected boolean mIsSystem = false;
  /**
   * Lookup copy of mInternalDomains built in preprocess for isInternalDomain. It is null before
   * preprocess and after cleanup, so membership checks need a completed preprocess.
   */
  protected HashSet mInternalDomainsSet = null;
  protected String[] mInternalDomains = null;
  /**
   * Every domain name from the server. It backs the domain menu in all modes except CREATE.
   */
  protected String[] mDomains = null;
  protected boolean mIsNetscape = false;
  /** Flag indicating domains are active*/
  private boolean mDomainEnabled = false;


  /**
   * Request parameter name under which decodePassword expects the challenge that getPasswordKey
   * produced.
   */
  protected static final String PASSWORD_KEY = "password_key";

  /**
   * Created lazily by getPasswordKey on first use and then kept for later keys.
   */
  private Random random;


  /**
   * When the parent's preprocess fails, this returns false at once and none of the domain fields
   * below are filled.
   */
  @Override
  protected boolean preprocess(HttpServletRequest aRequest,
                               HttpServletResponse aResponse)
                        throws ServletException, DSException {
    if (!super.preprocess(aRequest, aResponse)) {
      return false;
    }

    // Read once per request here. generateXML, transformMember and transformUserNoEscape all test
    // this cached value instead of asking again.
    mDomainEnabled = isDomainEnabled();

    String userAgent = null;
    // Header names are scanned case-insensitively, and the first "user-agent" match stops the
    // loop.
    Enumeration headerNames = mRequest.getHeaderNames();

    while (headerNames.hasMoreElements()) {
      String headerName = (String)headerNames.nextElement();

      if (headerName.equalsIgnoreCase("user-agent")) {
        userAgent = mRequest.getHeader(headerName);
        break;
      }
    }
    // True only when the header exists and contains the substring "en" anywhere in it.
    mIsNetscape = userAgent != null && userAgent.indexOf("en") > -1;

    // Both the array and the set of internal domains are kept: the array feeds the CREATE-mode
    // menu and the set answers isInternalDomain.
    mInternalDomains = mServer.getInternalDomainNames();
    mInternalDomainsSet = new HashSet();

    for (int x = 0; x < mInternalDomains.length; x++) {
      mInternalDomainsSet.add(mInternalDomains[x]);
    }

    // This full list is what non-CREATE modes offer in the domain menu.
    mDomains = mServer.getDomainNames(false);


    // Debug output only; it changes no state.
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Internal Domains:");
      for (int x = 0; x < mInternalDomains.length; x++) {
        mLogger.debug(mInternalDomains[x]);
      }

      mLogger.debug("All Domains:");
      for (int x = 0; x < mDomains.length; x++) {
        mLogger.debug(mDomains[x]);
      }
    }
    return true;
  }

  /**
   * Same as the three-argument form with no error messages, so the footer closes without an
   * ErrorMessages block.
   */
  protected void processView(String className, int mode) {
    processView(className, mode, null);
  }

  /**
   * The generated text is stored in mXML rather than returned. Any failure, including an unknown
   * class name, is wrapped by redirect and thrown.
   */
  protected void processView(String className, int mode, ErrorMessage[] errors) {
    if (className == null) {
      // A missing class name is rejected before any lookup is made.
      throw redirect(new Exception(getMessage("className not specified")));
    }

    DSClass dsClass = null;
    try {
      dsClass = mDSSession.getDSClass(className);
      mXML = generateXML(dsClass, mode, errors);

      if (mLogger.isDebugEnabled()) {
        mLogger.debug(mXML);
      }
    }
    catch (Exception ex) {
      throw redirect(ex);
    }
  }

  /**
   * Sections are appended in a fixed order: header, domain menu, Group-only controls, class
   * properties, footer. The footer closes the elements the header opens, so they must stay first
   * and last.
   */
  protected String generateXML(DSClass dsClass, int mode,
                               ErrorMessage[] errors) throws RedirectionException {
    StringBuffer buf = new StringBuffer();

    String className = null;

    try {
      className = dsClass.getName();

      buf.append(generateHeader(null, className, mode));

      if (mDomainEnabled) {
        // CREATE offers only internal domains, and the other modes offer all domains. Each
        // Attribute uses the domain name as both its id and its label.
        String[] theDomains = (mode == CREATE) ? mInternalDomains : mDomains;
        Attribute[] attribute = new Attribute[theDomains.length];
        for (int x = 0; x < theDomains.length; x++) {
          attribute[x] = new Attribute(theDomains[x], theDomains[x]);
        }
        String domainLabel = null;

        String domainName = className.equals("User")
            ? "domain"
            : "domain";
        // The label key is the class name plus ".domain", for example "User.domain". Any exception
        // during the lookup falls back to the "form.domain" message.
        try {
          domainLabel = dsClass.getPropLabel(className + "." + domainName, mLocale);
        }
        catch (Exception e) {
          domainLabel = getMessage("form.domain");
        }

        // The same array is passed as both value and items, so the value attribute lists every
        // offered domain comma-joined. The menu is read-only in VIEW, and the help key is
        // "Group.domain" for groups and "User.domain" otherwise.
        buf.append(createMenuPropDesc("domain",
                                      domainLabel,
                                      attribute,
                                      attribute,
                                      className.equals("Group") ? "Group.domain" : "User.domain", false, true, (mode == VIEW), false));

      }

      // special case for members menu management in Group class
      if (className.equals("Group")) {
        // One select set serves both queries below, covering the title and domain fields groups
        // need and the name, username and domain fields users need.
        DSSelectSet selectSet = new DSSelectSet(new String[] {
                                                "Object.title",
                                                "Group.domain",
                                                "last_name",
                                                "first_name",
                                                "User.domain",
                                                "username"});
        // Groups go through transformMember, which escapes domain values with escapeValue.
        DSObjectIterator iter = mDSSession.instances("Group", selectSet);
        Attribute[] groupAttrs = transformMembers(iter);

        // Users go through transformUserNoEscape. createMenuPropDesc later entity-encodes each
        // label when writing it.
        DSObjectIterator iter2 = mDSSession.instances("User", selectSet);
        ArrayList list = new ArrayList();

        if (iter2 != null) {
          while (iter2.hasNext()) {
            list.add(transformUserNoEscape(iter2.nextObject()));
          }
        }

        Attribute[] userAttrs = (Attribute[]) list.toArray(new
            Attribute[list.size()]);

        // Users come first, then groups. With 3 users and 2 groups, users fill indexes 0 to 2,
        // count is left at 3, and the groups fill 3 and 4.
        Attribute[] both = new Attribute[groupAttrs.length + userAttrs.length];

        int count;
        for (count = 0; count < userAttrs.length; count++) {
          both[count] = userAttrs[count];
        }

        for (int x = 0; x < groupAttrs.length; x++) {
          both[count++] = groupAttrs[x];
        }

        // The members menu is multi-valued and passes a null value array, so its value attribute
        // is empty.
        buf.append(createMenuPropDesc("members",
                                      getMessage("members_label"),
                                      (Attribute[]) null,
                                      both,
                                      "members_help", false, true, (mode == VIEW),
                                      true));

        // Labels are message keys matched by index with radioValues: the first label goes with
        // "owner" and the second with "members".
        String[] radioLabels = new String[] {
            "change_access.Group_true", "change_access.Group_false"};

        String[] radioValues = new String[] {"owner", "members"};
        // The selection is echoed from the request's change_access parameter and defaults to
        // "owner" when the parameter is absent.
        String changeAccessVal = mRequest.getParameter("change_access");
        buf.append(createMultiRadioPropDesc("change_access",
                                            getMessage(
            "change_access.Group_label"),
                                            "change_access.Group_help",
                                            radioLabels,
                                            radioValues,
                                            false,
                                            changeAccessVal != null ?
                                            changeAccessVal : "owner"));

      }

      // Ordinary class properties follow the special controls so the domain and group controls
      // appear ahead of them in the document.
      buf.append(getDSClassXML(dsClass, mode));
      buf.append(generateFooter(errors));

    }
    catch (Exception ex) {
      // Any failure while building the document becomes a redirect exception instead of returning
      // partial XML.
      throw redirect(ex);
    }

    return buf.toString();
  }

  /**
   * Emits one element per property descriptor except "domain". In CREATE and SEARCH the value is
   * taken from the request parameter of the same name. In VIEW and EDIT the value passed on is
   * null.
   */
  protected String getDSClassXML(DSClass theDSClass, int mode) throws
      Exception {
    StringBuffer buf = new StringBuffer();

    try {

      DSPropDesc[] props = theDSClass.getPropDescs();
      String name = null;
      Object value = null;

      for (int k = 0; k < props.length; k++) {
        name = props[k].getName();

        // The domain field is skipped here because generateXML already emitted it as its own menu
        // when domains are enabled.
        if (name.equals("domain")) {
          continue;
        }

        // Resetting per property keeps a value from the previous loop pass from leaking into a
        // property with no request parameter.
        value = null;

        // Get values from the parameters instead of querying the object's
        // properties

        if ((mode == CREATE) || (mode == SEARCH)) {
          String theValue = mRequest.getParameter(name);
          // The value is trimmed and converted by the numeric type code, falling back to the
          // descriptor's default on a parse failure. For an integer property (code 1), " 42 "
          // becomes Integer 42, while "abc" yields the default.
          if (theValue != null)
            value = convertValue(theValue.trim(), props[k].getDefaultValue(), props[k].getType());
        }
        // convertValue turns the string value into an object of the
        // property's data type.
        String val = (value == null) ? "" : value.toString();
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("name = " + name);
          mLogger.debug("value = " + val);
          mLogger.debug("-------------------------------------------");
        }

        buf.append(getPropDescXML(props[k], theDSClass, value));
      }
    }
    catch (Exception ex) {
      throw redirect(ex);
    }

    return buf.toString();
  }

  /**
   * Opens the Object and DSObject elements. Object's ordering attribute is a file URL built from
   * the config system property, an "accounts" folder, the class name and a per-mode suffix, for
   * example ".../accounts/User_edit.xml" for class "User" in EDIT.
   */
  protected String generateHeader(DSObject object, String className,
                                  int mode) throws Exception {
    String configDir = System.getProperty("com.cymelia.docushare.config") +
        File.separator + "accounts" + File.separator;
    String ext = null;
    // A mode outside 0 to 3 leaves ext null, which string concatenation writes as the text "null".
    switch (mode) {
      case (VIEW):
        ext = "_view.xml";
        break;
      case (EDIT):
        ext = "_edit.xml";
        break;
      case (CREATE):
        ext = "_create.xml";
        break;
      case (SEARCH):
        ext = "_search.xml";
        break;
    }

    String orderingFile = "file:///" + configDir + className + ext;

    StringBuffer buf = new StringBuffer();
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    buf.append("<Object ordering=\"");
    buf.append(orderingFile);
    buf.append("\"");
    buf.append(" locale=\"");
    buf.append(mLocale);
    buf.append("\">\n");
    buf.append("<DSObject name=\"");
    buf.append(className);
    buf.append("\" handle=\"");
    // With an object, the handle attribute is the object's handle string. Without one, as from
    // generateXML, it is the class name.
    buf.append(object != null ? object.getHandle().toString() : className);

    // Only users and groups refresh the two flags. For other objects they keep whatever an earlier
    // call or cleanup left.
    if ((object instanceof DSUser) || (object instanceof DSGroup)) {
      mIsInternal = isInternalDomain(object);
      mIsSystem = isSystemObject(object);
    }

    buf.append("\" internal=\"");
    // With no object, internal is written as true. Otherwise it is the current mIsInternal.
    buf.append(object != null ? mIsInternal : true);
    buf.append("\">\n");

    return buf.toString();
  }

  /**
   * With no errors, both open elements are closed. With errors, DSObject is closed first, and
   * ErrorMessages is written inside Object before Object closes.
   */
  protected String generateFooter(ErrorMessage[] errors) {
    if ((errors == null) || (errors.length == 0)) {

      return "\n</DSObject>\n</Object>\n";
    }

    StringBuffer buf = new StringBuffer();
    buf.append("</DSObject>\n");
    buf.append("<ErrorMessages>\n");
    ErrorMessage error = null;
    for (int x = 0; x < errors.length; x++) {
      error = errors[x];
      buf.append("<Error name=\"");
      buf.append(errors[x].getFieldName());
      buf.append("\" value=\"");
      // Only the submitted value is entity-encoded. The field name and the localized message are
      // appended as they are.
      buf.append(parseToEntity(errors[x].getValue()));
      buf.append("\" message=\"");
      // The message text is looked up by key and formatted with the error's text formats.
      buf.append(getMessage(errors[x].getMessage(), errors[x].getTextFormats()));
      buf.append("\"/>\n");
    }
    buf.append("</ErrorMessages>\n</Object>\n");

    return buf.toString();
  }

  /**
   * Maps the descriptor's numeric type code to an element name and a helper, whose getXML output
   * is written straight after the unfinished opening tag. Codes 10 to 16 all render as string
   * properties, and an unlisted code returns an empty string, so that property is left out.
   */
  protected String getPropDescXML(DSPropDesc props, DSClass theDSClass,
                                  Object value) throws Exception {
    StringBuffer buf = new StringBuffer();

    ObjectPropDesc obj;
    switch (props.getType()) {
      case 1:
        buf.append("\n<DSIntegerPropDesc ");
        obj = new ObjectIntegerPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSIntegerPropDesc>");
        break;
      case 2:
        buf.append("\n<DSFloatPropDesc ");
        obj = new ObjectFloatPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSFloatPropDesc>");
        break;
      case 3:
        buf.append("\n<DSBooleanPropDesc ");
        obj = new ObjectBooleanPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSBooleanPropDesc>");
        break;
      case 4:
        buf.append("\n<DSDatePropDesc ");
        obj = new ObjectDatePropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSDatePropDesc>");
        break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        buf.append("\n<DSStringPropDesc ");
        obj = new ObjectStringPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSStringPropDesc>");
        break;
      case 20:
        buf.append("\n<DSMenuPropDesc ");
        obj = new ObjectMenuPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSMenuPropDesc>");
        break;
      case 22:
        buf.append("\n<DSBigDecimalPropDesc ");
        obj = new ObjectBigDecimalPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSBigDecimalPropDesc>");
        break;
      case 23:
        buf.append("\n<DSLongIntegerPropDesc ");
        obj = new ObjectLongIntegerPropDesc(mDSSession, mLogger);
        buf.append(obj.getXML(props, theDSClass, value));
        buf.append("\n</DSLongIntegerPropDesc>");
        break;
      default:
        break;
    }

    return buf.toString();
  }

  /////////////////////////////////////////////////////////////////////////////

  protected String createStringPropDesc(String name,
                                        String label,
                                        String value,
                                        String help,
                                        boolean required,
                                        boolean visible,
                                        boolean readOnly,
                                        boolean multiValued) {
    // Only the value goes through parseToEntity. Name, label and help are written raw, and the
    // three flags appear as "true" or "false".
    StringBuffer buf = new StringBuffer();

    buf.append("<DSStringPropDesc type=\"Text\" name=\"");
    buf.append(name);
    buf.append("\" label=\"");
    buf.append(label);
    buf.append("\" value=\"");
    buf.append(parseToEntity(value));
    buf.append("\" isMultiValued=\"");
    buf.append(multiValued);
    buf.append("\" help=\"");
    buf.append(help);
    buf.append("\" isRequired=\"");
    buf.append(required);
    buf.append("\" isVisible=\"");
    buf.append(visible);
    buf.append("\" isReadOnly=\"");
    buf.append(readOnly);
    buf.append("\">\n</DSStringPropDesc>\n");

    return buf.toString();
  }

  /**
   * The value attribute joins the value array's labels (getValue, not getName) with commas: items
   * a→"A" and b→"B" give value="A,B". Each attribute entry becomes a MenuItem with its name as ID
   * and its value as Label, both entity-encoded.
   */
  protected String createMenuPropDesc(String name,
                                      String label,
                                      Attribute[] value,
                                      Attribute[] attribute,
                                      String help,
                                      boolean required,
                                      boolean visible,
                                      boolean readOnly,
                                      boolean multiValued) {
    StringBuffer buf = new StringBuffer();

    buf.append("<DSMenuPropDesc type=\"Menu\" name=\"");
    buf.append(name);
    buf.append("\" label=\"");
    buf.append(label);
    buf.append("\" value=\"");

    if ((value == null) || (value.length == 0)) {
      // A null or empty value array leaves the value attribute empty.
      buf.append("");
    }
    else {
      for (int i = 0; i < value.length; i++) {
        buf.append((i == 0) ? "" : ",");
        buf.append(parseToEntity(value[i].getValue()));
      }
    }
    buf.append("\" isMultiValued=\"");
    buf.append(multiValued);
    buf.append("\" help=\"");
    buf.append(help);
    buf.append("\" isRequired=\"");
    buf.append(required);
    buf.append("\" isVisible=\"");
    buf.append(visible);
    buf.append("\" isReadOnly=\"");
    buf.append(readOnly);
    buf.append("\">\n");

    if ((attribute != null) && (attribute.length != 0)) {
      for (int i = 0; i < attribute.length; i++) {
        buf.append("<MenuItem ID=\"");
        buf.append(parseToEntity(attribute[i].getName()));
        buf.append("\" Label=\"");
        buf.append(parseToEntity(attribute[i].getValue()));
        buf.append("\"></MenuItem>\n");
      }
    }
    buf.append("</DSMenuPropDesc>\n");

    return buf.toString();
  }

  /**
   * Like createMenuPropDesc, but it has no value attribute and adds a urlLink attribute written
   * raw.
   */
  protected String createSpecialMenuPropDesc(String name,
                                             String label,
                                             Attribute[] value,
                                             Attribute[] attribute,
                                             String help,
                                             boolean required,
                                             boolean visible,
                                             boolean readOnly,
                                             boolean multiValued,
                                             String urlLink) {
    StringBuffer buf = new StringBuffer();

    buf.append("<DSMenuPropDesc type=\"SpecialMenu\" name=\"");
    buf.append(name);
    buf.append("\" label=\"");
    buf.append(label);
    buf.append("\" isMultiValued=\"");
    buf.append(multiValued);
    buf.append("\" help=\"");
    buf.append(help);
    buf.append("\" isRequired=\"");
    buf.append(required);
    buf.append("\" isVisible=\"");
    buf.append(visible);
    buf.append("\" isReadOnly=\"");
    buf.append(readOnly);
    buf.append("\" urlLink=\"");
    buf.append(urlLink);
    buf.append("\">\n");

    if ((attribute != null) && (attribute.length != 0)) {
      for (int i = 0; i < attribute.length; i++) {
        buf.append("<MenuItem ID=\"");
        buf.append(parseToEntity(attribute[i].getName()));
        buf.append("\" Label=\"");
        buf.append(parseToEntity(attribute[i].getValue()));
        buf.append("\"></MenuItem>\n");
      }
    }
    buf.append("</DSMenuPropDesc>\n");

    return buf.toString();
  }

  /**
   * Radio items pair radioLabels[x] with radioValues[x], so radioValues must be at least as long
   * as radioLabels. Only the selected value is entity-encoded.
   */
  public String createMultiRadioPropDesc(String name,
                                         String label,
                                         String help,
                                         String[] radioLabels,
                                         String[] radioValues,
                                         boolean readOnly,
                                         String selectedRadio) {
    StringBuffer buf = new StringBuffer();

    buf.append("<DSSpecialRadioPropDesc type=\"SpecialRadio\" name=\"");
    buf.append(name);
    buf.append("\" label=\"");
    buf.append(label);
    buf.append("\" help=\"");
    buf.append(help);
    buf.append("\" isReadOnly=\"");
    buf.append(readOnly);
    buf.append("\" selected=\"");
    buf.append(parseToEntity(selectedRadio));
    buf.append("\">\n");

    for (int x = 0; x < radioLabels.length; x++) {
      buf.append("<RadioItem label=\"");
      buf.append(radioLabels[x]);
      buf.append("\" value=\"");
      buf.append(radioValues[x]);
      buf.append("\"></RadioItem>\n");
    }

    buf.append("</DSSpecialRadioPropDesc>\n");

    return buf.toString();
  }

  /////////////////////////////////////////////////////////////////////////////

  protected Attribute[] transformMembers(DSObjectIterator iterator) throws
      Exception {
    // Lists only what the iterator yields, with neither extra principal added.
    return transformMembers(iterator, false, false);
  }

  /**
   * A null iterator gives an empty list rather than null. The optional principals are appended
   * after the iterated members: two groups plus addAllUsers gives 3 attributes.
   */
  protected Attribute[] transformMembers(DSObjectIterator iterator,
                                         boolean addAllUsers,
                                         boolean addRegisteredUsers) throws
      Exception {
    DSObject member = null;
    Attribute[] attribute = null;

    List list = new ArrayList();

    if (iterator != null) {
      while (iterator.hasNext()) {
        list.add(transformMember(iterator.nextObject()));
      }
    }

    if (addAllUsers) {
      // The principal for code 1002 is resolved to a handle, loaded, and cast to a group before it
      // is formatted like any other member.
      list.add(transformMember((DSGroup)mDSSession.getObject(mDSSession.
          getDomainPrincipal(1002))));
    }

    if (addRegisteredUsers) {
      list.add(transformMember((DSGroup)mDSSession.getObject(mDSSession.
          getDomainPrincipal(1003))));
    }

    return (Attribute[]) list.toArray(new Attribute[list.size()]);
  }

  /**
   * The id is the handle string. For a group with title "Staff" and domain "X", with domains
   * enabled, the label is "Staff (<handle>, X)". For a user it is "Last, First (<handle>,
   * username:domain)". Any other object type gets the label ")".
   */
  protected Attribute transformMember(DSObject member) throws Exception {
    String id = member.getHandle().toString();
    StringBuffer value = new StringBuffer();
    if (member instanceof DSGroup) {
      // The group title is appended as read; only the domain is passed through escapeValue.
      value.append((String)member.get("title"));
      value.append(" (");
      value.append(id);

      if (mDomainEnabled) {
        DSGroup group = (DSGroup)member;
        value.append(", ");
        value.append(AmberUtility.escapeValue(group.getDomain()));
      }
    }
    else if (member instanceof DSUser) {
      String lastName = (String)member.get("last_name");
      // A null first_name drops the ", First" part, giving "Last (<handle>...".
      String firstName =
          (member.get("first_name") != null) ?
          (String)member.get("first_name") : null;
      value.append(AmberUtility.escapeValue(lastName));
      if (firstName != null) {
        value.append(", ");
        value.append(AmberUtility.escapeValue(firstName));
      }
      value.append(" (");
      value.append(id);

      if (mDomainEnabled) {
        DSUser user = (DSUser)member;
        value.append(", ");
        value.append(AmberUtility.escapeValue(user.getUserName()));
        value.append(":");
        value.append(AmberUtility.escapeValue(user.getDomain()));
      }
    }

    value.append(")");

    return new Attribute(id, value.toString());
  }

  /**
   * Builds the same user label as transformMember but with no escapeValue calls. A non-user object
   * gets an empty label paired with its handle.
   */
  protected Attribute transformUserNoEscape(DSObject member) throws Exception {
    String id = member.getHandle().toString();
    StringBuffer value = new StringBuffer();
    if (member instanceof DSUser) {
      String lastName = (String)member.get("last_name");
      String firstName =
          (member.get("first_name") != null) ?
          (String)member.get("first_name") : null;
      value.append(lastName);
      if (firstName != null) {
        value.append(", ");
        value.append(firstName);
      }
      value.append(" (");
      value.append(id);

      if (mDomainEnabled) {
        DSUser user = (DSUser)member;
        value.append(", ");
        value.append(user.getUserName());
        value.append(":");
        value.append(user.getDomain());
      }
      value.append(")");
    }

    return new Attribute(id, value.toString());
  }

  /**
   * Unlike transformMembers, a null iterator returns null here rather than an empty array. Each
   * label is the bare title.
   */
  protected Attribute[] transformSubscriptions(DSObjectIterator iterator) throws
      Exception {
    DSObject member = null;
    Attribute[] attribute = null;

    if (iterator != null) {
      List list = new ArrayList();

      while (iterator.hasNext()) {
        member = iterator.nextObject();
        String id = member.getHandle().toString();
        String value = (String)member.get("title");
        list.add(new Attribute(id, value));
      }
      attribute = (Attribute[]) list.toArray(new Attribute[list.
          size()]);
    }

    return attribute;
  }

  /////////////////////////////////////////////////////////////////////////////

  protected ErrorMessage[] processEdit(String handle) throws Exception {
    // A null or whitespace-only handle is rejected. Otherwise the object is loaded with all
    // properties, and validate both checks and saves.
    if ((handle == null) || handle.trim().equals("")) {
      throw new Exception(getMessage("MissingHandle"));
    }

    DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
    DSHandle dsHandle = new DSHandle(handle);
    DSObject dsObject = mDSSession.getObject(dsHandle, selectSet);
    DSClass dsClass = dsObject.getDSClass();
    return validate(dsClass, dsObject, true);
  }

  /**
   * validate runs with no object and save set to false, so nothing is persisted and only the
   * errors come back.
   */
  protected ErrorMessage[] processCreate(String classname) throws Exception {
    if ((classname == null) || classname.trim().equals("")) {
      throw new Exception(getMessage("MissingClassName"));
    }
    DSClass dsClass = mDSSession.getDSClass(classname);
    return validate(dsClass, null, false);
  }

  /////////////////////////////////////////////////////////////////////////////
  private ErrorMessage[] validate(DSClass dsClass, DSObject dsObject,
                                  boolean save) throws Exception {
    // The save flag decides whether validated values are written to dsObject. With save set to
    // false, dsObject may be null, and the name tracking below never applies because instanceof is
    // false for null.
    String name = null;
    String type = null;
    String previousValue = null;
    String value = null;
    Object valueObject = null;
    String label = null;
    boolean required = false;
    boolean readonly = false;
    boolean valueWasBlank = false;

    // These two lists are parallel: the field at index i is checked by the validator array at
    // index i, so they are added in pairs only.
    ArrayList validators = new ArrayList();
    ArrayList validationFields = new ArrayList();

    // These stateless checks are created once and shared by every field in the request.
    BlankFieldValidator blankFieldValidator = new
        BlankFieldValidator(mLocale);
    BooleanFieldValidator booleanFieldValidator = new BooleanFieldValidator();
    IntegerFieldValidator integerFieldValidator = new IntegerFieldValidator();
    LongIntegerFieldValidator longIntegerFieldValidator = new
        LongIntegerFieldValidator();
    BigDecimalFieldValidator bigDecimalFieldValidator = new
        BigDecimalFieldValidator();

    // Both maps are keyed by property name: one holds the value to save and the other the form
    // type used to convert it.
    HashMap fieldNameMap = new HashMap();
    HashMap fieldTypeMap = new HashMap();

    DSPropDesc propDesc = null;
    String firstName = null;
    String lastName = null;
    boolean nameChanged = false;

    String[] theName = null;

    // Only a parameter that has a companion "<name>_type" and a matching property descriptor is
    // handled. Companion parameters such as "email_type" are skipped because they have no
    // "email_type_type" of their own.
    Enumeration paramNames = mRequest.getParameterNames();

    while (paramNames.hasMoreElements()) {
      //-- initialize variables
      name = (String) paramNames.nextElement();
      type = null;
      value = null;
      label = null;
      required = false;
      readonly = false;
      propDesc = null;

      // For a field named "email", the type comes from the "email_type" parameter.
      type = mRequest.getParameter(name + "_type");

      if (type == null) {
        continue;
      }

      propDesc = dsClass.getPropDesc(name);
      if (propDesc == null) {
        continue;
      }

      // Both flags are set by the mere presence of the companion parameter, whatever its value.
      required = mRequest.getParameter(name + "_required") != null;
      readonly = mRequest.getParameter(name + "_readonly") != null;

      // For validation, all submitted values are joined with commas, so ["a","b"] becomes "a,b".
      // The raw array is kept in valueObject for saving.
      if (propDesc.isMultiValued()) {
        String[] temp = mRequest.getParameterValues(name);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < temp.length; i++) {
          if (i > 0) {
            buf.append(",");
          }
          buf.append(temp[i]);
        }
        valueObject = temp;
        value = buf.toString();
      }
      else {
        // Single values are trimmed before validation and saving.
        value = mRequest.getParameter(name).trim();
      }

      // The previous value drives both the blank-skip rule and the name-change check below.
      previousValue = mRequest.getParameter(name + "_previous");
      valueWasBlank = previousValue.equals("");
      label = mRequest.getParameter(name + "_label");

      if (mLogger.isDebugEnabled()) {
        mLogger.debug("name=" + name + ", type=" + type + ", required=" +
                      required + ", readonly= " + readonly + ", value = " +
                      value);
      }

      // Read-only fields are dropped before validation and are never saved.
      if (readonly) {
        continue;
      }

      if ( (dsObject instanceof DSUser) && (name.equals("first_name"))) {
        firstName = value;
        // A change counts only when the previous value was non-empty and differs. Going from "" to
        // "Ann" does not set nameChanged.
        if ((previousValue.length() > 0) && (!value.equals(previousValue))) {
          nameChanged = true;
        }
      }
      else if ( (dsObject instanceof DSUser) && (name.equals("last_name"))) {
        lastName = value;
        if ((previousValue.length() > 0) && (!value.equals(previousValue))) {
          nameChanged = true;
        }
      }

      // The below check means: if:
      //   1) property is not required,
      //   AND
      //   2) current value is blank,
      //   AND
      //   3) previous value was blank,
      // then do not validate.
      if (!required && value.equals("") && valueWasBlank) {
        if (mLogger.isDebugEnabled()) {
          theName = new String[] {name};
          mLogger.debug(getMessage("SkippedValidating field: {0}", theName));
        }
        continue;
      }

      // Validators run in the order added: blank check first, then the type check, then email or
      // password checks.
      ArrayList dynamicValidators = new ArrayList();

      if (required) {
        dynamicValidators.add(blankFieldValidator);
      }

      /////////////  handle various type of DS props  ////////////////////////////////////////

      if (type.equals("Boolean")) {
        dynamicValidators.add(booleanFieldValidator);
      }
      else if (type.equals("Integer")) {

        // Integer fields get a format check plus a range taken from the descriptor's minimum and
        // maximum. The cast relies on the submitted type matching the descriptor's kind.
        dynamicValidators.add(integerFieldValidator);
        DSIntegerPropDesc intPropDesc = (DSIntegerPropDesc)
            dsClass.getPropDesc(name);

        int minValue = intPropDesc.getMinValue();
        int maxValue = intPropDesc.getMaxValue();

        IntegerRangeFieldValidator rangeValidator =
            new IntegerRangeFieldValidator();
        rangeValidator.setRange(minValue, maxValue);

        dynamicValidators.add(rangeValidator);
      }
      else if (type.equals("BigDecimal")) {
        dynamicValidators.add(bigDecimalFieldValidator);
        DSBigDecimalPropDesc bigDecimalPropDesc = (DSBigDecimalPropDesc)
            dsClass.getPropDesc(name);

        // The BigDecimal range check is configured from the descriptor's precision and scale.
        int precision = bigDecimalPropDesc.getPrecision();
        int scale = bigDecimalPropDesc.getScale();

        BigDecimalRangeFieldValidator rangeValidator = new
            BigDecimalRangeFieldValidator();
        rangeValidator.setRange(precision, scale);

        dynamicValidators.add(rangeValidator);
      }
      else if (type.equals("Long")) {

        dynamicValidators.add(longIntegerFieldValidator);

        DSLongIntegerPropDesc longPropDesc = (DSLongIntegerPropDesc)
            dsClass.getPropDesc(name);

        // Long fields use the descriptor's minimum and maximum as a long range.
        long minValue = longPropDesc.getMinValue();
        long maxValue = longPropDesc.getMaxValue();

        LongIntegerRangeFieldValidator rangeValidator =
                new LongIntegerRangeFieldValidator();

        rangeValidator.setRange(minValue, maxValue);
        dynamicValidators.add(rangeValidator);
      }
      else if (type.equals("Date")) {

        dynamicValidators.add(new DateFieldValidator());
      }
      else if ( (propDesc instanceof DSStringPropDesc) &&
               (propDesc.getType() != 11) ) {
        //the propDesc needs to be a DSStringPropDesc before it will have a size
        DSStringPropDesc stringProp = (DSStringPropDesc)propDesc;
        // This applies only when the type is none of the above and the descriptor is a string
        // descriptor whose type code is not 11. The length limit comes from size().
        TextLengthFieldValidator textLengthValidator = new
            TextLengthFieldValidator();
        textLengthValidator.setMaxLength(stringProp.size());
        dynamicValidators.add(textLengthValidator);
      }

      /////////// handle special props for User and Group objects ////////////////////////

      if (name.equals("email")) {
        // The email validator receives !required, so its flag is true exactly for optional fields.
        dynamicValidators.add(new EmailAddressFieldValidator(!required));
      }

      if (name.equals("password")) {
        // A password is checked on its own and also compared with the "password2" request
        // parameter.
        dynamicValidators.add(new PasswordFieldValidator());
        //also check the password against the confirmation field
        PasswordComparatorFieldValidator pComp = new
            PasswordComparatorFieldValidator();
        pComp.setComparePassword
            (mRequest.getParameter("password2"));
        dynamicValidators.add(pComp);
      }

      ////////  adding the dynamic validator to the main validator ArrayList ....////////////////////

      int size = dynamicValidators.size();
      // A field with no validators is left out of the validation lists but is still recorded for
      // saving below.
      if (size != 0) {
        ValidationField field = new ValidationField(label, value);

        FieldValidator[] val = (FieldValidator[])
            dynamicValidators.
            toArray(new
                    FieldValidator[dynamicValidators.size()]);

        validationFields.add(field);
        validators.add(val);
      }

      // Multi-valued properties are saved as the raw array, and single-valued ones as the trimmed
      // string.
      if (propDesc.isMultiValued()) {
        fieldNameMap.put(name, valueObject);
      }
      else {
        fieldNameMap.put(name, value);
      }

      fieldTypeMap.put(name, type);
    }

    // All collected fields are verified in one call, and a null result is the only outcome that
    // allows saving.
    ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationFields,
        validators);

    // Values are written back only on the edit path and only when every field passed.
    if (save && (errors == null)) {
      Iterator iter = fieldNameMap.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        Object theValue = fieldNameMap.get(key);

        String theType = (String) fieldTypeMap.get(key);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("setting " + key + " with value " + fieldNameMap.get(key));
        }
        if (theValue instanceof String) {
          // When a user's first or last name changed, the title is rebuilt. The same title is set
          // again for each string entry, so map order does not matter.
          if (nameChanged) {
            // A name that was not submitted stays null. createTitle then returns null when the
            // last name is missing, and the title is left unchanged.
            String title = createTitle(lastName, firstName);

            if (title != null) {
              dsObject.set("title", title);
            }
          }

          // The string serves as both the input and the fallback, so a value that fails conversion
          // is saved as the plain string.
          dsObject.set(key, convertValue( (String) theValue,
              (String) theValue, theType));
        }
        else {
          // Multi-valued arrays are set without conversion.
          dsObject.set(key, theValue);
        }
      }
      mLogger.debug("calling dsObject.save()");
      // A single save follows all the set calls, so nothing is written unless the whole loop
      // finishes.
      dsObject.save();
    }
    return errors;
  }

  /**
   * ("Lee", "Ann") gives "Ann Lee", ("Lee", "") gives "Lee", and a null or empty last name gives
   * null.
   */
  public String createTitle(String lastName, String firstName) {
    String title = null;

    if ((lastName == null) || (lastName.length() == 0)) {
      return null;
    }

    if ((firstName == null) || (firstName.length() == 0)) {
      return lastName;
    }

    StringBuffer buf = new StringBuffer();
    buf.append(firstName);
    buf.append(" ");
    buf.append(lastName);

    return buf.toString();
  }

  /**
   * Maps a form type name to the numeric code handled below. An unrecognised name, such as a text
   * type, returns the value unchanged.
   */
  protected Object convertValue(String value, Object defaultValue,
                                String type) {
    if (type.equals("Boolean")) {
      return convertValue(value, defaultValue, 3);
    }
    else if (type.equals("Integer")) {
      return convertValue(value, defaultValue, 1);
    }
    else if (type.equals("Long")) {
      return convertValue(value, defaultValue, 23);
    }
    else if (type.equals("BigDecimal")) {
      return convertValue(value, defaultValue, 22);
    }
    else if (type.equals("Float")) {
      return convertValue(value, defaultValue, 2);
    }
    else if (type.equals("Date")) {
      return convertValue(value, defaultValue, 4);
    }
    else {
      return value;
    }
  }

  /**
   * Any exception during parsing returns defaultValue, so "" for an Integer yields the default. An
   * unlisted code returns the string as given. new Boolean(value) never throws: it is true only
   * for "true" in any case, and false for anything else.
   */
  protected Object convertValue(String value, Object defaultValue, int type) {

    try {
      switch (type) {
        case 1:
          return new Integer(value);
        case 2:
          return new Float(value);
        case 4:
          return GenericUtil.stringToDate(value, mLocale);
        case 3:
          return new Boolean(value);
        case 23:
          return new Long(value);
        case 22:
          return new BigDecimal(value);
      }
      return value;

    }
    catch (Exception ex) {
      return defaultValue;
    }
  }

  /////////////////////////////////////////////////////////////////////////////

  protected boolean isInternalDomain(DSObject object) throws DSException {
    // Users and groups are internal when their domain is in mInternalDomainsSet. Any other object
    // type counts as internal.
    if (object instanceof DSUser) {
      DSUser user = (DSUser)object;

      return mInternalDomainsSet.contains(user.getDomain());
    }
    else if (object instanceof DSGroup) {
      DSGroup group = (DSGroup)object;

      return mInternalDomainsSet.contains(group.getDomain());
    }

    return true;
  }

  protected boolean isSystemObject(DSObject object) throws DSException {
    // Compares the handle with the principals returned for fixed codes: two codes for users and
    // five for groups. Objects of any other type are never system objects.
    DSHandle handle = object.getHandle();

    if (object instanceof DSUser) {
      return ((handle.equals(mDSSession.getDomainPrincipal(2))) ||
              (handle.equals(mDSSession.getDomainPrincipal(1))));
    }
    else if (object instanceof DSGroup) {
      return (handle.equals(mDSSession.getDomainPrincipal(1004)) ||
              handle.equals(mDSSession.getDomainPrincipal(1005)) ||
              handle.equals(mDSSession.getDomainPrincipal(1001)) ||
              handle.equals(mDSSession.getDomainPrincipal(1002)) ||
              handle.equals(mDSSession.getDomainPrincipal(1003)));
    }

    return false;
  }

  /**
   * Returns quietly for non-system objects. For a system user or group, it throws with a localized
   * message built from the username or group title and the handle.
   */
  protected void verifyDeleteOperation(DSObject dsObject) throws Exception {
    if (isSystemObject(dsObject)) {
      String name = null;
      if (dsObject instanceof DSUser) {
        DSUser user = (DSUser)dsObject;
        name = user.getUserName();
      }
      else if (dsObject instanceof DSGroup) {
        DSGroup group = (DSGroup)dsObject;
        name = group.getTitle();
      }
      else {
        return;
      }

      String handle = dsObject.getHandle().toString();

      String[] params = {
          name,
          handle
      };

      // The message joins two message keys, and only the first is formatted with the name and
      // handle.
      String message = getMessage("SysResourceExceptionBody1", params) +
          getMessage("SysResourceExceptionBody3");

      throw new Exception(message);
    }
  }

  protected void verifyDomainChangeOperation(DSObject object) throws
      Exception {
    // A domain change is guarded exactly like a delete, so system users and groups block both
    // operations.
    verifyDeleteOperation(object);
  }

  /**
   * Returns a random key, encoded in base 36 and followed by the
   * current time, used to obscure passwords sent by the client.
   *
   * @return the password key
   */
  protected String getPasswordKey() {

    // One SecureRandom per page instance, created on first use.
    if (random == null) {
      random = new SecureRandom();
    }

    // Both parts are in base 36 with no separator, so the length varies. A negative random long
    // adds a leading "-": Long.toString(-36, 36) is "-10" and Long.toString(35, 36) is "z".
    String token = Long.toString(random.nextLong(), 36) +
        Long.toString(System.currentTimeMillis(), 36);

    return token;

  }

  /**
   * Returns the password from the request, decoding an obscured
   * password with the password key if no plain value was sent.
   *
   * @param request               The HTTP request
   * @param parameterName         The parameter name for a plain password
   * @param responseParameterName The parameter name for an obscured password
   * @return                      The decoded password
   */
  protected String decodePassword(HttpServletRequest request,
                                  String parameterName,
                                  String responseParameterName) {

    // A non-empty plain parameter wins, and the obscured form is consulted only when it is null or
    // empty.
    String value = request.getParameter(parameterName);

    // If value is non-empty, then use that. Otherwise, check for obscured password.

    if (value == null || value.equals("")) {
      String challenge = request.getParameter(PASSWORD_KEY);
      String response = request.getParameter(responseParameterName);

      // Both the challenge and the response must be non-empty. Otherwise the plain value is
      // returned as received, which may be null or "".
      if (challenge != null && !challenge.equals("")
          && response != null && !response.equals("")) {
        value = decodeChallengeResponse(challenge, response);
      }
    }
    return value;
  }

  /**
   * The response is hex, two digits per byte. Each byte is XORed with the challenge byte at the
   * same index modulo the challenge length, and the result is read as UTF-16. With a 3-byte
   * challenge and an 8-byte response, byte 7 uses challenge byte 1 (7 % 3), and the 8 bytes yield
   * 4 characters.
   */
  private String decodeChallengeResponse(String challengeEncoded,
                                         String responseEncoded) {

    try {
      byte[] rbytes = toByteArrayPacked(responseEncoded);
      byte[] cbytes = challengeEncoded.getBytes("iso-8859-1");

      for (int i = 0; i < rbytes.length; i++) {
        rbytes[i] ^= cbytes[i % cbytes.length];
      }
      return new String(rbytes, "UTF-16");
    }
    catch (UnsupportedEncodingException ex) {
      // Both "iso-8859-1" and "UTF-16" are charsets every Java platform must support, so this
      // branch is not expected to run.
      throw new RuntimeException("Can't happen: UTF-16", ex);
    }
  }

  /**
   * Reads exactly the first two characters as hex digits: "7f" gives 127, and "ff" gives 255,
   * which byteValue turns into -1. A non-hex character throws NumberFormatException.
   */
  private byte hex2byte(String hex) {
    // CHECKSTYLE IGNORE MagicNumber FOR NEXT 4 LINES
    int high = Integer.parseInt(hex.substring(0, 1), 16);
    int low = Integer.parseInt(hex.substring(1, 2), 16);
    Integer i = new Integer(((high & 0x0f) << 4) | (low & 0x0f));
    return i.byteValue();
  }

  /**
   * Produces length / 2 bytes from consecutive digit pairs, so a trailing odd character is
   * ignored: "abc" yields one byte from "ab", and "" yields an empty array.
   */
  private byte[] toByteArrayPacked(String hexStr) {
    int n = hexStr.length() / 2;
    byte[] bytes = new byte[n];
    if (bytes.length == 0) {
      return bytes;
    }

    int k = 0;
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = hex2byte(hexStr.substring(k, k + 2));
      k = k + 2;
    }

    return bytes;
  }
  /////////////////////////////////////////////////////////////////////////////

  @Override
  protected void cleanup() {
    // Clears the per-request domain and flag state after the parent's cleanup. mDomainEnabled and
    // random are not reset here, and preprocess recomputes mDomainEnabled on the next request.
    super.cleanup();

    mIsInternal = false;
    mInternalDomains = null;
    mInternalDomainsSet = null;

    mDomains = null;
    mIsSystem = false;

    mIsNetscape = false;
  }

}
