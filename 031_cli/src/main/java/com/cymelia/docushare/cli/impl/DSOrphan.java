/*
 * Implements the dsorphan command, which reports or relinks the objects that the admin session's
 * getOrphanObjects returns as orphans. run takes the operation from the first argument and joins
 * the remaining arguments into a comma-separated parameter, after mapping Discussion and Topic to
 * fallback class names; list with no parameter uses top. list prints top-level orphans, all
 * orphans with the descendants found by getAllChildren, or the orphans of one class, collecting
 * lines in a buffer that is logged at the end. reassign loads the -d parent handles and requires
 * one original class among them. It then picks orphans by the word all or by class names and
 * handles, and links each one to the parents with a link type chosen from its class, optionally
 * into a per-owner sub-collection with -s. Both paths need the maintenance session opened in run
 * before they are called.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class implements the dsorphan DocuShare command.
 * @see com.cymelia.docushare.cli.impl.DSCommand
 */
public class DSOrphan extends DSCommand
{
    /* -------------------- List operation -------------------- */

    /** This is the list operation */
    private static final String OP_LIST = "list";

    /* -------------------- Reassign operation -------------------- */

    /** This is the Reassign operation */
    private static final String OP_REASSIGN = "reassign";

    /** command to operate on */
    private String operation = null;

    /**
     * The maintenance session opened in run; orphan queries and parent lookups in list and
     * reassign go through it, while getValidTopOrphan uses dssession.
     */
    private DSAdminSession myAdminSession;

    /**
     * <code>list</code> or <code>reassign</code> operation can have parameter
     */
    private String parameter;

    /** Parameter dailect for <code>list</code> operation. */
    private static final String PARAM_TOP = "top";

    /** Parameter dailect for <code>list</code> operation. */
    private static final String PARAM_ALL = "all";

    /**
     * SubCollection option.
     */
    static final String subCollOption = "-s";

    /** Default. */
    private DSSelectSet titleOnlySelectSet = new DSSelectSet( new String[]{"title"} );

    /**
     * Link types followed by getAllChildren when walking an orphan's descendants; destinations
     * reached through other link types are not traversed.
     */
    private final String[] ALL_SUPPORTED_DESTLINKTYPES = {"containment", "bulletin",
            "event"};

    private String LINESEPARATOR = System.getProperty( "line.separator" );

    /**
     * High-water mark of heap in use, sampled by trackMemory only when trace logging is on;
     * otherwise it stays 0 in the final trace line.
     */
    private long maximumMemoryUsedBytes = 0L;

    /**
     * Registers the command and its inputs when the class loads. -d carries a value read with
     * getOption in reassign, and -s is a flag tested with hasOption in reassignOneToOne.
     */
    static
    {
        registerCommandName( "dsorphan" );
        registerOption( "-d", getMessage( "help.orphan.reassign.dir" ), 1 );
        registerOption( subCollOption, getMessage( "help.orphan.reassign.sub" ), 0 );

        registerOperation( OP_LIST, getMessage( "op.dsorphan.list" ), 0 );
        registerOperation( OP_REASSIGN, getMessage( "op.dsorphan.reassign" ), 0 );
    }

    /**
     * Constructs a new "dsorphan" command object.
     */
    public DSOrphan()
    {
        super();
        // Replaces the inherited log file name and logger with ones specific to this command.
        logFile = "dsorphan.log";
        _dscLog = DSLogger.getInstance( DSOrphan.class );
    }

