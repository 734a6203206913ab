/*
 * Declares the accessors a VDFProxyObject extension offers over a repository object. These cover
 * its handle and DSObject, class names, owner, parents and ACL candidates, and permission checks.
 * Further groups cover property lists and display sequences, links, space membership, and scan
 * coversheets. Most parameterized calls take an untyped Map of named arguments instead of typed
 * parameters. Most methods declare DSException, and many also declare DSWebException. Only a few
 * setter and getter pairs, such as prefix, display state and snippet, exchange plain values.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.object.attribute.VDFProperty;

/**
 * Extends VDFProxyObject, so implementations are also proxies; the members below add
 * object-specific queries on top.
 */
public interface VDFObject extends VDFProxyObject {

    // VDFObject自身が持っている属性をつらつらと

    public String handle();

    /**
     * Typed counterpart of the String handle() above. In VDFNewObjectImpl, handle() returns the
     * handle's external form.
     */
    public DSHandle dsHandle();

    /**
     * Declares no exception, unlike most accessors here; getDSObject below has the same return
     * type and signature shape.
     */
    public DSObject dsObject();

    public boolean handleIsRemote() throws DSException;

    /*
     * class用
     */
    public String classname() throws DSException;

    /**
     * VDFNewObjectImpl's method of this signature follows original class names until a class names
     * itself, e.g. A to B to B gives "B".
     */
    public String original_classname() throws DSException;

    /**
     * Unlike the plain classname accessor, this one also declares DSWebException. VDFNewObjectImpl
     * falls back to the raw class name when no label exists.
     */
    public String view_classname() throws DSWebException, DSException;

    public String view_classname_plural() throws DSWebException, DSException;

    /*
     * Property用
     */

    public boolean canBeRecord() throws DSException;

    // あるpropDescがこのオブジェクトに対して編集可能かどうかを返す
    public boolean canEditProp(Map argmap) throws DSException, DSWebException;

    public String date(Map argmap) throws DSWebException, DSException;

    public VDFProxyObject owner() throws DSWebException, DSException;

    /**
     * Takes a raw DSObject, while owner() above hands back a VDFProxyObject.
     */
    public void setCachedOwner(DSObject owner) throws DSWebException, DSException;

    /**
     * Accepts an array of DSAclEntry; acl() below returns a VDFArrayList instead.
     */
    public void setCachedACLEntries(DSAclEntry [] entries) throws DSWebException, DSException;

    public VDFProxyObject content_admin() throws DSWebException, DSException;

    public VDFProxyObject modified_by() throws DSWebException, DSException;

    public VDFArrayList parents() throws DSWebException, DSException;

    /**
     * Adds one parent at a time, unlike parents(), which returns the whole list.
     */
    public void addCachedParent(DSObject parent) throws DSWebException, DSException;

    public int num_parents() throws DSException;

    public VDFArrayList modified_parents() throws DSWebException, DSException;

    /**
     * Map and no-argument overloads are paired throughout this group; both forms must be
     * implemented.
     */
    public VDFArrayList possible_parents(Map argmap) throws DSWebException, DSException;

    public VDFArrayList possible_parents() throws DSWebException, DSException;

    public VDFArrayList all_possible_parents(Map argmap) throws DSWebException, DSException;

    public VDFArrayList all_possible_parents() throws DSWebException, DSException;

    public VDFProxyObject owner_obj() throws DSWebException, DSException;

    public VDFArrayList list_possible_owner(Map argmap) throws DSWebException, DSException;

    public VDFArrayList list_possible_owner() throws DSWebException, DSException;

    public VDFArrayList list_possible_ACL(Map argmap) throws DSWebException, DSException;

    public VDFArrayList list_possible_ACL() throws DSWebException, DSException;


    /**
     * Returns an int count, while the possible_parents overloads return the list itself.
     */
    public int num_possible_parents() throws DSWebException, DSException;

    public String parent_search_string() throws DSWebException, DSException;

    public VDFArrayList subscriptions() throws DSWebException, DSException;

