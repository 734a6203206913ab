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
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Default upload action to write metadata to each uploaded file
 * <p>
 * preUpload() default behaviour
 * <ul>
 * <li>Metadata - "title" will have the same value as the uploaded document name
 * </ul>
 * <p>
 * doUpload() default behaviour
 * <ul>
 * <li>Version - "title" will have the same value as the uploaded document name
 * <li>Rendition - "title" will have the same value as the uploaded document name
 * <li>Rendition - ContentElement - will point to the original uploaded document
 * </ul>
 * <p>
 * postUpload() default behaviour
 * <ul>
 * <li>Add Containment -(AddSource) based on the "META docgroup" value, or on "dirStruct" as folder hierarchy below the first parent collection
 * <li>
 *     <p><b>ACL</b></p>
 *     <ul>
 *     <li>Adjust based on the value of the "META acl" value
 *     <li>When no value is found, the scanner permission setting is used, else "owner"
 *     </ul>
 * </ul>
 * <p>
 * Metadata columns used
 * <ul>
 * <li>"META path" - Column required to look up the cells of a document
 * <li>"META acl" - ACL to apply to the uploaded document
 * <li>"META docgroup" - Collection hierarchy to put the document under
 * <li>"version_comments" - Update the value of revision_comments for a new Version
 * <li>"My Title" - Update the value of "title" for a new Version
 * </ul>
 */
public class DSDefaultUploadAction
{
    /**
     * Default class name for uploaded documents
     */
    public static final String DEFAULT_FILE_CLASSNAME = "Document";
    /**
     * Default class name for created containers
     */
    public static final String DEFAULT_PARENT_CLASSNAME = "Collection";
    
