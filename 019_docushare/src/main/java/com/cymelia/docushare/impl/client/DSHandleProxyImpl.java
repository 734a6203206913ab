/*
 * Holds a sequence number paired with an optional handle. Either field may be null, and equality
 * and hashing use both fields, each compared in a null-safe way.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;

/**
 * Default implementation of DSHandleProxy.
 *
 * <p>
 * This class is immutable.
 *
 */
public class DSHandleProxyImpl implements DSHandleProxy, Serializable {
    private Integer sequence;
    private DSHandle h;

    public DSHandleProxyImpl(Integer sequence) {
        this.sequence=sequence;
        this.h=null;
    }

    public DSHandleProxyImpl(Integer sequence, DSHandle h) {
        this.sequence=sequence;
        this.h=h;
    }

    public Integer getSequenceNumber() {
        return sequence;
    }

    public DSHandle getHandle() {
        return h;
    }

    public String toString() {
		return "seq: " + ((sequence == null) ? "null" : sequence.toString()) 
				+ ", handle: " + ((h == null) ? "null" : h.toString());
    }

    /**
     * The hash mixes both hashes with XOR when both are present, or uses whichever one exists, or
     * 0 when neither does. For example, sequence 5 (an Integer hashes to its value) with a handle
     * hashing to 3 gives 5 ^ 3 = 6.
     */
    public int hashCode() {
        if(h!=null) {
            return (sequence==null)?
                h.hashCode():
                h.hashCode() ^ sequence.hashCode();
        } else if(sequence!=null) {
            return sequence.hashCode();
        } else {
            return 0;
        }
    }

    public boolean equals(Object o) {
        if(o==this) return true;
        if(o instanceof DSHandleProxyImpl) {
            DSHandleProxyImpl p=(DSHandleProxyImpl)o;

            // Two proxies are equal only when their handles match and their sequences match, with
            // null equal only to null. This agrees with hashCode, so equal proxies hash alike.
            return ((h==null)?
                (p.h==null)
                :
                h.equals(p.h))
                && ((sequence==null)? (p.sequence==null) : sequence.equals(p.sequence));
        }
        return false;
    }
}