    public int num_subscriptions() throws DSException;

    /*
     * object用
     */

    public String get_url() throws DSWebException, DSException;

    /**
     * Overload of the no-argument get_url, taking named arguments in a Map.
     */
    public String get_url(Map argmap) throws DSWebException, DSException;

    public String get_description() throws DSException;

    public String cgi() throws DSException;

    public String icon() throws DSWebException, DSException;

    public String large_icon() throws DSWebException, DSException;

    public boolean is_readable_content() throws DSWebException, DSException;

    public boolean is_readable_properties() throws DSWebException, DSException;

    public boolean is_readable_history() throws DSWebException, DSException;

    public boolean is_writable_properties() throws DSWebException, DSException;

    public boolean is_writable_content() throws DSWebException, DSException;

    public boolean is_writable_content_ignore_record() throws DSException;

    public boolean is_writable_properties_ignore_record() throws DSException;

    public boolean is_managable() throws DSWebException, DSException;

    public boolean is_managable_ignore_record() throws DSException;

    /**
     * Declares no checked exception at all, unlike the other is_ checks around it.
     */
    public boolean is_reducible();

    public boolean is_container() throws DSException;

    public boolean is_new() throws DSException;

    public boolean is_deleted() throws DSWebException, DSException;

    public VDFArrayList acl() throws DSWebException, DSException;

    public VDFArrayList modified_acl() throws DSWebException, DSException;

    public VDFArrayList possible_acl(Map argmap) throws DSWebException, DSException;

    public int num_possible_acl() throws DSWebException, DSException;

    public String acl_search_string() throws DSWebException, DSException;

    public VDFArrayList possible_owner(Map argmap) throws DSWebException, DSException;

    public int num_possible_owner() throws DSWebException, DSException;

    public String owner_search_string() throws DSWebException, DSException;

    public boolean has_size() throws DSWebException, DSException;

    public long size() throws DSWebException, DSException;

    public String size_string() throws DSWebException, DSException;

    /**
     * Returns a single VDFProperty selected by argmap, where props returns a list.
     */
    public VDFProperty prop(Map argmap) throws DSWebException, DSException;

    public VDFArrayList props() throws DSWebException, DSException;

    public VDFArrayList props(Map argmap) throws DSWebException, DSException;

    public String getTitle() throws DSException;

    public String getTitleTruncated() throws DSException;

    public String getTitleTruncated(Map argmap) throws DSException;

    public String getTitleRaw() throws DSException;

    /**
     * Public here, so callers may pass their own descriptor array. VDFNewObjectImpl's version
     * sorts that array in place.
     */
    public VDFArrayList createPropertyList(DSPropDesc[] propDescs) throws DSWebException, DSException;

    public int num_children() throws DSException;

    public VDFArrayList legal_children() throws DSException;


    public boolean canIAdd() throws DSWebException, DSException;

    /**
     * Declares only DSWebException, not DSException.
     */
    public boolean is_private() throws DSWebException;

    public boolean is_viewable() throws DSException;

    public boolean is_convertable(Map argmap) throws DSException;

    /**
     * String overload of the Map-based is_convertable above.
     */
    public boolean is_convertable(String type) throws DSException;

    /**
     * The only member that declares VDFInvalidArgumentException, alongside DSException.
     */
    public boolean is_type_of(Map argmap) throws DSException, VDFInvalidArgumentException;

    public boolean is_interact() throws DSException;

    public boolean has_logo() throws DSException;

    public String get_logo() throws DSException, DSWebException;

    public void removeAclDataSet() throws DSWebException, DSException;

    public boolean is_guest() throws DSException, DSWebException;

    public boolean has_bg_image() throws DSException;

    public String get_bg_image() throws DSException, DSWebException;

    public boolean is_owner_logged_on() throws DSException, DSWebException;

    /**
     * Takes a Map like the other named-argument calls, but declares no checked exception.
     */
    public String getAttribute(Map argmap);

    public DSObject getDSObject();