    /**
     * 
     * @param dss DSSession obj.
     * @param csvmd DSCsvMetadata obj.
     * @param dirStruct List&lt;String&gt; obj.
     * @param docName String obj.
     * @param dslog Logger obj.
     * @param customClass String obj.
     * @param csvHdrMap Map&lt;String, String&gt; obj.
     * @return DSProperties obj.
     * @throws DSException Exception obj.
     */
    public DSProperties preUpload(DSSession dss, DSCsvMetadata csvmd, List<String> dirStruct, String docName, Logger dslog, String customClass, Map<String,String> csvHdrMap) throws DSException
    {
        // calling with (null,...) or (...,null) or (null,null) always returns null
        if ((dss == null) || (docName == null))
            return null;
        
        // to decide what class to use
        String classToUse = (customClass == null) ? DSDefaultUploadAction.DEFAULT_FILE_CLASSNAME : customClass;
        // Stays null when the lookup throws, so the block below retries with the default class; a
        // second failure propagates to the caller.
        DSClass docClass = null;
        try {
            // let DocuShare API throw DSException when a client try to create a document with invalid class
            docClass = dss.getDSClass( classToUse );
        } catch (DSException dse) {
            log(dslog, "warn", "Document class name supplied \"" + classToUse + "\" is invalid, switching back to " + DSDefaultUploadAction.DEFAULT_FILE_CLASSNAME );
            
        }
        if (docClass == null) {
            // DSException because the DS class supplied by user doesn't exist?
            classToUse = DSDefaultUploadAction.DEFAULT_FILE_CLASSNAME;
            // Unlike the first lookup this one is not caught, so a missing default "Document"
            // class throws DSException out of preUpload.
            docClass = dss.getDSClass( classToUse );
        }
        DSProperties docProt = docClass.createPrototype();
        // The presets are applied before "title" is set, so a preset title is always overwritten
        // by the file name.
        FtpWatcherUtil.presetDocProps(dss, classToUse, docProt);
        
        docProt.setPropValue( "title", docName );
        return docProt;
    }
    
    
    /**
     * 
     * @param dss DSSession obj.
     * @param csvmd DSCsvMetadata obj.
     * @param dirStruct List&lt;String&gt; obj.
     * @param docName String obj.
     * @param dslog Logger obj.
     * @param fceFolder String obj.
     * @param docProto DSProperties obj.
     * @return DSHandle obj.
     * @throws DSException Exception obj.
     */
    public DSHandle doUpload(DSSession dss, DSCsvMetadata csvmd, List<String> dirStruct, String docName, Logger dslog, String fceFolder, DSProperties docProto) throws DSException
    {
        // Runs before the null checks, so it logs even when the method then returns null.
        log(dslog, "debug", "DSCsvMetadata is not used in this class, but ready for sub-class to use when extending this class: " + csvmd);
        // calling with (null,...) or (...,null) or (null,null) always returns null
        if ((dss == null) || (docProto == null)) return null;
        // An empty name would make the content path equal to fceFolder alone, so empty and null
        // names both return null with nothing created.
        if ((docName == null) || (docName.length() <= 0)) return null;
        DSProperties verProt = dss.getDSClass( "Version" ).createPrototype();
        // Version and rendition take their title from the prototype, not from docName, so a title
        // changed in preUpload carries through.
        verProt.setPropValue( "title", docProto.getPropValue( "title" ) );
        DSProperties renProt = dss.getDSClass( "Rendition" ).createPrototype();
        renProt.setPropValue( "title", docProto.getPropValue( "title" ) );
        
        // fceFolder is joined to docName with no separator added, so it must already end with one;
        // a null fceFolder yields a path starting with "null".
        DSContentElement contElem[] = { new FileContentElement( fceFolder +  docName, true ) };
        // Only the document, version and rendition prototypes and the one content element are
        // passed; containment is added afterwards in postUpload.
        DSHandle docHandle = dss.createDocument( docProto, verProt, renProt, contElem, null, "containment", null, null, null );
        log(dslog, "info", "DSDefaultUploadAction doUpload() uploaded document \"" + docName + "\"" + ((dirStruct == null) ? "" : (" under " + dirStruct)) + " as " + docHandle);        
        
        return docHandle;
    }
    /**
     * Add a version to an existing document
     * @param dss The DocuShare session object
     * @param csvmd The meta csv for this operation
     * @param dirStruct The folder structure used to look up the metadata
     * @param docName The name of the uploaded file
     * @param dslog The logging method
     * @param fceFolder The source file location
     * @param docProto The properties prototype to use
     * @param docHandle The document to add the version to
     * @return The handle of the new version, or null on failure
     * @throws DSException If an unrecoverbale error occurs
     */
    public DSHandle doUploadVersion(DSSession dss, DSCsvMetadata csvmd, List<String> dirStruct, String docName, Logger dslog, String fceFolder, DSProperties docProto, DSHandle docHandle) throws DSException
    {
        DSHandle resultHandle = null;
        DSDocument dsdoc = null;
        
        try
        {
            // Throws ClassCastException, not DSException, when the handle is not a document, and
            // that escapes the catch below.
            dsdoc = (DSDocument)dss.getObject( docHandle, DSSelectSet.ALL_PROPERTIES );
            
            DSProperties verProt = dss.getDSClass( "Version" ).createPrototype();
            verProt.setPropValue( "title", dsdoc.getTitle() );
            
            // The comment and title cells are looked up only under dirStruct; unlike postUpload
            // there is no retry with an absolute path.
            String revision_comments = smartGetCell( csvmd, dirStruct, docName, "version_comments", dslog);
            if (revision_comments != null) // only set when supplied
                verProt.setPropValue("revision_comments", revision_comments);
            
            // A "My Title" cell replaces the version title copied from the document just above.
            String title  = smartGetCell( csvmd, dirStruct, docName, "My Title", dslog );
            if (title != null)
                verProt.setPropValue("title", title);
            
            
            DSProperties renProt = dss.getDSClass( "Rendition" ).createPrototype();
            // The rendition keeps the document title even when "My Title" renamed the version.
            renProt.setPropValue( "title", dsdoc.getTitle() );
            
            DSContentElement contElem[] = { new FileContentElement( fceFolder +  docName, true ) };
            resultHandle = dsdoc.addVersion( verProt, renProt, contElem );
            
            dslog.info("Uploaded as new Version " + resultHandle + " to document " + docHandle.toString());
        }
        catch (DSException dse)
        {
            // A DSException is logged and swallowed, so callers see a null result instead of an
            // exception.
            dslog.error("Failed to upload as new Version to document handle '" + docHandle.toString() + "' e: " + dse.getMessage() );
        }
        
        return resultHandle;
    }
    
