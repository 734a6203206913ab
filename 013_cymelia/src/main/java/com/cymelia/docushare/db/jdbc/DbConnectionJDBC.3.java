package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

	private static Map classes = null;
	private static String providerName = "";
	private static DSLogger logger = null;

	@Override
	public void createObject(DSHandle handle, DbProperties prototype, DSHandle owner, DSAclEntry[] acl, DSHandle parent, String parentLinkType, int newState, DbMembership caller) throws DatabaseException, DSAuthorizationException {

		if (newState == 2) {
			throw new DatabaseException(1534, "Cannot recreate an object as deleted, because of difficulties in setting the Link_table.source_isDeleted value, given that it was require a round trip to find out");
		}

		// step zero: drop the properties of the prototype that are set to null,
		// unless they are of type 4.

		String classname = handle.getClassName();
		DbClass thisClass = (DbClass) classes.get(classname);
		Iterator iter = prototype.propertyMap.keySet().iterator();
		while (iter.hasNext()) {
			String propName = (String) iter.next();
			if (prototype.propertyMap.get(propName) == null) {
				for (int i = 0; i < thisClass.propDescs.length; i++) {
					if (thisClass.propDescs[i].getName().equals(propName) && thisClass.propDescs[i].getType() != 4) {
						iter.remove();
						break;
					}
				}
			}
		}

		// SQLServer and Oracle databases need a license
		if (providerName.equals("SQLServer") || providerName.equals("Oracle")) {
			boolean isLicensed = false;
			try {
				isLicensed = DSLicense.getLicense().isLicensed(30L);
			} catch (Exception e) {}
			if (!isLicensed) {
				throw new DatabaseException(34, "Not licensed for " + providerName);
			}
		}

		long handle_index = handle.getIndex();
		int handle_class = ClassIDMapper.fromClassName(handle.getClassName());

		Statement s = getStatement();

		try {
			DSHandle sharedOwner = null;
			boolean creatingUser = isTypeOf(prototype.className, "User");

			// a new user owns itself, so no owner may be given for it
			if (creatingUser) {
				if (owner != null) {
					throw new DatabaseException(9, "Can't set the owner when creating a User");
				}
				sharedOwner = new DSHandle(prototype.className, handle_index);
			} else {
				if (owner == null) {
					sharedOwner = caller.getPrincipalHandle();
				} else {
					sharedOwner = owner;
				}
				if (sharedOwner.equals(DSUser.guest_handle)) {
					throw new DatabaseException(40, "Guest can't create or own objects.");
				}
			}

			if (acl == null) {
				throw new DatabaseException(9, "ACL List may not be null on createObject");
			}

			DSAclEntry[] addThese;

			if (creatingUser || isTypeOf(prototype.className, "Group")) {
				addThese =
				new DSAclEntry[] { new DSAclEntry(sharedOwner, 15), new DSAclEntry(DSGroup.content_admin_handle, 15), new DSAclEntry(DSGroup.account_admin_handle, 15)};
			} else { // creating anything else
				addThese =
				new DSAclEntry[] { new DSAclEntry(sharedOwner, 15), new DSAclEntry(DSGroup.content_admin_handle, 15)};
			}

			DSAclEntry[] noDups = Utils.aclNukeDups(acl);
			DSAclEntry[] finalACL = Utils.addToACL(noDups, addThese);

			// newState 0 means a newly created object, whose create and modified
			// dates are set here; otherwise the object is being re-created and
			// must already carry both dates.
			if (newState == 0) {
				Date now = new Date();
				prototype.propertyMap.put("create_date", now);
				prototype.propertyMap.put("modified_date", now);
			} else {
				if (!prototype.propertyMap.containsKey("create_date") || !prototype.propertyMap.containsKey("modified_date")) {
					throw new DatabaseException(12, "Attempt to recreate object without required system properties.");
				}
			}

			try {
					// step one: figure out what is what in the prototype:

					// we have to set aside all of the properties that can be handled
					// in one lump.

					Map nonTextProps = new HashMap();
					Map textProps = new HashMap();
					Map maybeInstanceProperties = new HashMap();

					Iterator propNameIter = prototype.propertyMap.keySet().iterator();
					while (propNameIter.hasNext()) {
						String nextPropName = (String) propNameIter.next();
						for(int i = 0; i< thisClass.propDescs.length; i++){
							DSPropDesc nextPropDesc = thisClass.propDescs[i];
							if (nextPropDesc.getName().equals(nextPropName) || nextPropDesc.getFullName().equals(nextPropName)) {
								if (nextPropDesc.isMultiValued()) {
									if (hasInstanceValues(prototype.propertyMap.get(nextPropName), nextPropDesc)) {
										maybeInstanceProperties.put(nextPropName, prototype.propertyMap.get(nextPropName));
									}
								} else if (nextPropDesc.getType() == 11) {
									textProps.put(nextPropDesc.getFullName(), prototype.propertyMap.get(nextPropName));
								} else {
									nonTextProps.put(nextPropName, prototype.propertyMap.get(nextPropName));
								}
							}
						}
					}

					ArrayList batchStrings = new ArrayList();

					// for Oracle, we have to set any CLOB (textProps) to ' '
					StringBuffer batch =
					new StringBuffer("INSERT INTO DSObject_table( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj ");
					Iterator nameIterator = nonTextProps.keySet().iterator();
					while (nameIterator.hasNext()) {
						String nextPropName = (String) nameIterator.next();
						batch.append(", ");
						batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
					}
					if (providerName.equals("Oracle")) {
						nameIterator = textProps.keySet().iterator();
						while (nameIterator.hasNext()) {
							String nextPropName = (String) nameIterator.next();
							batch.append(", ");
							batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
						}
					}

					batch.append(" ) VALUES( ");
					batch.append(handle_class);
					batch.append(", ");
					batch.append(handle_index);
					batch.append(", ");

					batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

					int iDeleted = newState == 2 ? 1 : 0;
					batch.append(", " + iDeleted);

					batch.append(", 0");
					nameIterator = nonTextProps.keySet().iterator();
					while (nameIterator.hasNext()) {
						String nextPropName = (String) nameIterator.next();
						batch.append(", ");
						String shortName = Utils.getShortName(nextPropName);
						DSPropDesc propDesc = Utils.getPropDesc(thisClass, shortName);
						batch.append(Utils.prepValueForSQL(nonTextProps.get(shortName), propDesc, providerName));
					}
					if (providerName.equals("Oracle")) {
						nameIterator = textProps.keySet().iterator();
						while (nameIterator.hasNext()) {
							String nextPropName = (String) nameIterator.next();
							batch.append(", ' '");
						}
					}
					batch.append(")");

					if (logger.isDebugEnabled()) {
						logger.debug(" Here's the batch statement for DSObject stuff: " + batch.toString());
					}
					batchStrings.add(batch.toString());

					if (parent != null) {
						batch =
						new StringBuffer("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
						batch.append(ClassIDMapper.fromClassName(parent.getClassName()));
						batch.append(", ");
						batch.append(parent.getIndex());
						batch.append(", ");

						batch.append(HandleHelper.idFromHandle(parent));

						batch.append(",0, ");
						batch.append(LinkIDMapper.fromLinkName(parentLinkType));
						batch.append(", ");
						batch.append(handle_class);
						batch.append(", ");
						batch.append(handle_index);
						batch.append(", ");

						batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

						batch.append(",0)");
						if (logger.isDebugEnabled()) {
							logger.debug(" Here's the batch statement for Link stuff: " + batch.toString());
						}
						batchStrings.add(batch.toString());
					}

					// this is the owner link
					batch =
					new StringBuffer(
					"INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
					batch.append(handle_class);
					batch.append(", ");
					batch.append(handle_index);
					batch.append(", '");

					batch.append(HandleHelper.getIDFromComponents(handle_class, handle_index));

					batch.append("','0', '");


					batch.append(LinkIDMapper.fromLinkName("owner"));
					batch.append("', ");
					batch.append(ClassIDMapper.fromClassName(sharedOwner.getClassName()));
					batch.append(", ");
					batch.append(sharedOwner.getIndex());
					batch.append(", ");

					batch.append(HandleHelper.idFromHandle(sharedOwner));

					batch.append(", 0");
					batch.append(")");

					if (logger.isDebugEnabled()) {
						logger.debug("CREATEOBJECT: ******* Making " + sharedOwner + " the owner of " + handle_class + "/" + handle_index);
					}

					if (logger.isDebugEnabled()) {
						logger.debug(batch.toString());
					}
					batchStrings.add(batch.toString());



					// set up access controls
					Utils.getAddACLString(handle_class, handle_index, finalACL, batchStrings);

					// and insert the junk
					retryableExecuteBatch(s, batchStrings);

					// the text fields are written once the batch has run
					Iterator textIter = textProps.keySet().iterator();
					while (textIter.hasNext()) {
						String fullPropName = (String) textIter.next();
						String textValue = (String) textProps.get(fullPropName);
						updateTextField(handle, fullPropName, textValue, s);
					}

					if (maybeInstanceProperties.size() > 0) { // if there's anything worth creating...
						storeInstanceProperties(handle, thisClass, maybeInstanceProperties, null, null, caller, s);
					}
			} catch (Exception e) {
				logger.error("Got this exception creating: " + e.getClass().getName() + " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501, "Creating object", e);
			}
		} finally {
			closeStatement(s);
		}
	}

	private boolean hasInstanceValues(Object theValue, DSPropDesc nextPropDesc) {
		if (theValue == null) {
			return false;
		}
		if (!nextPropDesc.isMultiValued()) { // singlevalued, as long as it's there...
			return true;
		}
		// multi-valued, check that the length is > 0;
		return ((Object[])theValue).length > 0;
	}



}
