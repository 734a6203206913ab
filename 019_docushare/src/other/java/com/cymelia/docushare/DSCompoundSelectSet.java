/*
 * Bundles what a selection should fetch: a DSSelectSet of property names, flags for ACL, instance
 * prop descs and content, and arrays of link and link-count requests. It can be built whole
 * through either full constructor, or built up from the no-arg constructor with the setters and
 * add methods. The set and the arrays are kept by reference, not copied.
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
 * This is a wrapper class around DSSelectSet. It includes other fields that
 * may correspond to properties of a selection.
 *
 */
public class DSCompoundSelectSet implements Serializable {

   private DSSelectSet selectSet = null;
   private boolean wantACL = false;
   private boolean wantInstancePropDescs = false;
   private boolean wantContent = false;
   private DSSelectLinkInfo[] linkInfo = null;
   private DSSelectLinkCountInfo[] linkCountInfo = null;


   public DSCompoundSelectSet(String[] propertyNames, boolean wantACL,
            boolean wantInstancePropDescs, boolean wantContent,
            DSSelectLinkInfo[] linkEntries, DSSelectLinkCountInfo[] linkCountInfo) {
      // A null name array becomes the shared DSSelectSet.NO_PROPERTIES rather than null, so a
      // later addPropertyName replaces it instead of adding into it.
      this((propertyNames == null ? DSSelectSet.NO_PROPERTIES
                                  : new DSSelectSet(propertyNames)),
           wantACL, wantInstancePropDescs, wantContent, linkEntries, linkCountInfo);
   }

   public DSCompoundSelectSet(DSSelectSet selectSet, boolean wantACL,
            boolean wantInstancePropDescs, boolean wantContent,
            DSSelectLinkInfo[] linkInfo, DSSelectLinkCountInfo[] linkCountInfo) {
        // Stores the arguments as given, so later changes to the caller's arrays show through
        // here; null arrays stay null until an add method creates one.
        this.selectSet = selectSet;
        this.wantACL = wantACL;
        this.wantInstancePropDescs = wantInstancePropDescs;
        this.wantContent = wantContent;
        this.linkInfo = linkInfo;
        this.linkCountInfo = linkCountInfo;
   }
   
   /**
    * Leaves every field at its initial value, with a null set and arrays and false flags, so
    * getPropertyNames returns null until addPropertyName runs.
    */
   public DSCompoundSelectSet() {
   }


   public String[] getPropertyNames() { 
       return (selectSet == null ? null : selectSet.toArray());
   }

   public DSSelectSet getSelectSet() {
       return selectSet;
   }
   
   /**
    * The first name creates the set, and later names are added to that same set. If the set is the
    * shared NO_PROPERTIES instance, a new set is created in its place.
    */
   public void addPropertyName(String propName) {
       // The identity test keeps the shared NO_PROPERTIES object untouched, because adding into it
       // would put the name into every other select set that holds it.
       if (selectSet == null || selectSet == DSSelectSet.NO_PROPERTIES) {
           selectSet = new DSSelectSet(propName);
       } else {
           selectSet.add(propName);
       }
   }
   
   public boolean wantACL() {
       return wantACL;
   }
   public void setWantACL(boolean val) {
       wantACL = val;
   }

   public boolean wantInstancePropDescs() {
       return wantInstancePropDescs;
   }
   public void setWantInstancePropDescs(boolean val) {
       wantInstancePropDescs = val;
   }

   public boolean wantContent() {
       return wantContent;
   }
   public void setWantContent(boolean val) {
       wantContent = val;
   }

   public DSSelectLinkInfo[] getLinkInfo() {
       return linkInfo;
   }
   public void addLinkInfo(DSSelectLinkInfo entry) {
       if (linkInfo == null) {
           linkInfo = new DSSelectLinkInfo[] { entry };
       } else {
           // Grows by exactly one per call and copies the old entries, so three adds build arrays
           // of length 1, 2 and 3. An array given to the constructor is replaced, never written
           // to.
           DSSelectLinkInfo[] temp = new DSSelectLinkInfo[linkInfo.length + 1];
           System.arraycopy(linkInfo, 0, temp, 0, linkInfo.length);
           temp[linkInfo.length] = entry;
           linkInfo = temp;
       }
   }

   public DSSelectLinkCountInfo[] getLinkCountInfo() {
      return linkCountInfo;
   }
   /**
    * Grows by one per call with the same copy as addLinkInfo, here for link-count requests.
    */
   public void addLinkCountInfo(DSSelectLinkCountInfo entry) {
      if (linkCountInfo == null) {
         linkCountInfo = new DSSelectLinkCountInfo[]{entry};
      } else {
         DSSelectLinkCountInfo[] temp = new DSSelectLinkCountInfo[linkCountInfo.length + 1];
         System.arraycopy(linkCountInfo, 0, temp, 0, linkCountInfo.length);
         temp[linkCountInfo.length] = entry;
         linkCountInfo = temp;
      }
   }

}
