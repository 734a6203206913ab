package com.cymelia.docushare.db;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;

public class DbClass implements Serializable
{
    /**
     * Fixed serial id, so changing the fields breaks serialized instances.
     */
    static final long serialVersionUID = 6429395439852376872L;
    //
    // properties
    //
    // immutable fields
    public final String name;
    /**
     * Null unless this class is an alias.
     */
    public final String originalName; // originalName if alias
    public final String clonedFrom;
    public final boolean instantiable;
    public final boolean system;
    public final boolean cloneable;
    public final boolean canBeRecord;    
    
    /**
     * These fields are public and mutable, and the arrays are kept by reference, not copied.
     */
    public DSPropDesc[] propDescs;
    public String[] sourceLinkTypes;
    public String[] destinationLinkTypes;
    public String[] containerLinkTypes;  // linkTypes that this Class can be
                                          //  the destination of
    public String[] containerSourceTypes; // Classes that this Class can
                                          //  be the source of
    public String[] enabledUserLevels;
    public DSDisplaySequence[] displaySequence;
    public boolean isContentIndexable;  // true iff fileBased objects should
                                        //  have their content indexed

    /**
     * Create a new DbClass
     *
     * @param name      name of class
     * @param originalName for alias classes originalName will be the name of the aliased class, null otherwise
     * @param instantiable true if instances can be created
     * @param propDescs property descriptions
     * @param sourceLinkTypes list names of link types this class can be the source of
     * @param destinationLinkTypes list names of link types this class can be the destination of
     * @param displaySequence    multidimensional array of property display sequences
     * @param isContentIndexable true iff fileBased objects should have their content indexed
     */
    public DbClass (String name,
                    String originalName,
                    String clonedFrom,
                    boolean instantiable,
                    boolean system,
                    boolean cloneable,
                    DSPropDesc[] propDescs,
                    String[] sourceLinkTypes,
                    String[] destinationLinkTypes,
                    String[] containerLinkTypes,
                    DSDisplaySequence[] displaySequence,
		    boolean canBeRecord,
		    String[] enabledUserLevels,
                    boolean isContentIndexable)
    {
        // The name is checked before any field is set, so a bad name creates no object.
        if (isLegalName (name) == false) {
            throw new IllegalArgumentException ("Class names must start with a letter, and contain only letters, numbers, or underscore");
        }
        this.name = name;
        this.originalName = originalName;
        this.clonedFrom = clonedFrom;
        this.instantiable = instantiable;
        this.system = system;
        this.cloneable = cloneable;
        this.propDescs = propDescs;
        this.sourceLinkTypes = sourceLinkTypes;
        this.destinationLinkTypes = destinationLinkTypes;
        this.containerLinkTypes = containerLinkTypes;     
        this.displaySequence = displaySequence;
	this.canBeRecord = canBeRecord;
	this.enabledUserLevels = enabledUserLevels;
        this.isContentIndexable = isContentIndexable;
    }

    public void setContainerSourceTypes (String[] containerSourceTypes) {
        this.containerSourceTypes = containerSourceTypes;
    }

    public String[] containerDestinationFor () {
        return containerLinkTypes;
    }

    /**
     * Null until setContainerSourceTypes has been called.
     */
    public String[] containerSourceFor () {
        return containerSourceTypes;
    }

    /**
     * Returns true if the name is a legal object or property name. It must consist of A-Z, a-z, 0-9 or "_" and start with a letter.
     *
     * @param name to verify.
     *
     * @return true (if valid) or false.
     */ 
    public static boolean isLegalName (String name)
    {
        if ((name == null) || (name.length() == 0) || (name.length() > 32)) {
            return false;
        }

        char c;        
        if (!Character.isLetter (name.charAt (0))) {
            return false;
        }

        for (int i=0; i < name.length(); i++) {
            c = name.charAt (i);

            // This is more restrictive than java, which allows the full
            //  unicode set. We restrict the names to exclude unicode
            //  combining characters and such. This restriction could be
            //  relaxed if desired. However, most of these names must be
            //  acceptable XML element names, which are more limited than
            //  Java identifiers.

            if (Character.UnicodeBlock.of (c) != Character.UnicodeBlock.BASIC_LATIN) { 
                return false;
            }

            // Inside BASIC_LATIN the only connector punctuation character is "_".
            if (!Character.isLetterOrDigit (c) && (Character.getType (c) != Character.CONNECTOR_PUNCTUATION)) {
                return false;
            }
        }

        return true;        
    }

    /**
     * Get the property descriptor matching a particular name. Note that for aliased classes, the prop desc name may have a prefix of some other class name (followed by a '.') that must be stripped to find the matching name.
     * 
     * @return a prop desc or null if not found.
     */
    public DSPropDesc getPropDesc (String propName) {
        int dotAt = propName.indexOf (".");
        if (dotAt != -1) { propName = propName.substring (dotAt + 1); }
        for (int i=0; i < propDescs.length; i++) {
            if (propDescs[i].getName().equals (propName)) {
                return propDescs[i];
            }
        }
        return null;
    }
}
