/*
 * Exposes, as an XPath extension function, the classes that
 * Schema.getClassHierarchyUsingEventScope returns for one class name. The public call reads the
 * name, delegates to the private call, and copies each returned String into a StringValue list
 * that it returns as a Saxon ListIterator.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class EventScopeClassHierarchy extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	/**
	 * Read through get() on every call rather than held as a Schema, so each call uses whatever
	 * Schema the provider supplies at that time.
	 */
	private final Provider <Schema> schemaProvider;
	
	@Inject 
	public EventScopeClassHierarchy(Provider <Schema> schemaProvider){
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "eventScopeHierarchyClasses");
		this.schemaProvider = schemaProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
		// The sequence has one string per element of the returned set; an empty set gives an empty
		// sequence.
		return SequenceType.ATOMIC_SEQUENCE;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {

		/**
		 * Get the name of the class.
		 */
		String className = StringValue.class.cast(arguments[0].next()).getStringValue();
		List<StringValue> theList = new ArrayList<StringValue>();
		
		Set<String> theClasses = call(className);
		
		Iterator<String> itr = theClasses.iterator();
		
		// Items keep the Set's iteration order, so the sequence order depends on the Set
		// implementation the schema returns.
		while(itr.hasNext()){
			String c = itr.next();
			
			theList.add(new StringValue(c));
		}
		
		return new ListIterator(theList);
	
	}	
	
	private Set<String> call(String className) throws WebSystemException{
		
		/**
		 * Get the class hierarchy of the class using the event scope.
		 */
		Set<String> theClasses = schemaProvider.get().getClassHierarchyUsingEventScope(className);
		
		return theClasses;
	}

}
