/*
 * Stand-in for com.borland.xml.toolkit.TextElement (Borland XML data-binding toolkit, not served
 * by a registry): a binding object for an element that holds only text.
 */
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.List;

public abstract class TextElement extends XmlObject
{
    protected String _text;

    public TextElement()
    {
    }

    public TextElement(String text)
    {
        _text = text;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
    }

    /**
     * Fills obj with the text of elem and returns it; a missing element gives null.
     */
    public static TextElement unmarshal(Element elem, TextElement obj)
    {
        if (elem == null) {
            return null;
        }
        obj.setText(elem.getText());
        return obj;
    }

    public Element marshal()
    {
        Element elem = new Element(get_TagName());
        if (_text != null) {
            elem.setText(_text);
        }
        return elem;
    }

    /**
     * A text element is in error only when it has no text at all.
     */
    public ErrorList validate(boolean firstError)
    {
        if (_text != null) {
            return null;
        }
        ErrorList errors = new ErrorList();
        errors.add(new ElementError(this, String.class));
        return errors;
    }

    public List _getChildren()
    {
        return new ArrayList();
    }
}
