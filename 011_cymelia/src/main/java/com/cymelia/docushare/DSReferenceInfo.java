/*
 * A mutable, serializable holder describing one reference: a property name, an array of class
 * names used as a filter, a compound select set, and a flag for referenced-by use. It is filled
 * either through the four-argument constructor or through the setters, and the getters return the
 * stored values unchanged.
 */
package com.cymelia.docushare;

import java.io.Serializable;

public class DSReferenceInfo
  implements Serializable
{
  String referencePropertyName = null;
  DSCompoundSelectSet css = null;
  boolean useForReferencedBy = false;
  /**
   * The default is an empty array rather than null, so a no-argument instance has no filter
   * entries. The constructor and the setter keep the array they are given, including null, without
   * copying it.
   */
  String[] classNameFilter = new String[0];

  public DSReferenceInfo()
  {
  }

  public DSReferenceInfo(String referencePropertyName, String[] classNameFilter, DSCompoundSelectSet css, boolean useForReferencedBy)
  {
    this.referencePropertyName = referencePropertyName;
    this.classNameFilter = classNameFilter;
    this.css = css;
    this.useForReferencedBy = useForReferencedBy;
  }

  public void setReferencePropertyName(String referencePropertyName)
  {
    this.referencePropertyName = referencePropertyName;
  }

  public void setClassNameFilter(String[] classNameFilter)
  {
    this.classNameFilter = classNameFilter;
  }

  public void setCompoundSelectSet(DSCompoundSelectSet css)
  {
    this.css = css;
  }

  public void setUseForReferencedBy(boolean useForReferencedBy)
  {
    this.useForReferencedBy = useForReferencedBy;
  }

  public String getReferencePropertyName()
  {
    return this.referencePropertyName;
  }

  public String[] getClassNameFilter()
  {
    return this.classNameFilter;
  }

  public DSCompoundSelectSet getSelectSet()
  {
    return this.css;
  }

  public boolean getUseForReferenceBy()
  {
    return this.useForReferencedBy;
  }
}
