/*
 * Fixed-size circular buffer that keeps one slot empty to tell full from empty, so it holds
 * MAX_QUEUE - 1 items; the default 101 slots hold 100. Besides first-in first-out add and remove,
 * it serves as a search history. historyAdd drops the first character of a string, skips it when
 * it equals the previous entry, and remembers its slot so historyUpdate can overwrite that entry.
 * The listing methods walk from front to rear.
 */
package jp.co.beltelio.docushare.amber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

public class Queue {

    static final int MAX = 101;

    int MAX_QUEUE = MAX;
    int front;
    int rear;
    Object[] data;
    Object lastItem = null;
    int lastItemPtr;

    public Queue() {
        initialize();
    }

    /**
     * qSize is honoured only while qSize + 1 < 101: qSize 5 gives 6 slots holding 5 items, while
     * qSize 100 or more keeps the default 101.
     */
    public Queue(int qSize) {
        if (qSize + 1 < MAX)
            MAX_QUEUE = qSize + 1;
        initialize();
    }

    private void initialize() {
        front = 0;
        rear = 0;
        data = new Object[MAX_QUEUE];
    }

    private int next(int x) {
        return (x + 1) % MAX_QUEUE;
    }

    public boolean queueIsEmpty() {
        return rear == front;
    }

    boolean queueIsFull() {
        // Full when advancing rear would land on front; with 6 slots, front 0 and rear 5 is full
        // although slot 5 is empty.
        return next(rear) == front;
    }

    /**
     *
     * Add elements to the queue
     *
     */

    public boolean queueAdd(Object NewItem) {
        if (queueIsFull())
            return false;
        data[rear] = NewItem;
        rear = next(rear);
        return true;
    }

    public boolean historyAdd(Object NewItem) {
        if (queueIsFull())
            return false;
        // A null or empty item is accepted as success without being stored; a full queue returns
        // false before this check.
        if (NewItem == null || ((String) NewItem).length() == 0) {
            return true;
        }
        // "xabc" is stored as "abc". Only the last added entry is compared, so a repeat of an
        // older entry is still added.
        String translated = ((String) NewItem).substring(1);
        if (translated.equals(lastItem) == false) { // if the user types in the
                                                    // same
            data[rear] = translated; // keywords as the last search keyword
            lastItemPtr = rear; // the query is not added into the history.
            rear = next(rear);
            lastItem = translated;
        }
        return true;
    }

    /**
     *
     * Update the last element in the history queue
     *
     */

    public void historyUpdate(Object NewItem) {
        if (NewItem == null || ((String) NewItem).length() == 0) {
            return;
        }
        String translated = ((String) NewItem).substring(1);
        // Overwrites the slot recorded by the last historyAdd and updates lastItem; rear and front
        // stay as they are.
        data[lastItemPtr] = translated;
        lastItem = translated;
    }

    /**
     * 
     * Delete elements from the queue
     * 
     */

    public Object queueRemove() {
        if (queueIsEmpty())
            return null;
        Object retval = data[front];
        front = next(front);
        return retval;
    }

    /**
     * 
     * Delete most recent item in the history list
     * 
     */
    public Object queueRemoveMostRecent() {
        if (queueIsEmpty())
            return null;
        // Steps rear back one slot, wrapping from 0 to MAX_QUEUE - 1, and returns that item.
        // lastItem and lastItemPtr are left unchanged.
        rear--;
        if (rear < 0)
            rear = MAX_QUEUE - 1;
        Object retval = data[rear];
        return retval;
    }

    /**
     * 
     * Clean the history list
     * 
     */
    public void queueClear() {
        // Only the indexes are reset; the stored slots and lastItem keep their old values.
        front = 0;
        rear = 0;
    }

    /**
     * 
     * Get front record
     * 
     */
    public Object getQueueFront() {
        if (queueIsEmpty())
            return null;
        return data[front];
    }

    /**
     * 
     * Get rear record
     * 
     */
    public Object getQueueRear() {
        // Returns lastItem, which only historyAdd and historyUpdate set, so items added with
        // queueAdd are not reflected here.
        return lastItem;
    }

    public VDFArrayList getQueue() {
        VDFArrayList list = new VDFArrayList();
        if (!queueIsEmpty()) {
            // The walk wraps at the array end: with 6 slots, front 4 and rear 1 visit slots 4, 5
            // and 0.
            for (int i = front; i != rear; i = next(i)) {
                list.add(data[i]);
            }
        }
        return list;
    }

    public VDFArrayList getQueueMostRecentFirst() {
        ArrayList list = new ArrayList();
        if (!queueIsEmpty()) {
            for (int i = front; i != rear; i = next(i)) {
                list.add(data[i]);
            }
        }
        // Reversal puts the newest entry first, the order getQueue returns turned around.
        Collections.reverse(list);
        return new VDFArrayList(list);
    }

    public Set toSet() {
        // A HashSet drops duplicate entries and any order.
        Set set = new HashSet();
        if (!queueIsEmpty()) {
            for (int i = front; i != rear; i = next(i)) {
                set.add(data[i]);
            }
        }
        return set;
    }

    public void displayQueue() {
        if (queueIsEmpty()) {
            System.out.println("Empty Queue\n");
        } else {
            System.out.println("\nQueue\n-----");
            for (int i = front; i != rear; i = next(i)) {
                System.out.println(data[i]);
            }
            System.out.println(" ");
        }
    }
}
