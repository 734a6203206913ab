/*
 * Splits one keyword=value pair of a TNS descriptor into a keyword and a list of values, and
 * offers case-insensitive tests on them. StripParens removes one pair of enclosing parentheses
 * from a whole value.
 */
package com.cymelia.docushare.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsValueInfo
{
    private static String footprint = "$Revision:   1.0.7.0  $";

    String m_keyword = null;
    ArrayList m_values = new ArrayList();

    /**
     * A parenthesised value is split into its top-level groups by tracking nesting depth. For
     * example, ADDRESS_LIST=(ADDRESS=(HOST=a))(ADDRESS=(HOST=b)) yields ADDRESS=(HOST=a) and
     * ADDRESS=(HOST=b), and any text between groups is dropped.
     */
    TnsValueInfo(String tnsPair)
    {
        // invoked with a keyword=value pair
        int defPos = tnsPair.indexOf('=');
        m_keyword = tnsPair.substring(0, defPos).trim();
        String check = tnsPair.substring(defPos + 1).trim();

        // A value that does not open with '(' is kept whole, so HOST = db1 gives the single value
        // db1.
        if (check.charAt(0)!='(') {
            m_values.add(check);
            return;
        }

        int nestLevel = 0, beg = 0;
        for (int crsr=0; crsr<check.length(); ++crsr) {
            switch(check.charAt(crsr)) {
                case'(':
                    if (++nestLevel==1) {
                        beg = crsr + 1;
                    }
                    break;
                case')':
                    if (--nestLevel==0) {
                        String value = check.substring(beg, crsr).trim();
                        m_values.add(value);
                    }
                    break;
                default:
                    // ignored
                    break;
            }
        }
    }

    public boolean Equals(String value)
    {
        return m_keyword.equalsIgnoreCase(value);
    }

    public String getKeyword() {
        return m_keyword;
    }

    public void setKeyword(String keyword) {
        m_keyword = keyword;
    }

    public ArrayList getValues() {
        return m_values;
    }

    public String getValue() {
        return (String)m_values.get(0);
    }

    /**
     * Only ON, YES or TRUE, in any case, count as true; every other first value is false.
     */
    public boolean getBoolValue() {
        String str = (String)m_values.get(0);
        return( str.equalsIgnoreCase("ON") ||
                str.equalsIgnoreCase("YES") ||
                str.equalsIgnoreCase("TRUE") );
    }

    public boolean ValueEquals(String value)
    {
        return ((String)m_values.get(0)).equalsIgnoreCase(value);
    }

    /**
     * A pair is removed only when it sits at both ends, and only once: (x) gives x, ((x)) gives
     * (x), and a lone ( comes back unchanged.
     */
    static String StripParens(String check)
    {
        check = check.trim();
        if (check.length()>1 && check.charAt(0)=='(' && check.charAt(check.length()-1)==')')
            check = check.substring(1, check.length()-1);
        return check;
    }
}
