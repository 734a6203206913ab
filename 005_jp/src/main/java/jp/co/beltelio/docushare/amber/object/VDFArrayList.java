/*
 * ArrayList whose iterator() and listIterator() both hand out VDFListIterator wrappers around the
 * standard list iterator, and whose toString renders the values in square brackets through
 * toExternalForm.
 */
package jp.co.beltelio.docushare.amber.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public class VDFArrayList extends ArrayList
{
	public VDFArrayList() { super(); }
	public VDFArrayList(int value) { super(value); }
	public VDFArrayList(Collection collection) { super(collection); }
	
	public Iterator iterator() {
		return new VDFListIterator(super.listIterator());
	}
	
	public ListIterator listIterator() {
		return new VDFListIterator(super.listIterator());
	}
	
	/**
	 * Walks iterator() for size() - 1 values, each followed by ", ", then takes the last one with
	 * no separator. If it yields x, null, y the text is "[x, , y]", since a null adds only its
	 * separator, and an empty list gives "[]".
	 */
	public java.lang.String toExternalForm()
	{
		StringBuffer buffer = new StringBuffer("[");
		Iterator iterator = iterator();
		int maxIndex = size() - 1;
		for (int i = 0; i < maxIndex; ++i)
		{
			Object value = iterator.next();
			if (value != null) buffer.append(value.toString());
			buffer.append(", ");
		}
		if (size() > 0)
		{
			Object value = iterator.next();
			if (value != null) buffer.append(value.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	public java.lang.String toString()
	{
		return toExternalForm();
	}
}
