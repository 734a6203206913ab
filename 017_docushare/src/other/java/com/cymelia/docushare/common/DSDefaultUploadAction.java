package com.cymelia.docushare.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.common.watcher.AclCustomizer;
import com.cymelia.docushare.common.watcher.CsvParser;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Default upload steps in three stages: preUpload builds the document prototype, doUpload creates
 * the document, postUpload places it and sets its ACL.
 */
public class DSDefaultUploadAction {
    /** Default classname to use in creating document */
    public static final String DEFAULT_FILE_CLASSNAME = "Document";
    /** Default classname to use in creating collection, when customClass is not specified */
    public static final String DEFAULT_PARENT_CLASSNAME = "Collection";

    /**
     * This method is used to do the preparation tasks for uploading a file.
     * E.g. - prepare mandatory metadata
     * 
     * Will return null if the session or the document name is missing
     */
    public DSProperties preUpload(DSSession dss, DSCsvMetadata csvmd, List dirStruct, String docName, Logger dslog, String customClass, Map csvHdrMap)
	    throws DSException {
	// Returns null instead of throwing when the session or name is missing.
	if (dss == null || docName == null) {
	    return null;
	} else {

	    // find out the target document class to create
	    String classToUse = (customClass == null) ? DEFAULT_FILE_CLASSNAME : customClass;
	    DSClass docClass = null;
	    try {
		docClass = dss.getDSClass(classToUse);
	    } catch (DSException e) {
		log(dslog, "warn", "Document class name supplied \"" + classToUse + "\" is invalid, switching back to " + DEFAULT_FILE_CLASSNAME);
	    }
	    // An unknown custom class falls back to "Document"; if that lookup also fails, the
	    // DSException goes to the caller.
	    if (docClass == null) {
		classToUse = DEFAULT_FILE_CLASSNAME;
		docClass = dss.getDSClass(classToUse);
	    }
	    DSProperties docProt = docClass.createPrototype();

	    FtpWatcherUtil.presetDocProps(dss, classToUse, docProt);

	    // set the document title
	    docProt.setPropValue("title", docName);

	    return docProt;
	}
    }

    /**
     * This method should be used to do the actual uploading tasks. The last argument is the prototype returned by the preUpload method, which should be
     * interpreted in the corresponding doUpload methods.
     * 
     * Will return null if the session, the prototype or the document name is missing.
     * 
     * Will return the document handle if successful.
     */
    public DSHandle doUpload(DSSession dss, DSCsvMetadata csvmd, List dirStruct, // within
										    // this
										    // folderStructure,
										    // begin
										    // looking
										    // for
										    // docName
		    String docName, // title of the document to be uploaded
		    Logger dslog, // use this Logger for any logging requirement inside the method
		    String fceFolder, // full path to look for the structure of folders + docName
		    DSProperties docProto) // customized document prototype returned from preUpload()
	    throws DSException {

	log(dslog, "debug", "DSCsvMetadata is not used in this class, but ready for sub-class to use when extending this class: " + csvmd);

	// A null prototype or empty name returns null and nothing is created.
	if (dss == null || docProto == null) {
	    return null;
	} else if (docName == null || docName.length() <= 0) {
	    return null;
	} else {
	    // version and rendition prototypes carry the document title
	    DSProperties verProt = dss.getDSClass("Version").createPrototype();
	    verProt.setPropValue("title", docProto.getPropValue("title"));
	    DSProperties renProt = dss.getDSClass("Rendition").createPrototype();
	    renProt.setPropValue("title", docProto.getPropValue("title"));

	    // The file path is fceFolder and docName joined directly, so fceFolder must already end
	    // with a separator.
	    DSContentElement[] contElem = new DSContentElement[] {
	    new FileContentElement(fceFolder+docName, true)
	    };

	    DSHandle docHandle; // the return instance

	    // No target collection is given here; placement into collections happens in postUpload.
	    docHandle = dss.createDocument(docProto, // the document prototype
		    verProt, // the version prototype
		    renProt, // the rendition prototype
		    contElem, // the content element array to create
		    null, // a comment for IDD logging
		    "containment", // relationship
		    null, // create into this collection(s)
		    null, // target object is ownedBy this
		    null); // target object is createdBy this

	    log(dslog, "info",
		    "DSDefaultUploadAction doUpload() uploaded document \"" + docName + "\"" + (dirStruct == null ? "" : " under " + dirStruct) + " as "
			    + docHandle);

	    return docHandle;
	}
    } // doUpload()

