package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import org.jdom.Document;
import org.jdom.Element;

public class sparqlGen {
	DbCImpl parent;
	DbMembership caller;
	
	private String countVariable;

	private String aggregateFunction;
	private Map<String, KVClass> classes;   // by class name
	private Map<String, String> handleClassIDToName;
	
	Map<String, KVMixin> mixins;
		
	boolean wantPrefixes;
	Map<String, String> prefixMap;
	
	ArrayList<ResultObject> mainResultObjects;
	HashMap<String, ResultObject> ancillaryResultObjects;
	
	String finalCountValue;
	
	private boolean doingGroupBy;

	ArrayList<GroupResultObject> groupResultObjects;
	
	private boolean doingAudit;
	ArrayList<AuditResultObject> auditResultObjects;
	
	class GroupResultObject {
		public HashMap<String, String> predicate;  // predicate/value pairs 
		public String handle_classOrNull;
		public String aggregate;  // the aggregate function
		public String aggregateValue;
		public void setAggregate(String aggregate) {
			this.aggregate = aggregate;
		}
		public void setAggregateValue(String aggregateValue) {
			this.aggregateValue = aggregateValue;
		}
		public void setPredicate(HashMap<String, String> predicate) {
			this.predicate = predicate;
		}
		public void setHandleClass(String value) {
			handle_classOrNull = value;
		}
	}
	
	class AuditResultObject {
		public String eventId;
		public HashMap<String, String> auditValues = new HashMap<String, String>();
		public HashMap<String, Integer> auditPropTypes = new HashMap<String, Integer>();
		public HashMap<String, String> auditHandles = new HashMap<String, String>();
		
		public AuditResultObject(String eventId) {
			this.eventId = eventId;
		}
		
		public void addAuditValue(String predicate, String auditValue, int kvPropTypeType, String handleString) {
			auditValues.put(predicate, auditValue);
			auditPropTypes.put(predicate, new Integer(kvPropTypeType));
			auditHandles.put(predicate, handleString);
		}
	}
	
