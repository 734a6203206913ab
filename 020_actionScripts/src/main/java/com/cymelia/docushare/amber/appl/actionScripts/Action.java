/*
 * Wraps one named action from a parsed content-rule config document and answers questions about
 * it. Each getter builds an XPath that selects the cr:action whose cr:value equals the action
 * name, binds the cr prefix to CreateActionScript.CONTENTRULE_NAMESPACE, and reads a child
 * element's text or its src attribute. Resources named by src are loaded through ActionFactory's
 * static helpers, which rely on the jar class loader that the factory constructor sets up, so
 * ActionFactory must be built before these resource getters are called. Edit forms and edit
 * transforms are looked up by page number. JDOM, IO and transformer exceptions are wrapped in
 * ApplicationException.
 */
package com.cymelia.docushare.amber.appl.actionScripts;

import com.cymelia.docushare.amber.util.ApplicationI18N;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.common.ApplicationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class Action {

  /**
   * Matched against the cr:value text in every lookup, and also used as the template file name in
   * getFinalTransform.
   */
  private String actionName;
  private Document config;
  /**
   * Filled by getViewForm on its first successful load and null until then.
   */
  private Document viewForm;
  /**
   * Used to resolve label keys and to localize forms; ActionFactory passes the action name here.
   */
  private String messageDBName;

  // The path where templates are to be loaded from
  private String resourcePrefix;

  /**
   * ActionFactory passes the same config Document to every action declared in one config file, so
   * the document is shared, not owned.
   */
  protected Action (String actionName, String configFilename, Document config, String messageDBName) {
    this.actionName = actionName;
    this.config = config;
    this.messageDBName = messageDBName;

    // Set the resourcePrefix, i.e. the path where templates will be loaded from.
    int lastSlash = configFilename.lastIndexOf("/");
    // For "forms/cfg/config.xml" lastSlash is 9, which gives "forms/cfg/"; a name without a slash
    // gives -1 and an empty prefix.
    resourcePrefix = configFilename.substring(0, lastSlash + 1);
  }

  /**
   * Tries a cr:labelKey first and returns the message-database text for it unchanged; otherwise
   * uses the cr:label text, and falls back to the action name when that element is missing or
   * empty.
   */
  public String getDisplayName(Locale locale) throws ApplicationException {
    String displayName = actionName;
    // For action "copy" this selects /cr:actionConfig/cr:action[cr:value='copy']/cr:labelKey.
    String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:labelKey";

    try {
      XPath labelKeyXPath = XPath.newInstance(xpath);
      labelKeyXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
      Element labelKey = (Element) labelKeyXPath.selectSingleNode(config);
      if (labelKey != null) {
        String keyValue = labelKey.getValue();
        displayName = ApplicationMessageDB.getInstance().getMessage(messageDBName, locale, keyValue);
        return displayName;
      }
      // No label key: fall back to the plain <cr:label> element.
      xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:label";
      XPath labelXPath = XPath.newInstance(xpath);
      labelXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
      Element label =  (Element) labelXPath.selectSingleNode(config);
      if (label == null) {
        return actionName;
      }
      displayName = label.getValue();
      // Empty label text counts as no label, so the caller never gets a blank name from this
      // branch.
      if ((displayName == null) ||
        (displayName.length() == 0)) {
      return actionName;
      }
      return displayName;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
    catch (IOException ioe) {
      throw new ApplicationException(ioe);
    }
  }

  /**
   * Returns an open stream that the caller must close, or null when there is no
   * cr:initialTransform or the resource cannot be found.
   */
  public InputStream getInitialTransform() throws ApplicationException {
    try {

      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:initialTransform";

      XPath transformXPath = XPath.newInstance(xpath);
      transformXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element initialTransform = (Element) transformXPath.selectSingleNode(config);
      if (initialTransform == null) {
        return null;
      }
      // The src is read first by its leaf name from the ACTIONHACKDIR directory when that property
      // is set, and otherwise from the action jars.
      InputStream is = ActionFactory.getXMLResourceAsInputStream(initialTransform.getAttributeValue("src"));
      return is;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  /**
   * The template name comes from the action name, not from the config, and ActionXMLUtil localizes
   * it when locale is non-null; the result is null if the resource is not found.
   */
  public Document getFinalTransform(Locale locale) throws ApplicationException {
    // The action template lies next to the config file and is named after the action.
    Document actionDoc;
    // With prefix "forms/cfg/" and action "copy", this loads "forms/cfg/copy.xml".
    actionDoc = ActionFactory.getXMLResource(resourcePrefix + actionName + ".xml", locale, messageDBName);

    return actionDoc;
  }

  /**
   * currentPage is compared as text with the page attribute, so 2 matches page='2' but not
   * page='02'; the result is null when no cr:editForm has that page.
   */
  public Document getNextPage(int currentPage, Locale locale) throws ApplicationException {
    try {
      String page = String.valueOf(currentPage);
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:editForm[@page='" + page + "']";

      XPath formXPath = XPath.newInstance(xpath);
      formXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element nextPage = (Element) formXPath.selectSingleNode(config);
      if (nextPage == null) {
        return null;
      }
      // The form is loaded unlocalized and then localized here, with the labels registered under
      // CreateActionScript's class name added.
      Document form = ActionFactory.getXMLResource(nextPage.getAttributeValue("src"), messageDBName);
      ApplicationI18N i18n = new ApplicationI18N(messageDBName);
      i18n.addLabels(CreateActionScript.class.getName());
      return i18n.localize(form, locale);
    }
    catch (IOException ioe) {
      throw new ApplicationException(ioe);
    }
    catch (TransformerException te) {
      throw new ApplicationException(te);
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  /**
   * Page lookup works as in getNextPage but for cr:editTransform; the returned stream belongs to
   * the caller, and the result is null when there is no entry.
   */
  public InputStream getPageTransform(int currentPage) throws ApplicationException {
    try {
      String page = String.valueOf(currentPage);
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:editTransform[@page='" + page + "']";

      XPath transformXPath = XPath.newInstance(xpath);
      transformXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element pageTransform = (Element) transformXPath.selectSingleNode(config);
      if (pageTransform == null) {
        return null;
      }
      return ActionFactory.getXMLResourceAsInputStream(pageTransform.getAttributeValue("src"));
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  public Document getViewForm(Locale locale) throws ApplicationException {
    try {
      // Once cached, this form is returned on every later call, so the locale only affects the
      // first successful call.
      if (viewForm != null){
        return viewForm;
      }
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:viewForm";

      XPath viewXPath = XPath.newInstance(xpath);
      viewXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element view = (Element) viewXPath.selectSingleNode(config);
      if (view == null) {
        return null;
      }

      Document form = ActionFactory.getXMLResource(view.getAttributeValue("src"), messageDBName);
      ApplicationI18N i18n = new ApplicationI18N(messageDBName);
      i18n.addLabels(CreateActionScript.class.getName());
      viewForm = i18n.localize(form, locale);
      return viewForm;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
    catch (TransformerException te) {
      throw new ApplicationException(te);
    }
    catch (IOException ioe) {
      throw new ApplicationException(ioe);
    }
  }

  /**
   * Returns the src attribute text without loading it, or null when cr:viewVDF or its attribute is
   * absent.
   */
  public String getViewVDFName(Locale locale) throws ApplicationException {
    try {
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:viewVDF";

      XPath vdfXPath = XPath.newInstance(xpath);
      vdfXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element view = (Element) vdfXPath.selectSingleNode(config);
      if (view == null) {
        return null;
      }
      String src = view.getAttributeValue("src");
      return src;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  public boolean hasEditForm() throws ApplicationException {
    try {
      // Only page 1 is checked, so an action whose edit forms start at another page reports false.
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:editForm[@page='1']";

      XPath editXPath = XPath.newInstance(xpath);
      editXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
      Element editForm = (Element) editXPath.selectSingleNode(config);

      return (editForm != null);
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  public boolean isContainerOnly() throws ApplicationException {
    try {
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:containerOnly";

      XPath containerXPath = XPath.newInstance(xpath);
      containerXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
      Element container = (Element) containerXPath.selectSingleNode(config);

      // Without a cr:containerOnly element, container is null and the action is not
      // container-only.
      if (container == null) {
        return false;
      }
      // Boolean.valueOf is true only for "true" in any case: "TRUE" gives true, while "yes" or "
      // true" with spaces gives false.
      boolean containerOnly = Boolean.valueOf(container.getValue()).booleanValue();
      return containerOnly;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

  public boolean triggerExists() throws ApplicationException {
    try {
      String xpath = "/cr:actionConfig/cr:action[cr:value='" + actionName + "']/cr:triggerExistsAfterExecution";

      XPath triggerExistsXPath = XPath.newInstance(xpath);
      triggerExistsXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);

      Element triggerExists = (Element) triggerExistsXPath.selectSingleNode(config);
      if (triggerExists == null) {
        // An absent element means true here, the opposite default to isContainerOnly.
        return true;
      }
      boolean exists = Boolean.valueOf(triggerExists.getValue()).booleanValue();
      return exists;
    }
    catch (JDOMException j) {
      throw new ApplicationException(j);
    }
  }

} /* end class Action */
