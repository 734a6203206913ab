package com.cymelia.docushare.directory.impl;

import java.util.ArrayList;

/**
 * RdnSequence encapsulates Relative Distinguished Names (RDNs) and DNs
 * in the form of RDNs separated by delimiters.  This small set of methods
 * provides smart String properties for RDN Strings.
 */
public class RdnSequence {
    /**
     * This is never null: the constructor keeps the empty default when it is given null.
     */
    private String _sRdnSequence = "";
    
    /* These are concerned with how RdnSequence gets manipulated */

    /**
     * <code>_rdnSequenceDelimiter</code>
     * LDAP implementations have different names for this
     * depending on the LDAP schema version used. To override
     * which one we use, set _rdnSequenceDelimiter directly
     * in the constructor.
    */
    private String _rdnSequenceDelimiter = RDN_SEQUENCE_DELIMITER_V3;

    /**
     * // Some implementations use "," some use ";"
     * <code>RDN_SEQUENCE_DELIMITER_V2</code>
     *
     */
    private static final String RDN_SEQUENCE_DELIMITER_V2 = ";";

    private static final String RDN_SEQUENCE_DELIMITER_V3 = ",";

    private static final String RDN_VALUE_DELIMITER = "=";

    private static final char RDN_ESCAPE = '\\';


    /**
     * Takes a String argument containing our RDN sequence; the
     * delimiter is ",". Delimiters preceded by a backslash are
     * treated as part of an RDN.
     * <p>
     * @param sRdnSequence The String that contains an Rdn (or similar) String.
     */
    public RdnSequence(String sRdnSequence) {
	
	if (sRdnSequence != null) {
	    _sRdnSequence = sRdnSequence;
	}
	// The V2 delimiter is never selected here, so every sequence splits on ",".
	_rdnSequenceDelimiter = RDN_SEQUENCE_DELIMITER_V3;
    }
    
    /**
     * Get the contents of this object as a String.
     *
     * @return String containing the RDN AttributeName41=AttributeValue41,...,AttributeName1=AttributeValue1
     */
    public String toString() {
	return _sRdnSequence;
    }

    /** 
     * Get the contents of this object as a String array of its RDN elements.
     * 
     * @return String[] containing the RDNs AttributeName41=AttributeValue41, ... , AttributeName1=AttributeValue1. 
     */
    public String[] toArray() {
	return getRdnTokens(_sRdnSequence);
    }
    
    /**
     * Get the state of this object.
     *
     * @return boolean that is true if this object contains the empty string, false otherwise.
     */
    public boolean isEmpty() {
	return _sRdnSequence.length() == 0;
    }
    

    /**
     * Get the number of RDN elements in the RDN Sequence represented by this object.
     *
     * @return int Length of this RDN Sequence.    
     */
    public int length() {
	if (isEmpty()) return 0;
	return getRdnTokens(_sRdnSequence).length;
    }
    
    /**
     * Determine if this object contains the same value as another RDN seq.
     *
     * @param oRdnSequence The RDN Sequence (or String) to compare this one to.
     * @return boolean true if they match ignoring case, false if they don't.
     */
    public boolean equals(Object oRdnSequence) {
	
	String sRdnSequence = null;
	if (oRdnSequence instanceof RdnSequence) {
	    RdnSequence rs = (RdnSequence) oRdnSequence;
	    sRdnSequence = rs.toString();
	} else if (oRdnSequence instanceof String) {
	    sRdnSequence = (String) oRdnSequence;
	}
	// Any argument that is neither an RdnSequence nor a String compares unequal, including null.
	// hashCode is overridden alongside this so that equal sequences hash alike.
	return sRdnSequence != null ? rdnEquals(_sRdnSequence, sRdnSequence) : false;
    }

