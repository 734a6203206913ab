/*
 * Declares a set of display labels keyed by class name, and for property-level labels also by
 * property and menu entry names. Setters take the text as their last argument and throw nothing
 * checked, while every getter can throw DSException. DSAdminSession creates an empty set per
 * Locale with makeEmptyClassLabels and applies it with setClassLabels.
 */
package com.cymelia.docushare;

public interface DSClassLabels {
  public void setClassLabel(String pClass, String label);
  public void setClassLabelPlural(String pClass, String label);
  public void setPropertyLabel(String pClass, String pProp, 
							   String pProperty);
  public void setPropertyHelp(String pClass, String pProp, 
							   String pProperty);
  public void setMenuDescLabel(String pClass, String pProp, 
							   String pMenu, String pLabel);
  public void setFalseLabel(String pClass, String pProp, String pFalse);
  public void setTrueLabel(String pClass, String pProp, String pTrue);

  public String getClassLabel(String pClass) throws DSException;
  public String getClassLabelPlural(String pClass) throws DSException;
  public String getPropertyLabel(String pClass, String pProp) throws DSException;
  public String getPropertyHelp(String pClass, String pProp) throws DSException;
  public String getMenuDescLabel(String pClass, 
								 String pProp, String pMenu) 
								throws DSException;
  public String getFalseLabel(String pClass, String pProp) throws DSException;
  public String getTrueLabel(String pClass, String pProp) throws DSException;

} //END DSClassLabels
