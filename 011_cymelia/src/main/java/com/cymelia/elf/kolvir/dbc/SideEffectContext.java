/*
 * Carries six permission and owner strings for a transaction and converts them to and from a JDOM
 * element. The Element constructor looks up each value by child name and keeps its trimmed text,
 * and toElement writes the same six names as children of a new "SideEffectContext" element, so the
 * two must use matching names for a value to round-trip.
 */
package com.cymelia.elf.kolvir.dbc;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 *  Holds the permission and owner side effect values of a transaction, and converts them to and from a JDOM
 *  {@code Element}.
 */
public class SideEffectContext
{
	/**
	 *  Instantiates, with the specified values.
	 */
	public SideEffectContext(String currentPermissionValue, String currentACLParent, String currentEffectiveACL,
	                         String currentOwnerValue, String currentOwnerParent, String currentEffectiveOwner)
	{
		this.currentPermissionValue = currentPermissionValue;
		this.currentACLParent       = currentACLParent;
		this.currentEffectiveACL    = currentEffectiveACL;
		this.currentOwnerValue      = currentOwnerValue;
		this.currentOwnerParent     = currentOwnerParent;
		this.currentEffectiveOwner  = currentEffectiveOwner;
	}
	
	/**
	 * Instantiates, with the values from the provided {@code Element}.
	 */
	public SideEffectContext(Element e) throws JDOMException, IOException
	{
		// Only the children are read by name, and the passed element's own name is not checked.
		// Because the text is trimmed, a value stored as " admin " comes back as "admin" after
		// toElement followed by this constructor.
		currentPermissionValue = JDOMUtil.selectElement(e, "currentPermissionValue").getTextTrim();
		currentACLParent       = JDOMUtil.selectElement(e, "currentACLParent"      ).getTextTrim();
		currentEffectiveACL    = JDOMUtil.selectElement(e, "currentEffectiveACL"   ).getTextTrim();
		currentOwnerValue      = JDOMUtil.selectElement(e, "currentOwnerValue"     ).getTextTrim();
		currentOwnerParent     = JDOMUtil.selectElement(e, "currentOwnerParent"    ).getTextTrim();
		currentEffectiveOwner  = JDOMUtil.selectElement(e, "currentEffectiveOwner" ).getTextTrim();
	}
	
	public Element toElement()
	{
		// The values are written untrimmed and in a fixed order: permission, ACL parent, effective
		// ACL, owner value, owner parent, effective owner.
		Element e = new Element("SideEffectContext");
		
		Element permission = new Element("currentPermissionValue");
		              permission.addContent(currentPermissionValue); e.addContent(permission);
		
		Element acl = new Element("currentACLParent"); acl.addContent(currentACLParent); e.addContent(acl);
		
		Element effectiveACL = new Element("currentEffectiveACL");
		              effectiveACL.addContent(currentEffectiveACL); e.addContent(effectiveACL);
		
		Element ownerValue = new Element("currentOwnerValue"); ownerValue.addContent(currentOwnerValue); e.addContent(ownerValue);
		
		Element ownerParent = new Element("currentOwnerParent");
		              ownerParent.addContent(currentOwnerParent); e.addContent(ownerParent);
		
		Element effectiveOwner = new Element("currentEffectiveOwner");
		              effectiveOwner.addContent(currentEffectiveOwner); e.addContent(effectiveOwner);
		
		return e;
	}
	
	/**
	 * These fields are public and mutable; both constructors assign all six, so the null initial
	 * values are always replaced.
	 */
	public String currentPermissionValue = null;
	public String currentACLParent       = null;
	public String currentEffectiveACL    = null;
	public String currentOwnerValue      = null;
	public String currentOwnerParent     = null;
	public String currentEffectiveOwner  = null;
}
