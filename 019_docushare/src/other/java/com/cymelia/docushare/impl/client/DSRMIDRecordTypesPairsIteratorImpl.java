/*
 * Walks a map whose keys are DSRMComponentID and whose values are ArrayLists of DSRMRecordType,
 * yielding one pair item per key in the key set's iteration order.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsItem;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsIterator;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DSRMIDRecordTypesPairsIteratorImpl implements DSRMIDRecordTypesPairsIterator
{

  Map pairs = null;
  Iterator iter = null;
  
  public DSRMIDRecordTypesPairsIteratorImpl(Map pairs) {
    this.pairs = pairs;
    // The key iterator is taken at construction, so changing the map's keys afterwards can make
    // iteration fail, depending on the map type.
    iter = pairs.keySet().iterator();
  }
  
  
  public boolean hasNext() throws DSException
  {
    return iter.hasNext();
  }

  public DSRMIDRecordTypesPairsItem next() throws DSException
  {
    DSRMComponentID id = (DSRMComponentID)iter.next();
    // A key with no list makes recordTypes null, and the next line then throws.
    ArrayList recordTypes = (ArrayList)pairs.get(id);
    DSRMRecordType[] recordArray = (DSRMRecordType[])recordTypes.toArray(new DSRMRecordType[recordTypes.size()]);
    return new DSRMIDRecordTypesPairsItemImpl(id,recordArray);
  }

}