    /**
     * This method should be used to do the follow-up tasks after the document has been successfully uploaded, E.g. - probably create / customize new
     * relationships
     */
    public void postUpload(DSSession dss, DSCsvMetadata csvmd, List dirStruct, // within
										    // this
										    // folderStructure,
										    // begin
										    // looking
										    // for
										    // docName
		    List absoluteDirStruct, // within this folderStructure, begin looking for docName
		    String docName, // title of the document to be uploaded
		    Logger dslog, // use this Logger for any logging requirement inside the method
		    String customClass, // User-specified class to be used when creating containing collections
		    DSHandle docHandle, // version or document handle
		    Set parents, String permission) // parents of the document
	    throws DSException {

	log(dslog, "debug", "postUpload() start with " + docHandle);

	// Start building results string first.
	StringBuffer uploadStat = new StringBuffer("Uploaded \"" + docName + "\" as " + docHandle.toExternalForm() + " by "
		+ dss.getLoginPrincipalHandle().toExternalForm());

	String classToUse = (customClass == null) ? DEFAULT_PARENT_CLASSNAME : customClass;
	DSClass collClass = null;
	try {
	    collClass = dss.getDSClass(classToUse);
	} catch (DSException e) {
	    log(dslog, "warn", "Collection class name supplied \"" + classToUse + "\" is invalid, switching back to " + DEFAULT_PARENT_CLASSNAME);
	}
	if (collClass == null) {
	    classToUse = DEFAULT_PARENT_CLASSNAME;
	    collClass = dss.getDSClass(classToUse);
	}

	boolean isNewDocument = true;
	DSObject docOrVer = dss.getObject(docHandle);

	// Only an object whose original class is "Document" is placed and given an ACL; any other
	// class, such as a version, only gets the summary logged.
	if ("Document".equals(docOrVer.getDSClass().getOriginalClassName())) {
	    isNewDocument = true;
	} else {
	    isNewDocument = false;
	}

	if (isNewDocument && parents != null && parents.size() > 0) {
	    DSObject[] objarr = (DSObject[]) parents.toArray(new DSObject[0]);

	    // The first element of the set is the base for docgroup and mirrored folders; with an
	    // unordered set which parent that is may vary.
	    DSCollection firstParent = (DSCollection) objarr[0];

	    uploadStat.append(". Appears in:");

	    DSDocument myDoc = (DSDocument) dss.getObject(docHandle);
	    boolean addedToDocGroup = false;
	    boolean addedToDirStruct = false;

	    // Is "META docgroup" set, use it.
	    // If not, then use the source folder structure, if any.
	    // if both aren't set, then go into default behaviour
	    // i.e. store in default collection

	    // get folder structure from csv metadata file to build inner collection
	    String parentPath = smartGetCell(csvmd, dirStruct, docName, "META docgroup", dslog);
	    // The relative folder path is tried first, then the absolute one; an empty result is
	    // turned into null so the mirrored folder branch is used.
	    if ((parentPath == null || parentPath.length() <= 0) && absoluteDirStruct != null) {
		parentPath = smartGetCell(csvmd, absoluteDirStruct, docName, "META docgroup", dslog);
		if ((parentPath == null || parentPath.length() <= 0)) {
		    parentPath = null;
		}
	    }
	    DSCollection contr;
	    if (parentPath != null) {
		log(dslog, "debug", "postUpload([docgroup]) going to use \"" + parentPath + "\" to create collection hierarchy below "
			+ firstParent.getHandle());
		contr = findCreateContainer(dss, classToUse, parentPath, firstParent, dslog);
		log(dslog, "debug", "postUpload([docgroup]) going to use " + (contr == null ? null : contr.getHandle()) +
			" below " + firstParent.getHandle() + " as parent to " + docName);
		if (contr != null) {
		    myDoc.addSource("containment", contr);
		    uploadStat.append(" [docgroup] " + contr.getHandle());
		    addedToDocGroup = true;
		} else {
		    log(dslog, "debug", "postUpload([docgroup]) findCreateContainer(...) returns null DSCollection, document to remain under "
			    + firstParent.getHandle());
		    // nothing to be done here, let doc to remain under previous containing collection
		}
	    }
	    else if (dirStruct != null && dirStruct.size() > 0) {
		// contr is dereferenced in the log before its null check.
		contr = findCreateContainerFromListPath(dss, classToUse, dirStruct, firstParent, dslog);
		log(dslog, "debug", "postUpload([mirror-src]) going to use " + contr.getHandle() +
			" below " + firstParent.getHandle() + " as parent to " + docName);
		if (contr != null) {
		    myDoc.addSource("containment", contr);
		    uploadStat.append(" [mirror-src] " + contr.getHandle());
		    addedToDirStruct = true;
		} else {
		    log(dslog, "debug", "postUpload([mirror-src]) findCreateContainer(...) returns null DSCollection, document to remain under "
			    + firstParent.getHandle());
		    // nothing to be done here, let doc to remain under previous containing collection
		}
	    }

	    // Only when neither docgroup nor mirrored folders placed the document is it added to every
	    // destination parent.
	    if (!addedToDocGroup && !addedToDirStruct) {
		log(dslog, "debug", "postUpload() not added to docgroup nor mirrored-source-folder-structure, to remain in destination collection(s)");
		myDoc.addSources("containment", objarr);
		uploadStat.append(" " + parents);
	    }

	    DSObject immediateParent = null;

	    DSObjectIterator parentIter = myDoc.getParents(DSSelectSet.NO_PROPERTIES);

	    // The first parent returned supplies the inherited ACL entries; with no parent,
	    // immediateParent stays null.
	    if (parentIter.hasNext()) {
		immediateParent = parentIter.nextObject();
	    }

	    //
	    // ACL/Ownership will be changed according to
	    // the metadata (.csv file), and default to baseline
	    //
	    String acl = null;

	    log(dslog, "trace", "Get ACL using relative path dirStruct");
	    acl = smartGetCell(csvmd, dirStruct, docName, "META acl", dslog);

	    if ((acl == null || acl.length() <= 0) && absoluteDirStruct != null) {
		log(dslog, "trace", "get ACL using absolute path absoluteDirStruct");
		acl = smartGetCell(csvmd, absoluteDirStruct, docName, "META acl", dslog);
	    }

	    // Only null falls back; an empty cell from the CSV is passed on as an empty ACL string.
	    if (acl == null) {
		if (permission != null && permission.length() > 0) {
		    acl = permission;
		} else {
		    // With no CSV value and no permission the baseline ACL is "owner".
		    acl = "owner"; // default baseline ACL
		}
	    }

	    log(dslog, "debug", "postUpload() going to call AclCustomizer.customize() with " + dss);
	    AclCustomizer.customize(acl, immediateParent.getAclEntries(), dss, myDoc, docName, (DSLogger) DSLogger
		    .getInstance(DSDefaultUploadAction.class.getName()), permission);
	    log(dslog, "debug", "postUpload() returned from AclCustomizer.customize() with " + dss);
	}

	log(dslog, "debug", "postUpload() end");
	log(dslog, "info", uploadStat.toString());
	log(dslog, "debug", "after uploadStat.toString()");
	log(dslog, "debug", "postUpload() end");

    } // postUpload()

