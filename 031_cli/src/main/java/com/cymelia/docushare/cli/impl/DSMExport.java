/*
 * Exports DocuShare repository content for migration as one XML document. run reads the start
 * operation, any class names and the -t and -a options, opens a local session and works out which
 * classes to export. It then writes a header, the schema and one element for each exported object.
 * processObject writes an object's properties, two link blocks and ACLs, then recurses through
 * createEmbeddedBlocks, so a Document nests its versions, a Version its renditions and a Rendition
 * its content elements. Handles already written are kept in the shared worked set, so each object
 * is emitted once even when several parents reach it.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.cli.XMLUtils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Supplies its own run loop and its own object and embedded-block writers on top of the output
 * helpers, caches and worked sets that DSExport provides.
 */
public class DSMExport extends DSExport
{
    /**
     * The only accepted first argument; run rejects any other first word with error 3407.
     */
    public static final String START = "start";

    static
    {
        // Runs once at class load. -d and -t each carry a value that run reads with getOption,
        // while -a is a plain flag that run tests with hasOption.
        clearRegisterOption();
        registerCommandName("dsmexport");
        registerOption("-d", getMessage("dsmexport.dir.out"), 1);
        registerOption("-t", "Maximum thread number. By default multi thread exporting is\n\t\tdisabled. If set it to an integer between 2 and 20, it will\n\t\tturn on multi-thread migration exporting feature.", 1);
        registerOption("-a", "Enable export all generated rendition. By default it is\n\t\tdisabled for better performance.", 0);
        registerOperation("start", getMessage("op.dsmexport.start"), 0);

    }

     /**
      * Log file name and logger are fixed for this command; export of generated renditions starts
      * off and is switched on only when run sees -a.
      */
     public DSMExport(){
        logFile = "DSMExport.log";
        _dscLog = DSLogger.getInstance(DSMExport.class);
        IsMigration = true;
        EXPALLRENDTION = false;
    }

