/*
 * Keeps an ordered list of DomainTableRow children for a DomainTable XML element. unmarshal reads
 * every DomainTableRow child in document order, marshal writes the non-null rows back in list
 * order, and validate requires at least one row and then checks each row in turn. The add and set
 * methods link rows to this table as their parent, and the array setter replaces the list instead
 * of merging into it.
 */
package com.cymelia.docushare.directory.impl.config.common;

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

public class DomainTable
    extends XmlObject
{

    public static String _tagName;
    protected ArrayList _objDomainTableRow;
    static Class _classDomainTableRow;

    public DomainTable()
    {
        _objDomainTableRow = new ArrayList();
    }

    public DomainTableRow[] getDomainTableRow()
    {
        return (DomainTableRow[])_objDomainTableRow.toArray(new DomainTableRow[0]);
    }

    /**
     * Null or an empty array clears the list. Any other array is copied into a new list, so later
     * changes to the caller's array do not reach this table. Null entries are kept in the list but
     * get no parent.
     */
    public void setDomainTableRow(DomainTableRow objArray[])
    {
        if (objArray == null || objArray.length == 0)
        {
            _objDomainTableRow.clear();
            return;
        }
        _objDomainTableRow = new ArrayList(Arrays.asList(objArray));
        for (int i = 0; i < objArray.length; i++)
            if (objArray[i] != null)
                objArray[i]._setParent(this);

    }

    public DomainTableRow getDomainTableRow(int index)
    {
        return (DomainTableRow)_objDomainTableRow.get(index);
    }

    /**
     * A null row removes the entry at index and shifts later rows down, rather than storing null.
     * An index outside 0..count-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void setDomainTableRow(int index, DomainTableRow obj)
    {
        if (obj == null)
        {
            removeDomainTableRow(index);
            return;
        } else
        {
            _objDomainTableRow.set(index, obj);
            obj._setParent(this);
            return;
        }
    }

    public int getDomainTableRowCount()
    {
        return _objDomainTableRow.size();
    }

    public boolean isNoDomainTableRow()
    {
        return _objDomainTableRow.size() == 0;
    }

    /**
     * Returns a read-only view of the live list, so it reflects later adds and removals; writes
     * through it throw UnsupportedOperationException.
     */
    public List getDomainTableRowList()
    {
        return Collections.unmodifiableList(_objDomainTableRow);
    }

    public boolean addDomainTableRow(DomainTableRow obj)
    {
        if (obj == null)
        {
            return false;
        } else
        {
            obj._setParent(this);
            return _objDomainTableRow.add(obj);
        }
    }

    /**
     * Sets the parent only on XmlObject elements, then appends every element, including nulls,
     * with addAll. The getters cast elements to DomainTableRow, so callers should pass only rows.
     */
    public boolean addDomainTableRow(Collection coDomainTableRow)
    {
        if (coDomainTableRow == null)
            return false;
        Iterator _i = coDomainTableRow.iterator();
        do
        {
            if (!_i.hasNext())
                break;
            Object o = _i.next();
            if (o != null && (o instanceof XmlObject))
                ((XmlObject)o)._setParent(this);
        } while (true);
        return _objDomainTableRow.addAll(coDomainTableRow);
    }

    public DomainTableRow removeDomainTableRow(int index)
    {
        return (DomainTableRow)_objDomainTableRow.remove(index);
    }

    public boolean removeDomainTableRow(DomainTableRow obj)
    {
        return _objDomainTableRow.remove(obj);
    }

    public void clearDomainTableRowList()
    {
        _objDomainTableRow.clear();
    }

    public Element marshal()
    {
        Element elem = new Element(get_TagName());
        for (Iterator i = _objDomainTableRow.iterator(); i.hasNext();)
        {
            DomainTableRow obj = (DomainTableRow)i.next();
            if (obj == null)
                continue;
            elem.addContent(obj.marshal());
        }

        return elem;
    }

    public static DomainTable unmarshal(Element elem)
    {
        if (elem == null)
            return null;
        DomainTable domainTable = new DomainTable();
        List _nodeList = elem.getChildren(DomainTableRow._tagName);
        // The loop's update step does the work: each DomainTableRow child element is unmarshalled
        // and appended, keeping document order.
        for (Iterator i = _nodeList.iterator(); i.hasNext(); domainTable.addDomainTableRow(DomainTableRow.unmarshal((Element)i.next())));
        return domainTable;
    }

    /**
     * An empty table counts as an error naming the DomainTableRow class. Otherwise the rows are
     * validated in order. With firstErr true and rows A then B, where A reports errors, the list
     * is returned before B is checked.
     */
    public ErrorList validate(boolean firstErr)
    {
        ErrorList errList = new ErrorList();
        if (_objDomainTableRow.size() == 0)
        {
            errList.add(new ElementError(this, _classDomainTableRow == null ? _classDomainTableRow = classForName("com.cymelia.docushare.directory.impl.config.common.DomainTableRow") : _classDomainTableRow));
            if(firstErr)
                return errList;
        } else
        {
            for (Iterator i = _objDomainTableRow.iterator(); i.hasNext();)
            {
                DomainTableRow obj = (DomainTableRow)i.next();
                if (obj == null)
                    continue;
                errList.add(obj.validate(firstErr));
                if(firstErr && errList.size() > 0)
                    return errList;
            }

        }
        if(errList.size() == 0)
            return null;
        return errList;
    }

    /**
     * Adds the whole row list as a single entry rather than each row, and adds nothing when the
     * list is empty.
     */
    public List _getChildren()
    {
        List _childList = new ArrayList();
        if (_objDomainTableRow != null && _objDomainTableRow.size() > 0)
            _childList.add(_objDomainTableRow);
        return _childList;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static 
    {
        _tagName = "DomainTable";
    }
}