    /**
     * Looks up the row by the exact path key, then the cell by column name; null if metadata is
     * empty, either argument is blank, or a required column is absent.
     */
    private static String getCell(DSCsvMetadata csvmd, String uniqueDocName, String columnName, Logger dslog) {
	log(dslog, "trace", "getCell(doc=" + uniqueDocName + ",column=" + columnName + ") begin");
	int columnNameIndex;
	if (csvmd == null || csvmd.getColumnCount() <= 0 || csvmd.getDataRowCount() <= 0) {
	    return null;
	} else if (uniqueDocName == null || uniqueDocName.trim().length() <= 0) {
	    return null;
	} else if (columnName == null || columnName.trim().length() <= 0) {
	    return null;
	} else {
	    log(dslog, "trace", "getCell() passed input parameter null checking");
	    columnNameIndex = csvmd.getHeaders().indexOf(columnName);
	    if ((columnNameIndex < 0) || (csvmd.getHeaders().indexOf("META path") < 0)) {
		log(dslog, "warn", "getCell() cannot find required column, index of \"" + columnName + "\" is " + columnNameIndex + " and index of \"" + "META path"
			+ "\" is "
			+ csvmd.getHeaders().indexOf("META path"));
		return null;
	    } else {
		List abc = csvmd.getDataRowMap(uniqueDocName);
		if (abc == null) {
		    return null;
		} else {
		    return abc.get(columnNameIndex).toString();
		}
	    }
	}
    }

