/*
 * Carries the settings of one named reference query: a reference property name, a DSQuery
 * expression and a compound select set, plus either paging values or a min/max variant. The
 * constructor used decides the form. The five-argument one leaves offset and pageSize at -1, the
 * seven-argument one sets them, and the six-argument one sets minOfPropertyName and trueMeansMin
 * and marks the instance as min/max. Setters can change fields afterwards, but none touches the
 * min/max fields or the flag.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.query.DSQuery;

import java.io.Serializable;

public class DSReferenceQueryInfo
  implements Serializable
{
  String queryName;
  String referencePropertyName;
  boolean pointsToHit;
  DSQuery exp = null;

  /**
   * -1 is what offset and pageSize hold when no paging was given; only the seven-argument
   * constructor or the setters change it.
   */
  int offset = -1;
  int pageSize = -1;
  DSCompoundSelectSet css = null;
  String minOfPropertyName;
  /**
   * Set only by the min/max constructor; in every other instance minOfPropertyName stays null and
   * trueMeansMin stays false.
   */
  boolean trueMeansMin;
  boolean isMinMaxReferenceQuery = false;

  public DSReferenceQueryInfo()
  {
  }

  public DSReferenceQueryInfo(String queryName, String referencePropertyName, boolean pointsToHit, DSQuery exp, DSCompoundSelectSet css)
  {
    this.queryName = queryName;
    this.referencePropertyName = referencePropertyName;
    this.pointsToHit = pointsToHit;
    this.exp = exp;
    this.css = css;
  }

  public DSReferenceQueryInfo(String queryName, String referencePropertyName, boolean pointsToHit, DSQuery exp, int offset, int pageSize, DSCompoundSelectSet css)
  {
    this.queryName = queryName;
    this.referencePropertyName = referencePropertyName;
    this.pointsToHit = pointsToHit;
    this.exp = exp;
    this.css = css;
    this.offset = offset;
    this.pageSize = pageSize;
  }

  /**
   * Takes no pointsToHit or paging, so those stay false and -1 in a min/max instance.
   */
  public DSReferenceQueryInfo(String queryName, String referencePropertyName, String minOfPropertyName, boolean trueMeansMin, DSQuery exp, DSCompoundSelectSet css)
  {
    this.queryName = queryName;
    this.referencePropertyName = referencePropertyName;
    this.minOfPropertyName = minOfPropertyName;
    this.trueMeansMin = trueMeansMin;
    this.exp = exp;
    this.css = css;
    // This is the only assignment of true to the flag, so isMinMaxReference reports whether this
    // constructor built the object.
    this.isMinMaxReferenceQuery = true;
  }

  public void setQueryName(String queryName)
  {
    this.queryName = queryName;
  }

  public void setReferencePropertyName(String referencePropertyName)
  {
    this.referencePropertyName = referencePropertyName;
  }

  public void setPointsToHit(boolean pointsToHit)
  {
    this.pointsToHit = pointsToHit;
  }

  public void setQueryExpression(DSQuery exp)
  {
    this.exp = exp;
  }

  public void setCompoundSelectSet(DSCompoundSelectSet css)
  {
    this.css = css;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  public boolean isMinMaxReference()
  {
    return this.isMinMaxReferenceQuery;
  }

  public String getQueryName()
  {
    return this.queryName;
  }

  public DSQuery getQueryExpression()
  {
    return this.exp;
  }

  public DSCompoundSelectSet getSelectSet()
  {
    return this.css;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public int getPageSize()
  {
    return this.pageSize;
  }

  public String getReferencePropertyName()
  {
    return this.referencePropertyName;
  }

  public boolean getPointsToHit()
  {
    return this.pointsToHit;
  }

  public String getMinOfPropertyName()
  {
    return this.minOfPropertyName;
  }

  public boolean getTrueMeansMinValue()
  {
    return this.trueMeansMin;
  }
}
