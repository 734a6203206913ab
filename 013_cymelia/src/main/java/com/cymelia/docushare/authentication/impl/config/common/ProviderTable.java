/*
 * Keeps an ordered list of ProviderTableRow children and maps it to and from an element holding
 * one child element per row. The list accessors set each added row's parent to this table. marshal
 * and unmarshal both preserve row order. validate requires at least one row and delegates to each
 * non-null row.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProviderTable extends XmlObject
{
    public static String _tagName = "ProviderTable";

    /**
     * May hold null entries that come through the array setter or the collection add. marshal and
     * validate skip those nulls.
     */
    protected ArrayList _objProviderTableRow = new ArrayList();

    public ProviderTableRow[] getProviderTableRow()
    {
        // Returns a new array on each call, so changing that array does not alter the table.
        return (ProviderTableRow[]) _objProviderTableRow.toArray( new ProviderTableRow[0] );
    }

    /**
     * Null or an empty array clears the existing list in place. Any other array replaces the list
     * with a new ArrayList copied from it, and nulls in the array are kept but get no parent. A
     * view taken earlier from getProviderTableRowList keeps showing the old list after such a
     * replacement.
     */
    public void setProviderTableRow( ProviderTableRow[] objArray )
    {
        if (objArray == null || objArray.length == 0) {
            _objProviderTableRow.clear();
        }
        else {
            _objProviderTableRow = new ArrayList( Arrays.asList(objArray) );

            for (int x = 0; x < objArray.length; x++) {
                if (objArray[x] != null) {
                    objArray[x]._setParent( this );
                }
            }
        }
    }

    public ProviderTableRow getProviderTableRow(int index)
    {
        return (ProviderTableRow) _objProviderTableRow.get( index );
    }

    /**
     * Null removes the row instead of storing it, which shifts later rows down. Example: rows [a,
     * b, c] with index 1 set to null become [a, c], so index 1 now returns c.
     */
    public void setProviderTableRow(int index, ProviderTableRow obj)
    {
        if (obj == null) {
            removeProviderTableRow( index );
        }
        else {
            _objProviderTableRow.set( index, obj );
            obj._setParent( this );
        }
    }

    public int getProviderTableRowCount()
    {
        return _objProviderTableRow.size();
    }

    public boolean isNoProviderTableRow()
    {
        return _objProviderTableRow.size() == 0;
    }

    /**
     * A read-only live view of the current list. Changes made through this class's methods show
     * through it until the array setter swaps the list.
     */
    public List getProviderTableRowList()
    {
        return Collections.unmodifiableList( _objProviderTableRow );
    }

    /**
     * Null is rejected with false, so unmarshal drops any row that could not be read.
     */
    public boolean addProviderTableRow(ProviderTableRow obj)
    {
        if (obj == null) {
            return false;
        }

        obj._setParent( this );
        return _objProviderTableRow.add( obj );
    }

    /**
     * Every element of the collection is appended, including nulls. Only the elements that are
     * XmlObject instances get this table as their parent. A null collection returns false and
     * changes nothing.
     */
    public boolean addProviderTableRow(Collection coProviderTableRow)
    {
        if (coProviderTableRow == null) {
            return false;
        }

        for (Iterator iter = coProviderTableRow.iterator(); iter.hasNext();) {
            Object obj = iter.next();

            if (obj != null && obj instanceof XmlObject) {
                ((XmlObject)obj)._setParent(this);
            }
        }

        return _objProviderTableRow.addAll( coProviderTableRow );
    }    

    public ProviderTableRow removeProviderTableRow(int index)
    {
        return (ProviderTableRow) _objProviderTableRow.remove( index );
    }

    public boolean removeProviderTableRow(ProviderTableRow obj)
    {
        return _objProviderTableRow.remove( obj );
    }

    public void clearProviderTableRowList()
    {
        _objProviderTableRow.clear();
    }

    /**
     * Rows are written in list order, and null entries produce no element.
     */
    public Element marshal()
    {
        Element elem = new Element( get_TagName() );

        for (Iterator iter1 = _objProviderTableRow.iterator(); iter1.hasNext();) {
            ProviderTableRow obj = (ProviderTableRow) iter1.next();

            if (obj != null) {
                elem.addContent( obj.marshal() );
            }
        }

        return elem;
    }

    public static ProviderTable unmarshal(Element elem)
    {
        if (elem == null) {
            return null;
        }

        ProviderTable __objProviderTable = new ProviderTable();

        // Rows are read in document order from the children named by ProviderTableRow._tagName.
        for (Iterator iter1 = (elem.getChildren(ProviderTableRow._tagName)).iterator(); iter1.hasNext();) {
            __objProviderTable.addProviderTableRow( ProviderTableRow.unmarshal((Element) iter1.next()) );
        }

        return __objProviderTable;
    }

    /**
     * An empty table yields one ElementError naming the row class, loaded once into
     * providerTableRowClass. Otherwise each non-null row is validated in order. With firstError
     * true, the method returns as soon as the list holds any error. It returns null when no errors
     * were collected.
     */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();

        if (_objProviderTableRow.size() == 0) {
            errors.add(new ElementError(this, (providerTableRowClass == null 
                    ? (providerTableRowClass = ProviderTable.loadClass("com.cymelia.docushare.authentication.impl.config.common.ProviderTableRow"))
                    : providerTableRowClass)));

            if (firstError) {
                return errors;
            }
        }
        else {
            for (Iterator iter1 = _objProviderTableRow.iterator(); iter1.hasNext();) {
                ProviderTableRow obj = (ProviderTableRow) iter1.next();

                if (obj != null) {
                    errors.add( obj.validate(firstError) );

                    if (firstError && errors.size() > 0) {
                        return errors;
                    }
                }
            }
        }

        return errors.size() == 0 ? null : errors;
    }

    public List _getChildren()
    {
        List children = new ArrayList();

        // The row list itself goes in as a single entry, not its rows one by one.
        if (_objProviderTableRow != null && _objProviderTableRow.size() > 0) { 
            children.add(_objProviderTableRow);
        }

        return children;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    /**
     * Lazily loaded by validate and shared by all instances.
     */
    static Class providerTableRowClass;

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, so a missing row class is thrown
     * from validate.
     */
    static Class loadClass( String className )
    {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }
}