    private static List getDataRow(DSCsvMetadata csvmd, String uniqueDocName, Logger dslog) {
	log(dslog, "trace", "getDataRow() begin");
	if (csvmd == null || csvmd.getColumnCount() <= 0 || csvmd.getDataRowCount() <= 0) {
	    return null;
	} else if (uniqueDocName == null || uniqueDocName.trim().length() <= 0) {
	    return null;
	} else {
	    List abc = csvmd.getDataRowMap(uniqueDocName);
	    return abc;
	}
    }

    /**
     * Returns the cell for the file being processed. Will try to search using first a path separated by forward slashes, then using backward
     * slashes.
     * 
     */
    public final static String smartGetCell(DSCsvMetadata csvmd, List folderStructure, String docName, String columnName, Logger dslog) {

	log(dslog, "debug", "smartGetCell(column=" + columnName + ") begin");

	if (csvmd == null || docName == null || columnName == null) {
	    return null;
	} else if (docName.length() <= 0 || columnName.length() <= 0) {
	    return null;
	} else {
	    log(dslog, "debug", "smartGetCell() passed input parameter null checking");
	    String cellStr = null;
	    String pathStr = makePath(folderStructure, docName, '/', dslog); // first try the forward slash
	    cellStr = getCell(csvmd, pathStr, columnName, dslog);
	    if (cellStr != null) {
		log(dslog, "trace", "smartGetCell() path=" + pathStr + " value=" + cellStr);
		return cellStr;
	    } else {
		pathStr = makePath(folderStructure, docName, '\\', dslog); // lookup unsuccessful, using backslash instead
		cellStr = getCell(csvmd, pathStr, columnName, dslog);
		log(dslog, "debug", "smartGetCell() path=" + pathStr + " value(might be null)=" + cellStr);
		return cellStr;
	    }
	}
    }

    /*
     * Returns the metadata for the file being processed. Will try to search using first a path separated by forward slashes, then using backward
     * slashes.
     */
    public final static List smartGetRow(DSCsvMetadata csvmd, List folderStructure, String docName, Logger dslog) {

	log(dslog, "trace", "smartGetRow() begin");

	if (csvmd == null || docName == null) {
	    return null;
	} else if (docName.length() <= 0) {
	    return null;
	} else {
	    log(dslog, "debug", "smartGetRow() passed input parameter null checking");
	    List dataRow = null;
	    String pathStr = makePath(folderStructure, docName, '/', dslog); // first try the forward slash
	    dataRow = getDataRow(csvmd, pathStr, dslog);
	    if (dataRow != null) {
		log(dslog, "trace", "smartGetRow() path=" + pathStr + " value=" + dataRow);
		return dataRow;
	    } else {
		pathStr = makePath(folderStructure, docName, '\\', dslog); // lookup unsuccessful, using backslash instead
		dataRow = getDataRow(csvmd, pathStr, dslog);
		log(dslog, "debug", "smartGetRow() path=" + pathStr + " value(might be null)=" + dataRow);
		return dataRow;
	    }
	}
    }

    /**
     * Each folder is followed by the separator; null or empty folders give just docName.
     */
    private static String makePath(List folderStructure, String docName, char separator, Logger dslog) {
	StringBuffer sbJoin = new StringBuffer();
	String fold;
	if (folderStructure != null) {
	    for (int q = 0; q < folderStructure.size(); q++) {
		fold = (String) folderStructure.get(q);
		sbJoin.append(fold);
		sbJoin.append(separator);
	    } // for
	}
	sbJoin.append(docName);
	log(dslog, "trace", "makePath(" + separator + ") folder=" + folderStructure + " file=" + docName + " returns " + sbJoin);
	return sbJoin.toString();
    }

