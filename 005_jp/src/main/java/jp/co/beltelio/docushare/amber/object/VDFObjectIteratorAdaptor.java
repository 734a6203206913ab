/*
 * Adapts three element sources to one java.util.Iterator of VDF objects: a DAPI DSObjectIterator,
 * a DSObject array, or a VDFArrayList. Each public constructor sets the session and exactly one
 * source field. hasNext, next and remove then check the fields in the same order and delegate to
 * the first non-null source. DAPI objects are wrapped through the session, while list elements are
 * unwrapped from their holder objects.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * An internal class to adapt various types of iterators used in java
 * and returned by the DAPI to a VDF object iterator.
 */
public class VDFObjectIteratorAdaptor implements Iterator {
    
    /**
     * With all three source fields left null, hasNext, next and remove each throw a
     * RuntimeException.
     */
    private VDFObjectIteratorAdaptor() {}
    /* ####################### instance members ####################### */
    DSObjectIterator dsObjectIterator   = null;
    Iterator dsObjectArrayIterator      = null;
    VDFListIterator vdfListIterator     = null;
    VDFSession vdfSession               = null;
    
    public VDFObjectIteratorAdaptor(VDFSession vdfSession, DSObjectIterator dsObjectIterator){
        this.vdfSession     = vdfSession;
        this.dsObjectIterator   = dsObjectIterator;
    }

    public VDFObjectIteratorAdaptor(VDFSession vdfSession, final DSObject[] dsObjectArray){
        this.vdfSession     = vdfSession;
        dsObjectArrayIterator = Arrays.asList(dsObjectArray).iterator(); 
    }

    public VDFObjectIteratorAdaptor(VDFSession vdfSession, VDFArrayList vdfArrayList){
        this.vdfSession     = vdfSession;
        // The cast needs vdfArrayList.iterator() to return a VDFListIterator, otherwise a
        // ClassCastException is thrown here.
        vdfListIterator = (VDFListIterator)vdfArrayList.iterator();
    }

    public boolean hasNext(){
        if (dsObjectIterator != null){
            try{
                if (dsObjectIterator.hasNext()){
                    return true;
                }
                return false;
            }catch(DSException dex){
                vdfSession.mLogger.error(dex);
                return false;
            }
        }else if (dsObjectArrayIterator != null){
            if (dsObjectArrayIterator.hasNext()){
                return true;
            }
            return false;
        }else if (vdfListIterator != null){
            if (vdfListIterator.hasNext()){
                return true;
            }
            return false;
        }else{
            throw new RuntimeException("no iterator found");
        }
    }
    
    // return the VDF Object for the next element
    public Object next() throws NoSuchElementException{
        try {
            if (dsObjectIterator != null){
                // Raw DSObjects from either DAPI source are converted to VDF objects by the
                // session.
                return vdfSession.getVDFObject(dsObjectIterator.nextObject());
            }else if (dsObjectArrayIterator != null){
                return vdfSession.getVDFObject((DSObject)dsObjectArrayIterator.next());
            }else if (vdfListIterator != null){
                // List elements must be VDFIteratorObject holders; the enclosed object is returned
                // as is, without going through the session.
                return ((VDFIteratorObject)vdfListIterator.next()).getEnclosedObject();
            }else{
                throw new RuntimeException("no iterator found");
            }
        } catch (DSWebException dex) {
            vdfSession.mLogger.error(dex);
            throw new NoSuchElementException(dex.getMessage());
        } catch (DSException dex) {
            vdfSession.mLogger.error(dex);
            throw new NoSuchElementException(dex.getMessage());
        }
    }

    public void remove() throws IllegalStateException, UnsupportedOperationException{
        if (dsObjectIterator != null){
            // Elements from the DAPI iterator source cannot be removed.
            throw new UnsupportedOperationException();
        }else if (dsObjectArrayIterator != null){
            dsObjectArrayIterator.remove();
        }else if (vdfListIterator != null){
            vdfListIterator.remove();
        }else{
            throw new RuntimeException("no iterator found");
        }

    }
    
}