    /**
     * 
     * @param dss DSSession obj.
     * @param csvmd DSCsvMetadata obj.
     * @param dirStruct List&lt;String&gt; obj.
     * @param absoluteDirStruct List&lt;String&gt; obj.
     * @param docName String obj.
     * @param dslog Logger obj.
     * @param customClass String obj.
     * @param docHandle DSHandle obj.
     * @param parents Set&lt;DSObject&gt; obj.
     * @param permission String obj.
     * @throws DSException Exception obj.
     */
    public void postUpload(DSSession dss, DSCsvMetadata csvmd, List<String> dirStruct, List<String> absoluteDirStruct, String docName, Logger dslog, String customClass, DSHandle docHandle, Set<DSObject> parents, String permission) throws DSException
    {
        log(dslog, "debug", "postUpload() start with " + docHandle);
        String classToUse = "";
        StringBuilder uploadStat = new StringBuilder();
        DSClass collClass  = null;
        boolean isNewDocument  = true;
        DSObject docOrVer = null;
        // Reads docHandle and the session principal before any checks, so a null docHandle or dss
        // throws NullPointerException.
        uploadStat.append( String.format("Uploaded \"%s\" as %s by %s", docName, docHandle.toString(), dss.getLoginPrincipalHandle().toString()));
        
        
        // to decide what class to use for a new container
        classToUse = (customClass == null) ? DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME : customClass;
        
        try {
            // let DocuShare API throw DSException when a client try to create a document with invalid class
            collClass = dss.getDSClass( classToUse );
        } catch (DSException dse) {
            log(dslog, "warn", "Collection class name supplied \"" + classToUse + "\" is invalid, switching back to " + DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME);
        }
        if (collClass == null) {
            // DSException because the DS class supplied by user doesn't exist?
            classToUse = DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME;
            // This fallback lookup is outside the try, so a missing "Collection" class aborts
            // postUpload.
            collClass = dss.getDSClass( classToUse );
        }
        
        // the handle may be a new Document or a new Version
        docOrVer = dss.getObject( docHandle );
        // Compares the original class name, so a subclass of "Document" also counts as a new
        // document; any other class, e.g. a Version, skips all containment and ACL work.
        if (DSDefaultUploadAction.DEFAULT_FILE_CLASSNAME.equals(docOrVer.getDSClass().getOriginalClassName()))
            isNewDocument  = true;
        else
            isNewDocument  = false;
        
        if( isNewDocument && (parents != null) && (parents.size()>0))
        {
            // Which parent comes first depends on the Set's iteration order; only that first
            // parent anchors the docgroup and mirror hierarchies.
            DSObject[] objarr = parents.toArray(new DSObject[0]);
            DSCollection firstParent = (DSCollection)objarr[0];
            uploadStat.append( ". Appears in:" );
            
            /*
             * To add an additional containment, not to alter the original container's containment
             */
            DSDocument myDoc = (DSDocument)dss.getObject( docHandle );
            
            String parentPath = "";
            boolean addedToDocGroup = false;
            boolean addedToDirStruct = false;
            
            // look up docgroup using the relative path, then the absolute path
            parentPath = smartGetCell( csvmd, dirStruct, docName, "META docgroup", dslog );
            if ((parentPath == null) || (parentPath.length() <= 0))
            {
                if (absoluteDirStruct != null)
                {
                    parentPath = smartGetCell( csvmd, absoluteDirStruct, docName, "META docgroup", dslog );
                    if ((parentPath == null) || (parentPath.length() <= 0))
                            parentPath = null;
                }
            }
            
            if ((parentPath != null) && (parentPath.length() > 0))
            {
                log(dslog, "debug", "postUpload([docgroup]) going to use \"" + parentPath + "\" to create collection hierarchy below " + firstParent.getHandle());
                // When contr is null the log on the next line throws NullPointerException before
                // the null check below is reached.
                DSCollection contr = findCreateContainer( dss, classToUse, parentPath, firstParent, dslog );
                log(dslog, "debug", "postUpload([docgroup]) going to use " + contr.getHandle() + " below " + firstParent.getHandle() + " as parent to " + docName);
                
                // let's make sure the container returned is what we expect
                if( contr != null )
                {
                    myDoc.addSource( "containment", contr );
                    uploadStat.append(" [docgroup] "+ contr.getHandle());
                    addedToDocGroup = true;
                }
                else
                {
                    log(dslog, "debug", "postUpload([docgroup]) findCreateContainer(...) returns null DSCollection, document to remain under " + firstParent.getHandle());
                }
            }
            else if ((dirStruct != null) && (dirStruct.size() > 0))
            {
                // The folder hierarchy is mirrored only when no docgroup value was found; docgroup
                // always wins.
                DSCollection contr = findCreateContainerFromListPath( dss, classToUse, dirStruct, firstParent, dslog );
                // Like the docgroup branch, this dereferences contr before the null check below.
                log(dslog, "debug", "postUpload([mirror-src]) going to use " + contr.getHandle() + " below " + firstParent.getHandle() + " as parent to " + docName);
                
                // let's make sure the container returned is what we expect
                if( contr != null )
                {
                    myDoc.addSource( "containment", contr );
                    uploadStat.append(" [mirror-src] "+ contr.getHandle());
                    addedToDirStruct = true;
                }
                else
                {
                    log(dslog, "debug", "postUpload([mirror-src]) findCreateContainer(...) returns null DSCollection, document to remain under " + firstParent.getHandle());
                }
            }
            
            // if neither of the above is done, just put it in the same set of collection(s) where it is ingested
            if ((!addedToDocGroup) && (!addedToDirStruct))
            {
                log(dslog, "debug", "postUpload() not added to docgroup nor mirrored-source-folder-structure, to remain in destination collection(s)");
                // Fallback when neither hierarchy gave a container: the document is linked into
                // every collection in parents.
                myDoc.addSources( "containment", objarr );
                uploadStat.append(" " + parents);
            }
            
            // Only the first parent returned is used to supply the inherited ACL entries.
            DSObjectIterator parentIter = myDoc.getParents( DSSelectSet.NO_PROPERTIES );
            DSObject immediateParent = null;
            if (parentIter.hasNext())
            {
                immediateParent = parentIter.nextObject();
            }
            
            log(dslog, "trace", "Get ACL using relative path dirStruct");
            String acl = smartGetCell( csvmd, dirStruct, docName, "META acl", dslog );
            // An empty relative-path ACL falls through to the absolute lookup; a null one with no
            // absoluteDirStruct goes straight to the defaults.
            if (((acl == null) || (acl.length() <= 0)) && (absoluteDirStruct != null))
            {
                log(dslog, "trace", "get ACL using absolute path absoluteDirStruct");
                acl = smartGetCell( csvmd, absoluteDirStruct, docName, "META acl", dslog );
            }
            // Only null triggers the defaults, so an empty ACL cell from the absolute lookup is
            // passed on as is.
            if (acl == null)
            {
                if ((permission != null) && (permission.length() > 0))
                {
                    acl = permission; // from scanner permission setting
                }
                else
                {
                    acl = "owner"; // default
                }
            }
            
            log(dslog, "debug", "postUpload() going to call AclCustomizer.customize() with " + dss);
            // Throws NullPointerException if the document ended up with no parents. The logger
            // passed is this class's own, not dslog.
            AclCustomizer.customize(acl, immediateParent.getAclEntries(), dss, myDoc, docName, Logger.getLogger( DSDefaultUploadAction.class.getName() ), permission);
            log(dslog, "debug", "postUpload() returned from AclCustomizer.customize() with " + dss);
        } // end (isNewDocument  == true)
        log(dslog, "debug", "postUpload() end");
        log(dslog, "info", uploadStat.toString());
        log(dslog, "debug", "after uploadStat.toString()");
        log(dslog, "debug", "postUpload() end");
    }
    
    
    
