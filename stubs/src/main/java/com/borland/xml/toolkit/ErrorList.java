/*
 * Stand-in for com.borland.xml.toolkit.ErrorList (Borland XML data-binding toolkit, not served by
 * a registry): the validation errors of a tree of binding objects.
 */
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.List;

public class ErrorList
{
    private List _errors = new ArrayList();

    public void add(ElementError error)
    {
        _errors.add(error);
    }

    /**
     * Adds the errors of another list; a null list (no errors) adds nothing.
     */
    public void add(ErrorList errors)
    {
        if (errors != null) {
            _errors.addAll(errors._errors);
        }
    }

    public int size()
    {
        return _errors.size();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _errors.size(); i++) {
            sb.append(_errors.get(i)).append('\n');
        }
        return sb.toString();
    }
}