	/**
	 * Checks the reference values of the main and ancillary results against the caller's read
	 * rights. Objects the caller may not read have their handle blanked.
	 */
	private void tossUnreadableReferenceProperties(ArrayList<ResultObject> mainResultObjects,
			HashMap<String, ResultObject> ancillaryResultObjects, Statement statement) 
	throws SQLException, KVException {
		// With no caller, no principal handle, or a service account, no filtering is done and
		// every reference is kept.
		if (caller == null || caller.getPrincipalHandle() == null ||
				parent.isServiceAccount(statement, caller)) {
			return;
		}
		HashSet<String> handlesNeeded = new HashSet<String>();

		for (ResultObject r:mainResultObjects) {
			for (String predicate:r.references.keySet()) {
				for (String value:r.references.get(predicate)) {
					if (value != null) {
						handlesNeeded.add(value);
					}
				}
			}
		}

		for (ResultObject r:ancillaryResultObjects.values()) {
			for (String predicate:r.references.keySet()) {
				for (String value:r.references.get(predicate)) {
					if (value != null) {
						handlesNeeded.add(value);
					}
				}
			}
		}

		// An empty set would produce an empty IN list, so the method returns before building the
		// query.
		if (handlesNeeded.size() == 0) {
			return;
		}

		// Handles are appended without quotes, so each must be a numeric handle string.
		StringBuilder query = new StringBuilder("SELECT handle, handle_class, effective_ACL, effective_owner FROM Object_table WHERE handle IN( ");
		boolean didOne = false;
		for (String handleIndex:handlesNeeded) {
			if (didOne) {
				query.append(", ");
			}
			query.append(handleIndex);
			didOne = true;
		}
		query.append(" )");

		ResultSet rs = null;

		HashMap<String, String> handlesClass = new HashMap<String, String>();
		HashMap<String, String> handlesOwner = new HashMap<String, String>();
		HashMap<String, String> effectiveACLs = new HashMap<String, String>();

		try {
			logDebug("tossUnreadableReferenceProperties: doing this query: " + query.toString());
			rs = statement.executeQuery(query.toString());

			while (rs.next()) {	
				String handle = rs.getString("handle");
				handlesClass.put(handle, rs.getString("handle_class"));
				effectiveACLs.put(handle, rs.getString("effective_ACL"));
				handlesOwner.put(handle, rs.getString("effective_owner"));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		for (ResultObject r:mainResultObjects) {
			for (String predicate:r.references.keySet()) {
				ArrayList<String> replacementValues = new ArrayList<String>();
				for (String value:r.references.get(predicate)) {
					if (value == null) continue;
					String effective_ACL = effectiveACLs.get(value);
					String effective_owner = handlesOwner.get(value);

					// Every referenced handle must have come back from the query above, and its
					// class ID must map to a known class. Otherwise this lookup chain fails.
					if (!classes.get(handleClassIDToName.get(handlesClass.get(value))).isSubjectToACL()) {
						replacementValues.add(value);
						continue;
					}

					HashSet<String> readPermissionsNeeded = new HashSet<String>();
					readPermissionsNeeded.add(classes.get(handleClassIDToName.get(handlesClass.get(value))).getReadRestriction());
					// The ACL IDs are fetched again for every single value, even when many values
					// share one read restriction.
					HashSet<String> permissionsIHave = parent.getMembershipACLIds(caller, readPermissionsNeeded);

					// The reference is kept if the caller holds the target's effective ACL for the
					// class's read restriction, or if the caller is its effective owner.
					if (permissionsIHave.contains(effective_ACL) ||
							(effective_owner != null && effective_owner.equals(caller.getPrincipalHandle()))) {
						replacementValues.add(value);
					} else {
						// Unreadable references become an empty string rather than being dropped,
						// so each list keeps one entry per non-null value. Null values are dropped
						// here.
						replacementValues.add("");
					}
				}
				r.references.put(predicate, replacementValues);
			}
		}

		for (ResultObject r:ancillaryResultObjects.values()) {
			for (String predicate:r.references.keySet()) {
				ArrayList<String> replacementValues = new ArrayList<String>();
				for (String value:r.references.get(predicate)) {
					if (value == null) continue;
					String effective_ACL = effectiveACLs.get(value);
					String effective_owner = handlesOwner.get(value);

					if (!classes.get(handleClassIDToName.get(handlesClass.get(value))).isSubjectToACL()) {
						replacementValues.add(value);
						continue;
					}

					HashSet<String> readPermissionsNeeded = new HashSet<String>();
					readPermissionsNeeded.add(classes.get(handleClassIDToName.get(handlesClass.get(value))).getReadRestriction());
					HashSet<String> permissionsIHave = parent.getMembershipACLIds(caller, readPermissionsNeeded);

					if (permissionsIHave.contains(effective_ACL) ||
							(effective_owner != null && effective_owner.equals(caller.getPrincipalHandle()))) {
						replacementValues.add(value);
					} else {
						replacementValues.add("");
					}
				}
				r.references.put(predicate, replacementValues);
			}
		}
	}

	/**
	 * Drops result objects whose class is subject to ACL when the caller neither owns them nor
	 * holds their effective ACL for the class's read restriction. Objects of classes not subject
	 * to ACL always pass.
	 */
	private void tossUnreadableResults(ArrayList<ResultObject> mainResultObjects,
			HashMap<String, ResultObject> ancillaryResultObjects,
			Statement statement) 
	throws KVException, SQLException {
		// Null caller, no principal handle, or a service account means nothing is removed.
		if (caller == null || caller.getPrincipalHandle() == null ||
				parent.isServiceAccount(statement, caller)) {
			return;
		}
		HashSet<String> sourceHandles = new HashSet<String>();
		HashSet<String> readPermissionsNeeded = new HashSet<String>();
		for (ResultObject r:mainResultObjects) {
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			sourceHandles.add(r.handleIndex);
			readPermissionsNeeded.add(kvClass.getReadRestriction());
		}
		for (ResultObject r:ancillaryResultObjects.values()) {
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			sourceHandles.add(r.handleIndex);
			readPermissionsNeeded.add(kvClass.getReadRestriction());
		}
		// None of the result classes is subject to ACL, so there is nothing to check and no query
		// is run.
		if (readPermissionsNeeded.size() == 0) {
			return;  // if there are no classes left that have ACLs.
		}

		HashMap<String, HashSet<String> > aclIdsForThisPermission = new HashMap<String, HashSet<String> >();
		// There is one membership lookup per distinct read restriction, not per object. For
		// example, 50 objects sharing two restrictions need two lookups.
		for (String readPermissionNeeded:readPermissionsNeeded) {
			HashSet<String> permissionNames = new HashSet<String>();
			permissionNames.add(readPermissionNeeded);
			aclIdsForThisPermission.put(readPermissionNeeded, parent.getMembershipACLIds(caller, permissionNames));
		}
		
		HashMap<String, String> eachEffectiveACL = new HashMap<String, String>();
		HashMap<String, String> eachOwnerHandle = new HashMap<String, String>();
		
		getEffectiveACLsAndOwners(sourceHandles, eachEffectiveACL, eachOwnerHandle, statement);
		
		// The iterator's remove is used so the list can shrink while it is being walked.
		Iterator<ResultObject> mainIter = mainResultObjects.iterator();
		while (mainIter.hasNext()) {
			ResultObject r = mainIter.next();
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			HashSet<String> aclIdsIHaveForThisPermission = aclIdsForThisPermission.get(classes.get(handleClassIDToName.get(r.handle_class)).getReadRestriction());
			
			// The owner map holds "0" for a null owner column, so a principal handle of "0" would
			// count as the owner here.
			boolean callerIsOwner = eachOwnerHandle.get(r.handleIndex) != null &&
			                        eachOwnerHandle.get(r.handleIndex).equals(caller.getPrincipalHandle());
			if (!callerIsOwner &&
					!aclIdsIHaveForThisPermission.contains(eachEffectiveACL.get(r.handleIndex))) {
				mainIter.remove();
			}
		}
		
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its key set would throw.
		HashSet<String> removeTheseHandles = new HashSet<String>();
		for (String handle:ancillaryResultObjects.keySet()) {
			ResultObject r = ancillaryResultObjects.get(handle);
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			HashSet<String> aclIdsIHaveForThisPermission = aclIdsForThisPermission.get(classes.get(handleClassIDToName.get(r.handle_class)).getReadRestriction());
			
			boolean callerIsOwner = eachOwnerHandle.get(r.handleIndex) != null &&
			                        eachOwnerHandle.get(r.handleIndex).equals(caller.getPrincipalHandle());
			if (!callerIsOwner &&
					!aclIdsIHaveForThisPermission.contains(eachEffectiveACL.get(r.handleIndex))) {
				removeTheseHandles.add(handle);
			}
		}
		
		for (String handle:removeTheseHandles) {
			ancillaryResultObjects.remove(handle);
		}
	}
	
	/**
	 * Fills the two maps with effective ACL and owner, keyed by handle, for the given handles. It
	 * does nothing for an empty set.
	 */
	private void getEffectiveACLsAndOwners(HashSet<String> sourceHandles,
			HashMap<String, String> eachEffectiveACL, HashMap<String, String> eachOwnerHandle,
			Statement statement) 
	throws KVException, SQLException {

		if (sourceHandles.size() == 0) {
			return;
		}

			ResultSet rs = null;
			try {
				StringBuilder query = new StringBuilder("SELECT handle, effective_acl, effective_owner FROM Object_table WHERE handle IN( ");
				boolean didOne = false;
				for (String h:sourceHandles) {
					if (didOne) {
						query.append(",");
					}
					query.append(h);
					didOne = true;
				}

				query.append(")");


				logDebug("getEffectiveACLs: here's the query to get effective_acl from handles: " + query.toString());
				rs = statement.executeQuery(query.toString());

				while (rs.next()) {
					// The values are read as longs and turned into strings, so a SQL NULL becomes
					// "0". The keys must match the decimal form of handleIndex.
					String handle = Long.toString(rs.getLong("handle"));
					String effective_acl = Long.toString(rs.getLong("effective_acl"));
					String effective_owner = Long.toString(rs.getLong("effective_owner"));
					eachEffectiveACL.put(handle, effective_acl);
					eachOwnerHandle.put(handle, effective_owner);
				}

				// Clearing rs after closing it keeps the finally block from closing it a second
				// time.
				rs.close();
				rs = null;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}		
	}
	
	/**
	 * Each prefix element carries the short name as an attribute and the full value plus a
	 * trailing "/" as text. A value "x" gives "x/".
	 */
	private void stuffPrefixesIntoResults(Element foundElement) {
		if (wantPrefixes) {
			Element prefixesElement = new Element("prefixes");
			foundElement.addContent(prefixesElement);
			for (String prefixValue:prefixMap.keySet()) {
				Element prefixElement = new Element("prefix")
				.setAttribute("name", prefixMap.get(prefixValue));
				prefixesElement.addContent(prefixElement);
				prefixElement.addContent(prefixValue + "/");
			}
		}
	}

	/**
	 * Builds the reply document. Count-only, group-by, audit and plain object results are checked
	 * in that order, and the first that applies returns.
	 */
	Document getXMLFromResults()  throws Exception { 
		// Count-only result: the element is named after the text after the last "." of the
		// aggregate function, lowercased. "a.b.Count" gives "count", and a name without a dot is
		// used whole.
		if (!doingGroupBy && countVariable != null) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			Element countElement = new Element(this.aggregateFunction.substring(this.aggregateFunction.lastIndexOf(".")+1).toLowerCase());
			foundElement.addContent(countElement);
			countElement.addContent(this.finalCountValue);
			return d;
		}

		if (doingGroupBy) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			for (GroupResultObject g:groupResultObjects) {
				Element groupElement = new Element("group");
				foundElement.addContent(groupElement);

				// A group without a class gets no class element.
				if (g.handle_classOrNull != null) {
					Element propElement = new Element("class");
					propElement.addContent(g.handle_classOrNull);
					groupElement.addContent(propElement);
				}
				HashMap<String, Element> valueElements = new HashMap<String, Element>();
				for (String qualifiedName:g.predicate.keySet()) {
					// Group keys have the form "definedIn/name", split at the first "/".
					// Properties with the same definedIn share one child element.
					String definedIn = qualifiedName.substring(0, qualifiedName.indexOf("/"));
					String name = qualifiedName.substring(qualifiedName.indexOf("/")+1);
					Element valueElement = valueElements.get(definedIn);
					if (valueElement == null) {
						valueElement = new Element(definedIn);
						valueElements.put(definedIn, valueElement);
						groupElement.addContent(valueElement);
					}
					Element propElement = new Element(name);
					propElement.addContent(g.predicate.get(qualifiedName));
					valueElement.addContent(propElement);
				}
				Element aggElement = new Element(g.aggregate.substring(this.aggregateFunction.lastIndexOf(".")+1).toLowerCase());
				aggElement.addContent(g.aggregateValue);
				groupElement.addContent(aggElement);
			}
			return d;
			
		}
		
		if (doingAudit) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			for (AuditResultObject a:auditResultObjects) {
				Element eventElement = new Element("event").setAttribute("eventID", a.eventId);
				foundElement.addContent(eventElement);
			
				Element auditElement = new Element("audit");
				eventElement.addContent(auditElement);
				HashMap<String, Element> valueElements = new HashMap<String, Element>();
				for (String predicate:a.auditValues.keySet()) {
					// The first pass takes only predicates in the audit namespace. The second pass
					// below takes all the others.
					if (!predicate.startsWith("http://localhost:8080/audit/")) {
						continue;
					}
				
					KVPropDesc propDesc = getPropDescFromPredicate(predicate);
					String elementName = "";
					// Audit predicates without a property description are grouped under the Audit
					// class element.
					if (propDesc == null) {
						elementName = "com.cymelia.xcm.elf.Audit";
					} else {
						elementName = propDesc.getDefinedIn();
					}
					Element valueElement = valueElements.get(elementName);
					if (valueElement == null) {
						valueElement = new Element(elementName);
						valueElements.put(elementName, valueElement);
						auditElement.addContent(valueElement);
					}
					String value = a.auditValues.get(predicate);
					// The property element is named after the last path segment of the predicate.
					Element propElement = new Element(predicate.substring(predicate.lastIndexOf("/") + 1));
					// The trigger class value is a class ID, so it is written out as the class
					// name. The match ignores case.
					if (predicate.equalsIgnoreCase("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/triggerHandleClass")) {
						propElement.addContent(parent.getClassByID(value).getName());
					} else {
						addAuditContent(propElement, value, a.auditPropTypes.get(predicate));
					}
					valueElement.addContent(propElement); 
				}
			
				Element currentElement = new Element("current");
				eventElement.addContent(currentElement);
				HashMap<String, Element> objectElements = new HashMap<String, Element>();
				HashMap<Element, Element>	objectsValueElements = new HashMap<Element, Element>();

				for (String predicate:a.auditValues.keySet()) {
					if (predicate.startsWith("http://localhost:8080/audit/")) {
						continue;
					}		
				
					// Non-audit values without an owning handle or without a value are left out of
					// "current".
					if (a.auditHandles.get(predicate) == null ||
							a.auditValues.get(predicate) == null) {
						continue;
					}
					
					KVPropDesc propDesc = getPropDescFromPredicate(predicate);
					String handle = a.auditHandles.get(predicate);
					Element objectElement = objectElements.get(handle);
				
					if (objectElement == null) {
						objectElement = new Element("object");
						objectElement.setAttribute("handle", handle);
						currentElement.addContent(objectElement);
	                    objectElements.put(handle, objectElement);
					}
					// Each object gets one value element, named after the definedIn of its first
					// predicate. Later predicates of that object go under it whatever their own
					// definedIn.
					Element valueElement = objectsValueElements.get(objectElement);
					if (valueElement == null) {
						valueElement = new Element(propDesc.getDefinedIn());
						objectsValueElements.put(objectElement, valueElement);
						objectElement.addContent(valueElement);
					}
					
					Element propElement = new Element(propDesc.getName());
					this.addAuditContent(propElement, a.auditValues.get(predicate), a.auditPropTypes.get(predicate));
					valueElement.addContent(propElement);

				}
			} // for each event result object
			return d;
		} // if doingAudit
		