    /**
     * Invokes the operation.
     */
    @Override
    public void run() throws CommandException, DSException
    {
        // A missing operation is not an error: the help text is printed and the command returns
        // normally.
        if( args == null || args.length < 1 )
        {
            _dscLog.fatal( "Incomplete/Incorrect command line input." );
            consoleOut( getHelp() );

            return;
        }

        operation = args[0];
        // An unknown operation is only logged; run returns without throwing.
        if( !operation.equals( OP_LIST ) && !operation.equals( OP_REASSIGN ) )
        {
            _dscLog.error( "Operation " + operation + " not supported." );

            return;
        }

        if( args.length > 1 )
        {
            // The local session must exist before getMappedClass runs, since that method checks
            // class names through dssession.
            dssession = createLocalSession();

            parameter = "";

            // Joins the mapped arguments with commas and adds no comma after the last one. For
            // example, arguments list, Discussion, Topic on a server without those classes give
            // BulletinBoard,Bulletin.
            for( int i = 1; i < args.length - 1; i++ )
            {
                parameter += ( getMappedClass( args[i] ) + "," );
            }

            parameter += getMappedClass( args[args.length - 1] );
        }
        else
        {
            if( operation.equals( OP_LIST ) )
            {
                // A bare list operation defaults to top-level orphans; reassign has no default and
                // stops here.
                parameter = PARAM_TOP;
            }
            else
            {
                _dscLog.error( "Operation " + operation + " requires more parameter." );

                return;
            }
        }

        myAdminSession = createMaintenanceSession( true ); // so we can
        // getOrphanObjects

        _dscLog.info( "DSOrphan " + operation + " started." );

        if( operation.equals( OP_LIST ) )
        {
            this.list();
        }
        else if( operation.equals( OP_REASSIGN ) )
        {
            this.reassign();
        }

        _dscLog.trace( "Maximum memory used " + maximumMemoryUsedBytes + " bytes." );
        _dscLog.info( "DSOrphan " + operation + " ended." );
    }

    /**
     * Only Discussion and Topic, matched ignoring case, can be replaced: when the server has no
     * class of that name, the fallback BulletinBoard or Bulletin is returned. Any other argument,
     * including handles and the words top or all, is returned unchanged.
     */
    private String getMappedClass( String passedClass )
    {
        String delClassStr = "";

        if( passedClass.equalsIgnoreCase( "Discussion" ) )
        {
            if( !ImportUtil.isDSClass( dssession, "Discussion" ) )
            {
                _dscLog.warn( passedClass + " isn't a valid class name. Instead, BulletinBoard will be used." );
                delClassStr = "BulletinBoard";
            }
            else
            {
                delClassStr = passedClass;
            }
        }
        else if( passedClass.equalsIgnoreCase( "Topic" ) )
        {
            if( !ImportUtil.isDSClass( dssession, "Topic" ) )
            {
                _dscLog.warn( passedClass + " isn't a valid class name. Instead, Bulletin will be used." );
                delClassStr = "Bulletin";
            }
            else
            {
                delClassStr = passedClass;
            }
        }
        else
        {
            delClassStr = passedClass;
        }

        return delClassStr;
    }

    private void trackMemory()
    {
        // Skips the sampling cost unless trace is enabled; the mark reflects only the moments this
        // is called, not a continuous peak.
        if( _dscLog.isTraceEnabled() )
        {
            long memoryUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            if( maximumMemoryUsedBytes < memoryUsed )
            {
                maximumMemoryUsedBytes = memoryUsed;
            }
        }
    }

