/*
 * Serializable value that pairs a term with optional pre and post strings. Equality compares all
 * three fields and treats two null pre or post values as equal.
 */
package com.cymelia.docushare.elf.search.server.autonomy;

import java.io.Serializable;

public class HLTerm implements Serializable {
    public String term = null;
    public String pre = null;
    public String post = null;

    public HLTerm(String term,
        String pre,
        String post) throws Exception {
            // Only term is required, and pre and post may be null.
            if (term == null || term.length() == 0) {
                throw new Exception("Invalid parameter: term is null or empty.");
            }
        this.term = term;
        this.pre = pre;
        this.post = post;
    }
    public boolean equals(Object obj) {
        if (!(obj instanceof HLTerm)) {
            return false;
        }             
        HLTerm hlt = (HLTerm)obj;
        // The other object's term must be non-null and equal, while pre and post match when both
        // are null or both are equal.
        return ((hlt.term != null && hlt.term.equals(this.term)) &&
            ( (hlt.pre == null && this.pre == null) || (hlt.pre != null && hlt.pre.equals(this.pre))) &&
            ( (hlt.post == null && this.post == null) || (hlt.post != null && hlt.post.equals(this.post)) ));     
    }
}