		Element foundElement = new Element("found");
		Document d = new Document(foundElement);

		// In the plain object output, prefixes come before the two "objects" elements. The first
		// holds main results, the second ancillary ones.
		stuffPrefixesIntoResults(foundElement);

		// objects retrieved in first phase go in their own element,
		// apart from those retrieved purely for references
		Element firstObjectsElement = new Element("objects");
		foundElement.addContent(firstObjectsElement);
		for (ResultObject r:mainResultObjects) {
			Element objectElement = new Element("object").setAttribute("handle", r.handleIndex);
			String className = handleClassIDToName.get(r.handle_class);
			objectElement.setAttribute("class", className);

			firstObjectsElement.addContent(objectElement);
			// keep track of mixin elements. Might have multiple props with same mixin.
			HashMap<String, Element> mixinElements = new HashMap<String, Element>();
			HashSet<String> alreadyDidThisPredicate = new HashSet<String>();
			// need to track prefixes separately, too, so that enabled mixins without
			// any written property still get an element below.

			HashSet<String> alreadyDidThisPrefix = new HashSet<String>();
			// Null predicates and predicates not legal on the object's class are skipped.
			for (String predicate:r.propertyValues.keySet()) {
				if (predicate == null) {
					continue;
				}
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				// A property from a mixin the object has not enabled is left out. Properties with
				// no description are kept.
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// An empty value list still writes one empty element for main results, so the
				// property stays visible.
				if (r.propertyValues.get(predicate).size() > 0) {
					for (String nextValue:r.propertyValues.get(predicate)) {
						String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, prefixMap, 
								mixinElements, r.propDescs.get(predicate));
						// The predicate is recorded so the reference pass below does not write it
						// a second time.
						alreadyDidThisPredicate.add(predicate);
						alreadyDidThisPrefix.add(didThisPrefix);
					}
				} else {
					String didThisPrefix = addObjectsPredicateToXML(predicate, "", objectElement, prefixMap, 
							mixinElements, r.propDescs.get(predicate));
					alreadyDidThisPredicate.add(predicate);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			
			// References are written with no property description, and only when the property pass
			// has not already written the same predicate.
			for (String predicate:r.references.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				
				KVPropDesc propDesc = r.propDescs.get(predicate); 
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				
				// don't do the same predicate twice --- because we're doing propertyValues and then references,
				// properties and references needn't be separated !!!
				
				if (alreadyDidThisPredicate.contains(predicate)) {
					continue;
				}
				// An empty reference list still writes one empty element for main results.
				if (r.references.get(predicate).size() > 0) {
					for (String nextValue:r.references.get(predicate)) {
						String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, 
								prefixMap, mixinElements, null);
						alreadyDidThisPrefix.add(didThisPrefix);
					}
				} else {
					String didThisPrefix = addObjectsPredicateToXML(predicate, "", objectElement, prefixMap, 
							mixinElements, null);
					alreadyDidThisPrefix.add(didThisPrefix);
				}

			}
			// An enabled mixin that got no property element still gets an empty element. It is
			// named by its prefix when prefixes are wanted, otherwise by the mixin name.
			for (String enabledMixin:r.enabledMixins) {
				// now check: if it's enabled, but we haven't added the element by this prefix, we need
				// to add it now!!!
				if (!alreadyDidThisPrefix.contains(prefixMap.get(enabledMixin))) {
					if (wantPrefixes) {
						objectElement.addContent(new Element(prefixMap.get(enabledMixin)));
					} else {				
						objectElement.addContent(new Element(enabledMixin));
					}
				}	
			}
		}