    /**
     * Performs listing for "list" operation
     */
    private void list() throws CommandException, DSException
    {
        // Collect data
        int ooCount = 0;
        // All result lines collect here and are logged once at the end, except the listings of
        // orphans with descendants in all mode, which are logged as they are found.
        StringBuffer buf = new StringBuffer();

        if( parameter.equals( PARAM_TOP ) )
        {
            DSObjectIterator i = profileGetOrphanObjects( myAdminSession, titleOnlySelectSet );

            trackMemory();

            while( i.hasNext() )
            {
                DSObject o = i.nextObject();

                ooCount++;
                buf.append( LINESEPARATOR + "  " + o.getHandle() + " - " + o.getTitle() );

            } // while(i.hasNext())

            if( ooCount <= 0 )
            {
                // The empty-result message is appended without a leading separator, so it starts
                // the output directly.
                buf.append( "No orphaned object found." );
            }
            else
            {
                buf.append( LINESEPARATOR + "Found " + ooCount + " orphaned object(s)." );
            }

        }
        else if( parameter.equals( PARAM_ALL ) )
        {
            ArrayList allSubs;
            int subCount = 0;

            DSObjectIterator i = profileGetOrphanObjects( myAdminSession, titleOnlySelectSet );

            trackMemory();

            while( i.hasNext() )
            {
                DSObject o = i.nextObject();

                ooCount++;

                // A fresh list for each orphan, so descendants are gathered separately for each
                // top-level orphan.
                allSubs = getAllChildren( o, new ArrayList<DSObject>() );

                // Childless orphans are buffered for the final summary. Orphans with descendants
                // are logged immediately together with their indented subtree, so they appear
                // before the summary.
                if( allSubs.size() <= 0 )
                {
                    buf.append( LINESEPARATOR + "  " + o.getHandle() + " - " + o.getTitle() );
                }
                else
                {
                    _dscLog.info( LINESEPARATOR + "  " + o.getHandle() + " - " + o.getTitle() + LINESEPARATOR
                            + formatArrayList( allSubs ) );
                    // subCount adds every descendant found, not just direct children; for example,
                    // an orphan with two children and one grandchild adds 3.
                    subCount += allSubs.size();
                }
            }

            if( ooCount <= 0 )
            {
                buf.append( "No orphaned object found." );
            }
            else
            {
                buf.append( LINESEPARATOR + "Found " + ooCount + " orphaned object(s) with " + subCount + " child(ren)." );
            }

        }
        else
        {
            // Check if user specified class is valid
            DSClass dssBoardClass = null;
            try
            {
                // Any lookup failure is treated like an unknown class and ends the operation with
                // error 3407.
                dssBoardClass = myAdminSession.getDSClass( parameter );
            }
            catch( DSException ignore )
            {
            }

            if( dssBoardClass == null )
            {
                throw new CommandException( 3407,
                        "Invalid parameter for list operation" );
            }

            _dscLog.debug( parameter + " is valid DocuShare class name" );

            DSObjectIterator i = profileGetOrphanObjects( myAdminSession, titleOnlySelectSet );

            trackMemory();

            while( i.hasNext() )
            {
                DSObject o = i.nextObject();

                // Filters by exact, case-sensitive class name; every orphan is still read from the
                // iterator.
                if( !o.getDSClass().getName().equals( parameter ) )
                {
                    continue;
                }

                ooCount++;
                buf.append( LINESEPARATOR + "  " + o.getHandle() + " - " + o.getTitle() );
            }

            if( ooCount <= 0 )
            {
                buf.append( "No orphaned " + parameter + " object found." );
            }
            else
            {
                buf.append( LINESEPARATOR + "Found " + ooCount + " orphaned " + parameter + " object(s)." );
            }
        }

        // Output
        _dscLog.info( buf.toString() );

        trackMemory();
    }

    /**
     * Finds all objects of all levels for the given container object recursively.
     * 
     * @param top
     *        DSObject
     * @param allSubs
     *        List objects found, non-repeatable
     * @return allSubs
     */
    private ArrayList<DSObject> getAllChildren( DSObject top, ArrayList<DSObject> allSubs )
    {
        long beginTime = System.currentTimeMillis();

        try
        {
            // Fetches only direct destinations (depth 1) through the supported link types; deeper
            // levels come from the recursive call below.
            DSObjectIterator subIt = top.getDestinations( ALL_SUPPORTED_DESTLINKTYPES, 1, titleOnlySelectSet );

            while( subIt.hasNext() )
            {
                DSObject o = subIt.nextObject();

                // Objects already in the shared list, as judged by equals, are skipped. This keeps
                // an object reached by two paths listed once and stops the walk on cycles.
                if( allSubs.contains( o ) )
                    continue;

                // Added before recursing, so the list holds the whole subtree in depth-first visit
                // order.
                allSubs.add( o );

                getAllChildren( o, allSubs );
            }

            // Timing is reported at trace level only, and only for objects that had destinations.
            // For example, 1500 ms prints 1 sec. and 125000 ms prints about 2 min., using integer
            // division.
            if( _dscLog.isTraceEnabled() && subIt.size() > 0 )
            {
                long totTimeMillis = System.currentTimeMillis() - beginTime;
                String msg = "Execution time of getAllChildren() for " + top.getHandle().toString() + " is ";

                if( totTimeMillis < 1000 )
                {
                    _dscLog.trace( msg + totTimeMillis + " msec." );
                }
                else if( totTimeMillis >= 1000 && totTimeMillis < 1000 * 60 )
                {
                    _dscLog.trace( msg + ( totTimeMillis / 1000 ) + " sec." );
                }

                else
                {
                    _dscLog.trace( msg + "about " + ( totTimeMillis / ( 1000 * 60 ) ) + " min." );
                }
            }
        }
        catch( DSException e )
        {
            // A server error is printed and the walk of that branch stops; whatever was collected
            // so far is still returned.
            e.printStackTrace();
        }

        return allSubs;
    }

