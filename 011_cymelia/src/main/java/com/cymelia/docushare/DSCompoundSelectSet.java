package com.cymelia.docushare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds what the server should return with rubber-stamped property data: a select set of property
 * and preference names, three flags for the ACL, instance property descriptions and content
 * descriptions, link and link count info arrays, and reference lists and maps. Every field has a
 * default, so the no-argument constructor yields a usable object with no names selected, all flags
 * false and null link arrays.
 */
public class DSCompoundSelectSet implements Serializable {

        /**
        * The names of the properties to be returned when rubber stamping property
        */
    private DSSelectSet selectSet = new DSSelectSet();

        /**
        * Used when rubber stamping property to say that the ACL will be returned
        */
    private boolean wantACL = false;

        /**
        * Used when rubber stamping property to say that the instance property descriptions will be returned
        * @see DSInstancePropertyDescription
        */
    private boolean wantInstancePropDescs = false;

        /**
        * Used when rubber stamping property to say that the content descriptions will be returned
        * @see DSContentDescription
        */
    private boolean wantContent = false;

        /**
        * Used when rubber stamping property to say that the link information will be returned
        * @see DSSelectLinkInfo
        */
    private DSSelectLinkInfo[] linkInfo = null;

        /**
        * Used when rubber stamping property to say that the link count information will be returned
        * @see DSSelectLinkCountInfo
        */
    private DSSelectLinkCountInfo[] linkCountInfo = null;

        /**
        * Used when rubber stamping property to say that the reference query information will be returned
        * @see DSReferenceQueryInfo
        */
    private List<DSReferenceQueryInfo> referenceInfo = new ArrayList<DSReferenceQueryInfo>();

        /**
        * Used when rubber stamping property to say that the referenced by count information will be returned. Note that this is a list.
        * @see DSSelectReferencedByCountInfo
        */
    private List<DSSelectReferencedByCountInfo> referencedByCountInfo = new ArrayList<DSSelectReferencedByCountInfo>();

        /**
        * Used when rubber stamping property to say that the reference query information will be returned. Note that this is a map.
        * @see DSReferenceQueryInfo
        */
    private Map<String, DSReferenceQueryInfo> referenceQueryInfo = new HashMap<String, DSReferenceQueryInfo>();
    /**
     * This creates a DSCompoundSelectSet based on the given parameters. If propNames
     * is null, an empty DSSelectSet is used. You can use the add* methods to build up a more complex
     * DSCompoundSelectSet from this one. This constructor basically creates a DSSelectSet
     * from the propNames parameter.
     * <p>
     * The remaining parameters tell the server what information to include in the server's replies.
     *
     * @param propNames  A list of properties you wish to use.
     * @param wantACL  <code>true</code> if the access control lists are to be returned.
     * @param wantInstancePropDescs <code>true</code> if the instance property descriptions are to be returned
     * @param wantContent <code>true</code> if the content descriptions are to be returned
     * @param linkInfo  An array of link info objects
     * @param linkCountInfo An array of link count info objects
     * @see #getPropertyNames
     */
    public DSCompoundSelectSet(
            String[] propNames,
            boolean wantACL,
            boolean wantInstancePropDescs,
            boolean wantContent,
            DSSelectLinkInfo[] linkInfo,
            DSSelectLinkCountInfo[] linkCountInfo) {
        // A null propNames becomes an empty DSSelectSet rather than a null field, so
        // getPropertyNames on an object built this way returns an empty array, not null.
        this(
                (propNames == null ? new DSSelectSet() : new DSSelectSet(propNames)),
                wantACL,
                wantInstancePropDescs,
                wantContent,
                linkInfo,
                linkCountInfo);
    }

    /**
     * This creates a DSCompoundSelectSet based on the given DSSelectSet.
     * <p>
     * The remaining parameters tell the server what information to include in the server's replies.
     *
     * @param wantACL  <code>true</code> if the access control lists are to be returned.
     * @param wantInstancePropDescs <code>true</code> if the instance property descriptions are to be returned
     * @param wantContent <code>true</code> if the content descriptions are to be returned
     * @param linkInfo  An array of link info objects
     * @param linkCountInfo An array of link count info objects
     * @see #getPropertyNames
     */
    public DSCompoundSelectSet(
            DSSelectSet selectSet,
            boolean wantACL,
            boolean wantInstancePropDescs,
            boolean wantContent,
            DSSelectLinkInfo[] linkInfo,
            DSSelectLinkCountInfo[] linkCountInfo) {
        // The referenced query list defaults to a new empty ArrayList here, so this constructor
        // never leaves referenceInfo null.
        this(selectSet, wantACL, wantInstancePropDescs, wantContent, linkInfo, linkCountInfo, new ArrayList<DSReferenceQueryInfo>());
    }

