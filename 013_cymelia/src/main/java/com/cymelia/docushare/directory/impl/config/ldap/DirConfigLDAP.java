/*
 * Models the DirConfigLDAP root element, whose only child is a Config object, and converts it to
 * and from XML. Reading parses a root Element through XmlUtil, and unmarshal(Element) builds the
 * object and links the Config through setConfig. Writing runs marshal() and then
 * XmlUtil.writeDocument with the stored public and system identifiers. validate reports a missing
 * Config as an error.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;
import com.borland.xml.toolkit.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;


public class DirConfigLDAP extends XmlObject {


	public DirConfigLDAP () {
		super();
	}


	public static String _tagName = "DirConfigLDAP";
	protected Config _objConfig;
	/**
	 * Both identifiers start as empty strings and are passed to every writeDocument call. No
	 * unmarshal method sets them, so reading and then writing uses these defaults unless the
	 * setters are called.
	 */
	protected String publicId = "";
	protected String systemId = "";


  public Config getConfig()
  {
    return _objConfig;
  }


  /**
   * When obj is not null, _setParent makes the Config point back to this root. Passing null only
   * clears the field and leaves the previous child's parent link alone.
   */
  public void setConfig(
    final Config obj)
  {
    _objConfig = obj;
    if (_objConfig == null)
      return;
    _objConfig._setParent(this);
  }


  /**
   * Each output overload builds the tree with marshal() first and then hands it to XmlUtil with
   * the identifiers.
   */
  public void marshal(final OutputStream out)
  throws IOException
  {
    final Element elem = marshal();
    XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId());
  }

  public void marshal(final String fileName)
  throws IOException
  {
    final Element elem = marshal();
    XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId());
  }


  public void marshal(final File file)
  throws IOException
  {
    final Element elem = marshal();
    XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId());
  }


  public void marshal(final Writer writer)
  throws IOException
  {
   final Element elem = marshal();
   XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId());
  }


  public static DirConfigLDAP unmarshal(final InputStream in)
  {
    return unmarshal(XmlUtil.getDocRootElement(in));
  }


  public static DirConfigLDAP unmarshal(final File file)
  {
    return unmarshal(XmlUtil.getDocRootElement(file));
  }


  public static DirConfigLDAP unmarshal(final String fileName)
  {
    return unmarshal(XmlUtil.getDocRootElement(fileName));
  }


  public static DirConfigLDAP unmarshal(final Reader reader)
  {
    return unmarshal(XmlUtil.getDocRootElement(reader));
  }


  public String getPublicId() {
    return publicId;
  }


  public void setPublicId(
    final String publicId)
  {
    this.publicId = publicId;
  }


  public String getSystemId() {
    return systemId;
  }


  public void setSystemId(
    final String systemId)
  {
    this.systemId = systemId;
  }


  public Element marshal()
  {
    // When the Config is null nothing is added, so the result is an empty DirConfigLDAP element.
    final Element elem = new Element(get_TagName());
    if (_objConfig != null)
      elem.addContent(_objConfig.marshal());
    return elem;
  }


  public static DirConfigLDAP unmarshal(final Element elem)
  {
    if (elem == null)
      return null;
    final DirConfigLDAP __objDirConfigLDAP = new DirConfigLDAP();
    // Finds the child by Config._tagName and lets Config.unmarshal build it; setConfig then sets
    // the parent link.
    __objDirConfigLDAP.setConfig(Config.unmarshal(elem.getChild(Config._tagName)));
    return __objDirConfigLDAP;
  }


  /**
   * Returns null when no error was collected and the list otherwise. firstError is passed on to
   * Config.validate.
   */
  public ErrorList validate(final boolean firstError)
  {
    final ErrorList errors = new ErrorList();

    if (_objConfig != null)
    {
      errors.add(_objConfig.validate(firstError));
    }
    else
      errors.add(new ElementError(this, configClass == null ? (configClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.Config")) : configClass));

    if (firstError && errors.size() > 0)
      return errors;

    return errors.size() == 0 ? null : errors;
  }


  public List _getChildren()
  {
    final List children = new ArrayList();
    if (_objConfig != null)
      children.add(_objConfig);
    return children;
  }


  public String get_TagName()
  {
    return _tagName;
  }


  // Lazily loaded Config class, reported when the required Config child is missing
  static Class configClass;

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError with the same message, so callers
   * such as validate need no checked-exception handling.
   */
  static Class loadClass(
    final String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(final ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
