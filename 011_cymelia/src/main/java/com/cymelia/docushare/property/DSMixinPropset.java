package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set of property descriptors keyed by a mixin name. The set removes duplicates only as far as
 * DSPropDesc equals and hashCode allow.
 */
public class DSMixinPropset implements Serializable {

    static final long serialVersionUID = 2708988458975990639L;
    
    private String name;
    private Set<DSPropDesc> propdescs;
    
    protected DSMixinPropset(String name, List<DSPropDesc> propdescs) {
    	if (!DbClass.isLegalName(name))
    		throw new IllegalArgumentException("Mixin names must be less than " +
    				DbClass.LEGAL_PROPNAME_LENGTH + " characters long, " +
    				"start with a letter, and contain only letters, numbers, or underscore: " + name);
    	this.name = name;
    	// Copies the list so later changes to the caller's list do not reach the mixin. A null
    	// list gives an empty set.
    	this.propdescs = (propdescs == null? new HashSet<DSPropDesc>() : new HashSet<DSPropDesc>(propdescs));
    }
    
    public String getName() { return name; }

	public List<String> getPropDescNames()
    {
      ArrayList<String> returnThese = new ArrayList<String>();
      // HashSet iteration order is unspecified, so the order of names can change between runs.
      for(DSPropDesc pd : propdescs)
      {
      	returnThese.add(pd.getName());
      }
      return(returnThese);
    }
 
	/** Returns named propdesc, or null if no such propdesc in this mixin. */ 
    public DSPropDesc getPropDesc(String propname) {
    	for (DSPropDesc pd: propdescs)
    		if (pd.getName().equals(propname))
    			return pd;
    	return null;
    }
    
    public List<DSPropDesc> getPropDescs() { return new ArrayList<DSPropDesc>(propdescs); }

    /** Gets PropDescs specialized for the given classname.
     * @param classname Classname to which this mixin is currently applied
     * or to which it should be applied.
     * @return List of property descriptors built for that class.
     */
    public List<DSPropDesc> getPropDescsForClass(String classname) 
    									throws DSException {
    	ArrayList<DSPropDesc> listForClass = new ArrayList<DSPropDesc>();
    	for (DSPropDesc pd: propdescs) {
    		// A new factory per descriptor; an exception from any one stops the loop and no
    		// partial list is returned.
    		DSPropertyFactory pfac = new DSPropertyFactory(classname, pd);
    		listForClass.add(pfac.getPropDesc());
    	}
    	return listForClass;
    }

	/** Convert to a <code>String</code> consisting of the name of this
	* mixin, plus its property descriptors.
	*/
    @Override
	public String toString() {
		StringBuilder str = new StringBuilder(name + ", propdescs: ");
		for (DSPropDesc pd: propdescs)
			str.append(" " + pd.toString());
		return str.toString();
    }
    
    /**
     * Uses the name alone, the same part that equals compares.
     */
    @Override
    public int hashCode() {
    	return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
    	if (o == this)
    		return true;
    	if (o instanceof DSMixinPropset) {
    		DSMixinPropset m = (DSMixinPropset)o;
    		// Equality uses the name alone, the same part that hashCode uses.
    		return name.equals(m.getName());
    	}
    	return false;
    }

}