    /**
     * This creates a DSCompoundSelectSet based on the given DSSelectSet.
     * <p>
     * The remaining parameters tell the server what information to include in the server's replies.
     *
     * @param wantACL  <code>true</code> if the access control lists are to be returned.
     * @param wantInstancePropDescs <code>true</code> if the instance property descriptions are to be returned
     * @param wantContent <code>true</code> if the content descriptions are to be returned
     * @param linkInfo  An array of link info objects
     * @param linkCountInfo An array of link count info objects
     * @param referenceInfo A list of reference query info objects
     * @see #getPropertyNames
     */
    public DSCompoundSelectSet(
            DSSelectSet selectSet,
            boolean wantACL,
            boolean wantInstancePropDescs,
            boolean wantContent,
            DSSelectLinkInfo[] linkInfo,
            DSSelectLinkCountInfo[] linkCountInfo,
            List<DSReferenceQueryInfo> referenceInfo) {
        // Arguments are stored as given, with no copy or null check. A null selectSet is allowed;
        // the add and preference methods create one on demand, and getPropertyNames then returns
        // null. The caller's arrays and list stay shared with this object, so later changes to
        // them show through here.
        this.selectSet = selectSet;
        this.wantACL = wantACL;
        this.wantInstancePropDescs = wantInstancePropDescs;
        this.wantContent = wantContent;
        this.linkInfo = linkInfo;
        this.linkCountInfo = linkCountInfo;
        this.referenceInfo = referenceInfo;
    }


    /**
     * This creates a DSCompoundSelect Set based with every property set to its default setting
     */
    public DSCompoundSelectSet() {
    }

    // PropertyName Method

    /**
     * Returns the names of the properties included in this object, or null if there is no
     * <code>{@link DSSelectSet}</code>.
     *
     * @return  An array of property names in this object
     */
    public String[] getPropertyNames() {
        // Null here means no select set was ever set up, which differs from an empty set: the
        // first returns null, the second an empty array.
        if (selectSet == null) {
            return null;
        } else {
            return selectSet.toArray();
        }
    }

    /**
     * Returns the <code>{@link DSSelectSet}</code> within
     * this <code>{@link DSCompoundSelectSet}</code>.
     *
     * @return  A select set
     * @see DSSelectSet
     */
    public DSSelectSet getSelectSet() {
        // Returns the live internal set, or null, so changes made through it change this object.
        return selectSet;
    }

    /**
     * Adds the property name to the list of property names.   This
     * creates a <code>{@link DSSelectSet}</code> if one was not already created.
     */
    public void addPropertyName(String propertyName) {
        // Builds the set around the first name so later calls can simply add to it.
        if (selectSet == null) {
            selectSet = new DSSelectSet(propertyName);
        } else {
            selectSet.add(propertyName);
        }
    }

    /**
     * Set the property names you want with this compound select set.   The <code>propNames</code>
     * object you give will be copied to the internal selectSet.
     *
     * @param propNames  A collection of property names
     */
    public 	void setPropertyNames(Collection<String> propNames){
        // The set is cleared before copying, so this replaces the names rather than merging them.
        // An empty collection leaves an empty, non-null set, and a null collection throws
        // NullPointerException after the clear has already run.
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        selectSet.clear();
        for (String propName : propNames) {
            addPropertyName(propName);
        }

    }

    /**
     * If <code>true</code> then server will return ACL  when rubber stamping property.
     *
     * @return  Return true if we want the ACL information.
     */
    public boolean wantACL() {
        return wantACL;
    }

    /**
     * Sets if server will return ACL when rubber stamping property.
     *
     * @param trueFalse  True if we want the ACL information.
     */
    public void setWantACL(boolean trueFalse) {
        wantACL = trueFalse;
    }

    /**
     * If <code>true</code> then server will return instance property descriptions when rubber stamping property.
     *
     * @return  Return true if we want the instance property information.
     * @see DSInstancePropertyDescription
     */
    public boolean wantInstancePropDescs() {
        return wantInstancePropDescs;
    }