    private static String getCell(DSCsvMetadata csvmd, String uniqueDocName, String columnName, Logger dslog)
    {
        String cellStr = null;
        
        log(dslog, "trace", "getCell(doc=" + uniqueDocName + ",column=" + columnName + ") begin");
        
        // Empty metadata, blank keys or a blank column name all give null, which callers treat as
        // "cell not supplied".
        if ((csvmd == null) || (csvmd.getColumnCount() <= 0) || (csvmd.getDataRowCount() <= 0))
            return null;
        if ((uniqueDocName == null) || (uniqueDocName.trim().length() <= 0))
            return null;
        if ((columnName == null) || (columnName.trim().length() <= 0))
            return null;

        log(dslog, "trace", "getCell() passed input parameter null checking");
        
        int columnNameIndex = csvmd.getHeaders().indexOf(columnName);
        // The "META path" column must exist even though the row lookup below is by key, not by
        // this index.
        int filePathIndex = csvmd.getHeaders().indexOf(DSReservedNames.METADATAFILE_PATH);
        if ((columnNameIndex < 0) || (filePathIndex < 0))
        {
            log(dslog, "warn", "getCell() cannot find required column, index of \"" + columnName + "\" is " + columnNameIndex + " and index of \"" + DSReservedNames.METADATAFILE_PATH + "\" is " + filePathIndex);
            return null;
        }
        
        // look up the row using the key (eg. full-path) passed in
        List<String> row = csvmd.getDataRowMap(uniqueDocName);
        if (row == null) return null;
        
        // Assumes every row has at least columnNameIndex+1 cells; a short row throws
        // IndexOutOfBoundsException.
        cellStr = row.get(columnNameIndex).toString();
        return cellStr;
    }
    /**
     * Same input checks as getCell but returns the whole row and does not require the "META path"
     * column.
     */
    private static List<String> getDataRow(DSCsvMetadata csvmd, String uniqueDocName, Logger dslog)
    {
        log(dslog, "trace", "getDataRow() begin");
        
        if ((csvmd == null) || (csvmd.getColumnCount() <= 0) || (csvmd.getDataRowCount() <= 0))
            return null;
        if ((uniqueDocName == null) || (uniqueDocName.trim().length() <= 0))
            return null;
        
        // look up the row using the key (eg. full-path) passed in
        List<String> row = csvmd.getDataRowMap(uniqueDocName);
        
        return row;
    }
    
