package jp.co.beltelio.docushare.amber.object;

import java.util.ListIterator;

/**
 * ListIterator over a list seen by the VDF scripts: each element is handed out wrapped in a
 * VDFIteratorObject that knows its position ("_sequence", counted from 1) and whether it is the
 * last one ("_last"). Subclasses may convert the raw elements first (sanitize).
 */
public class VDFListIterator implements ListIterator
{
    private ListIterator inner;

    public VDFListIterator(ListIterator inner)
    {
        this.inner = inner;
    }

    /**
     * Converts a raw element before it is wrapped; the element itself by default.
     */
    public Object sanitize(Object o)
    {
        return o;
    }

    public boolean hasNext()
    {
        return inner.hasNext();
    }

    public Object next()
    {
        Object o = inner.next();
        // After next, nextIndex is the index of o plus one, which is its position counted from 1:
        // the first element gets 1.
        int sequence = inner.nextIndex();
        return new VDFIteratorObject(sanitize(o), sequence, !inner.hasNext());
    }

    public boolean hasPrevious()
    {
        return inner.hasPrevious();
    }

    public Object previous()
    {
        Object o = inner.previous();
        // After previous, nextIndex is the index of o, so adding one again gives its position
        // counted from 1.
        int sequence = inner.nextIndex() + 1;
        // o is last when it is at index size-1. size walks the rest of the list, so each previous
        // costs a full pass.
        return new VDFIteratorObject(sanitize(o), sequence, inner.nextIndex() + 1 >= size());
    }

    public int nextIndex()
    {
        return inner.nextIndex();
    }

    public int previousIndex()
    {
        return inner.previousIndex();
    }

    public void remove()
    {
        inner.remove();
    }

    public void set(Object o)
    {
        inner.set(o);
    }

    public void add(Object o)
    {
        inner.add(o);
    }

    /**
     * Number of elements, found by walking the iterator to the end and back.
     */
    private int size()
    {
        // Walks forward, then back to the starting index, so the cursor ends where it was.
        int index = inner.nextIndex();
        while (inner.hasNext()) {
            inner.next();
        }
        int size = inner.nextIndex();
        while (inner.nextIndex() > index) {
            inner.previous();
        }
        return size;
    }
}
