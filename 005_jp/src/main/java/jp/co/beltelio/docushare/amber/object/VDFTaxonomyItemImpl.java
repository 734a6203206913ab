package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Non-DocuShare specific recordkeeping taxonomy item.  This is
 * equivalent to DSRMTaxonomyItem but is used to hold the
 * data needed for an Amber class.
 *
 */
public class VDFTaxonomyItemImpl extends VDFProxyObjectImpl
    implements VDFTaxonomyItem
{

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /** Taxonomy location in the database */
    private DSRMComponentID locationId = null;

    /** The taxonomy item's parent in the database */
    private DSRMComponentID parentId = null;

    /** The taxonomy item's label (user displayable name). */
    private String label = null;

    /** The taxonomy path to this item. */
    private String path = null;

    /** If the taxonomy item has children. */
    private boolean hasChildren = false;

    /** If the taxonomy item can declare records. */
    private boolean canDeclare = false;

    /** If the taxonomy item allows records to be classified into it. */
    private boolean canClassify = true;

    /** Current prefix associated with this tree path. */
    private String prefix = null;

    /** Favorite flag. */
    private boolean favorite = false;

    /** Label for the favorite.  If null, the default label will be used. */
    private String favoriteLabel = null;


    public VDFTaxonomyItemImpl(DSRMTaxonomyItem item)
                        throws DSWebException, DSException
    {
        locationId = item.getRMComponentID();
        parentId = item.getParentRMComponentID();
        label = item.getWorkingComponentLabel();
        path = item.getPath();
        // When there is no label, the path is used, and when there is no path, the location id is
        // used for both.
        if (label == null || label.length() == 0) {
            if (path == null || path.length() == 0) {
                path = locationId.toString();
            }
            label = path;
        }
        hasChildren = item.hasChildren();
        DSRMRecordType recTypes[] = item.getRMLegalRecordTypes();
        // An item with no legal record types cannot have records classified into it.
        if (recTypes == null || recTypes.length == 0) {
            canClassify = false;
        }
        // Calls toString on parentId, so this constructor expects the item to have a parent id.
        System.out.println("Location=" + locationId.toString()
                            + ", parent=" + parentId.toString()
                            + ", label=" +  label
                            + ", path=" + path
                            + ", hasChildren" + hasChildren
                            );
    }


    /**
     * Builds a lightweight item that holds only an id and a path; the label and parent stay null.
     */
    public VDFTaxonomyItemImpl(DSRMComponentID id, String path)
                                throws DSWebException, DSException
    {
        this.locationId = id;
        this.path = path;
        if (path == null || path.length() == 0) {
            this.path = locationId.toString();
        }
    }


    /**
     * Returns the location id of this taxonomy item as a string.
     *
     * @return A string representation of the location.
     *
     */
    public String getLocation()
    {
        return locationId.toString();
    }


    /**
     * Returns the parent id as a string, or an empty string if
     * there is no parent.
     *
     * @return A string representation of the parent.
     *
     */
    public String getParent()
    {
        // Returns an empty string for an item built from just an id and a path.
        if (parentId == null) {
            return "";
        }
        return parentId.toString();
    }


    /**
     * Function returns the location id.
     *
     * @return  location id.
     */
    public DSRMComponentID getLocationId()
    {
        return locationId;
    }


    /**
     * Function returns the parent.  A null if there is no parent.
     *
     * @return  parent.
     */
    public DSRMComponentID getParentId()
    {
        return parentId;
    }


    /**
     * Returns true if this item is a child of the VDFTaxonomyItem s
     *
     */
    public boolean isChild(Object s)
                        throws DSWebException, DSException
    {
        // Compares against the other item's location id; parentId must not be null here.
        return parentId.equals(((VDFTaxonomyItem)s).getLocationId());
    }


    /**
     * Returns true if this item is a child of the location s
     *
     */
    public boolean isChild(String s)
                        throws DSWebException, DSException
    {
        return parentId.toString().equals(s);
    }


    /**
     * Returns true if the VDFTaxonomyItem is a root object
     *
     */
    public boolean isRoot()
                        throws DSWebException, DSException
    {
        // A root is marked by the parent id "0", not by a null parent.
        return parentId.toString().equals("0");
    }


    /**
     * Returns the label associated with this taxonomy item.
     *
     * @return label
     */
    public String getLabel()
    {
        return label;
    }


    /**
     * Returns the path associated with this taxonomy item.
     *
     * @return  path.
     */
    public String getPath()
    {
        return path;
    }


    /**
     * Returns true if this node has children.
     *
     * @return true or false.
     */
    public boolean hasChildren()
    {
        return hasChildren;
    }


    /**
     * Returns true if records can be declared in this taxonomy item.
     *
     * @return true or false.
     */
    public boolean canDeclare()
    {
        return canDeclare;
    }


    /**
     * Returns true if records can be classified in this taxonomy item.
     *
     * @return true or false.
     */
    public boolean canClassify()
    {
        return canClassify;
    }


    /**
     * Set the prefix.
     *
     * @param   prefix  the prefix value.
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }


    /**
     * Return the prefix.
     *
     * @return  prefix.
     */
    public String getPrefix()
    {
        return prefix;
    }


    /**
     * Function that sets whether this item is a favorite
     *
     * @param set       <i>true</i> if item is a favorite, else
     *                  <i>false</i>
     */
    public void setFavorite(boolean set)
    {
        favorite = set;
    }


    /**
     * Returns a <i>true</i> if this item is a favorite,
     * otherwise, returns <i>false</i>
     *
     * @return The favorite boolean
     */
    public boolean isFavorite()
    {
        return favorite;
    }


    /**
     * Function that sets the favorite label
     *
     * @param   label   The favorite label
     */
    public void setFavoriteLabel(String label)
    {
        favoriteLabel = label;
    }


    /**
     * Returns the favorite label
     *
     * @return  label   The favorite label
     */
    public String getFavoriteLabel()
    {
        // Until a favorite label is set, the ordinary label is shown.
        if (favoriteLabel == null) {
            return label;
        }
        return favoriteLabel;
    }

	public String toExternalForm(){
		return "";
	}

}