		Element secondObjectsElement = new Element("objects");
		foundElement.addContent(secondObjectsElement);
		for (ResultObject r:ancillaryResultObjects.values()) {
			Element objectElement = new Element("object").setAttribute("handle", r.handleIndex);
			String className = handleClassIDToName.get(r.handle_class);
			objectElement.setAttribute("class", className);

			secondObjectsElement.addContent(objectElement);
			
			// keep track of mixin elements. Might have multiple props with same mixin.
			HashMap<String, Element> mixinElements = new HashMap<String, Element>();
			HashSet<String> alreadyDidThisPredicate = new HashSet<String>();
			// need to track prefixes separately, too, so that enabled mixins without
			// any written property still get an element below.

			HashSet<String> alreadyDidThisPrefix = new HashSet<String>();

			// Unlike the main results, predicates here are not checked for null.
			for (String predicate:r.propertyValues.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// For ancillary objects an empty value list writes nothing, unlike the main
				// results.
				for (String nextValue:r.propertyValues.get(predicate)) {
					String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, 
							prefixMap, mixinElements, r.propDescs.get(predicate));
					alreadyDidThisPredicate.add(predicate);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			for (String predicate:r.references.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// don't do the same predicate twice --- because we're doing propertyValues and then references,
				// properties and references needn't be separated !!!
				
				if (alreadyDidThisPredicate.contains(predicate)) {
					continue;
				}
				
				// Empty reference lists also write nothing here.
				for (String nextValue:r.references.get(predicate)) {
					String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, prefixMap, 
							mixinElements, null);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			for (String enabledMixin:r.enabledMixins) {
				// now check: if it's enabled, but we haven't added the element by this prefix, we need
				// to add it now!!!
				if (!alreadyDidThisPrefix.contains(prefixMap.get(enabledMixin))) {
					if (wantPrefixes) {
					   objectElement.addContent(new Element(prefixMap.get(enabledMixin)));
					} else {
						objectElement.addContent(new Element(enabledMixin));
					}
				}
			}
		}
	return d;
	}
	
}
