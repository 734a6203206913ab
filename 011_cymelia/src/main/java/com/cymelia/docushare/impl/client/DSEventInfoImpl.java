package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.event.DSEventInfo;
import com.cymelia.docushare.event.DSEventObj;

import java.util.ArrayList;

/**
 * The DSEventInfoImpl exposes a server event queue's information, translating its
 * type bit mask into the event codes found in DSEventObj.
 */
public class DSEventInfoImpl implements DSEventInfo {

  private DbQueueInfo info;

  public DSEventInfoImpl(DbQueueInfo info) {
    this.info = info;
  }


  @Override
  public String getQueueName() throws DSException {
    return info.queueName;
  }

   /**
    * Get the conditions of this object.  They will be the given codes found in DSEventObj.
    */
   @Override
   public int[] getTypes() throws DSException {
     ArrayList<Integer> types = new ArrayList<Integer>();
     // Keeps each known event code whose bits overlap the queue's mask, in the order of
     // ALL_EVENTS_ARRAY; mask bits matching no code are dropped.
     for (int i = 0; i < DSEventObj.ALL_EVENTS_ARRAY.length; ++i)
       if ((info.types & DSEventObj.ALL_EVENTS_ARRAY[i]) != 0)
	 types.add(new Integer(DSEventObj.ALL_EVENTS_ARRAY[i]));
     // Copied into an int array because the interface returns primitives; a mask of 0 gives an
     // empty array.
     int[] finalTypes = new int[types.size()];
     for (int i = 0; i < types.size(); ++i)
       finalTypes[i] = types.get(i).intValue();
     return finalTypes;
   }

   /**
    * Get the approximate number of events in this object's queue.
    *
    * @return the approx. number of events in the queue.
    */
   @Override
   public int getNumberOfEvents() throws DSException {
     return info.numberOfEvents;
   }

}