    /**
     * Looks up a cell, using the folder structure joined with the UNIX and then the NTFS path separator as the key
     * 
        * @param csvmd DSCsvMetadata obj.
        * @param folderStructure List&lt;String&gt; obj.
        * @param docName String obj.
        * @param columnName String obj.
        * @param dslog Logger obj.
        * @return String obj.
     */
    public static final String smartGetCell(DSCsvMetadata csvmd, List<String> folderStructure, String docName, String columnName, Logger dslog)
    {
        // Keys are tried with "/" first, then "\\", so one CSV works whether its paths were
        // written on UNIX or on Windows.
        log(dslog, "debug", "smartGetCell(column=" + columnName + ") begin");
        
        if ((csvmd == null) || (docName == null) || (columnName == null))
            return null;
        if ((docName.length() <= 0) || (columnName.length() <= 0))
            return null;
        
        log(dslog, "debug", "smartGetCell() passed input parameter null checking");
        
        String cellStr = null;
        String pathStr = null;
        
        // try using UNIX directory convention to make the key-string
        pathStr = DSDefaultUploadAction.makePath(folderStructure, docName, '/', dslog);
        cellStr = getCell(csvmd, pathStr, columnName, dslog);
        if (cellStr != null)
        {
            log(dslog, "trace", "smartGetCell() path=" + pathStr + " value=" + cellStr);
            return cellStr;
        }
        
        // try using the NTFS directory convention to make the key-string
        pathStr = DSDefaultUploadAction.makePath(folderStructure, docName, '\\', dslog);
        cellStr = getCell(csvmd, pathStr, columnName, dslog);
        // A cell found only under the "\\" key is still returned; null means neither key matched.
        log(dslog, "debug", "smartGetCell() path=" + pathStr + " value(might be null)=" + cellStr);
        return cellStr;    // null means cannot find using the key
    }//End smartGetCell
    
