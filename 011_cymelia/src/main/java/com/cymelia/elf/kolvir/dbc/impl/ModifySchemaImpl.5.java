package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class ModifySchemaImpl {
    
    /**
     * This is set only by resetIndexes. updatePropertyDefinition reads it at line 525, so it is
     * null there unless resetIndexes has run on this instance.
     */
    DbCImpl parent = null;

    /**
     * Drop and re-create all dbc-created indexes based on my current schema.
     * <p>
     * For drops, if an index doesn't exist to drop on the DB, we just log and continue.
     * For adds, if one index add fails, we log it and continue with the rest.
     * 
     * @param doc
     * @throws KVException
     */
    public void resetIndexes(Document doc, DbCImpl parent) throws KVException {
        this.parent = parent;

        Statement s = null;
        ResultSet rs = null;

        try {
            s = parent.getStatement();


            // First, delete all indexes we own.

            Map<String,String> existingIndexMap = getIndexMap(s);

            // DbConnectionBean indexes
            Set<String> allIndexNames = new HashSet<String>(); 
            // Names already recorded against properties are reserved, so generateIndexName cannot
            // hand one of them to a new index.
            allIndexNames.addAll(existingIndexMap.values());
            List<String> beanIndexNames = parent.getConfig().getIndexNames();
            allIndexNames.addAll(beanIndexNames);
            
            List<String> drops = new ArrayList<String>();
            // The ACL, permission and mixin statements below are appended to the list that
            // getCreateSpecialIndexText returns.
            List<String> adds  = parent.getConfig().getCreateSpecialIndexText();

            for (String nextName : beanIndexNames) {
                drops.add(generateDropIndex(nextName, parent.getConfig().getIndexTablename(nextName)));
            }

            // ================ ACL ================
            final String tableName = "AclID_table88";

            // Acls have indexes we create ourselves.
            drops.add(generateDropIndex("ix_acl_acl_id", tableName));
            drops.add(generateDropIndex("ix_acl_principal_id", tableName));

            adds.add(generateCreateIndex("ix_acl_acl_id", tableName,
                                "CREATE INDEX ix_acl_acl_id ON " + tableName + "( acl_id ) " + 
                                    parent.getConfig().getCreateIndexSuffix("ix_acl_acl_id", tableName)));
            adds.add(generateCreateIndex("ix_acl_principal_id", tableName,
                                "CREATE INDEX ix_acl_principal_id ON " + tableName + "( principal_id ) " + 
                                    parent.getConfig().getCreateIndexSuffix("ix_acl_principal_id", tableName)));

            // Acls have one index for each permission.
            List<String> permissions = parent.getDefinedPermissions();
            for (String nextPerm : permissions) {
                String indexName = "ix_acl_" + nextPerm;

                // Permission index names are reserved before any mixin or property names are
                // generated, so those cannot take a permission index's name.
                allIndexNames.add(indexName);
                drops.add(generateDropIndex(indexName, tableName));
                
                String createText = "CREATE INDEX " + indexName + " ON " + tableName +
                                    "( " + parent.getPermissionColumn(nextPerm) + " )";
                adds.add(generateCreateIndex(indexName, tableName, createText));
            }
            
            // ================ MIXINS ================
            // Mixin-created indexes, which we need to drop.
            rs = s.executeQuery("SELECT indexName from mixinIndex_table");
            while (rs.next()) {
                drops.add(generateDropIndex(rs.getString(1), "Object_table"));
            }
            rs.close();
            // This runs in the drop phase, after the mixin indexes listed in the table have been
            // dropped. The INSERTs queued in adds then refill the table during the add phase.
            drops.add("DELETE FROM mixinIndex_table");
            
            // We'll insert and create new indexes on our mixins.

            for (KVMixin m : parent.getMixins().values()) {
                String mixinName = m.getName();
                // manage mixin index
                String shortName = mixinName.substring(mixinName.lastIndexOf(".") + 1);
                // Mixins that don't want an index get no INSERT row. Because the table is emptied
                // above, they end up with no entry.
                if (!m.wantDbIndex()) {
                    continue; // user doesn't want an index on it
                }
                
                // Unlike the property branch below, the name generated here is not added to
                // allIndexNames.
                String indexName = generateIndexName(shortName, "Object_table", allIndexNames);
                
                // The INSERT sits just before its CREATE INDEX in adds and runs even if that
                // create fails, because each add is tried on its own.
                adds.add("INSERT INTO mixinIndex_table (mixinName, inTable, inColumn, indexName)" +
                        " VALUES('" + mixinName + "', 'Object_table' , '" + m.getColumn() + "', '" + indexName + "' )");
                String createText = "CREATE INDEX " + indexName + " ON Object_table(" + m.getColumn() + " " +
                        m.getWantDbIndexSort() + ") " + parent.getConfig().getCreateIndexSuffix(indexName, "Object_table");

                adds.add(generateCreateIndex(indexName, "Object_table", createText));
            }

            // ================ PROPERTIES ================
            // Now, handle properties

            // We wait to update the propdesc table until we are privy to the success/failure
            // of creating the actual indexes named.
            
            Map<String,Map<String,KVPropDesc>> propsets = parent.getPropertySets();  
            Map<String,String> propdescUpdates = new HashMap<String,String>();
            Map<String,String> propertyIxAdds = new HashMap<String, String>();
            
            // A hash of index names that are used for duplicate-value prevention on properties...
            Set<String> uniqueCreates = new HashSet<String>();
            
            for (String nextPropsetName : propsets.keySet()) {
                Map<String,KVPropDesc> propset = propsets.get(nextPropsetName);
                for (KVPropDesc pd : propset.values()) {
                    // A property needs an index if it asks for one for searching, is unique, or is
                    // unique among reference sharers. Every other property is skipped.
                    if (!pd.wantDbIndex() && !pd.wantUserDbSearchableIndex() &&
                        (pd.getUniquePropOnReferenceSharers() == null) && !pd.isUnique()) {
                        continue;
                    }

                    // The lookup is by qualified name. A hit means this property already owns an
                    // index name, which is reused unchanged.
                    String indexName = existingIndexMap.get(pd.getQualifiedName());

                    // The propdesc row already holds this name, so no UPDATE is queued for it.
                    if (indexName != null) {
                        // There already exists in index on this property from our point of view.
                        // Drop it from the DB; it is re-created below under the same name.
                        drops.add(generateDropIndex(indexName, pd.getTable()));
                    } else {
                        // A freshly generated name is reserved at once, so two properties in this
                        // pass cannot get the same name.
                        indexName = generateIndexName(pd.getName(), pd.getTable(), allIndexNames);
                        allIndexNames.add(indexName);
                        // note we don't write it back to propdescs until we successfully create it...
                        propdescUpdates.put(indexName, "UPDATE propdesc_table88 SET indexName = '" + indexName +
                                                "' WHERE name = '" + pd.getName() + "' AND definedIn = '" +
                                                pd.getDefinedIn() + "'");
                    }
                    // When this is null, no index is created. Any UPDATE already queued under this
                    // name stays queued.
                    String createStmt = generateCreateIndex(indexName, pd);
                    if (createStmt != null) {
                        propertyIxAdds.put(indexName, createStmt);
                        if (pd.getUniquePropOnReferenceSharers() != null) {
                            // This set is used only to add an extra hint to the log when the
                            // create fails.
                            uniqueCreates.add(indexName);
                        }
                    }
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to drop existing indexes");
            }

            // All drops run before any adds, so an index re-created under its old name does not
            // collide with the existing one.
            for (String dropText : drops) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to drop this index: " + dropText);
                    }
                    // The same Statement is reused for every step. A failure on one step is logged
                    // and the loop moves on to the next.
                    parent.executeUpdate(s, dropText);
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful drop");
                    }
                } catch (SQLException sqle) {
                    // Rational assumption: error means "index does not exist"
                    // Of course, that means that a different error will also be ignored...

                    DbCImpl.logger.error("Couldn't drop index '" + dropText +
                    "'; assuming no problem and continuing.  'Does not exist' failures are not a problem.");
                    DbCImpl.logger.error("Reason for drop failure: " + sqle.toString());
                }
            }

            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to add special indexes");
            }

            // NOTE: the special indexes are not checked for equality with existing ones.

            for (String addText : adds) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to add this index: " + addText);
                    }
                    // These adds include the mixinIndex_table INSERTs and the special, ACL,
                    // permission and mixin indexes. A failed add leaves no record here of what
                    // failed.
                    parent.executeUpdate(s, addText);
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful add");
                    }
                } catch (SQLException sqle) {
                    DbCImpl.logger.error("Couldn't add index '" + addText +"'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to add property indexes");
            }
            
            // Now, add the property indexes we've generated:
            
            for (String indexName : propertyIxAdds.keySet()) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to add this index: " + propertyIxAdds.get(indexName));
                    }
                    // Property indexes run last, after every special index, and in HashMap order,
                    // so the order among them is not fixed.
                    parent.executeUpdate(s, propertyIxAdds.get(indexName));
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful add");
                    }
                } catch (SQLException sqle) {
                    // If we can't create the index, don't update the propdesc table.
                    // Remove the update so we don't mark it as having succeeded...
                    propdescUpdates.remove(indexName);
                    
                    // Continue anyway.
                    DbCImpl.logger.error("Couldn't add index '" + propertyIxAdds.get(indexName) +"'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());

                    if (uniqueCreates.contains(indexName)) {
                        DbCImpl.logger.error("Note: This index is used in duplicate value enforcement.  Create failure may mean duplicate values already exist for this property.");
                    }
                }
            }

            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to update propdescs");
            }

            // added all necessary indexes; note in property table what we've created:
            for (String updateStatement : propdescUpdates.values()) {
                try {
                    parent.executeUpdate(s, updateStatement);
                } catch (SQLException sqle) {
                    // This is an unexpected failure mode, so warrants a log message but
                    // we keep going anyway.
                    DbCImpl.logger.error("Couldn't update: '" + updateStatement + "'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: successfully updated propdescs");
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers never see a KVException from this
            // method. Drops or adds already executed stay in effect.
            DbCImpl.logger.error("resetIndexes failed with this exception: " + e.toString());
        } finally {
            // Both resources are closed even on failure. rs may already be closed by line 95.
            try { if (rs != null) rs.close();} catch (SQLException ignore) {}
            try { if (s != null) s.close();} catch (SQLException ignore) {}
        }
    }

    /**
     * This builds the element's path from the root down using local names only. For example, a
     * property under a class under classes gives "/classes/class/property". It returns "" if
     * anything throws.
     */
    private String getChangePath(Element elementToChange) {
        try {
            String path = "/" + elementToChange.getName();
            Element parent = elementToChange.getParentElement();
            while (parent != null) {
                path = "/" + parent.getName() + path;
                parent = parent.getParentElement();
            }
            return path;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * This is a whitelist of schema paths that a change may touch for the given action. "add" and
     * "delete" share one set, "replace" has its own, and any other action returns false.
     */
    private boolean isLegalChangePath(String changePath, String changeAction)                     throws KVException {
        if (changeAction.equals("add") || changeAction.equals("delete")) {
            if (changePath.equals("/classes/class")) {
                return true;
            }
            if (changePath.equals("/classes/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/classType/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/label") ||
                changePath.equals("/classes/class/labelPlural") ||
                changePath.equals("/classes/class/help"))
                return true;
            if (changePath.equals("/classes/mixin/label") ||
                changePath.equals("/classes/mixin/help"))
                return true;

            // Within classType, menuItems items themselves may only be added, while their labels
            // may be added or deleted.
            if (changePath.startsWith("/classes/class/classType")) {
                if ((changePath.equals("/classes/class/classType")) ||
                    (changePath.equals("/classes/class/classType/mixin")) ||
                    (changePath.equals("/classes/class/classType/class")) ||
                    (changePath.equals("/classes/class/classType/mixin/property")) ||
                    (changePath.equals("/classes/class/classType/class/property")))
                    return true;
                if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural")))
                    return true;
                // A whole menu item under a classType property can be added but not deleted here.
                if (changeAction.equals("add")) {
                    if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item")) ||
                        (changePath.equals("/classes/class/classType/class/property/menuItems/item")))
                        return true;
                }
            }
            if (changePath.startsWith("/classes/class/property") ||
                changePath.startsWith("/classes/mixin/property")) {
                if ((changePath.equals("/classes/class/property")) ||
                    (changePath.equals("/classes/mixin/property")))
                    return true;       
                if ((changePath.equals("/classes/class/property/label")) ||
                    (changePath.equals("/classes/mixin/property/label")) ||
                    (changePath.equals("/classes/class/property/help")) ||
                    (changePath.equals("/classes/mixin/property/help")))
                    return true;
                if ((changePath.equals("/classes/class/property/readRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/readRestrictions")) ||
                    (changePath.equals("/classes/class/property/writeRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/writeRestrictions")))
                    return true;
                if (changePath.startsWith("/classes/class/property/type") ||
                    changePath.startsWith("/classes/mixin/property/type")) {

                    if ((changePath.equals("/classes/class/property/type/legalTargetClassOrMixin")) ||
                        (changePath.equals("/classes/mixin/property/type/legalTargetClassOrMixin")) ||
                        (changePath.equals("/classes/class/property/type/legalTargetClassOrMixin/legalTarget")) ||
                        (changePath.equals("/classes/mixin/property/type/legalTargetClassOrMixin/legalTarget")) ||
                        (changePath.equals("/classes/class/property/type/schema")) ||
                        (changePath.equals("/classes/mixin/property/type/schema")))
                        return true;
                    if ((changePath.equals("/classes/class/property/type/alsoIncludeReferenceTargets/action")) ||
                        (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceTargets/action")) ||
                        (changePath.equals("/classes/class/property/type/alsoIncludeReferenceHolder/action")) ||
                        (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceHolder/action")) ||
                        (changePath.equals("/classes/class/property/type/vetoWithoutWhatIReference/action")) ||
                        (changePath.equals("/classes/mixin/property/type/vetoWithoutWhatIReference/action")) ||
                        (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action")) ||
                        (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action")))
                        return true;
                    if ((changePath.equals("/classes/class/property/type/menuItems/item")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                        (changePath.equals("/classes/class/property/type/menuItems/item/label")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item/label")) ||
                        (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural")))
                        return true;
                    // Whole menuItems and items can be added. Deleting is limited to an item's
                    // value, in the branch below.
                    if (changeAction.equals("add")) {
                        if ((changePath.equals("/classes/class/property/type/menuItems")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems")) || 
                            (changePath.equals("/classes/class/property/type/menuItems/item")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems/item")))
                            return true;
                    }
                    if (changeAction.equals("delete")) {
                        if ((changePath.equals("/classes/class/property/type/menuItems/item/value")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems/item/value")))
                            return true;
                    }
                }
            }
        } else if (changeAction.equals("replace")) {
            // Everything under capabilities is replaceable, at any depth, for class and for class
            // properties.
            if (changePath.startsWith("/classes/class")) {
                if (changePath.startsWith("/classes/class/capabilities") ||
                    changePath.startsWith("/classes/class/property/capabilities") ||
                    changePath.equals("/classes/class/property/auditReportable"))
                    return true;
                if ((changePath.equals("/classes/class/label")) ||
                    (changePath.equals("/classes/class/labelPlural")) ||
                    (changePath.equals("/classes/class/help")) ||
                    (changePath.equals("/classes/class/applicationData")) ||
                    (changePath.equals("/classes/class/property/label")) ||
                    (changePath.equals("/classes/class/property/labelPlural")) ||
                    (changePath.equals("/classes/class/property/help")) ||
                    (changePath.equals("/classes/class/property/applicationData")) ||
                    (changePath.equals("/classes/class/property/default")) ||
                    (changePath.equals("/classes/class/property/readRestrictions")) ||
                    (changePath.equals("/classes/class/property/writeRestrictions")) ||
                    (changePath.equals("/classes/class/property/type/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural")))
                    return true;
                if ((changePath.equals("/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/readRestrictions")) ||
                    (changePath.equals("/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/writeRestrictions")))
                    return true;    
                if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/help")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/help")))
                    return true;
            } else if (changePath.startsWith("/classes/mixin")) {
                // Mixins have no mixin-level capabilities path here, only property capabilities.
                if (changePath.startsWith("/classes/mixin/property/capabilities") ||
                    changePath.equals("/classes/mixin/property/auditReportable"))
                    return true;
                if ((changePath.equals("/classes/mixin/label")) ||
                    (changePath.equals("/classes/mixin/help")) ||
                    (changePath.equals("/classes/mixin/property/label")) ||
                    (changePath.equals("/classes/mixin/property/labelPlural")) ||
                    (changePath.equals("/classes/mixin/property/help")) ||
                    (changePath.equals("/classes/mixin/property/applicationData")) ||
                    (changePath.equals("/classes/mixin/property/default")) ||
                    (changePath.equals("/classes/mixin/property/readRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/writeRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item/label")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural")))
                    return true;
               
            }
        }
        return false;
    }

    /**
     * This replaces one child of a property definition in place, then re-validates the whole
     * property. It returns true only when the change makes the property required.
     */
    private boolean updatePropertyDefinition(Element propElement,
                                             Element existingElement,
                                             Element replaceElement)
                                                throws KVException {
        boolean causesInstanceChange = false;
        
        String replaceName = replaceElement.getName();
        // The replacement must have the same element name as the element it replaces. Otherwise
        // error 1031 is thrown before anything is changed.
        if (!replaceName.equals(existingElement.getName())) {
            DbCImpl.logger.error("modifySchema: replace element mismatch for " + replaceName);
            throw new KVException(1031, "replace element mismatch for " + replaceName);
        }
        
        // get parent element of the element being replaced.
        Element parentElt = existingElement.getParentElement();

        // handle any special cases
        // 
        // 'replaceElement' is the definition that should replace the previous matching definition
        // (the 'existingElement').  So lang="en" coming in on replaceElement would
        // replace the lang="en" on existingElement. This is a generic case.
        //
        // Handle any special-case replaces first.
        //
        if (replaceName.equals("final")   ||
            replaceName.equals("required") ||
            replaceName.equals("generated") ||
            replaceName.equals("searchable") ||
            replaceName.equals("sortable") ||
            replaceName.equals("editableWhenLocked") ||
            replaceName.equals("default") || 
            replaceName.equals("applicationData") ||
            replaceName.equals("readRestrictions") || 
	    replaceName.equals("writeRestrictions")) {
            
            // Flag-like elements are swapped only when the trimmed text differs, ignoring case, or
            // when the new text is empty. So "True" replacing "true" leaves the existing element
            // in place.
            if (!replaceElement.getTextTrim().equalsIgnoreCase(existingElement.getTextTrim()) ||
                replaceElement.getTextTrim().length() == 0) {
                existingElement.detach();           // detach it...
                // The clone is appended at the end of the parent's children, so the replaced
                // element moves after its siblings. The clone is detached before addContent, which
                // refuses content that already has a parent.
                parentElt.addContent(((Element) replaceElement.clone()).detach());
            }
            // If the replacement makes the property required, then we must set the flag
            if (replaceElement.getName().equals("required")) {
                // Only a replacement that makes the property required counts as an instance
                // change. Turning required off, or changing any other element, leaves the return
                // value false.
                boolean isRequired = JDOMUtil.parseBoolean(replaceElement.getTextTrim());
                if (isRequired) {
                    causesInstanceChange = true;
                }
            }
            
        } else if (replaceName.equals("label") ||
            replaceName.equals("labelPlural") ||
            replaceName.equals("help"))
        {
            // See if there is any other elements with the same name, if so assume that they
            // are i18n
            if (parentElt.getChildren(replaceElement.getName()).size() != 1) {
                // need to be careful and make sure this is not a resource, or a duplicate lang
                if (replaceElement.getAttributeValue("resource") != null) {
                    String msg = replaceElement.getName() +
                                " element of type resource must be the only one on property " +
                                propElement.getAttributeValue("name");
                    DbCImpl.logger.error(msg);
                    throw new KVException(1031, msg);
                }
		
                // A language change must not duplicate a language that is already present
                if (!replaceElement.getAttributeValue("lang", Namespace.XML_NAMESPACE).equals(
                		existingElement.getAttributeValue("lang", Namespace.XML_NAMESPACE))) {
                	
                	// This looks for a sibling that already carries the incoming xml:lang. If one
                	// is found, the replace would leave two elements for one language.
                	if (null != JDOMUtil.selectElement(parentElt, replaceElement.getName() + 
                			"[@xml:lang='" + replaceElement.getAttributeValue("lang", 
                			Namespace.XML_NAMESPACE) + "']")) {
                		String msg = replaceElement.getName() +
                		" replace would result in duplicate for " + 
                		replaceElement.getName() + " on property " +
                		propElement.getAttributeValue("name");
                		DbCImpl.logger.error(msg);
                		throw new KVException(1031, msg);
                	}
                }
            
            }
            existingElement.detach(); // detach it...
            parentElt.addContent(((Element) replaceElement.clone()).detach()); 
            
        } else if (replaceElement.getName().equals("auditReportable")) {
            // Only a change of the enabled value is accepted. Replacing with the same value
            // throws.
            if (replaceElement.getAttributeValue("enabled").equals(existingElement.getAttributeValue("enabled"))) {
                throw new IllegalArgumentException("Not supported: auditReportable changes other than enable");
            }
            
            existingElement.detach();
            parentElt.addContent(((Element) replaceElement.clone()).detach());
            
        } else {
            // Throw an exception
            throw new IllegalArgumentException("Not supported for replace: " + replaceElement.getName());
        }   
        
        //Even if this is a delete operation in the actual xml, we want to know if the final propdesc would be valid to index
        String definedIn = parentElt.getAttributeValue("name");
        KVMixin definedInMixin = parent.getMixin(definedIn);
        // The descriptor is built only so that the changed definition is checked. The object is
        // discarded, and any exception from the constructor reaches the caller after the XML has
        // already been changed.
        new KVPropDesc("(validate)", propElement, definedInMixin == null ? false : definedInMixin.isMultiValued());

        return causesInstanceChange;
    }
}