    /**
     * Sets if server will return instance property descriptions when rubber stamping property.
     *
     * @param trueFalse True if we want the instance property information.
     * @see DSInstancePropertyDescription
     */
    public void setWantInstancePropDescs(boolean trueFalse) {
        wantInstancePropDescs = trueFalse;
    }

    /**
     * If <code>true</code> then server will return content descriptions when rubber stamping property.
     *
     * @return  Return true if we want the content description information.
     * @see DSContentDescription
     */
    public boolean wantContent() {
        return wantContent;
    }

    /**
     * Sets if server will return content descriptions when rubber stamping property.
     *
     * @param trueFalse True if we want the content description information.
     * @see DSContentDescription
     */
    public void setWantContent(boolean trueFalse) {
        wantContent = trueFalse;
    }

    /**
     * Returns the link information currently associated with this object.
     * @return The link information specified for rubber stamps.
     */
    public DSSelectLinkInfo[] getLinkInfo() {
        // Returns the internal array itself, possibly null when nothing was ever added.
        return linkInfo;
    }

    /**
     * Adds link information to be used when rubber stamps are stamped.
     * @param desc The link description to be added.
     */
    public void addLinkInfo(DSSelectLinkInfo desc) {
        // A null array means no link info yet, and the first add creates a one-element array.
        if (linkInfo == null) {
            linkInfo = new DSSelectLinkInfo[] { desc };
        } else {
            // Grows by one slot per call, copying the old entries, so n adds cost O(n squared)
            // copies. For example, a third add copies 2 entries into a new array of length 3 and
            // puts desc at index 2. Null entries are accepted. Arrays earlier returned by
            // getLinkInfo keep their old contents.
            DSSelectLinkInfo[] newLinkInfo = new DSSelectLinkInfo[linkInfo.length + 1];
            System.arraycopy(linkInfo, 0, newLinkInfo, 0, linkInfo.length);
            newLinkInfo[linkInfo.length] = desc;
            linkInfo = newLinkInfo;
        }
    }

    /**
     * Returns the link count information currently associated with this object.
     * @return The link count information specified for rubber stamps.
     */
    public DSSelectLinkCountInfo[] getLinkCountInfo() {
        return linkCountInfo;
    }

    /**
     * Adds link count information to be used when rubber stamps are stamped.
     * @param desc The link count description to be added.
     */
    public void addLinkCountInfo(DSSelectLinkCountInfo desc) {
        // Same one-slot growth as addLinkInfo. The first add creates a one-element array, and each
        // later add copies the old entries and puts desc at the end.
        if (linkCountInfo == null) {
            linkCountInfo = new DSSelectLinkCountInfo[] { desc };
        } else {
            DSSelectLinkCountInfo[] newLinkCountInfo = new DSSelectLinkCountInfo[linkCountInfo.length + 1];
            System.arraycopy(linkCountInfo, 0, newLinkCountInfo, 0, linkCountInfo.length);
            newLinkCountInfo[linkCountInfo.length] = desc;
            linkCountInfo = newLinkCountInfo;
        }
    }


    /**
     * Adds a <code>{@link DSSelectReferencedByCountInfo}</code> object to this object.
     * More than one such object can be added.
     *
     * @param referencedByCountInfo The next count query
     * @see DSSelectReferencedByCountInfo
     */
    public void addReferencedByCountInfo(
            DSSelectReferencedByCountInfo referencedByCountInfo) {
        // Appends without any check, so duplicates and null are kept in order.
        this.referencedByCountInfo.add(referencedByCountInfo);
    }

    /**
     * Returns a list of <code>{@link DSSelectReferencedByCountInfo}</code> objects that
     * have been previously stored in this object by the {@link #addReferencedByCountInfo} method.
     *
     * @return The current count queries
     * @see DSSelectReferencedByCountInfo
     */
    public List<DSSelectReferencedByCountInfo> getReferencedByCountInfo() {
        // Returns the live list, so callers can change it directly.
        return referencedByCountInfo;
    }

    /**
     * Adds a <code>{@link DSReferenceQueryInfo}</code> object to this object, keyed by its query name.
     * An earlier reference query with the same name is replaced.
     *
     * @param referenceQueryInfo The reference query
     * @see DSReferenceQueryInfo
     */
    public void addReferenceQueryInfo(
            DSReferenceQueryInfo referenceQueryInfo) {
        // Keyed by getQueryName. A second query with the same name overwrites the first, a null
        // argument throws NullPointerException here, and a null name is a valid HashMap key.
        this.referenceQueryInfo.put(referenceQueryInfo.getQueryName(), referenceQueryInfo);
    }

