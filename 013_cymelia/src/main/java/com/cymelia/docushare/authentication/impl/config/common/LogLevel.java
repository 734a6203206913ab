/*
 * Text-only XML element with the tag "LogLevel", used by Config as a required child and set either
 * as an object or from its text.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class LogLevel extends TextElement
{
    public static String _tagName = "LogLevel";

    public LogLevel()
    {
        super();
    }

    public LogLevel( String text )
    {
        super( text );
    }

    /**
     * Hands a fresh LogLevel to TextElement.unmarshal and casts the returned object back to this
     * type.
     */
    public static LogLevel unmarshal(Element elem) {
        LogLevel __objLogLevel = (LogLevel) TextElement.unmarshal( elem, new LogLevel() );

        return __objLogLevel;
    }

    public String get_TagName()
    {
        return _tagName;
    }
}