    public void run()
            throws CommandException, DSException
    {
        long startTime = System.currentTimeMillis();
	compStartTime = startTime;
        ArrayList selectClass = null;
        // args[0] must be the start operation, and any further words are class names to export.
        if (args.length == 0)
            throw new CommandException(3407, "args too few");
        else if(!args[0].equals(START)){
            throw new CommandException(3407, "Bad argument");
        } else {
            // The loop copies args[1] through args[length-1], since i runs from 2 to length and
            // reads i-1. For "start Document Folder", selectClass becomes [document, folder],
            // lowercased so the match against class names ignores case.
            if(args.length >= 2){
                selectClass = new ArrayList();
                for(int i=2; i<=args.length; i++){
                    selectClass.add(args[i-1].toLowerCase()); // for comparison
                }
            }
        }

        // The value is parsed as an int. A value of 1 or less leaves multi-threading off, and
        // values above 20 are capped, so -t 32 gives 20 threads. A non-numeric value lands in the
        // catch and only logs a warning.
        if (hasOption("-t")) {
            String threadNumber = (String) getOption("-t");
            try {
                int numThreads = Integer.parseInt(threadNumber);
                if (numThreads > 1) {
                    enableMultiThread = true;
                    MaxThreads = ((numThreads > 20) ? 20 : numThreads);
                    _dscLog.info(MaxThreads + " threads are enabled.");
                }
            } catch (Exception ex) {
                _dscLog.warn("Illegal maximum value, multi thread will be disabled.");
            }
        }

	if (hasOption("-a")) {
		EXPALLRENDTION = true;
	}

        // The session and both link caches must exist before any object is processed, because
        // createlinks looks up link names per class in linkSourceTypeCache and linkDestTypeCache.
        createLocalSession();
        ImportUtil.initBaseClassNameMap(dssession);
        ImportUtil.initLinkCache(dssession, linkSourceTypeCache, linkDestTypeCache, linkDescCache);

        DSClass[] allClasses = dssession.getDSClasses();
        // When class names are given, args is replaced by the matching DSClass names in their
        // repository spelling. Names that match nothing are dropped silently, and the run fails
        // only when none of them match.
        if(selectClass != null){
            ArrayList tmpClasses = new ArrayList();
            for(int count=0; count < allClasses.length; count++){
                if(!"Object".equals(allClasses[count])){
                    if(selectClass.contains(allClasses[count].getName().toLowerCase())){
                        tmpClasses.add(allClasses[count].getName());
                        printMessage(" class name - " + allClasses[count].getName());
                    }
                }
            }
            if(tmpClasses.size() > 0){
                args = (String[]) tmpClasses.toArray(new String[0]);
            } else {
                throw new CommandException(3407, "All given class name(s) are invalid. Please check the class name and try again!");
             }
        } else {
            // export all classes
            args = new String[allClasses.length];
            // Without names, args is rebuilt to the same length as allClasses and filled with
            // every class name.
            for(int count=0; count < allClasses.length; count++){
                if(!"Object".equals(allClasses[count])){
                    args[count] = allClasses[count].getName();
                    printMessage(" class name - " + args[count]);
                }
            }
        }

        // Everything below runs only when anyExport reports something exportable for the names now
        // in args; otherwise the else branch prints an error and closes the writer.
        if (anyExport(args, false))
        {
            String realDirOut = (String)getOption("-d");
            String types[] = {"Migration"};
            // Creates the output file under the -d directory. With -m only the export path is
            // reported, which matches processObject skipping rendition content elements under -m.
            xu.makeExpFile( realDirOut, types, hasOption("-m"), encoding );

            if (hasOption("-m"))
                printMessage("     \texpdir=" + xu.getExportPath());
            else
                printMessage("     \texpdir=" + xu.getExportPath() + ", contdir=" + xu.getContentPath());

            _dscLog.info("extracting data to " + xu.getExportPath());
            // Lists every property of every class on the console before any object is written.
            for (int i = 0; i < allClasses.length; i++)
            {
                if(!"Object".equals(allClasses[i])){
                    String pn[] = allClasses[i].getPropNames();
                    for (int j = 0; j < pn.length; ++j){
                        printMessage(allClasses[i].getName() + " Prop - " + pn[j]);
                    }
                }
            }

            // get all the destlinks
            Set all = new HashSet();

            // A destination link type counts as exportable when its descriptor is marked exported
            // or its link type is subscription or subscriber. A NullPointerException, as when
            // getLinkDesc returns null, keeps the type anyway. This set is only logged.
            for (int i = 0; i < allClasses.length; i++)
            {
                if(!"Object".equals(allClasses[i])){
                    String dl[] = allClasses[i].getDestinationLinkTypes();

                    for (int l = 0; l < dl.length; ++l) {
                        DSLinkDesc ld = dssession.getLinkDesc(dl[l]);
                        try {
                            _dscLog.debug("ld.getType=" + ld.getType() + " getLinkType=" + ld.getLinkType());
                            if (ld.isExported() || ld.getLinkType().equals("subscription") || ld.getLinkType().equals("subscriber")) {
                                _dscLog.debug( ">" + allClasses[i].getName() + "." + dl[l] + "< is an exportable destlink." );
                                all.add(dl[l]);
                            } else {
                                _dscLog.debug( ">" + allClasses[i].getName() + "." + dl[l] + "< is not an exportable destlink." );
                            }
                        }catch(NullPointerException e){
                            _dscLog.debug(">" + allClasses[i].getName() + "." + dl[l] + "< is null. ****" + e.toString() + ",destlink.ld="+ld);
                            all.add(dl[l]);
                        }
                    }
                }
            }

            _dscLog.debug( "Destlinks=" + DSMenuPropDesc.composeMenuItemsString((String[])all.toArray(new String[0])) );

            // get all the sourcelinks
            all.clear();

            // The set is cleared and refilled with source link types under the same rule, and only
            // this second set is kept in allLinkTypes.
            for (int i = 0; i < allClasses.length; i++)
            {
                if(!"Object".equals(allClasses[i])){
                    String sl[] = allClasses[i].getSourceLinkTypes();

                    for (int l = 0; l < sl.length; ++l) {
                        DSLinkDesc ld = dssession.getLinkDesc(sl[l]);
                        try{
                            if (ld.isExported() || ld.getLinkType().equals("subscription") || ld.getLinkType().equals("subscriber")) {
                                _dscLog.debug( allClasses[i].getName() + "." + sl[l] + " is an exportable sourcelink." );
                                all.add(sl[l]);
                            }
                            else
                                _dscLog.debug( allClasses[i].getName() + "." + sl[l] + " is not an exportable sourcelink." );
                        } catch(NullPointerException e) {
                            _dscLog.debug(allClasses[i].getName() + "." + sl[l] + " is null. ****" + e.toString() + ",sourcelink.ld=" + ld);
                            all.add(sl[l]);
                        }
                    }
                }
            }

            allLinkTypes = (String[])all.toArray(new String[0]);

            _dscLog.debug( "Sourcelinks=" + DSMenuPropDesc.composeMenuItemsString(allLinkTypes) );

            // Output order is the XML header, the opening dsobjects tag, the header block, the
            // optional schema and then the objects; goRight and goLeft bracket the indentation of
            // the nested content.
            dbg( XMLUtils.lprExpHeader());
            newLine();
            dbg( XMLUtils.lprBegTag( "dsobjects"));
            goRight();
            createHdrBlock();

	    // The schema is written only for a full export; a run filtered by class omits it.
	    if(selectClass == null){ // when selected Class, not run SchemaDealer
                _dscLog.debug( "Begin export schema" );
                SchemaDealer s = new SchemaDealer( dssession);
                s.setLogger(_dscLog);
                s.setSchemaStrategy(1);
                s.LOCALE = determineLocale();
                dbg( s.executeGetXML());
                _dscLog.debug( "End export schema" );
            }

            // Each entry is either a handle string or a class name. A handle is queued in top only
            // after isValidOnTop accepts it, while a class name is exported directly through
            // processClass. Null slots are skipped.
            for (int i = 0; i < args.length; ++i)
            {
                if( args[i] != null){
                    if (isHandle(args[i])) {
                        if (isValidOnTop(new DSHandle( args[i])) == false) {
                            _dscLog.warn("cannot export >" + args[i] + "<");
                        }
                        else {
                            _dscLog.debug( "export >" + args[i] + "<" );
                            top.add(new DSHandle( args[i]));
                        }
                    }
                    else {
                        _dscLog.debug( "export >" + args[i] + "<" );
                        String cls = args[i];
                        processClass(cls, false);
                    }
                }
            }

            goLeft();
            dbg(XMLUtils.lprEndTag("dsobjects"));

            _dscLog.debug("DSMExport is completed.");

            xu.close();

	    // exportedClassCount maps each class name to an Integer filled by
	    // increaseExportedClassCount. A count of 1 is logged in the singular, and any other count
	    // gets a trailing s.
	    Set keySet = exportedClassCount.keySet();
	    Iterator keyIter = keySet.iterator();
	    if(keySet.size() < 1) {
		_dscLog.info("No objects exported");
	    }
	    while(keyIter.hasNext()) {
		String className = (String)keyIter.next();
		int classCount = ((Integer)exportedClassCount.get(className)).intValue();
		if (classCount == 1) {
		    _dscLog.info("Extracting "+classCount+" "+className);
		} else {
		    _dscLog.info("Extracting "+classCount+" "+className+"s");
		}
	    }
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace("DSMExport maximum memory used " + this.maximumMemoryUsedBytes + " bytes.");
                _dscLog.trace("DSMExport execution time " + (System.currentTimeMillis() - startTime)/1000 + " sec.");
            }
	    // Splits the elapsed milliseconds into whole hours, minutes and seconds: 3,725,000 ms
	    // gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds.
	    long hours = ((compEndTime = System.currentTimeMillis()) - compStartTime) / (60*60*1000);
	    long min = ( (compEndTime - compStartTime) / (60*1000) ) - (hours*60);
	    long sec = ( (compEndTime - compStartTime) / (1000) ) - (hours*60*60) - (min*60);
	    _dscLog.info("Duration:" + hours + " hour(s) " + min + " min(s) " + sec + " sec(s).");
            _dscLog.info("Done.");
        }
        else
        {
            printErrorMessage("\n\n***** Export was terminated due to no exportable class/object. *****\n\n");
            xu.close();
        }
    }   // run

    /**
     * Appends one dsobject element to sb in a fixed order: opening tag, props, two link blocks,
     * ACLs, nested blocks for a Document, Version or Rendition, then the closing tag. Through
     * createEmbeddedBlocks the child elements land inside the parent's element. A DSException is
     * rethrown as CommandException 26.
     */
    protected void processObject(DSObject dsobj, boolean blockObj, StringBuffer sb)
    throws CommandException
    {
        // Peak heap use is sampled only when trace logging is on, and run reports the maximum at
        // the end.
        if (_dscLog.isTraceEnabled()) {
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            if (this.maximumMemoryUsedBytes < usedMemory) {
                this.maximumMemoryUsedBytes = usedMemory;
            }
        }
        // Always true, so the block below runs for every object whatever blockObj is.
        final boolean closeOpenTag = true;
        // An object already in worked returns before anything is appended, so an object reached
        // from several parents is written once.
        try {
            // if already done, then don't do again
            if ( worked.contains( dsobj.getHandle().toExternalForm()))
                return;

            // workedMbr for User & Group
            if (dsobj.isTypeOf("User") || dsobj.isTypeOf("Group")) {
                // User and Group handles are also recorded in mbrworked, under that set's own
                // lock.
                synchronized (this.mbrworked) {
                    mbrworked.add(dsobj.getHandle().toExternalForm());
                }
            }
            if (dsobj.isTypeOf("Version") || dsobj.isTypeOf("Rendition")) {
                _dscLog.debug(dsobj.getHandle().toExternalForm() + " will be exported.");
            } else {
                _dscLog.trace(dsobj.getHandle().toExternalForm() + " will be exported." + ((is1stLevel(dsobj.getHandle()))? " isTop.":""));
            }

            // Object tag, properties, both link directions and ACLs are written in this order
            // before any children.
            if (closeOpenTag || blockObj ) {
                sb.append( "  " + XMLUtils.lprBegObject( dsobj) + NL );
                createPropsBlock( "props", dsobj , sb);
		createLinksBlock(dsobj, true, sb);
		createLinksBlock(dsobj, false, sb);
                createACLsBlock( "acls", dsobj, sb);
                // The handle is marked worked after its own blocks are appended and before its
                // nested versions or renditions are walked.
                synchronized (this.worked) {
                    this.worked.add(dsobj.getHandle().toExternalForm());
                }
                increaseExportedClassCount(dsobj.getHandle());

                if (Utils.isInstanceOf(dsobj, "Document")) {

                    // The document's original file name is kept in a field while its versions and
                    // renditions are written below.
                    orginalDocumentFileName = ((DSDocument)dsobj).getOriginalFileName();

                    createEmbeddedBlocks( "versions", dsobj, sb);
                }
                else if (Utils.isInstanceOf(dsobj, "Version")) {
                    createEmbeddedBlocks( "renditions", dsobj, sb);
                }
                else if (Utils.isInstanceOf(dsobj, "Rendition") && !hasOption("-m")) {
                    // Rendition content elements are written only when -m is absent.
                    createEmbeddedBlocks( "contentelements", dsobj, sb);
                }

            }

            sb.append("  " + XMLUtils.lprEndTag("dsobject") + NL);
            // Without -r, or when topClass has entries, the method returns before the completion
            // debug line.
            if (hasOption("-r") == false) return;
            if ( topClass.isEmpty() == false) return;

            _dscLog.debug("done exporting " + dsobj.getHandle().toExternalForm());
        }
        catch(DSException _x) {
            throw new CommandException( 26,
            "processObject(): " + _x.getMessage() );
        }
    }   // processObject

    /**
     * Writes a wrapper element named s around a parent's children: a Document's versions and then
     * its draft versions, a Version's renditions, or a Rendition's content elements. Children
     * whose handle is in ignoreNestedObjects are skipped. Every other child goes back through
     * processObject with blockObj true, so the recursion ends at content elements.
     */
    protected void createEmbeddedBlocks(String s, DSObject dsobj, StringBuffer sb)
    throws CommandException
    {
        try  {
            sb.append( XMLUtils.lprBegTag(s) + NL);
            DSObjectIterator iter = null;

            if (Utils.isInstanceOf(dsobj, "Document"))   {
                //==================>Doc
                _dscLog.debug("=====>export Doc's Versions doc=" + dsobj.getHandle().toExternalForm());
                iter = ((DSDocument) dsobj).getVersions( DSSelectSet.ALL_PROPERTIES);
            }
            else if (Utils.isInstanceOf(dsobj, "Version")) {
                //==================>Ver
                _dscLog.debug("=====>export ver's rendition ver=" + dsobj.getHandle().toExternalForm());
                iter = ((DSVersion) dsobj).getRenditions( DSSelectSet.ALL_PROPERTIES);
            }
            else if (Utils.isInstanceOf(dsobj, "Rendition")) {
                //==================>Ren
                DSContentElement[] contentElements = ((DSRendition) dsobj).getContentElements();

                String lprPrefixName = dsobj.getHandle() + "_";

                for (int i = 0; i < contentElements.length; ++i) {
                    // Export content
                    try {
                        // Content is exported element by element, with file names built from the
                        // rendition handle plus an underscore and the element index passed
                        // alongside. A NullPointerException from one element is logged, and the
                        // loop moves on to the next element.
                        exportContentFile(contentElements[i], lprPrefixName, i, sb);
                    } catch (NullPointerException e){
                        _dscLog.error("Empty content file name for " + dsobj.getHandle().toExternalForm() + ", please contact DocuShare support.");
                    }
                }

            }
            else {
                // Any other class gets an empty wrapper element.
                _dscLog.debug("createEmbeddedBlocks(): skip invalid block object - " + dsobj.getDSClass().getName());
            }

            if (iter != null) {
                DSObject dson = null;
                while (iter.hasNext())  {
                    dson = iter.nextObject();

                    if ( !this.ignoreNestedObjects.contains(dson.getHandle()) ) {
			
			// Without -a, only renditions whose getGenerated is false are exported; versions and
			// other children are exported whatever the flag says.
			if (EXPALLRENDTION == false)    {
			    // no export generated rendition
			    if(!Utils.isInstanceOf(dson, "Rendition")) {
	                    	_dscLog.debug("=====>export iterator=" + dson.getHandle().toExternalForm());
                            	processObject(dson, true, sb);
                            }
			    else
			    {
				if (((DSRendition) dson).getGenerated() == false)
				{
					_dscLog.debug("=====>export iterator=" + dson.getHandle().toExternalForm());
					processObject(dson, true, sb);
				}
		    	    }
			}
			else {
				_dscLog.debug("=====>export iterator=" + dson.getHandle().toExternalForm());
				processObject(dson, true, sb);
			}
                    }
                }
            }

            // Drafts are written inside the same versions element, after the regular versions.
            if (Utils.isInstanceOf(dsobj, "Document")) {
                int draftCnt = ((DSDocument)dsobj).getDraftVersionCount();
                _dscLog.debug("=====>obj's draft version=" + dsobj.getHandle().toExternalForm() + " cnt=" + draftCnt);

                if( draftCnt > 0 ) {
                    DSObjectIterator draftIter = ((DSDocument)dsobj).getDraftVersions( DSSelectSet.ALL_PROPERTIES);

                    if (draftIter != null) {
                        DSObject draftObj = null;
                        while (draftIter.hasNext())  {
                            draftObj = draftIter.nextObject();

			    if ( !this.ignoreNestedObjects.contains(draftObj.getHandle()) ) {

            			_dscLog.debug("=====>export draft version iterator=" + 
draftObj.getHandle().toExternalForm());
            			processObject(draftObj, true, sb);
			    }
                        }
                    }
                }
            }

            sb.append( XMLUtils.lprEndTag(s) + NL);
        }
        catch( DSException _x) {
            throw new CommandException( 26, 
"createEmbeddedBlocks(): " + _x.getMessage() );
        }

    }   // createEmbeddedBlocks

    /**
     * Writes one link reference line per linked object for each link name cached for the object's
     * class, and returns the handles it collects. When is_destlink is true it reads the
     * destination-type cache and walks getSources; otherwise it reads the source-type cache and
     * walks getDestinations.
     */
    protected Set createlinks(DSObject dsobj, boolean is_destlink, StringBuffer sb)
    throws DSException
    {
        Set related = new HashSet();
	
        String names[];
        if (is_destlink == false) names = (String[])linkSourceTypeCache.get(dsobj.getDSClass().getName());
        else names = (String[])linkDestTypeCache.get(dsobj.getDSClass().getName());

        for (int i = 0; i < names.length; ++i) {
            // For destination links, membership is never written, and containment is skipped for
            // objects that is1stLevel reports as top level.
            if (is_destlink) {
                if ((is1stLevel(dsobj.getHandle()) && names[i].equals("containment"))
                        || names[i].equals("membership")) continue;
            }

            DSLinkDesc ld = this.dssession.getLinkDesc(names[i]);

            // With no descriptor, the value from getPreferred decides the output: null writes a
            // null-value element, a single object writes one reference, and an iterator writes one
            // reference per object. Handles from this path are not added to the returned set.
            if (ld == null)     {
		Object ob = getPreferred(names[i], dsobj);

                if (ob == null) {
                    sb.append("      "+XMLUtils.lprNullVal(names[i]) + NL);
                } else if(ob instanceof DSObject) {
                    DSObject obj = (DSObject)ob;
                    sb.append("      "+XMLUtils.lprLinkRef(obj.getHandle(), names[i]) + NL);
                    _dscLog.debug("'"+names[i]+"' descriptor is null. pref="+obj.getHandle());
                } else if(ob instanceof DSObjectIterator) {
                    DSObject obj = null;
                    DSObjectIterator iter = (DSObjectIterator)ob;
                    String linkType = names[i];
                    while (iter.hasNext()) {
                        obj = iter.nextObject();
                        sb.append("      "+XMLUtils.lprLinkRef(obj.getHandle(), linkType)+NL);
                    }
                    iter.reset();
                }
                continue;
            }

            // Same exportability rule as the filter in run: link types that are not exported and
            // are neither subscription nor subscriber are only logged.
            if (ld.isExported() == false && 
            ld.getLinkType().equals("subscription") == false && 
            ld.getLinkType().equals("subscriber") == false) {
                _dscLog.debug(XMLUtils.lprComment("'" + names[i] + "' is not exportable."));
            }
            else {
		DSObjectIterator iter = null;
                if(is_destlink) {
                    iter = dsobj.getSources(names[i], false, DSSelectSet.NO_PROPERTIES);
                } else {
                    iter = dsobj.getDestinations(names[i], 1, DSSelectSet.NO_PROPERTIES);
                }

                DSObject relobj = null;
                while (iter.hasNext()) {
                    relobj = iter.nextObject();
                    sb.append("      " + XMLUtils.lprLinkRef(relobj.getHandle(), names[i]) + NL);
                    related.add(relobj.getHandle());
                }
                iter.reset();
            }
        }
        return related;
    }   // createLinks

    /**
     * Writes the named properties block; when -p is present, only properties listed in
     * selectProperty are included.
     */
    protected void createPropsBlock( String blkName, DSObject dsobj, StringBuffer sb)
        throws CommandException
    {
        try  {
            sb.append( "    " + XMLUtils.lprBegTag(blkName) + NL);

            DSPropDesc prr[] = dsobj.getPropDescs();

            for (int i = 0; i < prr.length; ++i) {
                // define properties in option
                if ( hasOption("-p") == false 
                    || selectProperty.contains( prr[i].getName()) )
                { 
                    // skip the abstract property of documents
                    if ("abstract".equals(prr[i].getName()) && dsobj.getDSClass().getOriginalClassName().equals("Document")) {
                        // The abstract property is dropped for objects whose class has Document as
                        // its original class name.
                        continue;
                    }
                    sb.append("      " + createProp(dsobj, prr[i]) + NL);
                }
            }

            sb.append( "    " + XMLUtils.lprEndTag(blkName) + NL);
        }
        catch( DSException _x) {
            throw new CommandException(26, 
"createPropsBlock(): " + _x.getMessage() );
        }
    }   // createPropsBlock

    /**
     * Decides whether a handle given on the command line may start an export: handles already in
     * top pass, Version and Rendition handles are refused, and everything else passes.
     */
    protected boolean isValidOnTop(DSHandle dsh)
    {
        if (top.contains(dsh.toExternalForm())) return true;
        // Version and Rendition are prohibited to be specified as top object on exporting.
        if (Utils.isInstanceOf(dsh, "Version") || Utils.isInstanceOf(dsh, "Rendition")) {
            return false;
        } else {
            return true;
        }
    }
}
