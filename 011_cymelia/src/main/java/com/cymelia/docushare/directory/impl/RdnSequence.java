/*
 * Holds a distinguished name as a comma-separated sequence of RDNs and answers token-level
 * questions about it: token count, first RDN and its value, suffix match and removal, and
 * equality. Nearly every method goes through getRdnTokens, which splits on the delimiter except
 * where a backslash escapes it; getDelimiterIndices finds those unescaped positions. Tokens are
 * trimmed, and comparisons between tokens ignore case. Only the constructor and append assign the
 * string, so an instance is mutable and its hashCode changes after an append.
 */
package com.cymelia.docushare.directory.impl;

import java.util.ArrayList;

public class RdnSequence {
  private String _sRdnSequence      = "";
  /**
   * Used by every tokenizing, joining and suffix method; the constructor always sets it to ",".
   */
  private String _rdnSequenceDelimiter = ",";
  private static final String RDN_SEQUENCE_DELIMITER_V2 = ";";
  public static final String RDN_SEQUENCE_DELIMITER_V3 = ",";
  public static final String RDN_VALUE_DELIMITER = "=";
  private static final char RDN_ESCAPE = '\\';
  /**
   * A null argument yields an empty sequence, so later methods never see a null string.
   */
  public RdnSequence(String sRdnSequence) {
    if (sRdnSequence != null) {
      // Strip a leading and a trailing double quote
      _sRdnSequence = sRdnSequence.replaceAll("(^\")|(\"$)",""); 
    } else {
      _sRdnSequence = "";
    }
    _rdnSequenceDelimiter = RDN_SEQUENCE_DELIMITER_V3;
  }

  public String toString() {
    return _sRdnSequence;
  }

  public String[] toArray() {
    return getRdnTokens(_sRdnSequence);
  }

  public boolean isEmpty() {
    return _sRdnSequence.length() == 0;
  }

  /**
   * Counts RDNs, for example 3 for "cn=a,ou=b,o=c"; an escaped comma inside one RDN does not add a
   * token.
   */
  public int length() {
    if(isEmpty()) {
      return 0;
    } 
    return getRdnTokens(_sRdnSequence).length;
  }

  /**
   * Accepts another RdnSequence or a plain String; any other type, or null, is unequal.
   */
  public boolean equals(Object oRdnSequence) {
    String sRdnSequence = null;

    if (oRdnSequence instanceof RdnSequence) {
      RdnSequence rs = (RdnSequence)oRdnSequence;
      sRdnSequence = rs.toString();
    } else if(oRdnSequence instanceof String){
      sRdnSequence = (String)oRdnSequence;
    }

    return (sRdnSequence != null)? rdnEquals(_sRdnSequence, sRdnSequence): false;
  }