    /**
     * 
     * @param csvmd DSCsvMetadata obj.
     * @param folderStructure List&lt;String&gt; obj.
     * @param docName String obj.
     * @param dslog Logger obj.
     * @return List&lt;String&gt; obj.
     */
    public static final List<String> smartGetRow(DSCsvMetadata csvmd, List<String> folderStructure, String docName, Logger dslog)
    {
        // Unlike smartGetCell, no column name is needed; the key forms and the order tried are the
        // same.
        log(dslog, "trace", "smartGetRow() begin");
        
        if ((csvmd == null) || (docName == null))
            return null;
        if (docName.length() <= 0)
            return null;
        
        log(dslog, "debug", "smartGetRow() passed input parameter null checking");
        
        List<String> dataRow = null;
        String pathStr = null;
        
        // try using UNIX directory convention to make the key-string
        pathStr = DSDefaultUploadAction.makePath(folderStructure, docName, '/', dslog);
        dataRow = getDataRow(csvmd, pathStr, dslog);
        if (dataRow != null)
        {
            log(dslog, "trace", "smartGetRow() path=" + pathStr + " value=" + dataRow);
            return dataRow;
        }
        
        // try using the NTFS directory convention to make the key-string
        pathStr = DSDefaultUploadAction.makePath(folderStructure, docName, '\\', dslog);
        dataRow = getDataRow(csvmd, pathStr, dslog);
        log(dslog, "debug", "smartGetRow() path=" + pathStr + " value(might be null)=" + dataRow);
        return dataRow;    // null means cannot find using the key
    }//End smartGetRow
    
