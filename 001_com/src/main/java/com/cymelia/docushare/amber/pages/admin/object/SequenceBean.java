package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.property.DSDisplaySequence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form-backing bean for one display sequence entry; equality and update are matched against
 * DSDisplaySequence by internal name, link type and destination flag.
 */
public class SequenceBean implements Serializable {

    private String id = null;               //the unique id for this sequence that isn't part of the object type
    private String internalName = null;
    private String fullName = null;
    private String displayName = null;
    private String displayHelp = null;
    private Boolean isLinkType = Boolean.FALSE;
    private Boolean isDestination = Boolean.FALSE;

    private Map finalPropNames = null; //map sysprop names to user friendly labels
    private String linkPropName = null; //the link property name, also found in DSDisplaySequence
    /**
     * Kept as text so a blank value can mean "no position"; SequenceComparator sorts blank entries
     * after numbered ones.
     */
    String sequence = "";

    public SequenceBean() {

    }

  /**
   * Get the id of this sequence
     *
     * @return String
   */
  public String getId() {
    return id;
  }

  public void setId(String aId) {
    id = aId;
  }

    public String getInternalName() {
        return this.internalName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setInternalName(String name) {
        this.internalName = name;
    }

    public void setFullName(String name) {
        this.fullName = name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayHelp() {
        return this.displayHelp;
    }

    public void setDisplayHelp(String name) {
        this.displayHelp = name;
    }

    public Boolean getIsLinkType() {
        return isLinkType;
    }

    public void setIsLinkType(Boolean isLinkType) {
        this.isLinkType = isLinkType;
    }

    public Boolean getIsDestination() {
        return isDestination;
    }

    public void setIsDestination(Boolean isDestination) {
        this.isDestination = isDestination;
    }

    /**
     * Returns a sorted copy, or null when no names were set, so callers cannot change the stored
     * map through it.
     */
    public TreeMap getFinalPropNames() {
        TreeMap treeMap = null;

        if (finalPropNames != null) {
            treeMap = new TreeMap(finalPropNames);
        }

        return treeMap;
    }

    /**
     * Stores a HashMap copy of the given names; a null argument throws from the HashMap
     * constructor after the old map is already cleared.
     */
    public void setFinalPropNames(TreeMap propNames) {
        if (finalPropNames != null) {
            finalPropNames.clear();
            finalPropNames = null;
        }

        finalPropNames = new HashMap(propNames);
    }

    public String getSequence() { return this.sequence; }

    public void setSequence(String num) { this.sequence = num; }

    public String getLinkPropName() { return this.linkPropName; }

    public void setLinkPropName(String propName) { this.linkPropName = propName; }

  /**
   * Overload, not an override of Object.equals, so collections and hashing do not use it; throws
   * if bean has a null name or flag.
   */
  public boolean equals(SequenceBean bean) {
    if (bean == null)
      return false;

    //equals if it's the same name,  link type and destination type
    if (bean.getInternalName().equals(this.internalName) && bean.getIsLinkType().equals(this.isLinkType) && bean.getIsDestination().equals(this.isDestination))
      return true;

    return false;
  }

  /**
   * Compares unboxed flags, so a null isLinkType or isDestination here throws rather than
   * returning false.
   */
  public boolean equals(DSDisplaySequence display) {
    if (display == null)
      return false;

    //equals if it's the same name,  link type and destination type
      if (display.getName().equals(this.internalName) && display.isLinkType() == this.isLinkType.booleanValue() && display.isDestination() == this.isDestination.booleanValue())
        return true;

    return false;
  }

  /**
   * Takes the link property only when it is one of this bean's friendly labels; the sequence is
   * always copied, even when blank.
   */
  public void update(SequenceBean bean) {
    if (bean == null)
      return;

    //Update the link property to get from and the sequence
    if (this.isValidLinkPropName(bean.getLinkPropName()))
      this.setLinkPropName(bean.getLinkPropName());
    this.setSequence(bean.getSequence());
  }

  /**
   * Same rule as the bean overload, with the sequence number passed separately from the display
   * entry.
   */
  public void update(DSDisplaySequence display, String sequenceNumber) {
    if (display == null)
      return;

    //Update the link property to get from and the sequence
    if (this.isValidLinkPropName(display.getLinkPropName()))
      this.setLinkPropName(display.getLinkPropName());
    this.setSequence(sequenceNumber);
  }

  /**
   * Matches against the map values, the user friendly labels, not the sysprop keys; false when no
   * names were set.
   */
  private boolean isValidLinkPropName(String linkPropName) {
    if (finalPropNames == null || linkPropName == null)
      return false;

    Iterator propIter = finalPropNames.entrySet().iterator();
    Map.Entry entry;
    String value;
    while (propIter.hasNext()) {
      entry = (Map.Entry)propIter.next();
      value = (String)entry.getValue();
      //if it's a value then there is a match
      if (value.equals(linkPropName))
        return true;
    }

    return false;
  }



}