    public String displayIsRootObject(Map argmap) throws DSException, DSWebException;

    /**
     * Paired with setPrefix below, as plain String get and set.
     */
    public String getPrefix();

    public void setPrefix(String prefix);

    /**
     * Paired with setDisplayState; both exchange a plain String.
     */
    public String getDisplayState();

    public void setDisplayState(String displayState);

    /**
     * Setter counterpart of getSnippet; named put rather than set.
     */
    public void putSnippet(String value);

    public String getSnippet();

    /**
     * Boolean pair with isFromExternalServer below.
     */
    public void setFromExternalServer(boolean val);

    public boolean isFromExternalServer();

    public VDFArrayList getLinkedObjects(Map argmap) throws DSException, DSWebException;

    /**
     * Count counterpart of getLinkedObjects, taking the same argmap.
     */
    public int getLinkedObjectsCount(Map argmap) throws DSException, DSWebException;

    public int securityLevel() throws DSWebException, DSException;

    public VDFArrayList getPropertyChangeHistory() throws DSException, DSWebException;

    /**
     * VDFNewObjectImpl returns true for any non-null sequence, even an empty one, while its
     * display_sequence returns null in that case.
     */
    public boolean display_sequence_enabled() throws DSException;

    /**
     * May return null in VDFNewObjectImpl, when the class has no sequence or names a property it
     * lacks.
     */
    public VDFArrayList display_sequence() throws DSWebException, DSException;

    public VDFArrayList display_sequence(Map argmap) throws DSWebException, DSException;

    public boolean is_link(Map argmap);

    public boolean is_prop(Map argmap);

    public boolean has_prop(Map argmap);

    /**
     * Returns a single VDFProperty, where has_prop and is_prop answer with a boolean for the same
     * kind of argmap.
     */
    public VDFProperty get_prop(Map argmap) throws DSException, DSWebException;

    public VDFArrayList seq_get_links(Map argmap) throws DSException, DSWebException;

    public String html_view_link_label(Map argmap) throws DSException, DSWebException;

    public String html_view_link() throws DSException, DSWebException;

    public void setLinkPropName(String linkPropName);

    /**
     * Takes a DSHandle for the classification directly, not a Map.
     */
    public boolean hasClassification(DSHandle classfHandle) throws DSWebException, DSException;

    public boolean can_support_scan_coversheet() throws DSWebException, DSException;

    public boolean has_scan_coversheet() throws DSWebException, DSException;

    public void delete_scan_coversheet() throws DSWebException, DSException;

    public String get_scan_coversheet_date() throws DSWebException, DSException;

    public DSAccessIterator getAccessTrackingIterator(Map argmap) throws DSException, DSWebException;

    /**
     * canDo answers with a boolean; canDoWithReturn below answers the same kind of request with a
     * String.
     */
    public boolean canDo(Map argmap) throws DSException, DSWebException;

    public String canDoWithReturn(Map argmap) throws DSException, DSWebException;

    public boolean canCreate(Map argmap) throws DSException, DSWebException;

    public boolean canCreateDraft(Map argmap) throws DSException, DSWebException;

    public boolean canSearchOnly() throws DSException, DSWebException;

    /**
     * The only method with a typed Map<String, ?>; the others take a raw Map.
     */
    public boolean canLink(Map<String, ?> argmap) throws DSException;

    /**
     * Takes the parent and child DSClass explicitly, plus a flag, instead of reading them from
     * this object.
     */
    public String getContainerLinkTypeForThisParentChild(DSClass parentClass,
                                                         DSClass childClass,
                                                         boolean only_isocon_X_rel) throws DSException;

    /**
     * Declares no exception, while the space_title and space_name accessors below declare
     * DSException.
     */
    public boolean within_space();

    public String space_title() throws DSException;

    public String space_title(Map argmap) throws DSException;

    public String space_name() throws DSException;

    /**
     * Boolean pair with isObjectCutFromSite below.
     */
    public void setObjectCutFromSite(boolean val);

    public boolean isObjectCutFromSite();
}