    /**
     * Hash code consistent with the case-insensitive RDN comparison in equals.
     *
     * @return int hash of the RDNs, ignoring case and surrounding whitespace.
     */
    public int hashCode() {
	String[] sa = getRdnTokens(_sRdnSequence);
	int h = sa.length;
	for (int i = 0; i < sa.length; i++) {
	    String s = sa[i].trim();
	    h = 31 * h + 1;
	    for (int j = 0; j < s.length(); j++) {
		h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(j)));
	    }
	}
	return h;
    }
    
    /**
     * Determine if this RdnSequence object ends with a certain suffix, comparing RDNs ignoring case.
     *
     * @param sSuffix The suffix String to compare to.
     * @return boolean true if the last RDNs of this RDN Sequence match the RDNs of the provided suffix.
     */ 
    public boolean endsWith(String sSuffix) {
	if (sSuffix == null) return false;
	// An empty suffix matches every sequence, including an empty one.
	if (sSuffix.length() == 0) return true;
	
	String[] saRdnSequence1 = getRdnTokens(sSuffix);
	String[] saRdnSequence2 = getRdnTokens(_sRdnSequence);
	
	if (saRdnSequence1.length > saRdnSequence2.length) return false;
	
	int j = saRdnSequence2.length - 1;
	for (int i = saRdnSequence1.length - 1; i >= 0; i--) {
	    // The RDNs are compared right to left. Example: "dc=abc,dc=com" ends with "DC=com", but
	    // "cn=x" does not end with "dc=x,cn=x" because that suffix is longer.
	    if (!saRdnSequence1[i].equalsIgnoreCase(saRdnSequence2[j--])) {
		return false;
	    }
	}	
	return true;
    }
    
    /**
     * Append a suffix to the end of the RDN Sequence represented by this object.
     *
     * @param sSuffix The suffix to add to end of <code>_sRdnSequence</code>.
     */
    public void append(String sSuffix) {
	if (sSuffix == null || sSuffix.length() == 0) return;

	// When this sequence is empty, the result is the suffix alone. Example: "" plus "dc=com"
	// gives "dc=com".
	if (isEmpty()) {
	    _sRdnSequence = new String(sSuffix);
	    return;
	}
	_sRdnSequence = new String(_sRdnSequence + _rdnSequenceDelimiter + sSuffix);
    }

    /**
     * Append an RdnSequence object to the end of the Rdn Sequence represented by this object.
     *
     * @param rsSuffix The RdnSequence object to add to end of <code>_sRdnSequence</code>.
     */
    public void append(RdnSequence rsSuffix) {
	if (rsSuffix == null) return;

	append( rsSuffix.toString() );
    }
    
    /**
     * Extract the RDN Attribute Value from the first RDN of this RDN Sequence (which may contain only one RDN).
     * ie. '5' from 'ou=5'.  'ou=ba=r' would return 'ba=r'.
     *
     * @return The attribute value from the first RDN in this sequence, or an empty string "".
     */
    public String getRdnValue() {
	String sRdn = getRdn();
	// The value is the text after the first "=", and "=" must not be the first character. Example:
	// "=x" gives "".
	return sRdn.length() != 0 && sRdn.indexOf(RDN_VALUE_DELIMITER) > 0 ?
	    sRdn.substring(sRdn.indexOf(RDN_VALUE_DELIMITER) + 1) : new String("");
    }
    
    /**
     * Get the first RDN in this RDN Sequence, or an empty string "".
     *
     * @return String representation of the the first RDN of this RDN Sequence.
     */
    public String getRdn() {
	if (isEmpty()) return "";
	String[] sa = getRdnTokens(_sRdnSequence);
	return sa[0];
    }
    
    /**
     * Get the tail of the RDN Sequence if the current RDN Sequence contains
     * more than one RDN element: "ou=someuser,ou=5,dc=abc,dc=com" gives "ou=5,dc=abc,dc=com".
     *
     * @return RdnSequence following the first RDN, or null if there is only one RDN.
     */
    public RdnSequence getSuffix() {
	if (isEmpty()) return null;
	
	int[] d = getDelimiterIndices(_sRdnSequence);
	// if there is no unescaped delimiter, then there is only one RDN
	// returns the RDN Sequence String starting immediately after the first occurence of the delimiter
	if (d.length < 1) return null;
	// Because the search uses escape-aware indices, "cn=a\,b,dc=com" gives "dc=com" and not
	// "b,dc=com".
	return new RdnSequence(_sRdnSequence.substring(d[0] + _rdnSequenceDelimiter.length()));
    }
    
    /**
     * RDNs are case insensitive.
     *
     */
    private boolean rdnEquals(String sRdnSequence1, String sRdnSequence2) {
	if (sRdnSequence1 == null && sRdnSequence2 == null) return true;
	if (sRdnSequence1 == null || sRdnSequence2 == null) return false;
	
	String[] saRdnSequence1 = getRdnTokens(sRdnSequence1);
	String[] saRdnSequence2 = getRdnTokens(sRdnSequence2);
	
	// different lengths - return immediately
	if (saRdnSequence1.length != saRdnSequence2.length) return false;
	// empty sets are equal
	if (saRdnSequence1.length == 0) return true;
	// single RDN pairs - check case insensitively, ignoring surrounding whitespace
	if (saRdnSequence1.length == 1) return sRdnSequence1.trim().equalsIgnoreCase(sRdnSequence2.trim());
	// multi RDN pairs - check each RDN pair using its equivalents
	for (int i = 0; i < saRdnSequence1.length; i++) {
	    if (!saRdnSequence1[i].equalsIgnoreCase(saRdnSequence2[i])) return false;
	}
	return true;
		       
    }
    
    /**
     * Get the index positions of the relevant delimiters in the RDN sequence String.
     * Delimiters preceded by the escape character are skipped.
     * @param s The RDN Sequence .
     * @return An array of indices of the unescaped delimiters
     */
    private int[] getDelimiterIndices(String s) {
        
	ArrayList a = new ArrayList();
	if (s == null || s.length() == 0) return new int[0];
	
	int d = s.indexOf(_rdnSequenceDelimiter);
	if (d == -1) return new int[0]; // no delimiter
	
	while (d > -1) {
	    // A delimiter counts only when the character just before it is not a backslash. A doubled
	    // backslash before a comma is still treated as an escape.
	    if (d == 0 || s.charAt(d-1) != RDN_ESCAPE) {
		a.add(new Integer(d));
	    }
	    if (d == s.length() - 1) break; 
	    d = s.indexOf(_rdnSequenceDelimiter, d+1);
	}
	
	int[] indices = new int[a.size()];
	for (int i = 0; i < a.size(); i++) {
	    indices[i] = ((Integer)a.get(i)).intValue();
	}
	return indices;
    }
    
    /**
     * Split the RDN Sequence String into its RDN elements
     * @param s The RDN Sequence.
     * @return String[] of RDN tokens.
     */
    private String[] getRdnTokens(String s) {
	if (s == null || s.length() == 0) return new String[0];
	if (s.indexOf(_rdnSequenceDelimiter) == -1) return new String[] {s}; // one RDN
	
	// doesn't have escaped delimiters in string (commas in RDN)
	String escapedDelimiter = Character.toString(RDN_ESCAPE) + _rdnSequenceDelimiter;
	// With no escaped delimiters this uses split(), which takes a regex, does not trim the tokens,
	// and drops trailing empty tokens. Example: "a, b" gives "a" and " b".
	if (s.indexOf(escapedDelimiter) == -1) return s.split(_rdnSequenceDelimiter);
	
	// has escaped delimiter, has at least one non-escaped delimiter (commas in RDN)
	int[] d = getDelimiterIndices(s);
	if (d.length == 0) return new String[] {s}; // yes, one RDN with internal delimiters
	
	ArrayList t = new ArrayList();
	int start = 0;
	for (int i = 0; i < d.length; i++) {
	    // Tokens in this branch are trimmed, unlike the split() branch above, so whitespace
	    // handling depends on whether an escape is present.
	    t.add(s.substring(start, d[i]).trim()); // surrounding whitespace is dropped
	    start = d[i] + _rdnSequenceDelimiter.length(); // beginning of next RDN
	    if (start > s.length()) break;
	}
	// the RDN after the last delimiter
	if (start < s.length()) t.add(s.substring(start).trim());
	return (String[])t.toArray(new String[t.size()]);
    }
}
