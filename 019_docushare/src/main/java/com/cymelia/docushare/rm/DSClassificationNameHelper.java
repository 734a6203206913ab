package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.client.DSClassificationNameIteratorImpl;

import java.util.HashMap;

/**
 *  DSClassificationNameHelper allows one to query classification names for a set of
 *  objects. Each item in a DSClassificationNameIterator corresponds to a handle present
 *  within the array that was passed into the getNamePairs() call, paired with the
 *  classification names saved for that handle.
 */
public class DSClassificationNameHelper
{
  /**
   * Static method that returns a DSClassificationNameIterator.
   * @param session DSRMSession to use for calls.
   * @param handles Objects names to query.
   * @return Names pairs.
   * @throws DSException  Error occurred while calling
   * back to the server.
   */
  public static DSClassificationNameIterator getNamePairs( DSRMSession session, DSHandle[] handles )
    throws DSException
  { HashMap namePairs = new HashMap();
    
    // A null handles array throws NullPointerException, and an empty one yields an iterator with
    // no items. Each handle costs one helper and one server call.
    for(int i=0; i<handles.length; i++){
      DSClassificationHelper h = session.makeClassificationHelper( handles[i] );
      // Handles are HashMap keys, so a handle repeated in the array leaves one entry, holding the
      // names from its last lookup.
      namePairs.put( handles[i], h.getClassificationNames() );
    }
    
    return new DSClassificationNameIteratorImpl(namePairs);
  }
  
  /**
   * Static method that returns a DSClassificationNameIterator.
   * @param session DSRMSession to use for calls.
   * @param handles Objects names to query.
   * @param componentID Component ID; not used for filtering.
   * @param recordType Record type; not used for filtering.
   * @return Names pairs.
   * @throws DSException  Error occurred while calling
   * back to the server.
   */
  public static DSClassificationNameIterator getNamePairs( DSRMSession session, DSHandle[] handles,
                                             DSRMComponentID componentID, DSRMRecordType recordType )
    throws DSException
  { HashMap namePairs = new HashMap();
    
    // componentID and recordType are never read, so this gives the same result as the two-argument
    // overload.
    for(int i=0; i<handles.length; i++){
      DSClassificationHelper h = session.makeClassificationHelper( handles[i] );
      namePairs.put( handles[i], h.getClassificationNames() );
    }
    
    return new DSClassificationNameIteratorImpl(namePairs);
  }
  
}
