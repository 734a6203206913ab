/*
 * Builds a chain of node names whose first entry is the eldest ancestor, followed by the entries
 * of the parent chain it extends. The chain counts as traced to root once its eldest ancestor is
 * "Workspace-@root@".
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSLineageChain {
	private static final Logger log = LoggerFactory.getLogger(DSLineageChain.class);
	
	private String _eldestAncestor;
	private boolean _isTracedToRoot = false;
	private ArrayList<String> _lineage;
	/**
	 * Constructor -- set the parentLineage to null when constructing eldest ancestor.
	 * @param parentLineage
	 * @param eldestAncestor
	 */
	public DSLineageChain(DSLineageChain parentLineage, String eldestAncestor) {
		_eldestAncestor = eldestAncestor;
		if (eldestAncestor.equals("Workspace-@root@")) {
			_isTracedToRoot = true;
		}
		_lineage = new ArrayList<String>();
		_lineage.add(eldestAncestor);
		if (parentLineage != null) {
			// Inserting at index 1 keeps the new ancestor first: a parent chain [A, B] with
			// ancestor R gives [R, A, B].
			_lineage.addAll(1, parentLineage._lineage);
		}
	}
	/** @return the eldest ancestor. */
	public String getEldestAncestor() {
		return _eldestAncestor;
	}
	public int getLineageLength() {
		return _lineage.size();
	}
	/**
	 * @return a slash delimited lineage path (string)
	 */
	public String getLineagePath() {
		String path = "";
		for (String node : _lineage) {
			// The root node adds only "/", so [Workspace-@root@, Collection-1] yields
			// "/Collection-1/".
			path += (node.equals("Workspace-@root@")) ? "/" :
				node + "/";
		}
		return path;
	}
	public int getMinimumLineageLengthToRoot() {
		int minimumLength = _lineage.size();
		if (!_isTracedToRoot) {
			// An untraced chain needs at least one more ancestor to reach the root.
			minimumLength++;
		}
		return minimumLength;
	}
	public boolean isTracedToRoot() {
		return _isTracedToRoot;
	}
}
