/*
 * Keeps a set of objects without keeping them alive. Each element is wrapped in a WeakKey held in
 * a HashSet, and keys whose referents are collected are enqueued on a shared ReferenceQueue.
 * processQueue drains that queue and removes those keys. add, remove, clear and each new iterator
 * call it first, but size, isEmpty and contains do not, so they can still count cleared entries.
 */
package com.cymelia.docushare.impl.server;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A <code>Set</code> with weak element references that get purged when
 * they are garbage-collected.
 * Methods which modify the set may trigger purging of garbage collected
 * elements. Methods which do not modify the set will benefit from any
 * purging already having being triggered by other method calls.
 * <p>
 * Either zero or one instance of <code>null</code> may be added to
 * an instance of this class.
 */
public class WeakHashSet extends AbstractSet implements Set {

  /**
   * Caches the hash at creation so the key can still be found in the HashSet after its referent is
   * cleared.
   */
  private static class WeakKey extends WeakReference {

    private int hash;

    private WeakKey(Object obj) {
      super(obj);
      hash = obj.hashCode();
    }

    private WeakKey(Object obj, ReferenceQueue queue) {
      super(obj, queue);
      hash = obj.hashCode();
    }

    public boolean equals(Object o) {
      if (o == null)
        return false;
      if (o == this)
        return true;
      if (!(o instanceof WeakKey))
        return false;
      Object firstObj = get();
      Object secondObj = ((WeakKey)o).get();
      // A cleared key equals nothing but itself, which lets processQueue remove the exact queued
      // key object by identity.
      if (firstObj == null || secondObj == null)
        return false;
      return firstObj.equals(secondObj);
    }

    public int hashCode() {return hash;}

  }

  private HashSet set = new HashSet();
  private ReferenceQueue queue = new ReferenceQueue();

  private class WeakHashSetIterator implements Iterator {

    private Iterator source;
    /**
     * Holds the next referent strongly, so it cannot be collected between hasNext and next.
     */
    private Object next;
    private boolean lastNextReturnedObject;

    public WeakHashSetIterator() {
      processQueue();
      source = set.iterator();
      next = null;
      lastNextReturnedObject = false;
    }

    public boolean hasNext() {
      if (next != null)
        return true;
      while (source.hasNext()) {
        Object key = source.next();
        next = (key != null ? ((WeakKey)key).get() : null);
        if (next != null) {
          lastNextReturnedObject = false;
          return true;
        }
      }
      lastNextReturnedObject = false;
      return false;
    }

    public Object next() {
      if (next == null && !hasNext())
        throw new NoSuchElementException();
      Object result = next;
      next = null;
      lastNextReturnedObject = true;
      return result;
    }

    /**
     * hasNext after next clears the flag because it may move source past the returned element, and
     * source.remove would then delete a different entry.
     */
    public void remove() {
      if (!lastNextReturnedObject)
        throw new IllegalStateException(
          "Don't call hasNext() after next() if you want to use remove()");
      source.remove();
    }

  }

  private void processQueue() {
    WeakKey key;
    while ((key = (WeakKey)queue.poll()) != null) set.remove(key);
  }

  public Iterator iterator() {return new WeakHashSetIterator();}

  public int size() {return set.size();}

  public boolean add(Object obj) {
    processQueue();
    // Only keys built with the queue are purged on collection; the lookup keys made in contains
    // and remove are temporary and never enqueued.
    WeakKey key = (obj != null ? new WeakKey(obj, queue) : null);
    return set.add(key);
  }

  public void clear() {processQueue(); set.clear();}

  public boolean contains(Object obj) {return set.contains(new WeakKey(obj));}

  public boolean isEmpty() {return set.isEmpty();}

  public boolean remove(Object obj) {
    processQueue();
    return set.remove(new WeakKey(obj));
  }

  /**
   * Integers 1 and 2 are reachable only through the set, so after System.gc they may be purged,
   * while 3 stays held by a local variable.
   */
  public static void main(String[] args) {

    WeakHashSet set = new WeakHashSet();

    set.add(new Integer(1));
    set.add(new Integer(2));
    Integer integer = new Integer(3);
    set.add(integer);

    System.out.println("number: "+set.size());
    for (Iterator i = set.iterator(); i.hasNext();)
      System.out.println(i.next());

    System.gc();
    set.processQueue();

    System.out.println("number: "+set.size());
    for (Iterator i = set.iterator(); i.hasNext();)
      System.out.println(i.next());

  }

}
