package jp.co.beltelio.docushare.amber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

public class Queue
{
    final static int MAX = 101;      /* Upper bound of the array size */
    int MAX_QUEUE = 101;
    int front;       /* front element in the queue */
    int rear;        /* next free location in the queue */
    Object[] data;    /* array capable of holding the queue */
    Object lastItem = null;
    int lastItemPtr;
    /* The queue is empty when front == rear. */
    /* One array element is always left unused so that a full queue */
    /* can be told apart from an empty one. */
    /* front and rear are incremented modulo the array size */
    /* so as to wrap around the end of the data array. */

    /*---------------------------------------------------------------------- */
    public Queue()
    {
        initialize();
    }

    public Queue( int qSize)
    {
        // The queue keeps one slot empty, so qSize items need qSize+1 slots; sizes of 100 or more
        // keep the default of 101 slots, which holds 100 items.
        if ( qSize+1 < MAX )
        {
          MAX_QUEUE = qSize+1;
        }
        initialize();
    }

    private void initialize()
    {
        front = 0;

        rear = 0;
        data = new Object[MAX_QUEUE];
     }
    /*---------------------------------------------------------------------- */

    private int next(int x)
    {
        return (x + 1) % (MAX_QUEUE);
    }

    public boolean queueIsEmpty()
    {
        return rear == front;
    }

    boolean queueIsFull()
    {
        return next(rear) == front;
    }

    public boolean queueAdd(Object NewItem)
    {
        if (queueIsFull())
            return false;

        data[rear] = NewItem;
        rear = next(rear);
        return true;
    }

   public boolean historyAdd(Object NewItem) {
     if (queueIsFull()) {
       return false;
     }
     // A null or empty item is accepted without being stored and reports success.
     if (NewItem == null || ((String)NewItem).length() == 0)
         return true;

     // The first character is dropped before storing, so "xabc" is stored as "abc"; the value must
     // be a String or the cast fails.
     String translated = ((String) NewItem).substring(1);
     lastItem = getQueueRear();
     // A value equal to the last pushed value is not stored again, so consecutive duplicates
     // collapse to one entry.
     if (!translated.equals(lastItem)) {
       //push the value (with the first character removed), unless equal to most recent value (skip duplicates)
       data[rear] = translated;
       lastItemPtr = rear;
       rear = next(rear);
       lastItem = translated;
    }
    return true;
  }

  public void historyUpdate(Object newItem) {
    if (newItem == null || ((String)newItem).length() == 0)
      return;

    String translated = ((String) newItem).substring(1);
    // Overwrites the slot of the last history item; if nothing has been pushed yet, lastItemPtr is
    // 0 and slot 0 is overwritten.
    data[lastItemPtr] = translated;
    lastItem = translated;
  }

    public Object queueRemove() {
        if ( queueIsEmpty()) {
	  return null;
        }
        Object retval = data[front];
        front = next(front);
        return retval;
    }

    public Object queueRemoveMostRecent() {
        if (queueIsEmpty()) {
	  return null;
        }
        // Steps rear back one slot, wrapping from 0 to the last index, so the newest item is taken
        // off the queue and returned.
        rear--;
        if ( rear < 0 ) {
	  rear = MAX_QUEUE-1;
        }
        return data[rear];
    }

    public void queueClear()
    {
        front = 0;
        rear = 0;
        lastItem = null;
    }

    public Object getQueueFront()
    {
        if ( queueIsEmpty())
        {
	  return null;
        }

        return data[front];
    }

    public Object getQueueRear()
    {
        // Returns the last history value, not the item just before rear, so it does not change
        // after queueAdd or queueRemoveMostRecent.
        return lastItem;
    }

    public VDFArrayList getQueue()
    {
        VDFArrayList list = new VDFArrayList();
        if ( !queueIsEmpty())
        {
          // Walks from front to rear with wrap-around, oldest first.
          for( int i = front; i != rear; i = next(i) )
          { list.add(data[i]); }
        }
        return list;
    }

    public VDFArrayList getQueueMostRecentFirst()
    {
        ArrayList list = new ArrayList();
        if ( !queueIsEmpty())
        {
          for( int i = front; i != rear; i = next(i) )
          { list.add(data[i]); }
        }
        Collections.reverse( list );
        return new VDFArrayList(list);
    }

    public Set toSet()
    {
        Set set = new HashSet();
        if ( !queueIsEmpty())
        {
          for( int i = front; i != rear; i = next(i) )
          { set.add(data[i]); }
        }
        return set;
    }

    /* Prints the queue contents to standard output. */
    public void displayQueue() {
        if (queueIsEmpty()) {
            System.out.println("Empty Queue\n");
        } else {
            System.out.println("\nQueue\n-----");
            for( int i = front; i != rear; i = next(i) ) {
                System.out.println(data[i]);
            }
        System.out.println(" ");
        }
    }
    /*---------------------------------------------------------------------- */

}
