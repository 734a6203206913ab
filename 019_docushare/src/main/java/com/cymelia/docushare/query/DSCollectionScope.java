package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * An object which is passed into a query method to limit the scope of the query. 
 * An instance of this class defines a set of collections whose members are the 
 * objects to which a query should be re­stricted. 
 * For example, to restrict a query to only XYZ objects, a collection 
 * scope can be specified that includes only one collection - the one 
 * which contains XYZ objects.
 */
public class DSCollectionScope implements Serializable {
	
	/**
	 * Contains collection handles.  Should not be null.
	 */
	private final DSHandle[] collections;
	/**
	 * True by default; toString encodes it as -1 and false as 1.
	 */
	private final boolean allAncestors;
	protected String[] linkTypes;
	
	/**
	 * Create a collection scope from an array of collection <tt>DSHandle</tt>s. 
	 * <tt>allAncestors</tt> is set to <tt>true</tt>.
	 * 
	 * @param   collections an array of collection <tt>DSHandle</tt>s
	 */
	public DSCollectionScope(DSHandle[] collections) {
		this(collections, true);
	}

	/**
	 * @param   collections		the collection handles
	 * @param   allAncestors	search all descendants or just immediate children
	 */
	public DSCollectionScope(DSHandle[] collections, boolean allAncestors) {
		if (collections == null)
			throw new NullPointerException();
		
		// The caller's array is kept, not copied, so later changes to it change this scope.
		this.collections = collections;
		this.allAncestors = allAncestors;
		
		//Default link types are containment and draftContainment.
		this.linkTypes = new String[] {"containment", "draftContainment"};
	}

	/**
	 * @return the array of <tt>DSHandles</tt> in this scope.
	 */
	public DSHandle[] getCollections() {
		// Returns the internal array itself, so changes made through it alter this scope.
		return collections;
	}

	/**
	 * @return  all descendant collections or just immediate children.
	 */
	public boolean allAncestors() {
		return allAncestors;
	}

	public String[] getLinkTypes() {
		return linkTypes;
	}

	@Override
	public int hashCode() {
		// Uses the array's identity hash, so two scopes with equal but distinct arrays usually
		// hash differently; equals is not overridden.
		return collections.hashCode() ^ (allAncestors ? -1 : 1);

	}
	
	@Override
	public String toString(){

		  int ancestors = (allAncestors ? -1 : 1);
	
		  String returnString;
	
		  returnString = this.getClass().getName() +"[";
	
		  // Always true after the constructor check; handles are appended without separators.
		  if( collections != null){
		    for( int i = 0; i < collections.length; i++){
		      returnString = returnString + collections[i];
		    }
		  }
	
		  returnString = returnString + "," + ancestors + "]" ;
	
		  return( returnString);
	
		}
}
