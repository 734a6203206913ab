package com.cymelia.docushare.amber.jmx.menu;

import java.util.ArrayList;

/**
 * Contract for loading and persisting admin menu nodes; lists hold MenuNode objects, and both
 * methods may throw on datastore errors.
 */
public interface IMenuNodeDatastore {
	/**
	 * Creates the menu nodes from the datastore
	 * @return list of MenuNodes
	 * @throws Exception
	 */
	public ArrayList createMenuNodes() throws Exception;
	
	/**
	 * Saves menu nodes to datastore
	 * @param aMenuNodes list of menu nodes
	 * */
	public void saveMenuNodes(ArrayList aMenuNodes) throws Exception;
}
