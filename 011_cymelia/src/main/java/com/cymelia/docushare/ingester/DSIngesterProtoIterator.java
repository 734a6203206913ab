package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;

/**
 * Defines an Iterator that allows the creator of the ArrayList to export the 
 * list and serial access into the ArrayList. When this object is closed via 
 * a blocking close the system will stop. Before the system is told to stop it 
 * will finish all the entities processed. 
 * <P>
 * If a lister's iterator has been requested, then the lister is responsible 
 * for knowing that any Proto objects that it gives to the lister need
 * to also be acknowledges or reported as failed.
 */
public class DSIngesterProtoIterator {


	/**
	 * the list of protos that will be iterated over
	 */
	private ArrayList protos = new ArrayList();


	/**
	 * An index into protos that only moves forward. Protos added later are still reached, because
	 * hasNext checks the live size.
	 */
	private int nextProtoInList = 0;



	public DSIngesterProtoIterator() 
			throws DSException {
		nextProtoInList = 0;
	}


	public void addProto(DSIngesterProto p) {
		protos.add(p);
	}
	

	/**
	 * Indicates if the parser has more document prototypes
	 * available
	 */
	public boolean hasNext() {
		return nextProtoInList < protos.size();
	}


	/**
	 * When hasNext() -test false and this is called, then 
	 * an DSException is thrown to indicate that there are no more protos.
	 */
	public DSIngesterProto nextProto() throws DSException {
		if ( hasNext() ) {
			// Returns the current element, then advances the cursor.
			return (DSIngesterProto) protos.get(nextProtoInList++);
		} else {
			// Always thrown once past the end, so callers test hasNext first.
			throw new DSException("TODO: Fix this exception... where somebody called nextProto but there weren't any more");
		}
	}

	
	/**
	 * Close prevents further parsing. 
	 */
	public void close() throws DSException {
		// nothing to do here
	}

	
	/**
	 * size of whatever's here (for debugging)
	 */
	public int size() {
		return protos.size();
	}


}
