package com.cymelia.docushare.search.server.autonomy;

import java.io.Serializable;

/**
 * This class defines a query term that is to be highlighted. It consists of an optional prefix term that should occur
 * before the main term. It also consists an optional postfix term that should occur after the main term.
 */
public class HLTerm implements Serializable {

  public String term = null;
  public String pre = null;
  public String post = null;
  
  /**
   * Constructor.
   * @param t The search term to be highlighted.
   * @param pre A prefix term that should occur before <code>t</code>. It can be null or empty.
   * @param post An postfix term that should occur after <code>t</code>. It can be null or empty.
   * @exception Exception If <code>t</code> is null or empty.
   */
  public HLTerm(String t, String pre, String post) throws Exception {

    // An empty term is rejected along with null, so a built term always has at least one
    // character.
    if (t == null || t.length() == 0)
      throw new Exception("Invalid parameter: term is null or empty.");
  
    term = t;
    this.pre = pre;
    this.post = post;
  }

  public boolean equals(Object obj) {

    if (!(obj instanceof HLTerm))
      return false;

    HLTerm t = (HLTerm) obj;

    // Null pre and post only equal null, so a null prefix and an empty prefix count as different
    // terms. No hashCode is defined, so equal terms may hash apart in hash-based collections.
    return (t.term != null && t.term.equals(term)) && ((t.pre == null && pre == null) || (t.pre != null && t.pre.equals(pre))) && ((t.post == null && post == null) || (t.post != null && t.post.equals(post)));
  }
}