    /**
     * Formats entries in the given ArrayList for pretty printing purpose.
     * 
     * @param allSubs
     *        DSObject entries
     * @return formated String.
     */
    private String formatArrayList( ArrayList<DSObject> allSubs ) throws DSException, DSAuthorizationException
    {
        StringBuffer buf = new StringBuffer();

        // Each entry is indented four spaces; separators go between entries only, so the text has
        // no trailing line break.
        for( int i = 0; i < allSubs.size(); i++ )
        {
            DSObject subo = allSubs.get( i );

            buf.append( "    " + subo.getHandle() + " - " + subo.getTitle() );
            if( i < allSubs.size() - 1 )
            {
                buf.append( LINESEPARATOR );
            }

        }

        return buf.toString();
    }

    /**
     * Calls session.getOrphanObjects for the metrics of the operation.
     * 
     * @see DSSession#getOrphanObjects(DSSelectSet)
     */
    private static DSObjectIterator profileGetOrphanObjects( DSAdminSession session, DSSelectSet selectSet )
            throws DSException
    {
        DSObjectIterator i = null;

        // Measures only the call that returns the iterator; the time spent iterating over results
        // later is not included.
        long beginTime = System.currentTimeMillis();
        i = session.getOrphanObjects( selectSet );
        long totTimeMillis = System.currentTimeMillis() - beginTime;

        String msg = "Retrieved orphaned object iterator from server in ";
        if( totTimeMillis < 1000 )
        {
            _dscLog.trace( msg + totTimeMillis + " msec." );

        }
        else if( totTimeMillis >= 1000 && totTimeMillis < 1000 * 60 )
        {
            _dscLog.trace( msg + ( totTimeMillis / 1000 ) + " sec." );

        }
        else
        {
            _dscLog.trace( msg + "about " + ( totTimeMillis / ( 1000 * 60 ) ) + " min." );
        }

        return i;
    }

