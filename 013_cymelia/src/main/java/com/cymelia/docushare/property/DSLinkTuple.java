/*
 * Bundles an array of source handles, an array of destination handles and a link-type string into
 * one serializable value. Equality compares both arrays element by element and the link types by
 * string value.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Arrays;

/**
* Structure used to pass a set of ( DSHandles[], DSHandle[], linkType ) objects.
*/
public class DSLinkTuple
    implements Serializable
{
    /**
     * A fixed serialVersionUID keeps the serialized form matched across builds that do not change
     * the fields.
     */
    static final long serialVersionUID = -188574531807630649L;

    private DSHandle[] sources;
    private DSHandle[] destinations;
    private String linkType;


    public DSLinkTuple( DSHandle[] sources, DSHandle[] destinations,
            String linkType )
    {
        // The arrays are stored by reference, so later changes the caller makes to them show
        // through the getters and equals.
        this.sources = sources;
        this.destinations = destinations;
        this.linkType = linkType;
    }

    public DSHandle[] getSources()
    {
        return sources;
    }

    public DSHandle[] getDestinations()
    {
        return destinations;
    }

    public String getLinkType()
    {
        return linkType;
    }

    public boolean equals( Object obj )
    {
        if( obj == null) {
            return false;
        }

        if( !( obj instanceof DSLinkTuple )) {
            return false;
        }

        DSLinkTuple otherObj = (DSLinkTuple)obj;
        // Arrays.equals matches order and length, so sources [a, b] and [b, a] are unequal, while
        // two null arrays count as equal.
        return (Arrays.equals( this.sources, otherObj.sources ) &&
                Arrays.equals( this.destinations, otherObj.destinations ) &&
                this.linkType.equals( otherObj.linkType ));
    }

}