    private static String makePath(List<String> folderStructure, String docName, char separator, Logger dslog)
    {
        // Each folder is followed by the separator, so a null or empty list yields just docName,
        // e.g. [] plus "x.pdf" gives "x.pdf".
        StringBuffer sbJoin = new StringBuffer();
        
        if (folderStructure != null)
        {
            for (int q=0; q < folderStructure.size(); q++)
            {
                String fold = folderStructure.get(q);
                sbJoin.append(fold);
                sbJoin.append(separator);
            }
        }
        sbJoin.append(docName);
        
        log(dslog, "trace", "makePath(" + separator + ") folder=" + folderStructure + " file=" + docName + " returns " + sbJoin);
        return sbJoin.toString();
    }
    
    
    /**
     * To be a helper method for programmer-implementor of sub-class to use, especially when more than one upload action doing similar hierarchy management needs to share this same code
        * @param dss DSSession obj.
        * @param cls String obj.
        * @param collPath String obj. parsed into the chain of collection titles
        * @param top DSCollection obj.
        * @param dslog Logger obj.
        * @return DSCollection obj.
     */
    public DSCollection findCreateContainer(DSSession dss, String cls, String collPath, DSCollection top, Logger dslog)
    {
        if ((collPath == null) || (collPath.length() <= 0))
            return null;
        
        // The docgroup value is parsed as one CSV line, so commas separate the levels of the
        // hierarchy, outermost first.
        List<String> chain = CsvParser.parseOneLine(collPath, true);
        
        DSCollection currentParent = findCreateContainerFromListPath(dss, cls, chain, top, dslog);
        return currentParent;
    }
    
    
    /**
     * To be a helper method for programmer-implementor of sub-class to use, especially when more than one upload action doing similar hierarchy management needs to share this same code
        * @param dss DSSession obj.
        * @param cls String obj.
        * @param chain List&lt;String&gt; obj. Not expecting null object passed in
        * @param top DSCollection obj.
        * @param dslog Logger obj.
        * @return DSCollection obj.
     */
    public DSCollection findCreateContainerFromListPath(DSSession dss, String cls, List<String> chain, DSCollection top, Logger dslog)
    {
        // A custom class is used only when its original class is "Collection"; any other or
        // unknown class falls back to the default.
        String useClass = DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME;
        
        if ((cls != null) && (cls.length() > 0))
        {
            try
            {
                DSClass aCls = dss.getDSClass(cls);
                if (aCls.getOriginalClassName().equals(DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME) == true)
                    useClass = aCls.getName();
            }
            catch (DSException dse)
            {
                log(dslog, "warn", "Getting the DS class from a name \"" + cls + "\" gets e: " + dse.getMessage());
            }
        }
        
        DSCollection currentParent = top;
        
        // chain must not be null; an empty chain returns top unchanged.
        if( chain.size() == 0 )
        {
            log(dslog, "warn", "Invalid collection title found, to remain in destination collection(s)");
        }
        else
        {
            for( int i = 0; i < chain.size(); i++ )  // for each level in the hierarchy
            {
                // look for an existing container with the title, create it when none is found
                try
                {
                    // Each level lists only direct children; a failure at one level is logged and
                    // the loop continues from the same parent, so the next title is created one
                    // level higher.
                    DSObjectIterator children = currentParent.getDestinations( "containment", 1, DSSelectSet.ALL_PROPERTIES );
                    boolean found = false;
                    while( children.hasNext() )
                    {
                        DSObject child = children.nextObject();
                        // When several children match, the last one in iteration order wins, since
                        // the loop does not break.
                        if( child.getDSClass().getName().equals(useClass) && child.getDSClass().getOriginalClassName().equals(DSDefaultUploadAction.DEFAULT_PARENT_CLASSNAME) && child.getTitle().equals(chain.get(i)) )
                        {
                            log(dslog, "info", "Under " + currentParent.getHandle() + " found title=[" + chain.get(i) + "]");
                            currentParent = (DSCollection)child;  // step into the next level of the hierarchy
                            found = true;
                        }
                    }
                    
                    if( !found )
                    {

                        // if not found, then we have to create it
                        DSProperties proto = dss.getDSClass( useClass ).createPrototype();
                        // Collection presets are applied before the title so the chain's title
                        // always wins.
                        FtpWatcherUtil.presetCollProps(dss, proto);

                        proto.setPropValue( "title", chain.get(i) );
                        DSHandle dsh = dss.createObject(proto, "containment", currentParent, null, null);

                        log(dslog, "info", "Created " + dsh.toString() + " under " + currentParent.getHandle().toString() );
                        
                        currentParent = (DSCollection)dss.getObject(dsh);                        
                    }
                }
                catch( DSException dse )
                {
                    log(dslog, "warn", "Looping chain of collection hiearachy, i=" + i + " gets e: " + dse.getMessage());
                }
            }
        }
        return currentParent;
    }//End findCreateContainerFromListPath
    
    
    