    /**
     * Performs reassign for "reassign" operation
     */
    private void reassign() throws CommandException, DSException
    {
        // Orphans are fetched with the inherited nullsel select set before the -d option is
        // checked, so a missing option still costs one server query.
        DSObjectIterator oi = profileGetOrphanObjects( myAdminSession, nullsel );

        String toDir = (String) getOption( "-d" );

        if( toDir == null || toDir.trim().length() == 0 )
        {
            throw new CommandException( 8, "Missing (-d) option value." );
        }
        // Commas and whitespace both separate handles, so a value like h1, h2 h3 yields three
        // entries.
        List<String> dirHandles = parseCommaSeparatedString( toDir );

        List<DSObject> parentInfo = getVerifiedSameBaseClass( dirHandles );
        // Empty when every handle was bad; the mixed-type check has already thrown if the valid
        // parents differ in original class.
        if( parentInfo.size() < 1 )
        {
            throw new CommandException( 3406, "No valid parent DSObject found from "
                    + toDir );
        }

        List<DSObject> orpList = new ArrayList<DSObject>();
        if( parameter.equals( PARAM_ALL ) )
        {
            // Only the all mode checks for an empty orphan set up front; the named mode checks
            // after filtering.
            if( oi.size() <= 0 )
            {
                throw new CommandException( 3402, "Orphaned object not found." );
            }

            while( oi.hasNext() )
            {
                DSObject o = oi.nextObject();

                orpList.add( o );
            }

        }
        else
        {
            // Named specified
            for( DSObject o : getOrphanSubset( parameter, oi ) )
            {
                orpList.add( o );
                _dscLog.debug( "Orphan obj added " + o.getHandle() );
            }

            // Nothing among the top-level orphans matched the given class names or handles.
            if( orpList.size() <= 0 )
            {
                throw new CommandException( 8, parameter
                        + " does not match any top level orphaned object." );
            }

        }

        final int succeed, fail;
        int numSucceed = 0, numFail = 0;

        Set<DSObject> ok = new HashSet<DSObject>();
        Set<DSObject> ng = new HashSet<DSObject>();

        // Each orphan is processed independently; one failure does not stop the rest.
        for( Iterator<DSObject> it = orpList.iterator(); it.hasNext(); )
        {
            DSObject o = it.next();
            // toArray builds a new array for each orphan. This matters because reassignOneToOne
            // may replace element 0 with a sub-collection, and that replacement must not carry
            // over to the next orphan.
            if( reassignOneToOne( parentInfo.toArray( new DSObject[0] ), o ) )
            {
                ok.add( o );
                numSucceed++;
            }
            else
            {
                ng.add( o );
                numFail++;
            }
        }

        succeed = numSucceed;
        fail = numFail;

        _dscLog.info( "Reassigned " + succeed + " orphaned object(s)." );
        // fail includes orphans the user declined at the prompt as well as those whose link call
        // threw.
        if( fail > 0 )
        {
            _dscLog.warn( "Did not reassign " + fail + " orphaned object(s) due to wrong parent type, remaining orphans: " + ng );
        }
    }

    /**
     * 
     * This set help to make sure the objects in iterator are ONLY top level orphaned objects
     */
    private HashSet<DSObject> getOrphanSubset( String parameter, DSObjectIterator oi )
            throws CommandException, DSException
    {
        // orpSet holds every top-level orphan for handle checks; orpMap groups the same objects by
        // class name for class selection.
        HashSet<DSObject> orpSet = new HashSet<DSObject>();
        HashMap<String, ArrayList<DSObject>> orpMap = new HashMap<String, ArrayList<DSObject>>();
        ArrayList<DSObject> orpList = null;
        String passedName = parameter;

        while( oi.hasNext() )
        {
            DSObject o = oi.nextObject();
            // add to the orpSet
            orpSet.add( o );
            // add to the orpMap by using its DSClass as the key.
            String dsClassName = o.getDSClass().getName();

            if( orpMap.containsKey( dsClassName ) )
                orpList = orpMap.get( dsClassName );
            else
                orpList = new ArrayList<DSObject>();

            orpList.add( o );
            // Putting the list back is harmless for an existing key and required for a new one.
            orpMap.put( dsClassName, orpList );
        }

        // this is the HashSet to be returned and make sure they're top level orphaned objects
        HashSet<DSObject> orpSubset = new HashSet<DSObject>();

        // parse the passedName and grab the corresponding DSClassName
        for( String str : DSSetProp.parseCommaSeparatedString( passedName ) )
        {
            // Each token is first tried as a class name and otherwise treated as a handle. For
            // example, Document plus one handle selects all orphaned Documents, plus that object
            // if it is itself a top-level orphan. Duplicates collapse because the result is a set.
            if( orpMap.containsKey( str ) )
            {
                orpSubset.addAll( orpMap.get( str ) );
            }
            else
            {
                // since not a DS Name, assumed it's a handle
                DSObject o = getValidTopOrphan( str, orpSet );
                if( o != null )
                    orpSubset.add( o );
            }
        }
        // this subset now contains the legit top level orphaned objects
        return orpSubset;
    }

