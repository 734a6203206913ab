package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DSMixinPropsetFactory implements Serializable {

    /**
     * Same value as DSMixinPropset's serialVersionUID; the two are separate classes, so there is
     * no clash.
     */
    static final long serialVersionUID = 2708988458975990639L;
    
    private String name;
    private HashMap<String, DSPropDesc> propdescMap;
    
    /** Constructor for a factory, which makes a new mixin propset.
     * @param name Name of the mixin; must be a legal name.
     */
    public DSMixinPropsetFactory(String name) {
    	this(name, null);
    }
    
    /** Constructor for a factory, which makes a new mixin propset.
     * @param newMixinName Name of the mixin; must be a legal name.
     * @param mixinPropset Mixin propset from which properties are to be copied, or null
     */
    public DSMixinPropsetFactory(String newMixinName, DSMixinPropset mixinPropset) {
    	if (!DbClass.isLegalName(newMixinName))
			throw new IllegalArgumentException("Mixin names must be less than " +
					DbClass.LEGAL_PROPNAME_LENGTH + " characters long, " +
					"start with a letter, and contain only letters, numbers, or underscore: " + newMixinName);
		this.name = newMixinName;
    	// Keyed by descriptor name, so a later descriptor replaces an earlier one with the same
    	// name.
    	this.propdescMap = new HashMap<String, DSPropDesc>();
    	// The source mixin's descriptors are copied, because addPropDescs rebinds the descriptors
    	// it is given and the source mixin must keep its own.
    	if (mixinPropset != null) {
    		try {
    			addPropDescs(mixinPropset.getPropDescsForClass(newMixinName));
    		} catch (DSException e) {
    			throw new IllegalArgumentException(e.getMessage());
    		}
    	}
    }

    public String getName() { return name; }
    
	/** Returns named propdesc, or null if no such propdesc in this mixin. */ 
    public DSPropDesc getPropDesc(String propname) {
    	return propdescMap.get(propname);
    }
    
    /**
     * A null list throws NullPointerException at the loop.
     */
    public void addPropDescs(List<DSPropDesc> propdescs) {
		for (DSPropDesc pd: propdescs) {
			// Mutates each caller-supplied descriptor: clears its class and binds it to this
			// mixin, so a descriptor is detached from any class it belonged to.
			pd.className = null;
			pd.setMixinName(this.name);
			propdescMap.put(pd.getName(), pd);
	    }
    }
    
    public DSMixinPropset getMixinPropset() {
    	// Each call builds a new mixin from the current map; the descriptor objects are shared,
    	// not copied.
    	return new DSMixinPropset(name, new ArrayList<DSPropDesc>(propdescMap.values()));
    }

    /** Returns the name of the mixin. */
    @Override
	public String toString() {
		return name;
    }
    
}
