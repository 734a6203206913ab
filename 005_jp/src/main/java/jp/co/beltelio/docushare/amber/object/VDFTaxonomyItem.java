/*
 * Declares one records taxonomy node: its location and parent ids, label, path, and flags for
 * children, declaring and classifying, plus a prefix and favorite settings that callers set
 * afterwards. VDFTaxonomyItemImpl fills these from a DSRMTaxonomyItem, or from an id and path
 * alone.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.rm.DSRMComponentID;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Non-DocuShare specific record taxonomy interface.  This is
 * equivalent to DSRMTaxonomyItem but is used to hold the
 * data needed for an Amber class.
 *
 */
public interface VDFTaxonomyItem extends VDFProxyObject
{
    public String getLocation();
    public String getParent();
    public DSRMComponentID getLocationId();
    public DSRMComponentID getParentId();
    /**
     * VDFTaxonomyItemImpl casts the argument to VDFTaxonomyItem and compares its location id with
     * this item's parent id.
     */
    public boolean isChild(Object vdfItem)
                        throws DSWebException, DSException;
    public boolean isChild(String vdfItem)
                        throws DSWebException, DSException;
    public boolean isRoot()
                        throws DSWebException, DSException;
    public String getLabel();
    public String getPath();
    public boolean hasChildren();
    public boolean canDeclare();
    public boolean canClassify();
    public void setPrefix(String prefix);
    public String getPrefix();
    public void setFavorite(boolean set);
    public boolean isFavorite();
    public void setFavoriteLabel(String label);
    public String getFavoriteLabel();
    public String toExternalForm();
}