    private DSObject getValidTopOrphan( String oKey, HashSet<DSObject> orpSet )
    {
        DSObject o = null;
        try
        {
            // Looked up through dssession, not the maintenance session. The result counts only if
            // orpSet contains it, so handles of objects that exist but have a parent are skipped.
            o = dssession.getObject( new DSHandle( oKey ), DSSelectSet.NO_PROPERTIES );

            if( orpSet.contains( o ) )
            {
                // top level orphaned object
                return o;
            }
            else
            {
                // not a top level orphaned object
                _dscLog.info( "Skipped non-top-level-orphaned or non-orphaned object - " + oKey );
                return null;
            }
        }
        catch( DSException e )
        {
            // Any DSException from the lookup lands here and yields null.
            _dscLog.error( "Does not exist on server - " + oKey );
            return null;
        }
    }

    /**
     * To make a single object's reassignment to a given parent object
     * 
     * @param objs
     *        Container objects to reassign to
     * @param ooh
     *        Object to be reassigned
     * @return whether the object was reassigned
     */
    private boolean reassignOneToOne( DSObject objs[], DSObject ooh ) throws CommandException, DSException
    {
        // Additional work for different class types
        String classname = ooh.getDSClass().getOriginalClassName();
        // Starts from containment and switches to workspace when the first parent's original class
        // is Workspace; the orphan's own class then overrides it. For example, an Event reassigned
        // to a Workspace gets event, while a Document gets workspace. Checking only objs[0]
        // suffices because getVerifiedSameBaseClass allows one original class.
        String linkType = "containment";
        if( objs[0].getDSClass().getOriginalClassName().equals( "Workspace" ) )
        {
            linkType = "workspace";
        }

        if( classname.equals( "Event" ) )
        {
            linkType = "event";
        }
        else
        {
            if( classname.equals( "Bulletin" ) )
            {
                linkType = "bulletin";
            }
            else
            {
                if( classname.equals( "User" ) || classname.equals( "Group" ) )
                {
                    linkType = "membership";
                }
                else
                {
                    if( classname.equals( "WeblogEntry" ) )
                    {
                        linkType = "weblog";
                    }
                    else
                    {
                        if( classname.equals( "WikiPage" ) )
                        {
                            linkType = "wikiPage";
                        }
                    }
                }
            }
        }

        // With -q the prompt is skipped; otherwise a no answer returns false and is counted as a
        // failure.
        if( hasOption( "-q" )
                || ( !hasOption( "-q" ) && confirm( "Reassign " + ooh.getHandle() + " ? (yes or no): " ) ) )
        {
            try
            {
                // With -s only the first parent is used: the orphan goes into a collection under
                // it that is named after the orphan's owner, found or created below.
                if( hasOption( subCollOption ) )
                {
                    // Find sub-collection named as [ FirstNameLastname ]
                    try
                    {
                        DSObjectIterator colIt = objs[0].getDestinations( "containment", 1, DSSelectSet.ALL_PROPERTIES );
                        boolean found = false;
                        while( colIt.hasNext() )
                        {
                            DSObject aCol = colIt.nextObject();
                            // A match must be a plain Collection whose title starts with the
                            // owner's name and a space, and whose owner has the same name. The
                            // loop does not stop, so the last match wins.
                            if( aCol.getDSClass().getName().equals( "Collection" )
                                    && aCol.getDSClass().getOriginalClassName().equals( "Collection" )
                                    && aCol.getTitle().startsWith( ooh.getOwner().getName() + " " )
                                    && aCol.getOwner().getName().equals( ooh.getOwner().getName() ) )
                            {
                                _dscLog.info( "Under " + objs[0].getHandle()
                                        + " found sub-collection which title start with=[" + ooh.getOwner().getName() + "]" );
                                objs[0] = aCol;
                                found = true;
                            }
                        }

                        // With no match, a Collection titled with the owner name, a space and the
                        // user name is created under the parent, owned by the orphan's owner, and
                        // becomes the target.
                        if( !found )
                        {
                            DSAdminSession adm = myAdminSession;
                            DSProperties dspCol = adm.getDSClass( "Collection" ).createPrototype();
                            dspCol.setPropValue( "title", ooh.getOwner().getName() + " "
                                    + ( (DSUser) ooh.getOwner() ).getUserName() );

                            DSHandle dsh = adm.createObject( dspCol, "containment", objs[0], ooh.getOwner(),
                                    null );
                            _dscLog.info( "Created " + dsh.toString() + " under " + objs[0].getHandle().toString() );

                            objs[0] = adm.getObject( dsh );
                        }

                    }
                    catch( DSException nope )
                    {
                        // A server error while searching or creating is ignored. The link below
                        // then uses whatever objs[0] holds at that point: the original parent or a
                        // found collection.
                        ;
                    }

                    ooh.addSource( linkType, objs[0] );

                }
                else
                {
                    // Without -s the orphan is linked to every verified parent at once.
                    ooh.addSources( linkType, objs );
                }
                _dscLog.info( "Reassigned " + ooh.getHandle() );

            }
            catch( DSException e )
            {
                // A failed link is logged and reported as false so that reassign counts it.
                _dscLog.warn( "Failed to reassign " + ooh.getHandle() + ". " + e.getMessage() );
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a List parsed from a comma separated String.
     * 
     * @param inString
     *        String to parse
     * @return a List of parsed Strings
     */
    private List<String> parseCommaSeparatedString( String inString )
    {
        // Commas and whitespace are all delimiters and empty tokens are dropped, so a,,b gives two
        // entries.
        StringTokenizer multiFiles = new StringTokenizer( inString, ", \t\n\r\f", false );

        List<String> l = new ArrayList<String>();
        while( multiFiles.hasMoreTokens() )
        {
            l.add( multiFiles.nextToken() );
        }

        return l;
    }

    /**
     * To find and validate parents for reassignment using their handles.
     * <p>
     * 
     * All of the following conditions must be true in order to be used.
     * <ul>
     * <li>Must be a valid DocuShare handle (and object itself).
     * <li>Must all be of the same original class, cannot mix types of parents.
     * </ul>
     * 
     * @param dhandlesStr
     *        Parent handles
     * @return parentInfo List
     */
    private List<DSObject> getVerifiedSameBaseClass( List<String> dhandlesStr ) throws CommandException, DSException
    {
        // An empty list throws 3406 here. A list whose handles all turn out bad passes through as
        // an empty list, which the caller rejects.
        if( dhandlesStr.size() <= 0 )
        {
            throw new CommandException( 3406, "No data" );
        }

        // Find and validate the handle("s)
        List<DSObject> parentInfo = getDSObjectFromHandles( dhandlesStr );

        Set<String> origClassNames = new HashSet<String>();
        for( DSObject o : parentInfo )
        {
            origClassNames.add( o.getDSClass().getOriginalClassName() );
        }

        // Two or more distinct original class names reject the whole list, even if each handle is
        // valid.
        if( origClassNames.size() > 1 )
        {
            // More than one class types were found
            throw new CommandException( 3406,
                    "Parent objects are of different types, not allowed: " + dhandlesStr );
        }

        return parentInfo;
    }

    /**
     * To find and validate parents for reassignment using their handles.
     * <p>
     * 
     * Convert the List of handle Strings into a List representing the valid, unique
     * collection of parent containers for <code>reassign</code> operation. Non-existing, duplicate,
     * or certain bad handles are discarded.
     * 
     * @param dhandlesStr
     *        List where each entry holding a handle String
     * @return parents List holding valid parents for reassignment.
     */
    private List<DSObject> getDSObjectFromHandles( List<String> dhandlesStr )
    {
        List<DSObject> parents = new ArrayList<DSObject>();

        for( String s : dhandlesStr )
        {
            try
            {

                // Only existence matters here, so no properties are fetched.
                DSObject aParent = myAdminSession.getObject( new DSHandle( s ), DSSelectSet.NO_PROPERTIES );

                // Remove duplicate
                if( parents.contains( aParent ) )
                {
                    // Duplicates, as judged by equals, are logged and dropped, keeping first-seen
                    // order.
                    _dscLog.info( "Handle " + aParent.getHandle() + " appeared more than once." );
                }
                else
                {
                    parents.add( aParent );
                }

            }
            catch( DSException e )
            {
                // Any DSException for this handle skips it rather than ending the command.
                _dscLog.info( "Discarded bad handle " + s );
            }
        }

        return parents;
    }
}
