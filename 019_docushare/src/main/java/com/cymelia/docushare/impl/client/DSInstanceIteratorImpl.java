/*
 * Iterates the instances of one class, refilling results from the server in chunks bounded by a
 * highest handle. hasNext first uses the inherited results, then re-queries with a raised bound
 * until rows appear or the bound reaches the class's next ID. reallyAtEnd then stops any further
 * server calls. size is computed once and cached, and reset re-queries from a zero bound.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbResultIterator;

import java.rmi.RemoteException;

/**
 * Iterator returned when searching instances.
 */
public class DSInstanceIteratorImpl extends DSObjectIteratorImpl {
    private boolean sizeIsKnown=false;

    private int size=0;
    
    /**
     * Set once hasNext decides no more results exist; in this class only reset clears it.
     */
    private boolean reallyAtEnd=false;

    DSInstanceIteratorImpl(
        DSSessionImpl session,
        DbInstancesIterator dbIterator
    ) {
        super(session, dbIterator);
    }

    public boolean hasNext() throws DSException {
        if(dbIterator==null)  {
            throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY,"Iterator closed");
        }
        if (reallyAtEnd)  {
        	return false;
        }
        if(dbIterator==null)return false;
        if (super.hasNext()) return true;

        DbInstancesIterator iterResults=(DbInstancesIterator)dbIterator;
        DbResultIterator nextResults=null;

        // old exhausted-the-instances iterator if the thing had a filter
        if (iterResults.filterPropname!=null && iterResults.filterPropname.length()>0) {
        	reallyAtEnd=true;
        	return false;
        }

       	// could return false
        while(true)  {
	        try {
	    		nextResults=session.getbsession().instances(
	    			iterResults.classname, null, iterResults.selectList, iterResults.permissions,
	    			iterResults.filterPropname, new Object[] {iterResults.filterValue},
	    			0,iterResults.highestHandle);
	    	} catch(RemoteException e) {
	    		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,e);
	        }
	
	    	if (nextResults.hasNext()) {
	    		dbIterator=nextResults;
	    		return true;
	    	}
	    	else {
	    		// might be at the end
	    		if (iterResults.highestHandle<iterResults.classNextID - 1) {
	    			iterResults.highestHandle+=iterResults.instancesChunkSize;
	    			continue;	// i.e. loop back and try again
		    	}
	    		else {
	    			// like we really are at the end
	            	reallyAtEnd=true;
		    		return false;
	    		}
	    	}
        }	// end "while(true)" loop
    }

    public int size() throws DSException  {
        if(dbIterator==null)return 0;

        if(sizeIsKnown)return size;

        DbInstancesIterator iterResults=(DbInstancesIterator)dbIterator;

        // Without a filter, the server's instance count for the whole class is used. With a
        // filter, the iterator's own size is used.
        if (iterResults.filterPropname==null) {
	    	try {
	    		size=session.getbsession().getInstanceCount(iterResults.classname,true,true);
	    	} catch(RemoteException e) {
	    		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,e);
	        }
	        sizeIsKnown=true;
	        return size;
        }
        else {
        	size=iterResults.size();
	        sizeIsKnown=true;
	        return size;
        }
    }

    /**
     * Optimized version using reset value support in underlying
     * results.
     */
    public void reset() throws DSException {
    	if(dbIterator==null)return;

    	DbInstancesIterator iterResults=(DbInstancesIterator)dbIterator;
    	try {
    		dbIterator=session.getbsession().instances(
    			iterResults.classname, null, iterResults.selectList, iterResults.permissions,
    			iterResults.filterPropname, new Object[] {iterResults.filterValue},
    			0,0L);							// start back at zero
    	} catch(RemoteException e) {
    		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,e);
    	}
    	reallyAtEnd=false;
    }

}
