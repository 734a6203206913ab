/*
 * Implements java.util.List by forwarding calls to a protected Vector, which subclasses and
 * toVector callers can reach directly. Most calls delegate one to one. remove(int) always returns
 * null, and setSize and the sized constructor add one to the requested size. replace turns index
 * errors into an ObjectException with code 3, and toString appends an item count.
 */
package xerox.copyFinder.engine.objects;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * List object backed by a Vector
 */
public class List implements java.util.List {
	protected Vector vector;

	public boolean addAll(Collection collection) {
		return vector.addAll(collection);
	}

	public boolean addAll(int index, Collection collection) {
		return vector.addAll(index, collection);
	}

	public boolean containsAll(Collection collection) {
		return vector.containsAll(collection);
	}

	public Iterator iterator() {
		return vector.iterator();
	}

	public int lastIndexOf(Object object) {
		return vector.lastIndexOf(object);
	}

	public ListIterator listIterator() {
		return vector.listIterator();
	}

	public ListIterator listIterator(int index) {
		return vector.listIterator(index);
	}

	public boolean removeAll(Collection collection) {
		return vector.removeAll(collection);
	}

	public boolean retainAll(Collection collection) {
		return vector.retainAll(collection);
	}

	public Object set(int index, Object element) {
		return vector.set(index, element);
	}

	public java.util.List subList(int fromIndex, int toIndex) {
		return vector.subList(fromIndex, toIndex);
	}

	public Object[] toArray() {
		return vector.toArray();
	}

	public Object[] toArray(Object[] array) {
		return vector.toArray(array);
	}  
		
	public List() 
	{
		vector = new Vector();
	} 

	public List(int size) 
	{
		// The capacity is size + 1, one more than requested.
		vector = new Vector(size + 1);
	}
	
	/**
	 * The new Vector holds the same element references as the given list, so the two lists share
	 * elements but not structure.
	 */
	protected List(List list) 
	{
		vector = new Vector(list.vector);
	}

	public boolean add(Object object)
	{
		vector.addElement(object);
		return true;
	}

	public void add(int index,Object object) {
		vector.insertElementAt(object, index);
	}
    
	/**
	 * Appends each element of otherList in order through get, and returns true even when otherList
	 * is empty.
	 */
	public boolean addAll(List otherList)
	{
		int globalSize = otherList.size();
		for (int i = 0; i < globalSize; i++)
		{
			vector.addElement(otherList.get(i));
		}
		return true;
	}   

	public synchronized void clear() {
		vector.removeAllElements();
	}

	public Object clone() {
		List result = new List();
		// The result is a plain List holding the same element references, even when this method is
		// called on a subclass.
		result.vector = (Vector) vector.clone();
		return result;
	}

	public synchronized int indexOf(Object elem) {
		return vector.indexOf(elem);
	} 

	/**
	 * An index outside 0..size-1 reaches the caller as an ObjectException with code 3.
	 */
	public synchronized void replace(int index,Object element)
		throws ObjectException
	{
		try
		{
			vector.setElementAt(element, index);
		}
		catch (ArrayIndexOutOfBoundsException aie)
		{
			throw new ObjectException(3, "List", aie.getMessage());
		}
		catch (IllegalArgumentException iae)
		{
			throw new ObjectException(3, "List", iae.getMessage());
		}
	}    
	
	public boolean contains(Object object) {
		return vector.contains(object);
	}
	
	public synchronized Enumeration elements() {
		return vector.elements();
	}

	public Object get(int index) { 
		return vector.elementAt(index);
	} 

	public boolean remove(Object object) {
		return vector.removeElement(object);
	}

	/**
	 * Returns null, not the removed element. Later elements shift down by one, which
	 * KeywordsFilter relies on when it calls remove(i + 1) repeatedly.
	 */
	public synchronized Object remove(int index) {
		vector.removeElementAt(index);
		return null;
	}	
	
	/**
	 * Sets the vector's size to size + 1. Growing pads the list with null entries, and shrinking
	 * drops the tail.
	 */
	public void setSize(int size) {
		vector.setSize(size + 1);
	}
    
	public int size() {
		return vector.size();
	} 

	public boolean isEmpty() {
		return vector.isEmpty();
	}
    	
	public Object[] values() {
		return vector.toArray(); 
	}
    
	/**
	 * copyInto throws if the array is shorter than the list.
	 */
	public void values(Object[] array) {
		vector.copyInto(array); 
	}
	
	public String toString()
	{
		String s = null;
		int globalSize = size();
		
		// A two-item list prints as [a, b](2 items), while zero or one item uses the singular
		// "item".
		s = (globalSize > 1) ? "s" : "";
		return new StringBuffer(vector.toString()).append("(").append(size())
				.append(" item").append(s).append(")").toString();
    }
    
	/**
	 * Returns the backing Vector itself, so changes made through it show up in this list.
	 */
	public Vector toVector(){
		return vector;	
	}
}
