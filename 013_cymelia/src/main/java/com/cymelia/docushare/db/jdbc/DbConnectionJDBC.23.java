package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs schema changes against the JDBC store: validates a batch of class, property and link
 * changes, then rebuilds DSObject_table when columns change.
 */
public class DbConnectionJDBC implements DbConnection {

    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;
    private Connection c;

    // the last query handed to the database, so it can be reported when an exception occurs
    public String currentQuery = null;

    /**
     * Applies a batch of schema changes. Change types: 1 create class, 2 remove class, 3 edit
     * class, 4 edit property descriptors, 5 create link, 6 remove link, 7 edit link. All
     * cross-change checks run before anything is written, so a conflicting batch fails with
     * nothing applied.
     */
    public DSModifySchemaReport modifySchema(
            DbConnection.SchemaChangeElement[] changes,
            DbMembership caller,
            boolean systemInAdminMode)
            throws DatabaseException, DSAuthorizationException, DSBadStateException {
        // Is this just a linkDesc change?  If so, there's much less to do.
        boolean doingClassOrPropChange = false;
        // Link-only batches never force a main table rebuild; this flag decides whether link data
        // is saved and reloaded.
        boolean doingLinkChange = false;

        // validate the requested changes against each other before applying any of them
        for (int i = 0; i < changes.length; ++i) {
            // class create: the name must be short enough, unused, not the "File" alias,
            // and not created twice or otherwise changed in the same request
            if (changes[i].changeType == 1) {
                // Class names longer than 32 characters are rejected with code 1530 before any
                // other check.
                if ((changes[i].newClass.name).length() > 32) {
                    throw new DatabaseException(
                            1530,
                            "This name exceeds 32 characters: " + changes[i].newClass.name);
                }
                doingClassOrPropChange = true;
                // Checked against the currently loaded classes, so a name removed earlier in the
                // same batch still counts as existing.
                if (getClasses().get(changes[i].newClass.name) != null) {
                    throw new DatabaseException(
                            1506,
                            "Can't create this class because it exists already: " + changes[i].newClass.name);
                }
                // "File" is reserved as an alias of the Document class
                if (changes[i].newClass.name.equals("File")) {
                    throw new DatabaseException(
                            1506, "File is already used as an alias for the Document class.");
                }
                // check for duplicate creates, or creates and other changes to the same class
                for (int j = 0; j < changes.length; ++j) {
                    // A class created in this batch may not appear in any other change of the
                    // batch, whether as a create or as the target of a remove or edit.
                    if (j != i) {
                        if (changes[j].changeType == 1
                                && changes[j].newClass.name.equals(changes[i].newClass.name)) {
                            throw new DatabaseException(
                                    1505, "Duplicate creates: " + changes[j].newClass.name);
                        }
                        if (changes[j].changeType != 1
                                && changes[j].className.equals(changes[i].newClass.name)) {
                            throw new DatabaseException(
                                    1507,
                                    "Cannot create and modify a class at the same time: " + changes[i].newClass.name);
                        }
                    }
                }
            }
            // class remove: no other change may touch the same class
            if (changes[i].changeType == 2) {
                doingClassOrPropChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    // Any other change naming this class, of any type, conflicts with its removal.
                    if (j != i && changes[j].className.equals(changes[i].className)) {
                        throw new DatabaseException(
                                1507, "Cannot remove and also edit a class: " + changes[i].className);
                    }
                }
            }
            // class edit: the same class can't be edited twice
            if (changes[i].changeType == 3) {
                doingClassOrPropChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i
                            && changes[j].changeType == 3
                            && changes[j].className.equals(changes[i].className)) {
                        throw new DatabaseException(
                                1507, "Cannot submit two changes to the same class: " + changes[i].className);
                    }
                }

            }
            // property edit: no property may appear twice among the modify, add and remove lists
            if (changes[i].changeType == 4) {
                // Names from modify, add and remove share one list, so a property may appear only
                // once across all three arrays of this change.
                doingClassOrPropChange = true;
                // ArrayList of strings
                ArrayList containsTester = new ArrayList();
                // check for duplicate modifys
                if (changes[i].modify != null) {
                    for (int j = 0; j < changes[i].modify.length; ++j) {
                        if (containsTester.contains(changes[i].modify[j].getName())) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].modify[j].getName());
                        }

                        // Type 1 is treated as an integer descriptor here; the cast depends on
                        // that.
                        if (changes[i].modify[j].getType() == 1) {
                            DSIntegerPropDesc ipd = (DSIntegerPropDesc) changes[i].modify[j];
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Here's the name of an integer property to be modified: "
                                                + ipd.getName()
                                                + " and here's its min: "
                                                + ipd.getMinValue()
                                                + " and here's its max: "
                                                + ipd.getMaxValue());
                            }
                        }

                        containsTester.add(changes[i].modify[j].getName());
                    }
                }
                // check for duplicate adds
                if (changes[i].add != null) {
                    for (int j = 0; j < changes[i].add.length; ++j) {
                        if (containsTester.contains(changes[i].add[j].getName())) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].add[j].getName());
                        }
                        containsTester.add(changes[i].add[j].getName());
                    }
                }
                // check for duplicate removes
                if (changes[i].remove != null) {
                    for (int j = 0; j < changes[i].remove.length; ++j) {
                        // Remove entries are compared as given, so "Class.prop" and "prop" for the
                        // same property are not caught as duplicates here.
                        if (containsTester.contains(changes[i].remove[j])) {
                            throw new DatabaseException(
                                    1507,
                                    "Prop Desc editing cannot edit the same property in two places: "
                                            + changes[i].remove[j]);
                        }
                        containsTester.add(changes[i].remove[j]);
                    }
                }
            }
            // link create: make sure it doesn't already exist.
            if (changes[i].changeType == 5) {
                doingLinkChange = true;
                // Existing link types are checked against the loaded links; a duplicate create
                // within the batch is caught by the loop below.
                if (getLinks().get(changes[i].newLinkDesc.linkType) != null) {
                    throw new DatabaseException(
                            1531,
                            "Can't create this linkType because it exists already: " + changes[i].newLinkDesc.linkType);
                }
                // check for duplicate creates, or creates and other changes to the same link
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i) {
                        if (changes[j].changeType == 5
                                && changes[j].newLinkDesc.linkType.equals(changes[i].newLinkDesc.linkType)) {
                            throw new DatabaseException(
                                    1505, "Duplicate creates: " + changes[j].newLinkDesc.linkType);
                        }
                        // A link created in this batch may not also be removed (6) or edited (7)
                        // in the same batch.
                        if ((changes[j].changeType == 6
                                        || changes[j].changeType == 7)
                                && changes[j].linkType.equals(changes[i].newLinkDesc.linkType)) {
                            throw new DatabaseException(
                                    1507,
                                    "Cannot create and modify or remove a linkDescriptor at the same time: "
                                            + changes[i].newLinkDesc.linkType);
                        }
                    }
                }
            }
            // link remove: the same link can't also be edited
            if (changes[i].changeType == 6) {
                doingLinkChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    // Only edits conflict with a remove; a second remove of the same link is not
                    // rejected here.
                    if (j != i
                            && changes[j].changeType == 7
                            && changes[j].linkType.equals(changes[i].linkType)) {
                        throw new DatabaseException(
                                1507, "Cannot remove and also edit a linkDescriptor: " + changes[i].linkType);
                    }

                }
            }
            // link edit: the same link can't be edited twice
            if (changes[i].changeType == 7) {
                doingLinkChange = true;
                for (int j = 0; j < changes.length; ++j) {
                    if (j != i
                            && changes[j].changeType == 7
                            && changes[j].linkType.equals(changes[i].linkType)) {
                        throw new DatabaseException(
                                1507,
                                "Cannot submit two changes to the same linkDescriptor: " + changes[i].linkType);
                    }
                }
            }
        }

        // Working copy of the schema. Changes are applied to it in memory and only written out
        // after every database check passes.
        Map finalClasses = _loadClasses();
        // keeping a list of classes to be added for the NextId
        ArrayList addedTheseClasses = new ArrayList();
        // these are classes that are physically removed
        ArrayList removedTheseClasses = new ArrayList();

        // names of the classes whose instances must not be records, because their
        // columns are dropped or change type
        HashSet recordAffectedClasses = new HashSet();
        // we'll use the winners and newbees lists to see what makes it over to the new table
        ArrayList winners = new ArrayList();
        // Fully qualified "Class.prop" names of new properties; each gets a fresh column in the
        // rebuilt table.
        ArrayList newbees = new ArrayList();
        // new list of those strings to delete from the stringTable
        ArrayList losingStrings = new ArrayList();
        // new list of those strings to clone - ArrayList of string triplets
        ArrayList clonedStrings = new ArrayList();
        // menu values dropped from menu properties - changingClass    changingProp    changingValue
        ArrayList losingSVMenuValues = new ArrayList();
        // Each entry holds { className, propName, menuValue } for menu values dropped from a
        // multi-valued menu property.
        ArrayList losingMVMenuValues = new ArrayList();
        // new aggregator : final link list
        Map finalLinkDescs = _loadLinkDescs();
        // list of removed linkType names
        ArrayList removedTheseLinks = new ArrayList();
        // Set by any change that adds, removes or resizes a column. When true, DSObject_table is
        // rebuilt through a temporary table, and admin mode is required.
        boolean doMainTableChange = false;

        // Fully qualified names whose DSProp_table rows are deleted once the new table is built.
        ArrayList losingMVProperties = new ArrayList();
        // Existing properties changed from optional to required; instances with no value get the
        // default.
        ArrayList newlyRequiredProps = new ArrayList();
        // Newly added properties that are required; every existing instance of the class is
        // affected.
        ArrayList newRequiredProps = new ArrayList();
        // iterate over the classes, and the propDescs and if it's the declaredClassName, add it to the winners list
        for (Iterator iter = finalClasses.values().iterator(); iter.hasNext(); ) {
            DbClass nextClass = (DbClass) iter.next();
            for (int i = 0; i < nextClass.propDescs.length; ++i) {
                // Only a property's declaring class contributes it, so an inherited property is
                // counted once, as a column of its declaring class.
                if (nextClass.name.equals(nextClass.propDescs[i].getDeclaredClassName())) {
                    winners.add(nextClass.name + "." + nextClass.propDescs[i].getName());
                }
            }
        }

        for (int i = 0; i < changes.length; ++i) {
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: doing change #" + changes[i].changeType);
            }
            switch (changes[i].changeType) {
                // edit class
                case 3 :
                    {
	                    // Edits the class-level settings and keeps the current propDescs.
	                    // Instantiable, link types and canBeRecord always take the requested
	                    // values; cloneable and displaySequence keep their current values unless
	                    // the change asks otherwise.
	                    DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
	                    boolean cloneable =
	                            (changes[i].careAboutCloneable ? changes[i].cloneable : classToChange.cloneable);
	                    DSDisplaySequence[] displaySequence = classToChange.displaySequence;
	                    if (changes[i].careAboutDisplaySequence) {
	                        if (changes[i].removeDisplaySequence) {
	                            displaySequence = null;
	                        } else {
	                            // With careAboutDisplaySequence set but no removal and no sequence
	                            // given, the current sequence is kept.
	                            if (changes[i].displaySequence != null) {
	                                displaySequence = changes[i].displaySequence;
	                            }
	                        }
	                    }
	                    DbClass replacementClass =
	                            new DbClass(
	                                    classToChange.name,
	                                    classToChange.originalName,
	                                    classToChange.clonedFrom,
	                                    changes[i].instantiable,
	                                    classToChange.system,
	                                    cloneable,
	                                    classToChange.propDescs,
	                                    changes[i].sourceLinkTypes,
	                                    changes[i].destinationLinkTypes,
	                                    changes[i].containerLinkTypes,
	                                    displaySequence,
	                                    changes[i].canBeRecord);
	                    // Replaces the entry in the working map only; nothing is written yet.
	                    finalClasses.put(changes[i].className, replacementClass);                	
                    }
                    break;
                    
                // edit the property descriptors of a class
                case 4 :
                    // first modify the ones the user says are changing.
                    if (changes[i].modify != null && changes[i].modify.length > 0) {
                        for (int j = 0; j < changes[i].modify.length; ++j) {
                            // The class is looked up on every pass because earlier passes in this
                            // change may have replaced its propDescs array.
                            DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);

                            // make sure the thing is what they say
                            DSPropDesc currentPropDesc = null;
                            int currentPropDescIndex = 0;
                            // The last match wins if two descriptors share a name.
                            for (int k = 0; k < classToChange.propDescs.length; ++k) {
                                if (classToChange
                                        .propDescs[k]
                                        .getName()
                                        .equals(changes[i].modify[j].getName())) {
                                    currentPropDescIndex = k;
                                    currentPropDesc = classToChange.propDescs[k];
                                }
                            }

                            // A modify may only name a property the class already has (code 1507).
                            if (currentPropDesc == null) {
                                throw new DatabaseException(
                                        1507,
                                        "Can't modify this property: "
                                                + changes[i].modify[j].getName()
                                                + " because it's not in this class: "
                                                + changes[i].className);
                            }

                            // if you're trying to change the size of a string property, it must not be making
                            // it smaller, or storing records will fail.
                            if (isStringLike(currentPropDesc.getType())
                                    && ((DSStringPropDesc) currentPropDesc).size()
                                            > ((DSStringPropDesc) changes[i].modify[j]).size()) {
                                throw new DatabaseException(
                                        1507,
                                        "Can't modify a string property and make it shorter, "
                                                + "as in this attempted property change: "
                                                + changes[i].modify[j].getName());
                            }

                            // if the datatype and multivaluedness stay the same, we can just modify it,
                            // otherwise we have to turn it into an add and a remove.
                            if (currentPropDesc.getType() == changes[i].modify[j].getType()
                                    && currentPropDesc.isMultiValued()
                                            == changes[i].modify[j].isMultiValued()) {
                                // a string-like property that gets bigger needs the main table rebuilt
                                if (isStringLike(currentPropDesc.getType())
                                        && ((DSStringPropDesc) currentPropDesc).size()
                                                < ((DSStringPropDesc) changes[i].modify[j]).size()) {
                                    // I just have to set something to force the MainTableChange
                                    doMainTableChange = true;
                                    // You just have to create a new propDesc from the old one and the
                                    // new size
                                    DSStringPropDesc replacementDesc =
                                            new DSStringPropDesc(
                                                    currentPropDesc.getType(),
                                                    currentPropDesc.getName(),
                                                    currentPropDesc.getDeclaredClassName(),
                                                    currentPropDesc.isSystem(),
                                                    currentPropDesc.isReadOnly(),
                                                    currentPropDesc.isMultiValued(),
                                                    currentPropDesc.isRequired(),
                                                    currentPropDesc.isSearchable(),
                                                    currentPropDesc.isBasicIdentifier(),
                                                    currentPropDesc.isVisible(),
                                                    currentPropDesc.isExternal(),
                                                    currentPropDesc.isExternalReadonly(),
                                                    ((DSStringPropDesc) changes[i].modify[j]).size());
                                    // A modify with no default keeps the current default.
                                    if (changes[i].modify[j].getDefaultValue() == null) {
                                        replacementDesc.setDefaultValue(
                                                currentPropDesc.getDefaultValue());
                                    } else {
                                        replacementDesc.setDefaultValue(
                                                changes[i].modify[j].getDefaultValue());
                                    }
                                    // trying to replace the old one with the new one.
                                    DSPropDesc[] propDescs =
                                            new DSPropDesc[classToChange.propDescs.length];
                                    for (int m = 0; m < classToChange.propDescs.length; ++m) {
                                        if (m != currentPropDescIndex) {
                                            propDescs[m] = classToChange.propDescs[m];
                                        } else {
                                            propDescs[m] = replacementDesc;
                                        }
                                    }
                                    // A new array is assigned, so other holders of the old array
                                    // do not see the replacement.
                                    classToChange.propDescs = propDescs;
                                } else {
                                    // it really is trivial so just do the thing
                                    if (logger.isDebugEnabled()) {
                                        logger.debug(
                                                "Trivial EDIT_CLASS_PROPDESCS modify: "
                                                        + changes[
                                                                i].modify[
                                                                j]
                                                                .getName());
                                    }
                                    // A trivial modify writes straight into the existing array.
                                    classToChange.propDescs[currentPropDescIndex] = changes[i].modify[j];
                                }
                            } else {
                                // it's not trivial, so add it to the add/remove list
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "NON-Trivial EDIT_CLASS_PROPDESCS modify: "
                                                    + changes[i].modify[j].getName());
                                }
                                // Changing a property's type or multi-valuedness rebuilds its
                                // column, so records of the class would change.
                                recordAffectedClasses.add(classToChange.name);
                                
                                // extend the add list with this property
                                ArrayList newAddList = new ArrayList();
                                // The add and remove arrays of this change are rebuilt to include
                                // this property. The remove and add branches further down then
                                // process it as a removal followed by an addition.
                                if (changes[i].add != null) {
                                    for (int k = 0; k < changes[i].add.length; ++k) {
                                        newAddList.add(changes[i].add[k]);
                                    }
                                }
                                newAddList.add(changes[i].modify[j]);

                                // update the remove list as well - add this one
                                ArrayList newRemoveList = new ArrayList();
                                if (changes[i].remove != null) {
                                    for (int k = 0; k < changes[i].remove.length; ++k) {
                                        newRemoveList.add(changes[i].remove[k]);
                                    }
                                }
                                // use the full name so you don't affect other classes
                                newRemoveList.add(changes[i].modify[j].getFullName());
                                // finally redo the add and remove lists
                                changes[i].add =
                                        (DSPropDesc[])
                                                (newAddList.toArray(
                                                        new DSPropDesc[newAddList.size()]));
                                changes[i].remove =
                                        (String[])
                                                (newRemoveList.toArray(
                                                        new String[newRemoveList.size()]));                              	
                            } // this handles the non-trivial 'copy' to the add/remove list
                            
                            // note the menu values that a menu property without a default loses
                            if (currentPropDesc.getType() == 20
                                    && changes[i].modify[j].getDefaultValue() == null) {
                                String[] currentMenuItems =
                                        ((DSMenuPropDesc) currentPropDesc).getMenuItems();
                                String[] newMenuItems =
                                        ((DSMenuPropDesc) changes[i].modify[j]).getMenuItems();

                                // Example: current items {a, b, c} and new items {a, c} record "b"
                                // as a losing value.
                                for (int curr = 0; curr < currentMenuItems.length; ++curr) {
                                    // run through the current ones, and note those not in the new list
                                    boolean foundIt = false;
                                    for (int next = 0; next < newMenuItems.length; ++next) {
                                        if (currentMenuItems[curr].equals(newMenuItems[next])) {
                                            foundIt = true;
                                            break;
                                        }
                                    }

                                    if (!foundIt) {
                                        // the MV case
                                        if (changes[i].modify[j].isMultiValued()) {
                                            losingMVMenuValues.add(
                                                    new String[] {
                                                        changes[i].className,
                                                        changes[i].modify[j].getName(),
                                                        currentMenuItems[curr] });
                                        } else {
                                            // the SV case
                                            losingSVMenuValues.add(
                                                    new String[] {
                                                        changes[i].className,
                                                        changes[i].modify[j].getName(),
                                                        currentMenuItems[curr] });
                                        }
                                    }
                                } // for each current menuitem...
                            } // if menuchangecase and no default value

                            // If it's going from not-required to required, throw the property on the list
                            if (!currentPropDesc.isRequired() && changes[i].modify[j].isRequired()) {
                                newlyRequiredProps.add(changes[i].modify[j]);
                            }                            
                        } // for each of the properties in this modify
                    } // if modify isn't empty


                    // Removal runs before addition, so a non-trivial modify drops the old
                    // descriptor before the new one with the same name is added.
                    if (changes[i].remove != null && changes[i].remove.length > 0) {
                        // I just have to set something to force the MainTableChange
                        doMainTableChange = true;
                        DbClass removedClass = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < changes[i].remove.length; ++j) {
                            // remove from the winners and add to the recordAffectedClasses list
                            String removeLongName = (changes[i].remove[j]);
                            // Short names are qualified with this change's class; e.g. "title"
                            // under class "Report" becomes "Report.title".
                            if (removeLongName.indexOf(".") == -1) {
                                removeLongName =
                                        (changes[i].className + "." + changes[i].remove[j]);
                            }
                            // A name not in winners gives indexOf -1, and ArrayList.remove(-1)
                            // then throws IndexOutOfBoundsException, so every removed name must be
                            // a property this class declares.
                            winners.remove(winners.indexOf(removeLongName));
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Next EDIT_CLASS_PROPDESCS, removing "
                                                + changes[i].remove[j]);
                            }
                            recordAffectedClasses.add(removedClass.name);
                        }
                    
                        // now make a new list with those pieces remaining
                        // and change the changed class entry
                        ArrayList newPropDescs = new ArrayList();
                        DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < classToChange.propDescs.length; ++j) {
                            // keep only the not found ones
                            boolean keepThisOne = true;
                            for (int k = 0; k < changes[i].remove.length; ++k) {
                                // Matches either the qualified or the short form of the name.
                                if (changes[i].remove[k].equals(
                                                changes[i].className
                                                        + "."
                                                        + classToChange.propDescs[j].getName())
                                        || changes[i].remove[k].equals(
                                                classToChange.propDescs[j].getName())) {
                                    
                                    // Make sure this isn't one of the system props
                                    if (classToChange.propDescs[j].isSystem()) {
                                        throw new DatabaseException(
                                                1101,
                                                "Cannot remove a system property: "
                                                        + classToChange.propDescs[j].getName());
                                    }
                                    
                                    // Take notice that we found it
                                    keepThisOne = false;
                                    
                                    // MV losers have to be removed from the DSProp table
                                    if (classToChange.propDescs[j].isMultiValued()) {
                                        // Multi-valued values live in DSProp_table rather than in
                                        // a column, so their rows are deleted separately.
                                        losingMVProperties.add(
                                                classToChange.name
                                                        + "."
                                                        + classToChange.propDescs[j].getName());
                                    }
                                } // if we found a winner to remove
                            } // for the removes

                            if (keepThisOne) {
                                newPropDescs.add(classToChange.propDescs[j]);
                            } else {
                                // the property didn't survive, so its strings can go
                                getRemovedPropStrings(
                                        losingStrings, classToChange, classToChange.propDescs[j]);
                                recordAffectedClasses.add(removedClass.name);
                            }
                        } // for each propdesc in the class to change            		
            
                        // trying to replace the old one with the new one.
                        DSPropDesc[] propDescsAfterRemove =
                                ((DSPropDesc[])
                                        (newPropDescs.toArray(new DSPropDesc[newPropDescs.size()])));
                        // A fresh DbClass carries the reduced propDescs; all other class settings
                        // are kept.
                        DbClass changedClass =
                                new DbClass(
                                        classToChange.name,
                                        classToChange.originalName,
                                        classToChange.clonedFrom,
                                        classToChange.instantiable,
                                        classToChange.system,
                                        classToChange.cloneable,
                                        propDescsAfterRemove,
                                        classToChange.sourceLinkTypes,
                                        classToChange.destinationLinkTypes,
                                        classToChange.containerLinkTypes,
                                        classToChange.displaySequence,
                                        classToChange.canBeRecord);

                        finalClasses.put(changedClass.name, changedClass);
                    } // if remove isn't empty


                    // Additions are checked against the class after this change's removals, so a
                    // non-trivial modify's re-add does not clash with its own old descriptor.
                    if (changes[i].add != null && changes[i].add.length > 0) {
                        // make sure that it's not already there
                        DbClass classToChange = (DbClass) finalClasses.get(changes[i].className);
                        for (int j = 0; j < changes[i].add.length; ++j) {
                            // Adding a name the class already has fails with code 1539.
                            if (classToChange.getPropDesc(changes[i].add[j].getName()) != null) {
                                throw new DatabaseException(
                                        1539, changes[i].add[j].getName());
                            }
                        }

                        // I just have to set something to force the MainTableChange
                        doMainTableChange = true;
                        // add it to the newbees list
                        for (int j = 0; j < changes[i].add.length; ++j) {
                            newbees.add(changes[i].className + "." + changes[i].add[j].getName());
                            // if it's required, add it to the newRequiredProps list
                            if (changes[i].add[j].isRequired()) {
                                newRequiredProps.add(changes[i].add[j]);
                            }
                        }

                        // create a list that includes the new propdescs
                        DSPropDesc[] propDescsAfterAdd =
                                new DSPropDesc[classToChange.propDescs.length + changes[i].add.length];
                        int j;
                        for (j = 0; j < classToChange.propDescs.length; ++j) {
                            propDescsAfterAdd[j] = classToChange.propDescs[j];
                        }

                        // add the new ones to this extra-sized array
                        for (int k = 0; k < changes[i].add.length; ++k) {
                            propDescsAfterAdd[j++] = changes[i].add[k];
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Next EDIT_CLASS_PROPDESCS, adding " + changes[i].add[k].getName());
                            }
                        }

                        // change the changed class entry
                        DbClass changedClass =
                                new DbClass(
                                        classToChange.name,
                                        classToChange.originalName,
                                        classToChange.clonedFrom,
                                        classToChange.instantiable,
                                        classToChange.system,
                                        classToChange.cloneable,
                                        propDescsAfterAdd,
                                        classToChange.sourceLinkTypes,
                                        classToChange.destinationLinkTypes,
                                        classToChange.containerLinkTypes,
                                        classToChange.displaySequence,
                                        classToChange.canBeRecord);
                        finalClasses.put(changedClass.name, changedClass);
                    } // if there are new ones to add
                    break;                    
                    
                // create class
                case 1 :
                    // The new class is placed in the working map as given; its properties all
                    // become newbees, so each gets a column.
                    finalClasses.put(changes[i].newClass.name, changes[i].newClass);
                    addedTheseClasses.add(changes[i].newClass.name);
                    // add all the props to the newbees list
                    DSPropDesc[] newPropDescs = changes[i].newClass.propDescs;
                    for (int j = 0; j < newPropDescs.length; ++j) {
                        newbees.add(changes[i].newClass.name + "." + newPropDescs[j].getName());
                    }
                    // set main table change flag
                    doMainTableChange = true;
                    // the new class gets the strings of the properties it shares with the class it was cloned from:
                    // clonedStrings.add( new String[] { originalClassName, propertyName, newClassName} );
                    String originalClassName = changes[i].newClass.clonedFrom;
                    // Looks up clonedFrom among the current classes; the loop below dereferences
                    // it, so every created class must name an existing class to clone from.
                    DbClass originalClass = (DbClass) (getClasses().get(originalClassName));
                    for (int j = 0; j < newPropDescs.length; ++j) {
                        for (int k = 0; k < originalClass.propDescs.length; ++k) {
                            // for each prop that is the same for the original and the new one
                            if (originalClass
                                    .propDescs[k]
                                    .getName()
                                    .equals(newPropDescs[j].getName())) {
                                // add the prop name string
                                clonedStrings.add(
                                        new String[] {
                                            originalClassName,
                                            newPropDescs[j].getName(),
                                            changes[i].newClass.name
                                        });
                                // add the value strings of a cloned boolean
                                if (originalClass.propDescs[k].getType() == 3) {
                                    clonedStrings.add(
                                            new String[] {
                                                originalClassName,
                                                newPropDescs[j].getName() + ".true",
                                                changes[i].newClass.name
                                            });
                                    clonedStrings.add(
                                            new String[] {
                                                originalClassName,
                                                newPropDescs[j].getName() + ".false",
                                                changes[i].newClass.name
                                            });
                                }
                                // add any menu values for cloned menus
                                if (originalClass.propDescs[k].getType() == 20) {
                                    String[] menuItems =
                                            ((DSMenuPropDesc) originalClass.propDescs[k])
                                                    .getMenuItems();
                                    for (int m = 0; m < menuItems.length; ++m) {
                                        clonedStrings.add(
                                                new String[] {
                                                    originalClassName,
                                                    newPropDescs[j].getName() + "." + menuItems[m],
                                                    changes[i].newClass.name
                                                });
                                    }
                                }
                            }
                        }
                    }
                    break;
                // remove class
                case 2 :
                    // add it to the removed class list and add that class to the recordAffectedClasses list
                    removedTheseClasses.add(changes[i].className);
                    recordAffectedClasses.add(changes[i].className);
                    DbClass removedClass = (DbClass) finalClasses.get(changes[i].className);
                    if (removedClass == null) {
                        throw new DatabaseException(1105, "Class does not exist");
                    }
                    // disallow base class drop
                    if (removedClass.name.equals(removedClass.originalName)) {
                        throw new DatabaseException(1101, "Can't remove a base class");
                    }

                    // the class's own strings go as well
                    losingStrings.add(new String[] { changes[i].className, changes[i].className });
                    finalClasses.remove(changes[i].className);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: removing this class: " + changes[i].className);
                    }

                    // remove all that class's string table entries and all props from the winners list
                    for (int j = 0; j < removedClass.propDescs.length; ++j) {
                        // this is a class-specific prop
                        if (removedClass.name.equals(removedClass.propDescs[j].getDeclaredClassName())) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "removing " + removedClass.propDescs[j].getName());
                            } 
                            
                            winners.remove(
                                    winners.indexOf(
                                            removedClass.name
                                                    + "."
                                                    + removedClass.propDescs[j].getName()));
                            // remove all strings for this property from the stringTable
                            getRemovedPropStrings(losingStrings, removedClass, removedClass.propDescs[j]);
                            
                            // the MV losers have to be removed from the DSProp table
                            if (removedClass.propDescs[j].isMultiValued()) {
                                losingMVProperties.add(
                                        removedClass.name + "." + removedClass.propDescs[j].getName());
                            }
                        }
                    }

                    doMainTableChange = true;
                    break;
                // create link
                case 5 :
                    // No existence check here; the validation pass already rejected a link type
                    // that exists or is created twice.
                    finalLinkDescs.put(changes[i].newLinkDesc.linkType, changes[i].newLinkDesc);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: adding this link: " + changes[i].linkType);
                    }
                    break;
                // remove link
                case 6 :
                    // add it to the removed linkType List
                    removedTheseLinks.add(changes[i].linkType);
                    // Looked up in the working map, so a link created earlier in the same batch
                    // would be found here.
                    DbLinkDesc removedLink = (DbLinkDesc) finalLinkDescs.get(changes[i].linkType);
                    if (removedLink == null) {
                        throw new DatabaseException(
                                1116, "Link does not exist: " + changes[i].linkType);
                    }
                    // System link types can be neither removed nor edited (code 1101).
                    if (removedLink.isSystem()) {
                        throw new DatabaseException(
                                1101, "Can't remove a system link: " + changes[i].linkType);
                    }
                    finalLinkDescs.remove(changes[i].linkType);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: removing this link: " + changes[i].linkType);
                    }
                    break;
                // edit link
                case 7 :
                    // if there's a change, make sure the linkDesc exists
                    DbLinkDesc currentLinkDesc =
                            (DbLinkDesc) finalLinkDescs.get(changes[i].linkType);
                    if (currentLinkDesc == null) {
                        throw new DatabaseException(
                                1116, "Link does not exist: " + changes[i].linkType);
                    }
                    // don't edit the system objects
                    if (currentLinkDesc.isSystem()) {
                        throw new DatabaseException(
                                1101, "Can't edit a system link: " + changes[i].linkType);
                    }
                    // if that's cool, then create the replacement descriptor
                    DbLinkDesc replacementLinkDesc =
                            new DbLinkDesc(
                                    currentLinkDesc.linkType,
                                    currentLinkDesc.system,
                                    changes[i].readOnly,
                                    currentLinkDesc.requiredBySource,
                                    changes[i].multiSources,
                                    changes[i].multiDestinations,
                                    changes[i].indexablePropNames,
                                    changes[i].autoDeleteDestinations,
                                    changes[i].autoInheritPermissions,
                                    currentLinkDesc.addToSourceACL,
                                    currentLinkDesc.cascadeTraverse,
                                    changes[i].export,
                                    changes[i].setsModified,
                                    changes[i].sourcePermissions,
                                    changes[i].destinationPermissions,
                                    changes[i].includeInRecord);
                    finalLinkDescs.put(changes[i].linkType, replacementLinkDesc);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "ModifySchema: editing this link: " + changes[i].linkType);
                    }
                    break;
            }
        }


        // before we go any farther, verify that no text fields have defaults of 4000 characters or more
        for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
            // Type 11 is a text field. A default of 4000 characters or more is rejected (code
            // 1500), including defaults carried over unchanged.
            DbClass nextClass = (DbClass) finalClasses.get((String) iter.next());
            // check each propDesc individually
            DSPropDesc[] propDescs = nextClass.propDescs;
            for (int i = 0; i < propDescs.length; ++i) {
                if (propDescs[i].getType() == 11) {
                    // make sure that you don't exceed the max
                    String defaultValue = (String) propDescs[i].getDefaultValue();
                    if (defaultValue != null
                            && defaultValue.length() >= 4000) {
                        throw new DatabaseException(
                                1500,
                                "The default value of a a text field cannot exceed 4,000 characters.  "
                                        + "Property name is: "
                                        + propDescs[i].getFullName());
                    }
                }
            }
        }


        // Every database check and write below uses this statement; the outer finally closes it
        // and any open result set.
        Statement st = getStatement();
        ResultSet rs = null;
        ArrayList missingMenuPropValues = new ArrayList();
        ArrayList minChanges = new ArrayList();
        ArrayList maxChanges = new ArrayList();
        ArrayList modifySchemaDetails = new ArrayList();
        ArrayList userIndexNames = new ArrayList();

        try {
            // search the link table for any remaining links of the just-dropped
            // removedTheseLinks linkTypes
            for (int i = 0; i < removedTheseLinks.size(); ++i) {
                // A link type can only be dropped once no Link_table rows use it (code 1532).
                int gotOne = 0;
                String removedLinkName = (String) removedTheseLinks.get(i);
                try {
                    // The link name is mapped to its stored id before it is put in the SQL.
                    rs =
                            retryableExecuteQuery(
                                    st,
                                    "SELECT /* modifySchema_linkCount */ "
                                            + b.sqlHint("modifySchema_linkCount") 
                                            + " count(linkType) as linkCount FROM Link_table "
                                            + "WHERE linkType = '"
                                            + LinkIDMapper.fromLinkName(removedLinkName)
                                            + "'");
                    if (rs.next()) {
                        gotOne = rs.getInt("linkCount");
                    }                        
                    // and close it
                    rs.close();
                    rs = null;
                    // if any are left, the link type can't go
                    if (gotOne != 0) {
                        throw new DatabaseException(
                                1532,
                                "There are still links of type " + removedLinkName);
                    }
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1502,
                            "Error: trying to see if there were any instances of " + removedLinkName,
                            sqle);
                }
            }

            // have to check for pairs of menus, one in the current list and one in old list
            // if the new list doesn't contain the old item, remember it
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                // Compares every working class with its loaded version to find menu items that
                // disappeared, whatever change caused it.
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            // Both sides must be menus; a type change to or from menu is not
                            // compared here.
                            if (newClass.propDescs[i].getType() == 20) {
                                // only compare when both are menus, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 20) {
                                    break;
                                }
                                DSMenuPropDesc oldMenuPropDesc = (DSMenuPropDesc) oldClass.propDescs[j];
                                DSMenuPropDesc newMenuPropDesc = (DSMenuPropDesc) newClass.propDescs[i];

                                String[] oldMenuItems = oldMenuPropDesc.getMenuItems();
                                String[] newMenuItems = newMenuPropDesc.getMenuItems();

                                for (int k = 0; k < oldMenuItems.length; ++k) {
                                    // run through the old ones, and note those not in the new list
                                    boolean foundMatch = false;
                                    for (int l = 0; l < newMenuItems.length; ++l) {
                                        if (newMenuItems[l].equals(oldMenuItems[k])) {
                                            foundMatch = true;
                                            break;
                                        }
                                    }

                                    // the old item was dropped; remember it along with the default value
                                    if (!foundMatch) {
                                        // Only the first element of a multi-valued default is
                                        // used; an empty array or a null default gives "".
                                        Object defaultValue = newMenuPropDesc.getDefaultValue();
                                        String defaultStringValue = "";
                                        if (defaultValue != null) {
                                            if (newMenuPropDesc.isMultiValued()) {
                                                String[] stringArray = (String[]) defaultValue;
                                                if (stringArray.length > 0) {
                                                    defaultStringValue = stringArray[0];
                                                }
                                            } else {
                                                defaultStringValue = (String) defaultValue;
                                            }
                                        }

                                        // Packed as "class.prop.menuValue.default" and split on
                                        // dots later, so a dot in the class, property or menu
                                        // value would misplace the fields.
                                        missingMenuPropValues.add(
                                                className
                                                        + "."
                                                        + propName
                                                        + "."
                                                        + oldMenuItems[k]
                                                        + "."
                                                        + defaultStringValue);
                                    }
                                } // for each oldMenuItem
                            } // if it's a new menu
                        } // if it's the same property
                    } // for each old property
                } // for each new property                
            } // for each class


            if (logger.isDebugEnabled()) {
                logger.debug("Have this many loser SV menu values: " + losingSVMenuValues);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Have this many loser MV menu values: " + losingMVMenuValues);
            }
            // check for any losing SV menu values, and verify that they aren't in use
            for (int i = 0; i < losingSVMenuValues.size(); ++i) {
                String[] loser = (String[]) losingSVMenuValues.get(i);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Dealing with next loser SV menu property: "
                                    + loser[0]
                                    + "."
                                    + loser[1]
                                    + "."
                                    + loser[2]);
                }
                StringBuffer query =
                        new StringBuffer("SELECT count( handle_id ) FROM DSObject_table WHERE ");
                // The column comes from the current mapping, since the new table does not exist
                // yet.
                query.append(
                        Utils.columnName(loser[0] + "." + loser[1], null, getClasses()));
                query.append(" = ?");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Running this query to find the next loser SV menu property: {{query}}:"
                                    + query.toString());
                }
                PreparedStatement psLoser = null;
                try {
                    currentQuery = query.toString();
                    psLoser = c.prepareStatement(query.toString());
                    psLoser.setString(1, loser[2]);
                    rs = psLoser.executeQuery();
                    while (rs.next()) {
                        int totalCount = rs.getInt(1);
                        // the value is still in use, so it can't be dropped
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1535,
                                    "Cannot drop a single-valued menu value that is currently "
                                            + "used by an instance of an object: "
                                            + loser[0]
                                            + "."
                                            + loser[1]
                                            + "."
                                            + loser[2]);
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query.toString());
                    throw new DatabaseException(
                            1501,
                            "Error querying for losing single-valued menu items",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                    if (psLoser != null) {
                        try {
                            psLoser.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }
            
            // check for any losing MV menu values, and verify that they aren't in use
            for (int i = 0; i < losingMVMenuValues.size(); ++i) {
                // Multi-valued values are searched in DSProp_table by short property name only, so
                // a match in another class with the same property name also blocks the drop.
                String[] loser = (String[]) losingMVMenuValues.get(i);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Dealing with next loser MV menu property: "
                                    + loser[0]
                                    + "."
                                    + loser[1]
                                    + "."
                                    + loser[2]);
                }
                StringBuffer query =
                        new StringBuffer(
                                "SELECT count(*) FROM DSProp_table WHERE propName = ? AND stringVal = ?");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Running this query to find the next loser MV menu property: {{query}}:"
                                    + query.toString());
                }
                PreparedStatement psLoser = null;
                try {
                    currentQuery = query.toString();
                    psLoser = c.prepareStatement(query.toString());
                    psLoser.setString(1, loser[1]);
                    psLoser.setString(2, loser[2]);
                    rs = psLoser.executeQuery();
                    while (rs.next()) {
                        int totalCount = rs.getInt(1);
                        // the value is still in use, so it can't be dropped
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1535,
                                    "Cannot drop a multi-valued menu value that is currently "
                                            + "used by an instance of an object: "
                                            + loser[0]
                                            + "."
                                            + loser[1]
                                            + "."
                                            + loser[2]);
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query.toString());
                    throw new DatabaseException(
                            1501,
                            "Error querying for losing multi-valued menu items",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                    if (psLoser != null) {
                        try {
                            psLoser.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            } // for each losing MV menu value to verify

            // find the instances that still use a dropped menu value
            for (int i = 0; i < missingMenuPropValues.size(); ++i) {
                // className.propName.menuValue.defaultValue
                String missingMenuValue = (String) missingMenuPropValues.get(i);

                // Splits "class.prop.menuValue.default"; the default is everything after the third
                // dot and may itself contain dots.
                int dot1At = missingMenuValue.indexOf(".");
                String className = missingMenuValue.substring(0, dot1At);
                int dot2At = missingMenuValue.indexOf(".", dot1At + 1);
                String propName = missingMenuValue.substring(dot1At + 1, dot2At);
                int dot3At = missingMenuValue.indexOf(".", dot2At + 1);
                String menuValue = missingMenuValue.substring(dot2At + 1, dot3At);
                String defaultValue = missingMenuValue.substring(dot3At + 1);

                // the menu property is a single-valued property which has a column
                // mapping
                if (Utils.hasColumnMapping(
                        className + "." + propName, className, getClasses())) {
                    String columnName =
                            Utils.columnName(className + "." + propName, className, getClasses());
                    String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                    String query;
                    // The two branches build the same SQL and differ only in the hint name.
                    if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
                        query =
                                "SELECT /* modifySchema1 */ " 
                                        + b.sqlHint("modifySchema1") + " handle_class, handle_index," 
                                        + recordColumnName + " FROM DSObject_table where " 
                                        + columnName + " = ?";
                    } else {
                        query =
                                "SELECT /* modifySchema2 */ " + b.sqlHint("modifySchema2") + " handle_class, handle_index"
                                        + "," + recordColumnName
                                        + " FROM DSObject_table where "
                                        + columnName
                                        + " = ?";
                    }
                    // and run it
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Here's a modifySchema missing SV menu query: {{query}}:" + query);
                    }
                    PreparedStatement psMenu = null;
                    try {
                        currentQuery = query;
                        psMenu = c.prepareStatement(query);
                        psMenu.setString(1, menuValue);
                        rs = psMenu.executeQuery();
                        // records may not change; every other affected instance is reported in the details
                        while (rs.next()) {
                            int handle_class = rs.getInt("handle_class");
                            int handle_index = rs.getInt("handle_index");
                            int isRecord = rs.getInt(recordColumnName);
                            DSHandle nextHandle =
                                    new DSHandle(
                                            ClassIDMapper.toClassName(handle_class), handle_index);
                            if (isRecord == 1) {
                                throw new DatabaseException(
                                        1533,
                                        "This record would change: "
                                                + nextHandle
                                                + " because this menu property changed: "
                                                + propName);
                            }
                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            className + "." + propName,
                                            menuValue));
                        }
                    } catch (SQLException e) {
                        logger.error(
                                "DbConnection.modifySchema: caught exception "
                                        + e.getClass().getName()
                                        + " with message: "
                                        + e.getMessage()
                                        + " on this query: "
                                        + query);
                        throw new DatabaseException(
                                1501, "Error querying for missing menus", e);
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException sqle) {
                            }
                        }
                        if (psMenu != null) {
                            try {
                                psMenu.close();
                            } catch (SQLException sqle) {
                            }
                        }
                    }
                } else {
                    // no column mapping: the values live in DSProp_table, so join it with DSObject_table
                    String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                    // The record column name is hard-coded in the SELECT, while the read below
                    // uses the mapped name, so the two must match.
                    StringBuffer query =
                            new StringBuffer(
                                    "SELECT DSObject_table.Object_isRecord, "
                                            + "DSObject_table.handle_class, DSObject_table.handle_index FROM DSObject_table, "
                                            + "DSProp_table WHERE DSObject_table.handle_class = "
                                            + "DSProp_table.handle_class AND DSObject_table.handle_index = "
                                            + "DSProp_table.handle_index AND DSProp_table.propName = ? "
                                            + "AND DSProp_table.stringVal = ?");

                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Here's a modifySchema missing MV menu query: {{query}}:"
                                        + query.toString());
                    }
                    PreparedStatement psMenu = null;
                    try {
                        currentQuery = query.toString();
                        psMenu = c.prepareStatement(query.toString());
                        psMenu.setString(1, propName);
                        psMenu.setString(2, menuValue);
                        rs = psMenu.executeQuery();

                        while (rs.next()) {
                            int handle_class = rs.getInt("handle_class");
                            int handle_index = rs.getInt("handle_index");
                            int isRecord = rs.getInt(recordColumnName);
                            DSHandle nextHandle =
                                    new DSHandle(
                                            ClassIDMapper.toClassName(handle_class), handle_index);
                            if (isRecord == 1) {
                                throw new DatabaseException(
                                        1533,
                                        "This record would change: "
                                                + nextHandle
                                                + " because this menu property changed: "
                                                + propName);
                            }

                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            className + "." + propName,
                                            menuValue));
                        }
                    } catch (SQLException e) {
                        logger.error(
                                "DbConnection.modifySchema: caught exception "
                                        + e.getClass().getName()
                                        + " with message: "
                                        + e.getMessage()
                                        + " on this query: "
                                        + query);
                        throw new DatabaseException(
                                1501, "Error querying for missing menus", e);
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException sqle) {
                            }
                        }
                        if (psMenu != null) {
                            try {
                                psMenu.close();
                            } catch (SQLException sqle) {
                            }
                        }
                    }
                }
            } // for each missing menu value

            // if there are ANY instances of ANY class that is affected,
            // then they mustn't be records
            if (recordAffectedClasses.size() > 0) {
                StringBuffer recordQuery =
                        new StringBuffer(
                                "SELECT count( handle_id ) AS totalCount "
                                        + "FROM DSObject_table WHERE handle_class IN (");
                boolean didOne = false;
                for (Iterator iter = recordAffectedClasses.iterator(); iter.hasNext(); ) {
                    if (didOne) {
                        recordQuery.append(",");
                    }
                    didOne = true;
                    String className = (String) iter.next();
                    // Class ids are numeric, so they are appended unquoted.
                    recordQuery.append(Integer.toString(ClassIDMapper.fromClassName(className)));
                }
                recordQuery.append(") AND ");
                recordQuery.append(Utils.columnName("isRecord", null, getClasses()));
                recordQuery.append(" = 1 ");

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's the modifySchema query that looks for records in "
                                    + "'affected' classes: {{query}}:"
                                    + recordQuery.toString());
                }

                try {
                    currentQuery = recordQuery.toString();
                    rs = st.executeQuery(recordQuery.toString());
                    while (rs.next()) {
                        int totalCount = rs.getInt("totalCount");
                        if (totalCount > 0) {
                            throw new DatabaseException(
                                    1533,
                                    "Cannot drop a class or drop a property of a class or "
                                            + "change the data type of a property of a class "
                                            + "or change the multi-valued-ness of a property "
                                            + "of a class if there are any instances of that "
                                            + "class that are records");
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + recordQuery.toString());
                    throw new DatabaseException(
                            1501, "Error querying for affected classes", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }

            // collect the integer and float properties whose min went up or whose max went down
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            if (newClass.propDescs[i].getType() == 1) {
                                // only compare when both are integers, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 1) {
                                    break;
                                }
                                DSIntegerPropDesc oldIntegerPropDesc =
                                        (DSIntegerPropDesc) oldClass.propDescs[j];
                                DSIntegerPropDesc newIntegerPropDesc =
                                        (DSIntegerPropDesc) newClass.propDescs[i];
                                if (newIntegerPropDesc.getMinValue()
                                        > oldIntegerPropDesc.getMinValue()) {
                                    // Packed as "class,prop,oldValue,newValue"; e.g. an integer
                                    // min raised from 0 to 5 on Report.pages gives
                                    // "Report,pages,0,5".
                                    minChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Integer.toString(
                                                            oldIntegerPropDesc.getMinValue())
                                                    + ","
                                                    + Integer.toString(
                                                            newIntegerPropDesc.getMinValue()));
                                }
                                if (newIntegerPropDesc.getMaxValue()
                                        < oldIntegerPropDesc.getMaxValue()) {
                                    maxChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Integer.toString(
                                                            oldIntegerPropDesc.getMaxValue())
                                                    + ","
                                                    + Integer.toString(
                                                            newIntegerPropDesc.getMaxValue()));
                                }
                            } // if it's an integer
                            if (newClass.propDescs[i].getType() == 2) {
                                // only compare when both are floats, so the casts can't fail
                                if (oldClass.propDescs[j].getType() != 2) {
                                    break;
                                }
                                DSFloatPropDesc oldFloatPropDesc =
                                        (DSFloatPropDesc) oldClass.propDescs[j];
                                DSFloatPropDesc newFloatPropDesc =
                                        (DSFloatPropDesc) newClass.propDescs[i];
                                if (newFloatPropDesc.getMinValue()
                                        > oldFloatPropDesc.getMinValue()) {
                                    minChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Float.toString(
                                                            oldFloatPropDesc.getMinValue())
                                                    + ","
                                                    + Float.toString(
                                                            newFloatPropDesc.getMinValue()));
                                }
                                if (newFloatPropDesc.getMaxValue()
                                        < oldFloatPropDesc.getMaxValue()) {
                                    maxChanges.add(
                                            className
                                                    + ","
                                                    + propName
                                                    + ","
                                                    + Float.toString(
                                                            oldFloatPropDesc.getMaxValue())
                                                    + ","
                                                    + Float.toString(
                                                            newFloatPropDesc.getMaxValue()));
                                }
                            } // if it's a float
                        } // if it's the same property
                    } // for each old property
                } // for each new property
            } // for each class


            // if there were any changes to the min and max, run the query looking for records
            // that were outside the new min/max range
            for (int i = 0; i < minChanges.size(); ++i) {
                // className,propName,oldValue,newValue
                String minChange = (String) minChanges.get(i);
                // index of the first comma
                int dot1At = minChange.indexOf(",");
                // The variables are named for dots, but the fields are split on commas.
                String className = minChange.substring(0, dot1At);
                int dot2At = minChange.indexOf(",", dot1At + 1);
                String propName = minChange.substring(dot1At + 1, dot2At);
                int dot3At = minChange.indexOf(",", dot2At + 1);
                String oldValue = minChange.substring(dot2At + 1, dot3At);
                String newValue = minChange.substring(dot3At + 1);
                // get the column name
                String columnName =
                        Utils.columnName(className + "." + propName, className, getClasses());
                String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                // The new bound is compared as a quoted literal, so the comparison depends on the
                // database converting it to the column's type.
                String query =
                        "SELECT /* modifySchema3 */ " 
                                + b.sqlHint("modifySchema3") + " handle_class, handle_index, " 
                                + columnName + "," + recordColumnName + " FROM DSObject_table "
                                + "WHERE " + columnName + " < '" + newValue + "'";

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema busted MIN value query: {{query}}:" + query);
                }
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        // Read with getInt even for float properties, so a float value reported in
                        // the details is truncated.
                        int oldMinValue = rs.getInt(columnName);
                        int isRecord = rs.getInt(recordColumnName);
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        // A record outside the new range fails the batch; other instances are
                        // reported so they can be adjusted.
                        if (isRecord == 1) {
                            throw new DatabaseException(
                                    1533,
                                    "This record would change: "
                                            + nextHandle
                                            + " because the minimum value of this property changed: "
                                            + propName);
                        }
                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(
                                        nextHandle,
                                        className + "." + propName,
                                        new Integer(oldMinValue)));
                    } // while there are more results
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501, "Error querying for bad min values", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }

            // run the portion of the query that looks for busted max values
            for (int i = 0; i < maxChanges.size(); ++i) {
                // className,propName,oldValue,newValue
                String maxChange = (String) maxChanges.get(i);
                // index of the first comma
                int dot1At = maxChange.indexOf(",");
                String className = maxChange.substring(0, dot1At);
                int dot2At = maxChange.indexOf(",", dot1At + 1);
                String propName = maxChange.substring(dot1At + 1, dot2At);
                int dot3At = maxChange.indexOf(",", dot2At + 1);
                String oldValue = maxChange.substring(dot2At + 1, dot3At);
                String newValue = maxChange.substring(dot3At + 1);
                // get the column name
                String columnName =
                        Utils.columnName(className + "." + propName, className, getClasses());
                String recordColumnName = Utils.columnName("isRecord", null, getClasses());
                String query =
                        "SELECT /* modifySchema_busted_MAX_value_query */ " 
                                + b.sqlHint("modifySchema_busted_MAX_value_query") + " "
                                + "handle_class, handle_index, " 
                                + columnName + "," + recordColumnName 
                                + " FROM DSObject_table WHERE " 
                                + columnName + " > '" + newValue + "'";

                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema busted MAX value query: {{query}}:" + query);
                }
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int oldMaxValue = rs.getInt(columnName);
                        int isRecord = rs.getInt(recordColumnName);
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        if (isRecord == 1) {
                            throw new DatabaseException(
                                    1533,
                                    "This record would change: "
                                            + nextHandle
                                            + " because the maximum value of this property changed: "
                                            + propName);
                        }
                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(
                                        nextHandle,
                                        className + "." + propName,
                                        new Integer(oldMaxValue)));
                    } // while there are more results
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501, "Error querying for bad max values", e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
            }
       
            // a multi-valued property may not become single-valued
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                String className = (String) iter.next();
                DbClass newClass = (DbClass) finalClasses.get(className);
                DbClass oldClass = (DbClass) (getClasses().get(className));
                // it could be the newbee case
                if (oldClass == null) {
                    continue;
                }
                for (int i = 0; i < newClass.propDescs.length; ++i) {
                    String propName = newClass.propDescs[i].getName();
                    for (int j = 0; j < oldClass.propDescs.length; ++j) {
                        if (oldClass.propDescs[j].getName().equals(propName)) {
                            // if the what-it-was was MV and the new one is SV, that's not good
                            if (!newClass.propDescs[i].isMultiValued()
                                    && oldClass.propDescs[j].isMultiValued()) {
                                throw new DatabaseException(
                                        1507,
                                        "The property "
                                                + className
                                                + "."
                                                + propName
                                                + " can't be changed from multi-valued to "
                                                + "single valued");
                            }
                        }
                    } // for each old property
                } // for each new property
            } // for each class


            // drop the string table entries of the removed menu items
            if (missingMenuPropValues.size() > 0) {
                ArrayList batchStrings = new ArrayList();
                try {
                    for (int i = 0; i < missingMenuPropValues.size(); ++i) {
                        String propValueString = (String) missingMenuPropValues.get(i);
                        // className.propName.menuValue.defaultValue
                        int dot1At = propValueString.indexOf(".");
                        String className = propValueString.substring(0, dot1At);
                        int dot2At = propValueString.indexOf(".", dot1At + 1);
                        String propName = propValueString.substring(dot1At + 1, dot2At);
                        int dot3At = propValueString.indexOf(".", dot2At + 1);
                        String menuValue = propValueString.substring(dot2At + 1, dot3At);
                        // delete from stringtable where applicableClass = and stringkey = this
                        String key = className + "." + propName + "." + menuValue;
                        // The key is "class.prop.menuValue", the same form that cloning writes.
                        String queryString =
                                "DELETE FROM StringTable WHERE applicableClass = '"
                                        + Utils.escapePropValue(className)
                                        + "' AND stringKey = '"
                                        + Utils.escapePropValue(key)
                                        + "'";
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: Next next delete menu item batch: {{query}}:"
                                            + queryString);
                        }
                        batchStrings.add(queryString);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: doing those delete menu item batches");
                    }
                    retryableExecuteBatch(st, batchStrings);
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1501,
                            "Trying to remove deleted menu item's strings",
                            sqle);
                }
            }

            // drop the link types that no longer exist from each class, and the display sequence
            // entries whose property or link type is gone
            for (Iterator cIter = finalClasses.keySet().iterator(); cIter.hasNext(); ) {
                DbClass nextClass = (DbClass) finalClasses.get((String) cIter.next());
                String[] sources = nextClass.sourceLinkTypes;
                ArrayList dumpThese = new ArrayList();
                // if there's a source-linkType that's not in the linkTypes list, dump it from the class
                if (sources != null) {
                    for (int i = 0; i < sources.length; ++i) {
                        if (finalLinkDescs.get(sources[i]) == null) {
                            dumpThese.add(sources[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        // The copy's size is the original length minus the dropped ones; this
                        // assumes each dropped type appears once in the source array.
                        String[] newCopy = new String[sources.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < sources.length; ++i) {
                            if (dumpThese.contains(sources[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING " + sources[i] + " from sourceLinkTypes for " + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = sources[i];
                            }
                        }
                        nextClass.sourceLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                String[] dests = nextClass.destinationLinkTypes;
                dumpThese.clear();
                // if there's a destination-linkType that's not in the linkTypes list, dump it from the class
                if (dests != null) {
                    for (int i = 0; i < dests.length; ++i) {
                        if (finalLinkDescs.get(dests[i]) == null) {
                            dumpThese.add(dests[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        String[] newCopy = new String[dests.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < dests.length; ++i) {
                            if (dumpThese.contains(dests[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING "
                                                    + dests[i]
                                                    + " from destinationLinkTypes for "
                                                    + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = dests[i];
                            }
                        }
                        nextClass.destinationLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                String[] containers = nextClass.containerLinkTypes;
                dumpThese.clear();
                // if there's a container-linkType that's not in the linkTypes list, dump it from the class
                if (containers != null) {
                    for (int i = 0; i < containers.length; ++i) {
                        if (finalLinkDescs.get(containers[i]) == null) {
                            dumpThese.add(containers[i]);
                        }
                    }
                    if (dumpThese.size() > 0) {
                        String[] newCopy = new String[containers.length - dumpThese.size()];
                        int next = 0;
                        for (int i = 0; i < containers.length; ++i) {
                            if (dumpThese.contains(containers[i])) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "REMOVING "
                                                    + containers[i]
                                                    + " from containerLinkTypes for "
                                                    + nextClass.name);
                                }
                            } else {
                                newCopy[next++] = containers[i];
                            }
                        }
                        nextClass.containerLinkTypes = newCopy;
                        doingClassOrPropChange = true;
                    }
                }

                // if there's nothing to display then that's cool
                if (nextClass.displaySequence == null) {
                    continue;
                }

                // a display sequence holds either a link type or a property name;
                // drop the entries whose property or link type no longer exists
                ArrayList removeThese = new ArrayList();
                for (int i = 0; i < nextClass.displaySequence.length; ++i) {
                    if (!nextClass.displaySequence[i].isLinkType()) {
                        // it's a property; does it exist?
                        boolean foundIt = false;
                        for (int j = 0; j < nextClass.propDescs.length; ++j) {
                            if (nextClass.propDescs[j].getName().equals(nextClass.displaySequence[i].getName())) {
                                foundIt = true;
                                break;
                            }
                        }
                        if (!foundIt) {
                            removeThese.add(nextClass.displaySequence[i]);
                        }
                    } else {
                        // it's a link type, and if the link is gone, the entry goes too
                        if (finalLinkDescs.get(nextClass.displaySequence[i].getName()) == null) {
                            removeThese.add(nextClass.displaySequence[i]);
                        }
                    }
                }
                if (removeThese.size() > 0) {
                    DSDisplaySequence[] newDisplaySequence =
                            new DSDisplaySequence[nextClass.displaySequence.length - removeThese.size()];
                    int next = 0;
                    for (int i = 0; i < nextClass.displaySequence.length; ++i) {
                        if (!removeThese.contains(nextClass.displaySequence[i])) {
                            newDisplaySequence[next++] = nextClass.displaySequence[i];
                        }
                    }
                    nextClass.displaySequence = newDisplaySequence;
                }
            }

            // properties that became required: instances without a value get the default,
            // unless there is no default or some of them are records
            for (int i = 0; i < newlyRequiredProps.size(); ++i) {
                DSPropDesc nextPropDesc = (DSPropDesc) newlyRequiredProps.get(i);
                String longPropName = nextPropDesc.getFullName();
                String className = nextPropDesc.getDeclaredClassName();
                Object defaultValue = nextPropDesc.getDefaultValue();
                
                // a multi-valued property that becomes required needs a non-empty default
                if (nextPropDesc.isMultiValued() && (defaultValue == null || (((Object [])defaultValue).length == 0) )) {
                    throw new DatabaseException( 1537, longPropName );
                }

                // find all instances of that class that have null values for that property
                String recordColumnName = Utils.columnName("isRecord", "Object", getClasses());
                String columnName = Utils.columnName(longPropName, null, getClasses());
                String query =
                        "SELECT /* modifySchema_newlyRequired_query */ " 
                                + b.sqlHint("modifySchema_newlyRequired_query") + " handle_class, handle_index, "
                                + recordColumnName + "," + columnName + " "
                                + "FROM DSObject_table "
                                + "WHERE handle_class = " + ClassIDMapper.fromClassName(className) + " AND "
                                + columnName + " IS NULL ";
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema newlyRequired query: {{query}}:" + query);
                }
                ArrayList handlesThatGetDefault = new ArrayList();
                // Selects just this property so retrieveOneResult reads its value from the current
                // row.
                DSSelectSet selectSet = new DSSelectSet(longPropName);
                boolean haveRecords = false;
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int isRecord = rs.getInt(recordColumnName);
                        if (isRecord == 1) {
                            haveRecords = true;
                        }
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        // read the instance's value of the property from this row
                        Map valueMap =
                                Utils.retrieveOneResult(
                                        nextHandle, rs, selectSet, getClasses(), b.getProviderName());
                        Object instanceValue = valueMap.get(longPropName);
                        // Only instances still lacking a value after the read are defaulted and
                        // reported.
                        if (instanceValue == null) {
                            // add it to the handlesThatGetDefault list and the modifySchemaDetails
                            modifySchemaDetails.add(
                                    new DSModifySchemaDetails(
                                            nextHandle,
                                            longPropName,
                                            null));
                            handlesThatGetDefault.add(nextHandle);
                        }
                        // once there are both records and instances to default, the outcome is decided
                        if (haveRecords && handlesThatGetDefault.size() > 0) {
                            break;
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501,
                            "Error querying for default values on newly required properties",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
                
                if (handlesThatGetDefault.size() > 0) {
                    // we have handles that get a default value
                    // So throw a 1537 if we're not allowed to do a default
                    if (defaultValue == null) {
                        throw new DatabaseException(1537, longPropName);
                    }

                    // records can't be given the default
                    if (haveRecords) {
                        throw new DatabaseException(1533, longPropName);
                    } else {
                        // set the default value on all those non-record instances
                        PreparedStatement psUpdate = null;
                        // The default is inlined as SQL text; only the handle id is bound per
                        // batch entry.
                        String updateString =
                                "UPDATE DSObject_table SET "
                                        + columnName
                                        + " = "
                                        + Utils.prepValueForSQL(
                                                defaultValue, nextPropDesc, b.getProviderName())
                                        + " WHERE handle_id = ?";
                        try {
                            psUpdate = c.prepareStatement(updateString);
                            // one batch entry for each of those in handlesThatGetDefault
                            for (int j = 0; j < handlesThatGetDefault.size(); ++j) {
                                DSHandle nextHandle = (DSHandle) handlesThatGetDefault.get(j);
                                // Each instance is addressed by the id derived from its handle.
                                psUpdate.setLong(
                                        1, HandleHelper.idFromHandle(nextHandle));
                                psUpdate.addBatch();
                            }
                            // go execute the batch
                            currentQuery = updateString;
                            psUpdate.executeBatch();
                        } catch (SQLException e) {
                            logger.error(
                                    "DbConnection.modifySchema: caught exception updating handles that get default "
                                            + e.getClass().getName()
                                            + " with message: "
                                            + e.getMessage()
                                            + " on this query: "
                                            + updateString);
                            throw new DatabaseException(
                                    1501,
                                    "Error updating defaults for newly required properties",
                                    e);
                        } finally {
                            if (psUpdate != null) {
                                try {
                                    psUpdate.close();
                                } catch (SQLException sqle) {
                                }
                            }
                        }
                    }
                }
            }

            // built-in objects may lack a required property that has no default
            DSHandle[] builtinHandles = {
                new DSHandle("Collection-10"),
                new DSHandle("Collection-11"),
                new DSHandle("Collection-12"),
                new DSHandle("Collection-13"),
                DSUser.guest_handle,
                DSUser.admin_handle,
                DSGroup.account_admin_handle,
                DSGroup.all_users_handle,
                DSGroup.registered_users_handle,
                DSGroup.site_admin_handle };
            // added required properties: every existing instance of the class is affected
            for (int i = 0; i < newRequiredProps.size(); ++i) {
                DSPropDesc nextPropDesc = (DSPropDesc) newRequiredProps.get(i);
                String longPropName = nextPropDesc.getFullName();
                String className = nextPropDesc.getDeclaredClassName();
                Object defaultValue = nextPropDesc.getDefaultValue();
                String recordColumnName = Utils.columnName("isRecord", "Object", getClasses());
                String query =
                        "SELECT /* modifySchema_newRequired_query */ " 
                                + b.sqlHint("modifySchema_newRequired_query") + " handle_class, handle_index, " 
                                + recordColumnName + " "
                                + "FROM DSObject_table "
                                + "WHERE handle_class = " + ClassIDMapper.fromClassName(className);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Here's a modifySchema newRequired query: {{query}}:" + query);
                }
                boolean haveRecords = false;
                int instanceCount = 0;
                try {
                    currentQuery = query;
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");
                        int isRecord = rs.getInt(recordColumnName);
                        if (isRecord == 1) {
                            haveRecords = true;
                        }
                        DSHandle nextHandle =
                                new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);

                        // without a default value, built-in objects are only logged and skipped
                        if (defaultValue == null) {
                            boolean thisIsBuiltinHandle = false;
                            for (int j = 0; j < builtinHandles.length; ++j) {
                                if (nextHandle.equals(builtinHandles[j])) {
                                    thisIsBuiltinHandle = true;
                                    break;
                                }
                            }
                            if (thisIsBuiltinHandle) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "WARNING: There is a required property called "
                                                    + longPropName
                                                    + " that appears on the built-in object "
                                                    + nextHandle
                                                    + " without a default value.  Because this is builtin object, this is allowed.");
                                }
                                continue;
                            }
                        }

                        modifySchemaDetails.add(
                                new DSModifySchemaDetails(nextHandle, longPropName, null));
                        instanceCount++;
                        // with a default, finding a record already decides the outcome
                        if (haveRecords && defaultValue != null) {
                            break;
                        }
                    }
                } catch (SQLException e) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage()
                                    + " on this query: "
                                    + query);
                    throw new DatabaseException(
                            1501,
                            "Error querying for default values on newly required properties",
                            e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqle) {
                        }
                    }
                }
                
                // if there's no default, then die if there are instances
                // if there's a default, fail only if records exist
                if (defaultValue == null) {
                    if (instanceCount > 0) {
                        throw new DatabaseException(1538, longPropName);
                    }
                } else if (haveRecords) {
                    throw new DatabaseException(1533, longPropName);
                }
            }

            // without a main table change, only the menus, links and class data are updated
            if (!doMainTableChange) {
                boolean somethingChanged =
                        fixupErrantMenus(st, missingMenuPropValues, minChanges, maxChanges, "DSObject_table");
                if (doingLinkChange) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("doing link change - no main table change");
                    }
                    saveLinkData(finalLinkDescs, st);
                    loadLinkDescs();
                }
                if (doingClassOrPropChange) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("doing class change - no main table change");
                    }
                    saveClassData(finalClasses, st);
                    loadClasses();
                }
                DSModifySchemaDetails[] details =
                        (DSModifySchemaDetails[])
                                (modifySchemaDetails.toArray(
                                        new DSModifySchemaDetails[modifySchemaDetails.size()]));
                return new DSModifySchemaReport(details, null, somethingChanged);
            }

            // Only the rebuild path needs admin mode; the in-place path above returns without this
            // check.
            if (!systemInAdminMode) {
                throw new DSBadStateException(24, "Modify schema needs admin mode");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Here are the winners: ");
            }
            for (int i = 0; i < winners.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + (String) winners.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Here are the newbees: ");
            }
            for (int i = 0; i < newbees.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + (String) newbees.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("addedTheseClasses: ");
            }
            for (int i = 0; i < addedTheseClasses.size(); ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + addedTheseClasses.get(i));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("finalClasses: ");
            }
            for (Iterator iter = finalClasses.keySet().iterator(); iter.hasNext(); ) {
                DbClass nextClass = (DbClass) finalClasses.get((String) iter.next());
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: next final class: " + nextClass.name);
                }
            }
            // Used only for the debug listing below, which assumes a "User" class is always
            // present.
            DbClass userClass = (DbClass) finalClasses.get("User");
            if (logger.isDebugEnabled()) {
                logger.debug("Prop Descs for User: ");
            }
            for (int i = 0; i < userClass.propDescs.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "   name: "
                                    + userClass.propDescs[i].getName()
                                    + "  type: "
                                    + userClass.propDescs[i].getType());
                }
            }

            // a class can only be removed if it has no instances
            for (int i = 0; i < removedTheseClasses.size(); ++i) {
                String removedClassName = (String) removedTheseClasses.get(i);
                int gotOne = 0;
                try {
                    rs =
                            retryableExecuteQuery(
                                    st,
                                    "SELECT /* modifySchema_instanceCount */ "
                                            + b.sqlHint("modifySchema_instanceCount")
                                            + " count(handle_class) as instanceCount FROM DSObject_table WHERE handle_class = '"
                                            + ClassIDMapper.fromClassName(removedClassName)
                                            + "'");
                    if (rs.next()) {
                        gotOne = rs.getInt("instanceCount");
                    }
                    rs.close();
                    rs = null;
                    if (gotOne != 0) {
                        throw new DatabaseException(1526, "instances exist of " + removedClassName);
                    }
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: caught exception "
                                    + sqle.getClass().getName()
                                    + " with message: "
                                    + sqle.getMessage());
                    throw new DatabaseException(
                            1502,
                            "Error: trying to see if there were any instances of " + removedClassName,
                            sqle);
                }
            }

            // collect the indexes on DSObject_table that were not created by the product itself
            try {
                if (!providerName.equals("postgresql")) {
                    String fetchThis = null;
                    if (providerName.equals("Oracle")) {
                        rs =
                                retryableExecuteQuery(
                                        st,
                                        "select INDEX_NAME from user_indexes where table_name = 'DSOBJECT_TABLE' AND GENERATED = 'N'");
                        fetchThis = "INDEX_NAME";
                    } else if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
                        // sp_helpindex is the SQL Server and MSDE way to list a table's indexes.
                        rs = retryableExecuteQuery(st, "sp_helpindex @objname='DSObject_table'");
                        fetchThis = "index_name";
                    }
                    // An index counts as the product's own when its name appears anywhere in one
                    // of the product's create-index statements.
                    String[] createIndexes = sqlConstants.createDSObjectIndexSQL(providerName);
                    // For a provider other than Oracle, SQLServer, MSDE or postgresql, rs is still
                    // null or left over from an earlier query here.
                    while (rs.next()) {
                        String nextIndexName = rs.getString(fetchThis);
                        boolean foundIt = false;
                        for (int i = 0; i < createIndexes.length; ++i) {
                            if (createIndexes[i].toLowerCase().indexOf(nextIndexName.toLowerCase()) != -1) {
                                foundIt = true;
                                break;
                            }
                        }
                        if (!foundIt) {
                            userIndexNames.add(nextIndexName);
                        }
                    }
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqle) {
                logger.error(
                        "DbConnection.modifySchema: caught exception trying to get index names.  Just not returning that data.  Continuing"
                                + sqle.getClass().getName()
                                + " with message: "
                                + sqle.getMessage());
            }

            // the class names that already have a NextID entry
            ArrayList allNextIDNames = new ArrayList();
            // Classes already in NextID_table are not inserted again when the class is created.
            try {
                rs =
                        retryableExecuteQuery(
                                st,
                                "SELECT /* modifySchema_class_name */ "
                                        + b.sqlHint("modifySchema_class_name")
                                        + " class_name FROM NextID_table");
                while (rs.next()) {
                    allNextIDNames.add(rs.getString("class_name"));
                }
                rs.close();
                rs = null;
            } catch (SQLException sqle) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + sqle.getClass().getName()
                                + " with message: "
                                + sqle.getMessage());
                throw new DatabaseException(1502, "Error: trying to get existing classnames", sqle);
            }

            // build the new main table: kept single-valued properties first, then the new ones
            Map finalColumns = new HashMap();
            try {
                StringBuffer createStatement = new StringBuffer();
                createStatement.append("CREATE TABLE DSObject_TEMP_CHANGE ( ");
                // Fixed bookkeeping columns come first; the insert below copies the same five
                // columns by name.
                createStatement.append("handle_class NUMERIC(6) NOT NULL, ");
                createStatement.append("handle_index INTEGER NOT NULL, ");
                if (b.getProviderName().equals("Oracle")) {
                    createStatement.append("handle_id INTEGER NOT NULL, ");
                } else {
                    createStatement.append("handle_id BIGINT NOT NULL, ");
                }
                createStatement.append("Object_isDeleted NUMERIC(1), ");
                createStatement.append("Object_isSystemObj NUMERIC(1), ");
                ArrayList columnsUsed = new ArrayList();
                for (int i = 0; i < winners.size(); ++i) {
                    String nextWinner = (String) winners.get(i);
                    int dotAt = nextWinner.indexOf(".");
                    String nextClassName = nextWinner.substring(0, dotAt);
                    String nextPropName = nextWinner.substring(dotAt + 1);
                    DbClass winnersClass = (DbClass) finalClasses.get(nextClassName);
                    DSPropDesc winnerDesc = null;
                    for (int j = 0; j < winnersClass.propDescs.length; ++j) {
                        if (winnersClass.propDescs[j].getName().equals(nextPropName)) {
                            winnerDesc = winnersClass.propDescs[j];
                        }
                    }
                    // Kept properties keep their current column names, so the copy below can
                    // select old columns straight into the new ones.
                    if (!winnerDesc.isMultiValued()) {
                        String columnName = Utils.getColumnMapping(nextWinner);
                        finalColumns.put(nextWinner, columnName);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Mapping property " + nextWinner + " with column " + columnName);
                        }
                        // Column names are compared in lower case, so two properties that map to
                        // the same column create it once.
                        if (!columnsUsed.contains(columnName.toLowerCase())) {
                            createStatement.append(columnName);
                            createStatement.append(" ");
                            createStatement.append(typeMapper(winnerDesc));
                            columnsUsed.add(columnName.toLowerCase());
                            createStatement.append(", ");
                        }
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("Not Mapping property " + nextWinner + " because it's multi-valued");
                    }
                }
                for (int i = 0; i < newbees.size(); ++i) {
                    boolean putNewbeeIn = false;
                    String nextNewbee = (String) newbees.get(i);
                    int dotAt = nextNewbee.indexOf(".");
                    String nextClassName = nextNewbee.substring(0, dotAt);
                    String nextPropName = nextNewbee.substring(dotAt + 1);
                    DbClass newbeesClass = (DbClass) finalClasses.get(nextClassName);
                    DSPropDesc newbeeDesc = null;
                    for (int j = 0; j < newbeesClass.propDescs.length; ++j) {
                        if (newbeesClass.propDescs[j].getName().equals(nextPropName)) {
                            newbeeDesc = newbeesClass.propDescs[j];
                        }
                    }
                    if (!newbeeDesc.isMultiValued()) {
                        // New properties get a name not yet used in finalColumns.
                        String columnName = getUniqueColumnName(finalColumns, nextClassName, nextPropName, null);
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "Mapping newbee property "
                                            + nextNewbee
                                            + " with column "
                                            + columnName
                                            + " and is the name used?: "
                                            + columnsUsed.contains(columnName.toLowerCase()));
                        }
                        finalColumns.put(nextNewbee, columnName);
                        if (!columnsUsed.contains(columnName.toLowerCase())) {
                            putNewbeeIn = true;
                            createStatement.append(columnName);
                            createStatement.append(" ");
                            createStatement.append(typeMapper(newbeeDesc));
                            columnsUsed.add(columnName.toLowerCase());
                            if (putNewbeeIn) {
                                createStatement.append(", ");
                            }
                        }
                    } else if (logger.isDebugEnabled()) {
                        logger.debug("Not Mapping newbee property " + nextNewbee + " because it's multi-valued");
                    }
                }
                // postgresql gets a spare column and no primary key, SQL Server and MSDE only
                // close the column list, and other providers get a primary key on (handle_class,
                // handle_index).
                if (providerName.equals("postgresql")) {
                    createStatement.append(" spare_b231 INTEGER )");
                } else if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
                    createStatement.append(" PRIMARY KEY ( handle_class, handle_index ) )");
                } else {
                    createStatement.append(" ) ");
                }
                // Oracle puts the table in the configured data tablespace when one is set.
                if (providerName.equals("Oracle")
                        && b.getDataTablespace() != null
                        && b.getDataTablespace().length() > 0) {
                    createStatement.append(" TABLESPACE ");
                    createStatement.append(b.getDataTablespace());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema Create Statement: ");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("{{query}}:" + createStatement.toString());
                }
                retryableUpdate(st, createStatement.toString());
            } catch (Exception e) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                throw new DatabaseException(1508, "Failed to create temporary table for modifySchema", e);
            }

            // copy the data over, update the related tables, and move the old table aside
            try {
                StringBuffer insertClause =
                        new StringBuffer(
                                "INSERT INTO DSObject_TEMP_CHANGE( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj");
                // Copies only the kept single-valued columns; new columns start null until
                // defaults are set below.
                StringBuffer selectClause =
                        new StringBuffer(
                                "SELECT handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj");
                ArrayList columnsUsed = new ArrayList();
                for (int i = 0; i < winners.size(); ++i) {
                    String nextWinner = (String) winners.get(i);
                    String nextClassName = nextWinner.substring(0, nextWinner.indexOf("."));
                    DbClass winnersClass = (DbClass) finalClasses.get(nextClassName);
                    // getPropDesc is given the qualified "Class.prop" name here, unlike the short
                    // names used elsewhere.
                    if (!winnersClass.getPropDesc(nextWinner).isMultiValued()) {
                        String destinationColumnName = (String) finalColumns.get(nextWinner);
                        String sourceColumnName = Utils.getColumnMapping(nextWinner);
                        if (!columnsUsed.contains(destinationColumnName.toLowerCase())) {
                            insertClause.append(", ");
                            selectClause.append(", ");
                            insertClause.append(destinationColumnName);
                            selectClause.append(sourceColumnName);
                            columnsUsed.add(destinationColumnName.toLowerCase());
                        }
                    }
                }
                insertClause.append(" ) ");
                selectClause.append(" FROM DSObject_table ");
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "DbConnection.modifySchema About to do this copy: {{query}}:"
                                    + insertClause.toString()
                                    + selectClause.toString());
                }
                retryableUpdate(st, insertClause.toString() + selectClause.toString());
                // Fixes menu and range values in the new table, after the copy, so the old table
                // is left unchanged until the rename.
                fixupErrantMenus(st, missingMenuPropValues, minChanges, maxChanges, "DSObject_TEMP_CHANGE");

                // values of dropped multi-valued properties leave the DSProp_table
                for (int i = 0; i < losingMVProperties.size(); ++i) {
                    String longPropName = (String) losingMVProperties.get(i);
                    // Rows are deleted by short name within the class id, matching how
                    // DSProp_table stores them.
                    String shortPropName = Utils.getShortName(longPropName);
                    String className = longPropName.substring(0, longPropName.indexOf("."));
                    int classID = ClassIDMapper.fromClassName(className);
                    String update =
                            "DELETE FROM DSProp_table WHERE propName = '"
                                    + Utils.escapePropValue(shortPropName)
                                    + "' AND handle_class = "
                                    + Integer.toString(classID);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: running this update to nuke dropped MV prop values from the DSProp_table: {{query}}:"
                                        + update);
                    }
                    retryableUpdate(st, update);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema saving this many classes: " + finalClasses.size());
                }
                // Class data is saved before the table swap, so a failed rename leaves saved class
                // data that no longer matches DSObject_table.
                saveClassData(finalClasses, st);

                // rewrite the property to column mapping
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: doing this sequence: {{query}}:'DELETE FROM PropColumnMap'");
                }
                // The mapping is rewritten in full from finalColumns.
                retryableUpdate(st, "DELETE FROM PropColumnMap");
                ArrayList batchStrings2 = new ArrayList();
                for (Iterator iter = finalColumns.keySet().iterator(); iter.hasNext(); ) {
                    String nextFinal = (String) iter.next();
                    int dotAt = nextFinal.indexOf(".");
                    String nextClassName = nextFinal.substring(0, dotAt);
                    String nextPropName = nextFinal.substring(dotAt + 1);
                    String nextColumnName = (String) finalColumns.get(nextFinal);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: adding this batch: {{query}}:INSERT INTO PropColumnMap VALUES( '"
                                        + nextClassName
                                        + "', '"
                                        + nextPropName
                                        + "', '"
                                        + nextColumnName
                                        + "' )");
                    }
                    batchStrings2.add(
                            "INSERT INTO PropColumnMap VALUES( '"
                                    + Utils.escapePropValue(nextClassName)
                                    + "', '"
                                    + Utils.escapePropValue(nextPropName)
                                    + "', '"
                                    + Utils.escapePropValue(nextColumnName)
                                    + "' )");
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "{{query}}:INSERT INTO PropColumnMap VALUES( '"
                                        + nextClassName
                                        + "', '"
                                        + nextPropName
                                        + "', '"
                                        + nextColumnName
                                        + "' )");
                    }
                }
                retryableExecuteBatch(st, batchStrings2);

                // copy the strings of cloned properties to the new class
                if (clonedStrings.size() > 0) {
                    ArrayList batches = new ArrayList();
                    for (int i = 0; i < clonedStrings.size(); ++i) {
                        String[] clonedStringInfo = (String[]) clonedStrings.get(i);
                        String originalClassName = clonedStringInfo[0];
                        String shortPropName = clonedStringInfo[1];
                        String newClassName = clonedStringInfo[2];
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: doing this query: {{query}}:SELECT /* modifySchema_stringtable */ "
                                            + b.sqlHint("modifySchema_stringtable")
                                            + " * FROM StringTable WHERE applicableClass = '"
                                            + originalClassName
                                            + "' AND stringKey = '"
                                            + originalClassName
                                            + "."
                                            + shortPropName
                                            + "' AND StringType != 'class name' AND StringType != 'class name plural'");
                        }
                        // The class name and plural strings are excluded, so the new class keeps
                        // its own names.
                        rs =
                                retryableExecuteQuery(
                                        st,
                                        "SELECT /* modifySchema_stringtable */ "
                                                + b.sqlHint("modifySchema_stringtable")
                                                + " * FROM StringTable WHERE applicableClass = '"
                                                + Utils.escapePropValue(originalClassName)
                                                + "' AND stringKey = '"
                                                + Utils.escapePropValue(originalClassName + "." + shortPropName)
                                                + "' AND StringType != 'class name' AND StringType != 'class name plural'");
                        while (rs.next()) {
                            String locale = rs.getString("locale");
                            String stringType = rs.getString("stringType");
                            String stringValue = rs.getString("stringValue");
                            // A null string value is copied as an empty string.
                            if (stringValue == null) {
                                stringValue = "";
                            }
                            String insertString;
                            // SQL Server and MSDE get an N'' literal so the value is stored as
                            // Unicode.
                            if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
                                insertString =
                                        "INSERT INTO StringTable VALUES( '"
                                                + Utils.escapePropValue(locale)
                                                + "','"
                                                + Utils.escapePropValue(stringType)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "."
                                                + Utils.escapePropValue(shortPropName)
                                                + "','"
                                                + Utils.escapePropValue(stringValue)
                                                + "')";
                            } else {
                                insertString =
                                        "INSERT INTO StringTable VALUES( '"
                                                + Utils.escapePropValue(locale)
                                                + "','"
                                                + Utils.escapePropValue(stringType)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "','"
                                                + Utils.escapePropValue(newClassName)
                                                + "."
                                                + Utils.escapePropValue(shortPropName)
                                                + "',N'"
                                                + Utils.escapePropValue(stringValue)
                                                + "')";
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("DbConnection.modifySchema: adding this batch: {{query}}:" + insertString);
                            }
                            batches.add(insertString);
                        }
                        rs.close();
                        rs = null;
                    }
                    if (batches.size() > 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("DbConnection.modifySchema: About to run these clone batches:");
                            for (int i = 0; i < batches.size(); ++i) {
                                logger.debug(
                                        "DbConnection.modifySchema: Next clone string batch: {{query}}:"
                                                + (String) batches.get(i));
                            }
                        }
                        retryableExecuteBatch(st, batches);
                    }
                }

                // delete the strings of removed classes and properties
                if (losingStrings.size() > 0) {
                    ArrayList batchStringsLosing = new ArrayList(losingStrings.size());
                    for (int i = 0; i < losingStrings.size(); ++i) {
                        String[] columnNames = (String[]) losingStrings.get(i);
                        batchStringsLosing.add(
                                "DELETE FROM StringTable WHERE applicableClass = '"
                                        + Utils.escapePropValue(columnNames[0])
                                        + "' AND stringKey = '"
                                        + Utils.escapePropValue(columnNames[1])
                                        + "'");
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "DbConnection.modifySchema: Next next delete batch: {{query}}:DELETE FROM StringTable WHERE applicableClass = '"
                                            + columnNames[0]
                                            + "' AND stringKey = '"
                                            + columnNames[1]
                                            + "'");
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: doing those delete batches");
                    }
                    retryableExecuteBatch(st, batchStringsLosing);
                }

                // set the default values of added required properties
                ArrayList batchStringsNewbees = new ArrayList();
                // Each added required property is set to its default for every row of its class in
                // the new table.
                for (int i = 0; i < newRequiredProps.size(); ++i) {
                    DSPropDesc nextPropDesc = (DSPropDesc) newRequiredProps.get(i);
                    String nextLongPropName = nextPropDesc.getFullName();
                    // The returned name is not used.
                    nextPropDesc.getName();
                    String className = nextPropDesc.getDeclaredClassName();
                    Object defaultValue = nextPropDesc.getDefaultValue();
                    String query =
                            "UPDATE DSObject_TEMP_CHANGE SET "
                                    + (String) finalColumns.get(nextLongPropName)
                                    + " = "
                                    + Utils.prepValueForSQL(defaultValue, nextPropDesc, providerName)
                                    + " WHERE handle_class = "
                                    + Integer.toString(ClassIDMapper.fromClassName(className));
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "DbConnection.modifySchema: adding this batch to set the default value for the new property '"
                                        + nextLongPropName
                                        + "': "
                                        + query);
                    }
                    batchStringsNewbees.add(query);
                }
                if (batchStringsNewbees.size() > 0) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: executing the new prop default value batch");
                    }
                    retryableExecuteBatch(st, batchStringsNewbees);
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: done executing the new prop default value batch");
                    }
                }

                // added classes get a NextID entry unless they already have one
                if (addedTheseClasses.size() > 0) {
                    ArrayList addThese = new ArrayList();
                    for (Iterator iter = addedTheseClasses.iterator(); iter.hasNext(); ) {
                        String nextClassName = (String) iter.next();
                        if (!allNextIDNames.contains(nextClassName) && !addThese.contains(nextClassName)) {
                            addThese.add(nextClassName);
                        }
                    }
                    ArrayList batchStringsAdd = new ArrayList(addThese.size());
                    for (Iterator iter = addThese.iterator(); iter.hasNext(); ) {
                        // New classes start their NextID counter at 10.
                        String s = "INSERT INTO NextID_table VALUES( '" + Utils.escapePropValue((String) iter.next()) + "', 10 )";
                        if (logger.isDebugEnabled()) {
                            logger.debug("DbConnection.modifySchema: adding this batch: {{query}}:" + s);
                        }
                        batchStringsAdd.add(s);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: executing xxx batch");
                    }
                    retryableExecuteBatch(st, batchStringsAdd);
                    if (logger.isDebugEnabled()) {
                        logger.debug("DbConnection.modifySchema: done executing xxx batch");
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 6");
                }
                // The old table is moved aside before the new one takes its name. Each provider
                // has its own rename syntax.
                if (providerName.equals("Oracle")) {
                    retryableUpdate(st, "RENAME DSObject_table to DSObject_to_be_dropped");
                } else if (providerName.equals("postgresql")) {
                    retryableUpdate(st, "ALTER TABLE DSObject_table RENAME TO DSObject_to_be_dropped");
                } else {
                    retryableUpdate(st, "sp_rename 'DSObject_table', 'DSObject_to_be_dropped'");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: done with the rename 6");
                }
            } catch (Exception e) {
                // Any failure while copying drops the temporary table; DSObject_table itself was
                // not yet renamed unless the rename above was the failing step.
                try {
                    retryableUpdate(st, "DROP TABLE DSObject_TEMP_CHANGE");
                    logger.error("DbConnection.modifySchema: dropped temp table.");
                } catch (SQLException sqle) {
                    logger.error(
                            "DbConnection.modifySchema: trying to drop temp table/index, caught exception "
                                    + e.getClass().getName()
                                    + " with message: "
                                    + e.getMessage());
                }
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1511, "Failed to copy data to the temporary table for modifySchema", e);
            }

            // the new table takes the place of the old one; on failure the old one is put back
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 7");
                }
                if (providerName.equals("Oracle")) {
                    retryableUpdate(st, "RENAME DSObject_TEMP_CHANGE to DSObject_table");
                } else if (providerName.equals("postgresql")) {
                    retryableUpdate(st, "ALTER TABLE DSObject_TEMP_CHANGE RENAME TO DSObject_table");
                } else {
                    retryableUpdate(st, "sp_rename 'DSObject_TEMP_CHANGE', 'DSObject_table'");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 7");
                }
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 8");
                }
                // If the new table cannot take the name, the old table is renamed back; errors
                // during this rollback are ignored.
                if (providerName.equals("Oracle")) {
                    try {
                        retryableUpdate(st, "RENAME DSObject_to_be_dropped TO DSObject_table");
                    } catch (SQLException sqle) {
                    }
                } else if (providerName.equals("postgresql")) {
                    try {
                        retryableUpdate(st, "ALTER TABLE DSObject_to_be_dropped RENAME TO DSObject_table");
                    } catch (SQLException sqle) {
                    }
                } else {
                    try {
                        retryableUpdate(st, "sp_rename 'DSObject_to_be_dropped', 'DSObject_table'");
                    } catch (SQLException sqle) {
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to do the rename 8");
                }
                throw new DatabaseException(1511, "Failed to rename the temp table to the permanent table", e);
            }

            // finally drop the old table
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: about to drop");
                }
                // Only the old copy is dropped here; a failure reports code 1511 though everything
                // else succeeded.
                retryableUpdate(st, "DROP TABLE DSObject_to_be_dropped");
                if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.modifySchema: dropped");
                }
                if (providerName.equals("postgresql")) {
                }
            } catch (SQLException e) {
                logger.error(
                        "DbConnection.modifySchema: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage());
                throw new DatabaseException(
                        1511, "Failed to drop temp table TABLE DSObject_to_be_dropped. All else succeeded", e);
            } catch (Exception eDang) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Hot dang.  Got it. Got this exception dropping table 'DSObject_to_be_dropped': "
                                    + eDang.getClass().getName()
                                    + " with this message: "
                                    + eDang.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Keep trying, I guess...");
                }
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException sqle) {
            }
        }

        // Links are reloaded only when a link changed; classes are always reloaded after a
        // rebuild.
        if (doingLinkChange) {
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: loading links");
            }
            loadLinkDescs();
            if (logger.isDebugEnabled()) {
                logger.debug("DbConnection.modifySchema: done loading links");
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("DbConnection.modifySchema: loading new classes");
        }
        loadClasses();
        if (logger.isDebugEnabled()) {
            logger.debug("DbConnection.modifySchema: done loading new classes");
        }

        DSModifySchemaDetails[] details =
                (DSModifySchemaDetails[])
                        (modifySchemaDetails.toArray(
                                new DSModifySchemaDetails[modifySchemaDetails.size()]));
        String[] userIndexNameArray =
                (String[]) (userIndexNames.toArray(new String[userIndexNames.size()]));
        // The report also lists the indexes that were not carried over to the new table, and is
        // always marked as changed.
        return new DSModifySchemaReport(details, userIndexNameArray, true);
    }
}