  // Consistent with equals: the RDNs are hashed ignoring case and surrounding whitespace.
  public int hashCode() {
    String sa[] = getRdnTokens(_sRdnSequence);
    int h = sa.length;
    for(int i = 0; i < sa.length; i++) {
      String s = sa[i].trim();
      for(int j = 0; j < s.length(); j++) h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(j)));
      h = 31 * h + 1;
    }
    return h;
  }

  /**
   * Compares tokens from the right end of both sequences, so "cn=a,ou=B,o=c" ends with "ou=b,o=c";
   * an empty suffix matches any sequence, and a longer suffix matches none.
   */
  public boolean endsWith(String sSuffix) {
    if (sSuffix == null) return false;
    if (sSuffix.length() == 0) return true;

    String saRdnSequence1[] = getRdnTokens(sSuffix);
    String saRdnSequence2[] = getRdnTokens(_sRdnSequence);

    if (saRdnSequence1.length > saRdnSequence2.length) return false;

    // j walks this sequence backwards in step with i over the suffix.
    int j = saRdnSequence2.length - 1;
 
    for(int i = saRdnSequence1.length - 1; i >= 0; i--) {
      if (!saRdnSequence1[i].equalsIgnoreCase(saRdnSequence2[j--])) return false;
    }

    return true;
  }

  /**
   * Returns the leading RDNs left after the suffix is dropped, for example "cn=a,ou=b,o=c" minus
   * "o=c" gives "cn=a,ou=b"; if the suffix does not match, the current string is returned
   * unchanged.
   */
  public String removeSuffix(String sSuffix) {
    if (sSuffix == null) return _sRdnSequence;
    if (sSuffix.length() == 0) return _sRdnSequence;

    String saRdnSequence1[] = getRdnTokens(sSuffix);
    String saRdnSequence2[] = getRdnTokens(_sRdnSequence);

    if (saRdnSequence1.length > saRdnSequence2.length) return _sRdnSequence;

    int j = saRdnSequence2.length - 1;
 
    for(int i = saRdnSequence1.length - 1; i >= 0; i--) {
      if (!saRdnSequence1[i].equalsIgnoreCase(saRdnSequence2[j--])) return _sRdnSequence;
    }

    // After the loop, j is the index of the last token to keep; token 0 seeds the result and
    // tokens 1 to j are appended with the delimiter.
    RdnSequence tmpRdn = new RdnSequence(j < 0 ? "" : saRdnSequence2[0]);

    // If the suffix covers every token, j is -1, token 0 is not added above, and the result is
    // empty.
    for (int i = 1; i <= j; i++) {
       tmpRdn.append(saRdnSequence2[i]);
    }

    return tmpRdn.toString();  
  }

  /**
   * Joins with the delimiter only when the sequence already has text; an empty or null suffix is
   * ignored.
   */
  public void append(String sSuffix) {
    if (sSuffix == null || sSuffix.length() == 0) return;
    if(_sRdnSequence != null && _sRdnSequence.length() >= 1)
      _sRdnSequence = new String(_sRdnSequence + _rdnSequenceDelimiter + sSuffix);
    else
      _sRdnSequence = new String(sSuffix);
  }

  public void append(RdnSequence rsSuffix) {
    if (rsSuffix == null) return;
    append(rsSuffix.toString());
  }

  /**
   * Returns the text after the first "=" of the first RDN, for example "Joe" from "cn=Joe,ou=x";
   * an RDN with no "=" or one that starts with "=" gives "".
   */
  public String getRdnValue() {
    String sRdn = getRdn();

    return (sRdn.length() == 0 || (sRdn.indexOf(RDN_VALUE_DELIMITER) <= 0))?
      new String(""): sRdn.substring(sRdn.indexOf(RDN_VALUE_DELIMITER) + 1);
  }

  /**
   * Replaces the first RDN with its bare value and keeps the rest, for example "cn=Joe,ou=a,o=b"
   * gives "Joe,ou=a,o=b".
   */
  public String getFullRdnValue() {
	    if (isEmpty()) return "";

	    String sRdn[] = getRdnTokens(_sRdnSequence);

	    String firstRdn = "";
	    String subOU = "";

	    for (int i = 1; i < sRdn.length; i++) {
	      subOU += sRdn[i];
	      if (i < sRdn.length - 1)
	    	  subOU += ",";
	    }

	    if (sRdn.length >= 1 && sRdn[0].length() != 0 && (sRdn[0].indexOf(RDN_VALUE_DELIMITER) > 0)) {
	      firstRdn = sRdn[0].substring(sRdn[0].indexOf(RDN_VALUE_DELIMITER) + 1);
	    }

	    if (subOU != null && subOU.length() > 0)
	    	return firstRdn + "," + subOU;
	    return firstRdn;
	  }

  
  /**
   * Returns the first trimmed token, or "" when the sequence is empty.
   */
  public String getRdn() {
    if(isEmpty()) return "";
    String sa[] = getRdnTokens(_sRdnSequence);
    return sa[0];
  }

  /**
   * Cuts the string after its first unescaped delimiter, for example "cn=a,ou=b,o=c" gives
   * "ou=b,o=c"; a single RDN or an empty sequence gives null.
   */
  public RdnSequence getSuffix() {
    if(isEmpty()) return null;

    int[] d = getDelimiterIndices(_sRdnSequence);

    if (d.length < 1) return null;

    return new RdnSequence(
      _sRdnSequence.substring(d[0] + _rdnSequenceDelimiter.length()));
  }

  /**
   * Two sequences are equal when they hold the same number of tokens and each pair matches,
   * ignoring case and surrounding whitespace.
   */
  private boolean rdnEquals(String sRdnSequence1, String sRdnSequence2) {
    if (sRdnSequence1 == null && sRdnSequence2 == null) return true;

    if ((sRdnSequence1 != null && sRdnSequence2 == null) || 
      (sRdnSequence1 == null && sRdnSequence2 != null)) return false;

    String saRdnSequence1[] = getRdnTokens(sRdnSequence1);
    String saRdnSequence2[] = getRdnTokens(sRdnSequence2);
 
    if (saRdnSequence1.length != saRdnSequence2.length) return false;
    if (saRdnSequence1.length == 0) return true;
    // With one token each, the whole trimmed strings are compared.
    if (saRdnSequence1.length == 1) return sRdnSequence1.trim().equalsIgnoreCase(sRdnSequence2.trim());
    for(int i = 0; i < saRdnSequence1.length; i++) {
      if(!saRdnSequence1[i].equalsIgnoreCase(saRdnSequence2[i])) return false;
    }

    return true;
  }
 
  /**
   * Returns the positions of delimiters not preceded by a backslash, for example in "cn=a\,b,ou=x"
   * only index 7, since the comma at 5 is escaped.
   */
  private int[] getDelimiterIndices(String s) {
    ArrayList indexList = new ArrayList();

    if (s == null || s.length() == 0) return new int[0];

    int d = s.indexOf(_rdnSequenceDelimiter);

    if (d == -1) return new int[0];

    // Findout all occurence of Delimiters, if not prefixed by RDN_ESCAPE ('\') character
    while(d > -1) {
      if (d == 0 || s.charAt(d - 1) != '\\') indexList.add(new Integer(d));
      // Stops when a delimiter is the last character, since no later search is needed.
      if (d == s.length() - 1) break;
      d = s.indexOf(_rdnSequenceDelimiter, d + 1);
    }

    int[] d1 = new int[indexList.size()];

    for(int i = 0; i < indexList.size(); i++) d1[i] = ((Integer)indexList.get(i)).intValue();

    return d1;
  }

  /**
   * Splits a sequence into trimmed RDN tokens; escaped delimiters stay inside their token along
   * with the backslash.
   */
  private String[] getRdnTokens(String s) {
    if (s == null || s.length() == 0) return new String[0];
    if (s.indexOf(_rdnSequenceDelimiter) == -1) return new String[] {s.trim()};

    String escapedDelimiter = RDN_ESCAPE + _rdnSequenceDelimiter;

    if(s.indexOf(escapedDelimiter) == -1) { // Normal
      // String.split drops trailing empty strings, so a trailing "," does not produce an empty
      // last token.
      String[] sa = s.split(_rdnSequenceDelimiter);
      for(int i = 0; i < sa.length; i++) sa[i] = sa[i].trim();
      return sa;
    } else {
      int[] d = getDelimiterIndices(s);

      if (d.length == 0) return new String[] {s.trim()};

      ArrayList tokenList = new ArrayList();

      int start = 0;
      for(int i = 0; i < d.length; i++) {
        tokenList.add(s.substring(start, d[i]).trim());
        start = d[i] + _rdnSequenceDelimiter.length();
        // start now points just past the delimiter, where the next token begins.
        if (start > s.length()) break;
      }

      // Adds the text after the last unescaped delimiter; a trailing delimiter adds nothing.
      if (start < s.length()) tokenList.add(s.substring(start).trim());

      return (String[])(tokenList.toArray(new String[0]));
    }
  }
  
  /**
   * Rejoins the trimmed tokens with "," so spaces around RDNs drop out, for example "cn=a , ou=b"
   * gives "cn=a,ou=b".
   */
  public String getCorrectConfigRdnValue() {

	    if (isEmpty()) return "";

	    String sRdn[] = getRdnTokens(_sRdnSequence);

	    String subOU = "";

	    for (int i = 0; i < sRdn.length; i++) {
	      subOU += sRdn[i];
	      if (i < sRdn.length - 1)
	    	  subOU += ",";
	    }

	    return subOU;
	  }

}