    /**
     * The path is split by CsvParser into titles, outermost first.
     */
    public DSCollection findCreateContainer(DSSession dss, String cls, String collPath, DSCollection top, Logger dslog) {
	if (collPath == null || collPath.length() <= 0) {
	    return null;
	} else {
	    List chain = CsvParser.parseOneLine(collPath, true);

	    DSCollection currentParent = findCreateContainerFromListPath(dss, cls, chain, top, dslog);

	    return currentParent;
	}
    }

    /**
     * The custom class is used only if it derives from "Collection"; otherwise plain "Collection".
     */
    public DSCollection findCreateContainerFromListPath(DSSession dss, String cls, List chain, DSCollection top, Logger dslog) {
	String useClass = DEFAULT_PARENT_CLASSNAME;
	if (cls != null && cls.length() > 0) {
	    try {
		DSClass aCls = dss.getDSClass(cls);
		if (aCls.getOriginalClassName().equals(DEFAULT_PARENT_CLASSNAME)) {
		    useClass = aCls.getName();
		}
	    } catch (DSException e) {
		log(dslog, "warn", "Getting the DS class from a name \"" + cls + "\" gets e: " + e.getMessage());
	    }
	}

	DSCollection currentParent = top; // start parent with existing parent

	if (chain.size() == 0) {
	    log(dslog, "warn", "Invalid collection title found, to remain in destination collection(s)");
	} else {
	    // create or find each component
	    for (int i = 0; i < chain.size(); i++) {
		try {

		    // Lists children one level down under containment.
		    DSObjectIterator children = currentParent.getDestinations("containment", 1, DSSelectSet.ALL_PROPERTIES);

		    boolean found = false;
		    DSObject child;
		    while (children.hasNext()) {
			child = children.nextObject();
			if (child.getDSClass().getName().equals(useClass) && child.getDSClass().getOriginalClassName().equals(DEFAULT_PARENT_CLASSNAME)) {
			    // The loop does not stop on a match, so with duplicate titles the last match
			    // becomes the parent.
			    if (child.getTitle().equals(chain.get(i))) {
				log(dslog, "info", "Under " + currentParent.getHandle() + " found title=[" + chain.get(i) + "]");
				currentParent = (DSCollection) child;
				found = true;
			    }
			}
		    }
		    if (!found) {
			// one of the collection in the hiearachy is missing,
			// collection will be created below latest existing parent

			DSProperties proto = dss.getDSClass(useClass).createPrototype();
			FtpWatcherUtil.presetCollProps(dss, proto);
			proto.setPropValue("title", chain.get(i));
			DSHandle dsh = dss.createObject(proto, "containment", currentParent, null, null);

			log(dslog, "info", "Created " + dsh.toExternalForm() + " under " + currentParent.getHandle().toExternalForm());
			currentParent = (DSCollection) dss.getObject(dsh);
		    }
		} catch (DSException e) {
		    log(dslog, "warn", "Looping chain of collection hiearachy, i=" + i + " gets e: " + e.getMessage());
		}
	    } // for
	}

	return currentParent;
    }

    /**
     * Without a logger, output goes to standard out; unknown levels such as "trace" log at info.
     */
    private static void log(Logger logger, String level, String str) {

	if (logger == null) {
	    System.out.println(str);
	} else {
	    // logging level: "fatal", "error", "warn", "info", "debug", others as info
	    if ("debug".equalsIgnoreCase(level)) {
		logger.debug(str);
	    } else if ("info".equalsIgnoreCase(level)) {
		logger.info(str);
	    } else if ("warn".equalsIgnoreCase(level)) {
		logger.warn(str);
	    } else if ("error".equalsIgnoreCase(level)) {
		logger.error(str);
	    } else if ("fatal".equalsIgnoreCase(level)) {
		logger.fatal(str);
	    } else {
		logger.info(str);
	    }
	}
    }

}