    /**
     * Gets the names of all of the reference queries in this object.
     *
     * @return The reference query names
     * @see DSReferenceQueryInfo
     */
    public Set<String> getReferenceQueryNames() {
        // This is the map's live key view, so removing a name from it also removes that query from
        // this object.
        return this.referenceQueryInfo.keySet();
    }

    /**
     * Returns a <code>{@link DSReferenceQueryInfo}</code> object that
     * has been previously stored in this object by the {@link #addReferenceQueryInfo} method and is associated
     * with the passed in name of the <code>{@link DSReferenceQueryInfo}</code>
     *
     * @return The current reference query or null if one with the queryName does not exist.
     * @see DSReferenceQueryInfo
     */
    public DSReferenceQueryInfo getReferenceQueryInfo(String queryName) {
        return referenceQueryInfo.get(queryName);
    }

    /**
     * Adds a public preference name to the selectSet within
     * this <code>{@link DSCompoundSelectSet}</code>.  This specifies
     * that the preference should be returned in the rubberstamp
     * property data when the rubberstamp is stamped on a docushare object.
     *
     * @param applicationName  The name of the application
     * @param preferenceName  The name of the preference
     */
    public void addPublicPreferenceName(String applicationName,
                                        String preferenceName) {
        // Creates the select set lazily, so preference names can be added to an object built with
        // a null set.
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        selectSet.addPublicPreferenceName(applicationName, preferenceName);
    }

    /**
     * Adds a private preference name to the selectSet within
     * this <code>{@link DSCompoundSelectSet}</code>.  This specifies
     * that the preference should be returned in the rubberstamp
     * property data when the rubberstamp is stamped on a docushare object.
     *
     * @param applicationName  The name of the application
     * @param preferenceName  The name of the preference
     */
    public void addPrivatePreferenceName(String applicationName,
                                         String preferenceName) {
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        selectSet.addPrivatePreferenceName(applicationName, preferenceName);
    }

    /**
     * Returns the set of public application names in the selectSet object.
     *
     * @return The set of public application names
     */
    public Set<String> getPublicPreferenceApplicationNames() {
        // Even this getter creates an empty select set when none exists, so after the call
        // getSelectSet and getPropertyNames return an empty set instead of null. The same holds
        // for the three preference getters below.
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        return selectSet.getPublicPreferenceApplicationNames();
    }

    /**
     * Returns the set of private application names in the selectSet object.
     *
     * @return The set of private application names
     */
    public Set<String> getPrivatePreferenceApplicationNames() {
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        return selectSet.getPrivatePreferenceApplicationNames();
    }

    /**
     * Returns the set of public preference names within an application.
     *
     * @return the set of public preference names within an application
     */
    public Set<String> getPublicPreferenceNames(String applicationName) {
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        return selectSet.getPublicPreferenceNames(applicationName);
    }

    /**
     * Returns the set of private preference names within an application.
     *
     * @return the set of private preference names within an application
     */
    public Set<String> getPrivatePreferenceNames(String applicationName) {
        if (selectSet == null) {
            selectSet = new DSSelectSet();
        }
        return selectSet.getPrivatePreferenceNames(applicationName);
    }

    /**
     * Only the select set is deep-copied, and only when it exists. The link arrays, the reference
     * list, the referenced-by-count list and the reference query map are shared with the clone, so
     * adding to a list or map through either object shows in both. addLinkInfo and
     * addLinkCountInfo, however, swap in a new array, so after such a call the two objects no
     * longer see the same link entries.
     */
    @Override
    public DSCompoundSelectSet clone() {
        DSCompoundSelectSet returnThis = new DSCompoundSelectSet();
        if (this.selectSet != null) {
            // Cloning the set keeps property and preference name changes on the copy from reaching
            // this object.
            returnThis.selectSet = this.selectSet.clone();
        }
        returnThis.wantACL = this.wantACL;
        returnThis.wantInstancePropDescs = this.wantInstancePropDescs;
        returnThis.wantContent = this.wantContent;
        returnThis.linkInfo = this.linkInfo;
        returnThis.linkCountInfo = this.linkCountInfo;
        returnThis.referenceInfo = this.referenceInfo;
        returnThis.referencedByCountInfo = this.referencedByCountInfo;
        returnThis.referenceQueryInfo = this.referenceQueryInfo;
        return returnThis;
    }

}