    /**
     * To be a helper method for programmer-implementor of sub-class to decide whether a document with the same title already exists in the containment hierarchy
     * <p>
     * Walks the collection hierarchy below the first parent collection, then looks through the document(s) in the target collection
     * 
     * @param dss DSSession obj.
     * @param collPath List&lt;String&gt; obj.
     * @param parentColl Set&lt;DSObject&gt; obj.
     * @param docTitle String obj.
     * @param dslog Logger obj.
     * @return the 1st DSHandle(Document), or null when none is found
     */
    public DSHandle findDocument(DSSession dss, List<String> collPath, Set<DSObject> parentColl, String docTitle, Logger dslog)
    {
        // Only the first element of parentColl is searched; an empty or null set throws, since
        // that is outside the try.
        DSObject[] objarr = parentColl.toArray(new DSObject[0]);
        DSCollection currentParent = (DSCollection)objarr[0];
        
        try
        {
            if( collPath.size() == 0 )
            {
                DSObjectIterator children = currentParent.getDestinations( "containment", 1, DSSelectSet.ALL_PROPERTIES );
                 
                while( children.hasNext() )
                {
                    DSObject child = children.nextObject();
                    
                    // The class check is exact, so documents of a subclass of "Document" are not
                    // matched here.
                    if( child.getDSClass().getOriginalClassName().equals("Document") && child.getTitle().equals(docTitle) )
                    {
                        return ((DSDocument)child).getHandle();
                    }
                }
            }
            else
            {
                for( int i = 0; i < collPath.size(); i++ )  // for each level in the hierarchy
                {
                    DSObjectIterator children = currentParent.getDestinations( "containment", 1, DSSelectSet.ALL_PROPERTIES );
                    boolean found = false;
                    while( children.hasNext() )
                    {
                        DSObject child = children.nextObject();
                        
                        // Unlike findCreateContainerFromListPath, any collection class matches
                        // here, and the last matching child wins.
                        if( child.getDSClass().getOriginalClassName().equals("Collection") && child.getTitle().equals(collPath.get(i)) )
                        {
                            log(dslog, "info", "Under " + currentParent.getHandle() + " found title=[" + collPath.get(i) + "]");
                            currentParent = (DSCollection)child;  // step into the next level of the hierarchy
                            found = true;
                        }
                    }
                    
                    // A missing level means the document cannot exist, so the search stops without
                    // creating anything.
                    if( !found )
                    { 
                        // if not found then we do not get to the hierachy path that user pointed to
                        // - so cannot find the requested DSDocument under `docTitle` => return null
                        return null;
                    }
                }
                // walk again to locate the document
                DSObjectIterator children = currentParent.getDestinations( "containment", 1, DSSelectSet.ALL_PROPERTIES );
                
                while( children.hasNext() )
                {
                    DSObject child = children.nextObject();
                    
                    if( child.getDSClass().getOriginalClassName().equals("Document") && child.getTitle().equals(docTitle) )
                    {
                        return ((DSDocument)child).getHandle();
                    }
                }
            }
        }
        catch (DSException dse)
        {
            // if error above, treat it as though we don't find the document
            log(dslog, "warn", "testing");
            return null;
        }
        return null;
    }//End findDocument
    
    
    
    /**
     * Not to force all callers of the methods to check if Logger obj is null or not, this will handle it
     * @param logger Logger obj.
     * @param level String obj.
     * @param message String obj.
     */
    private static void log(Logger logger, String level, String message)
    {
        // With no logger, every level, including trace, goes to standard output.
        if (logger == null)
            System.out.println(message);
        else
        {
            // Unknown levels such as "trace" are logged at info.
            if( "debug".equalsIgnoreCase(level))
                logger.debug(message);
            else if( "info".equalsIgnoreCase(level))
                logger.info(message);
            else if( "warn".equalsIgnoreCase(level))
                logger.warn(message);
            else if( "error".equalsIgnoreCase(level))
                logger.error(message);
            else if( "fatal".equalsIgnoreCase(level))
                logger.fatal(message);
            else
                logger.info(message);
        }
    }
}
