package com.cymelia.docushare.opencmis.fileshare;

/**
 * Parses a rendition filter of the form type[/subtype]; only the first slash splits, so "a/b/c"
 * gives subtype "b/c".
 */
public class RenditionFilter
{
    private String _type;
    private String _subtype = "";

    public RenditionFilter(String filter)
    {
        int typeDelimiter = filter.indexOf('/');
        if (typeDelimiter == -1)
        {
            _type = filter;
        }
        else
        {
            _subtype = filter.substring(typeDelimiter + 1);
            _type = filter.substring(0, typeDelimiter);
        }
    }

    /**
     * True only for a filter with no subtype, so "cmis:none/x" does not equal "cmis:none".
     */
    public boolean is(String compare)
    {
        return compare.equals(_type) && (_subtype.length() == 0);
    }

    public boolean matches(String compare)
    {
        // Return true if compare matches this RenditionFilter.
        // compare is a rendition type to compare with the current
        // rendition type. Expected format of compare is
        // type[/subtype].
        boolean match;

        int typeDelimiter = compare.indexOf('/');
        if (typeDelimiter == -1)
        {
            // A bare type matches a "*" filter or an equal type, whatever the filter's subtype.
            match = _type.equals("*") || compare.equals(_type);
        }
        else
        {
            String compareType = compare.substring(0, typeDelimiter);
            String compareSubtype = compare.substring(typeDelimiter + 1);
            // With a subtype present, a "*" type still matches; otherwise the type must be equal,
            // while the subtype may be "*".
            boolean typeMatch = compareType.equals(_type);
            boolean subtypeMatch = _subtype.equals("*") || compareSubtype.equals(_subtype);
            match = _type.equals("*") || (typeMatch && subtypeMatch);
        }
        return match;
    }

}
