package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.AttributeComparator;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Base page for listing deleted items. Each request rebuilds or reuses a session-cached list,
 * applies the class filter, sorts, pages and then fills in owners, modifiers and sources for the
 * rows shown.
 */
public abstract class TrashCanContentsPage extends ServicePage{

    /**
     * The select set for every deleted-item query. createTrashCanItemList reads title,
     * modified_date, create_date, space, size, content_type and workflow_name by name, so removing
     * any of them leaves those values null.
     */
    public static final String[] SELECT_ARGS =
    {
        "title",                // 0
        "modified_date",        // 1
        "create_date",          // 2
        "space",                // 3 
        "author",               // 4
        "size",                 // 5
        "content_type",         // 6
        "description",          // 7
	    "workflow_name"			// 8
    };

    private static final String[] CONTAINMENT = {
        "containment"
    };

    // constants for session data
    public static final String TRASHCAN_SESSION = "TrashCanSession";
    public static final String TRASHCAN_BREADCRUMBS = "TrashCanBreadcrumbs";
    private static final String CONTEXT_HANDLE = "ContextHandle";

    protected TrashCanItem[] mTrashCanItems = null;
    protected ArrayList mBreadcrumbs = null;
    protected ArrayList mClasses = null;
    protected String mSelectedClass = null;
    protected String mContext = null;
    protected String mCurrentHandle;
    
    // for paging
    protected int mTotalCount = 0;
    protected int mPageStart = 0;
    protected int mPageEnd = 0; 
    protected int mPageSize = 0;
    protected boolean mEnableTrashcanPaging = false;
    protected boolean mFilterOn = false;
    
    // sort order toggles for each column
    protected int mTypeOrder = 0;
    protected int mTitleOrder = 0;
    protected int mOwnerOrder = 0;
    protected int mDateModifiedOrder = 0;
    protected int mSizeOrder = 0;
    protected int mDeletedByOrder = 0;
    protected int mDateDeletedOrder = 0;
    
    protected boolean mShowDateHeaders = false;

    private long diagnosticTimer = 0;

	private PNGImageUtility mPNGImageUtility = null;

	protected boolean mHasSpaces = false;

    
    @Override
    protected void process( HttpServletRequest request, HttpServletResponse response ) throws ServletException {

	    // display bread crumbs with context link 
        // display sorted listing of all items in trashcan (filter message)

        displaySortedList();

    }

    /**
     * Any exception is turned into a redirect. An IllegalArgumentException, such as one from a
     * malformed paging parameter, is swallowed, and the page renders with whatever state was set
     * before it was thrown.
     */
    private void displaySortedList() {

        String domain = null;
        try {
            domain = this.mDSSession.getDomain();
			mHasSpaces = this.mDSSession.getServer().hasSpaces();
        } catch( Exception ex ) {
            throw redirect( ex );
        }

        IConfigurable iConfigurable = this.getAmberIConfigurable( domain );
        AmberSettingsBean amberBean = null;
        
        try {
			mPNGImageUtility = new PNGImageUtility(mDSSession, mAmberUtility.getVDFManager(), mRequest);
        // get ac_amber paging settings for this domain
        amberBean =(AmberSettingsBean)iConfigurable.getConfig( "123" );
        mPageSize = amberBean.getTrashcanPageSize();
        mEnableTrashcanPaging = amberBean.getEnableTrashcanPaging();

        // determine the class filter pulldown
        DSClass[] classes = this.mDSSession.getDSClasses();
        mClasses = new ArrayList();
        Set linkTypes = new HashSet();
        for( int i = 0; i < classes.length; i++ ){ 
            // determine the container destinations for this class
            String[] links = classes[i].getContainerDestinationFor();
            // Only classes that can be a container destination go into the filter list. Their link
            // types are gathered to query deleted destinations and child counts.
            if (links != null && links.length != 0) {
                try {
                    mClasses.add( new Attribute( classes[i].getName(), classes[i].getLabel( mLocale ) ) );
                } catch (DSException labelException) {
                    mLogger.debug("Unable to retrieve label for: " + classes[i].getName());
                    mClasses.add( new Attribute( classes[i].getName(), classes[i].getName() ) );
                }
                for (int j=0; j<links.length; j++) {
                    linkTypes.add(links[j]);
                }

            }
        } 

        // sort mClasses
        Collections.sort( mClasses, new AttributeComparator( mLocale ) );
        // add the "All" entry
        mClasses.add( 0, new Attribute( "All", this.getMessage( "showAll" ) ) );

        // determine the context from request parameters
        mContext = mRequest.getParameter( "handle" );
        // if mContext is an empty string set it to null, as session variable
        // expects it to be
        if( mContext != null && mContext.equals( "" ) ) {  mContext = null; }
        // An empty handle is treated like a missing one. mCurrentHandle is "" at the top level so
        // it can be compared with the CONTEXT_HANDLE session value.
        mCurrentHandle = ( mContext == null ) ? "" : mContext;

        // determine if a class filter is set
        mSelectedClass = ( mRequest.getParameter( "class" ) == null ) ? "All" : mRequest.getParameter( "class" );

        // reset mFilterOn to true if the filter is set
        mFilterOn = !mSelectedClass.equals( "All" );

       
        // determine if the user has changed the context
        boolean newHandle = 
            ( mRequest.getSession().getAttribute( CONTEXT_HANDLE ) != null
              && !( (String)mRequest.getSession().getAttribute( CONTEXT_HANDLE ) ).equals( mCurrentHandle ) )
            ? true : false;

        // declare session objects
        TrashCanSession tSession = null;
        BreadcrumbSession bSession = null;

        // reuse the cached trashcan items unless a requery or a context change is requested
        if( mLogger.isDebugEnabled() ) {
            diagnosticTimer = System.currentTimeMillis();
            mLogger.debug( "retrieve TRASHCAN_SESSION" );
        }
        // The item list is rebuilt on first visit, on an explicit requery, or when the context
        // handle differs from the one cached. Otherwise sorting and paging work on the cached list
        // without a server round trip.
        if( mRequest.getSession().getAttribute( TRASHCAN_SESSION ) == null
            || mRequest.getParameter( "requery" ) != null || newHandle ) {
            
            // retrieve the domain trash expiration
			IConfigurable iConfigurable2 = getIConfigurable( "Common", 2 );
			DSCommonPropsBean commonPropsBean =(DSCommonPropsBean)iConfigurable2.getConfig( "123" );
            int trashExpireInterval = commonPropsBean.getTrashExpiration( domain );

            // The expiration interval is passed through so each item's about-to-expire flag can be
            // computed while the list is built.
            TrashCanInformation info = createTrashCanItemList(linkTypes, trashExpireInterval);

            // store TRASH CAN ITEMS in a session variable
            tSession = new TrashCanSession( info ,System.getProperty( "amber.home.temp" ),mLogger);
            mRequest.getSession().setAttribute( TRASHCAN_SESSION, tSession );
            // This is stored together with the list so the next request can detect a context
            // change.
            mRequest.getSession().setAttribute( CONTEXT_HANDLE, mCurrentHandle );
	    
        } else {
            tSession = (TrashCanSession)mRequest.getSession().getAttribute( TRASHCAN_SESSION );
        }

        if( mLogger.isDebugEnabled() ) { 
            diagnosticTimer = System.currentTimeMillis() - diagnosticTimer;
            mLogger.debug( "acquired TRASHCAN_SESSION, milliseconds elapsed = " + diagnosticTimer );
        }
        
     
        // check to see if BREADCRUMBS session variable exists yet
	    if (mRequest.getSession().getAttribute(TRASHCAN_BREADCRUMBS) == null) {
	        // does not, so initialize it as an empty ArrayList
	        mBreadcrumbs = new ArrayList();
	        // store in the BreadcrumbSession variable
	        bSession =
	            new BreadcrumbSession(mBreadcrumbs,System.getProperty( "amber.home.temp" ),mLogger);
	        mRequest.getSession().setAttribute(TRASHCAN_BREADCRUMBS, bSession);
        } 
        else {
            
            // check to see if the user has navigated back
            // get breadcrumb session object
            bSession = (BreadcrumbSession)mRequest.getSession()
                .getAttribute(TRASHCAN_BREADCRUMBS);
            // get ArrayList stored in the BreadcrumbSession data object
            mBreadcrumbs = bSession.getBreadcrumbList();
            // Breadcrumbs act as a path. Revisiting a handle already in the list drops every entry
            // after it; a new handle is appended; no handle resets to the root. For example,
            // [A,B,C] with context B becomes [A,B].
            if( mContext != null ) {
                // is mContext in the breadcrumbs?
                if( mBreadcrumbs.indexOf( mContext ) != -1 ) {
                    // mContext is in the breadcrumb list somewhere so truncate the list
                    int start = mBreadcrumbs.size() - 1;
                    // This loop ends because indexOf already proved mContext is present.
                    while( !mBreadcrumbs.get( start ).equals( mContext ) ) {
                        mBreadcrumbs.remove( start-- );
                    }
                // otherwise add it to the bread crumbs
                } else {
                    mBreadcrumbs.add( mContext );
                }
            }
            else {
                // user navigated back to top breadcrumb
                mBreadcrumbs = new ArrayList();
            }
            bSession.setBreadcrumbList(mBreadcrumbs);
        }
        
        // get all trashcan items
        ArrayList trashList = tSession.getTrashCanItems();
        ArrayList handleList = tSession.getHandles();
        
        if( mLogger.isDebugEnabled() ) {
            mLogger.debug( "Total items in trashcan: " + trashList.size() );
            mLogger.debug( "Enable trashcan paging: " + mEnableTrashcanPaging );
        }

        // Items and handles are filtered in step so index x still pairs each item with its handle.
        if( mFilterOn ) {
            // filter trashList by the selected class
            ArrayList filteredList = new ArrayList();
            ArrayList filteredHandles = new ArrayList();
            for( int x = 0; x < trashList.size(); x++ ) {
                TrashCanItem item = (TrashCanItem)trashList.get( x );
                if( item.getClassName().equals( mSelectedClass ) ) {
                    filteredList.add( item );
                    filteredHandles.add( handleList.get( x ) );
                }
            }
            
            // use the filtered lists from here on
            trashList = filteredList;
            handleList = filteredHandles;
        }

        // An empty list leaves mTrashCanItems null. Sorting, paging and owner lookup are all
        // skipped.
        if( trashList.size() == 0 ) {
            return;
        }

        // get order from request
        // this can be null on first entry to this page
        int order = ( mRequest.getParameter( "order" ) != null )
            ? Integer.parseInt( mRequest.getParameter( "order" ) ) : 0;
        
        // get sort attribute from request, if any
        String sort = mRequest.getParameter( "sort" );
        // Each sort request flips only the toggle of the chosen column. The actual direction comes
        // from the "order" parameter.
        if( sort != null ) {
            // set toggle variables
            mTypeOrder = sort.equals( "type" ) ? (mTypeOrder == 0 ? 1 : 0) : mTypeOrder;
            mTitleOrder = sort.equals( "title" ) ? (mTitleOrder == 0 ? 1 : 0) : mTitleOrder;
            mDateModifiedOrder = sort.equals( "dateModified" ) ? (mDateModifiedOrder == 0 ? 1 : 0) : mDateModifiedOrder;
            mSizeOrder = sort.equals( "size" ) ? (mSizeOrder == 0 ? 1 : 0) : mSizeOrder;
            mDeletedByOrder = sort.equals( "deletedBy" ) ? (mDeletedByOrder == 0 ? 1 : 0) : mDeletedByOrder;
            mDateDeletedOrder = sort.equals( "dateDeleted" ) ? (mDateDeletedOrder == 0 ? 1 : 0) : mDateDeletedOrder;
            
            if( mLogger.isDebugEnabled() ) {
                diagnosticTimer = System.currentTimeMillis();
                mLogger.debug( "sort trashcan items" );
            } 

            // if it is a sortby deletedBy, owners and modifiers must be retrieved for all listed items first
            if( sort.equals( "deletedBy" ) ) {
                if( !tSession.getDeletedByRetrieved() ) {
                    HashMap trashMap = new HashMap();
                    for (int x = 0; x < trashList.size(); x++) {
                        trashMap.put( ((TrashCanItem)trashList.get(x)).getHandle().toString(), trashList.get(x) );
                    }
                    DSHandle[] allHandles = (DSHandle[])handleList.toArray( new DSHandle[ handleList.size() ] );
                    setOwnerAndModifiedBy( allHandles, trashMap );
                    // mark owners and modifiers as retrieved for this session
                    tSession.setDeletedByRetrieved( true );
                }
            }

            // sort the list by the sort column
            Collections.sort( trashList, new TrashCanContentsComparator( (sort == null ? "dateDeleted" : sort), order, mLocale ) );
            
            if( mLogger.isDebugEnabled() ) {
                diagnosticTimer = System.currentTimeMillis() - diagnosticTimer;
                mLogger.debug( "finished sort, milliseconds elapsed = " + diagnosticTimer );
            }

            // The sorted order is written back so later page requests without a sort parameter
            // keep it. When a filter is on, the cached full list is left as it is.
            if( !mFilterOn ) {
                tSession.setTrashCanItems( trashList );
            }
        }

        // check to see if the dateDeleted column is sorted or not
        // date headers shown on the dateDeleted sort
        if( sort == null || sort.length() == 0 ) {
            // otherwise take the flag from the request
            String showDateHeaders = mRequest.getParameter( "showDateHeaders" );
            if( showDateHeaders != null && showDateHeaders.length() > 0 ) {
                mShowDateHeaders = Boolean.valueOf( showDateHeaders );
            } else {
                mShowDateHeaders = false;
            }
        } else {
            mShowDateHeaders = "dateDeleted".equalsIgnoreCase( sort );
        }

        if( mEnableTrashcanPaging ) {
            mTotalCount = trashList.size();
            mPageStart = ( mRequest.getParameter( "pageStart" ) == null ) ? 0 : Integer.parseInt( mRequest.getParameter( "pageStart" ) );
	        // The end of the page is clamped to the total. For example, start 40, size 25, total
	        // 52 gives end 52. mPageStart itself is not range-checked.
	        mPageEnd = ( mPageStart + mPageSize > mTotalCount ) ? mTotalCount : mPageStart + mPageSize;

            if( mLogger.isDebugEnabled() ) {
                mLogger.debug( "page start: " + mPageStart );
                mLogger.debug( "page end: " + mPageEnd );
            }
        
        
            // create arraylist and call set section from trashlist
            ArrayList results = new ArrayList();
        
            ArrayList resultHandles = new ArrayList();
            // setTrashCanItems with the section of trashList being viewed.
            for( int x = mPageStart; x < mPageEnd; x++ ) {
                results.add( trashList.get( x ) );
                resultHandles.add( ( (TrashCanItem)trashList.get( x ) ).getHandle() );
            }
            // handleList is replaced so owner and source lookups below cover only the visible
            // page.
            handleList = resultHandles;
            mTrashCanItems = (TrashCanItem[])results.toArray( new TrashCanItem[ results.size() ] );
        } else {
            mTrashCanItems = (TrashCanItem[])trashList.toArray( new TrashCanItem[ trashList.size() ] );
        }

        // build the trashMap used to add owners, modifiers and sources to the TrashCanItem objects
        HashMap trashMap = new HashMap();
        for( int x = 0; x < mTrashCanItems.length; x++ ) {
            trashMap.put( mTrashCanItems[x].getHandle().toString(), mTrashCanItems[x] );
        }
        DSHandle[] allHandles = (DSHandle[])handleList.toArray( new DSHandle[ handleList.size() ] );

        if( !tSession.getDeletedByRetrieved() ) {
            setOwnerAndModifiedBy( allHandles, trashMap );
        }
        if( mContext == null ) {
            // At the top level the lookup runs for non-deleted sources as well as deleted ones.
            // Inside a context only deleted sources are attached.
            setSource( allHandles, trashMap, false );
        }
        setSource( allHandles, trashMap, true );
        } catch (IllegalArgumentException illegalEx) {
            
            
        } catch (Exception ex) {
            throw redirect( ex );
        }
    }
    
    private TrashCanInformation createTrashCanItemList(Set linkTypes, int trashExpireInterval) throws Exception {
        DSHandle contextHandle = null; 
        if (mContext != null) {
	        contextHandle = new DSHandle(mContext);
        }
	    
        // With a context, only deleted destinations under that handle are listed. Otherwise the
        // full delete list is used.
        String[] allContainerLinkTypes = (String[]) linkTypes.toArray(new String[linkTypes.size()]);
	    
        // generate a list of all trashcan items based upon container link types
        DSSelectSet selectSet = new DSSelectSet( SELECT_ARGS );
        DSDeletedObjectInfoIterator iterator = null;
        if (contextHandle != null) {
            iterator = this.mDSSession.getDestinationsDeleted(contextHandle, allContainerLinkTypes, selectSet);
        } else {
            iterator = this.mDSSession.getDeletedObjectsDeleteList( selectSet , null );
        }
	    
        ArrayList deletedObjectInfoList = new ArrayList();
        ArrayList handleList = new ArrayList();
        while (iterator.hasNext() ) {
            DSDeletedObjectInfo deletedInfo = iterator.nextInfo();
            handleList.add(deletedInfo.getHandle());
            deletedObjectInfoList.add(deletedInfo);
        }
        // create the counter iterator
        DSHandle[] allHandles = (DSHandle[])handleList.toArray( new DSHandle[ handleList.size() ] );
        // This check never passes: toArray on a list never returns null, and an empty list gives a
        // zero-length array.
        if( allHandles == null ) {
            allHandles = new DSHandle[ 0 ];
        }
        DSCountIterator deletedCounter = this.mDSSession.getDestinationCountsDeleted(allHandles, allContainerLinkTypes);
        HashMap countMap = new HashMap();
        // create the size map
        while (deletedCounter.hasNext() ) {
            DSCountItem countItem =  deletedCounter.nextCountItem();
            // Counts are stored as strings and parsed back into a long for container items.
            countMap.put(countItem.getHandle(), Integer.toString(countItem.getCount()));
        }

        SimpleDateFormat formatter = null;
        SimpleDateFormat dayOnlyFormatter = null;
        Locale uiFixedLocale = GenericUtil.mapUiLocaleToJava( mLocale );
        try {
            formatter = new SimpleDateFormat( GenericUtil.getDateTimeStringFormat( "date_time_short", mLocale ), uiFixedLocale );
            dayOnlyFormatter = new SimpleDateFormat( GenericUtil.getDateTimeStringFormat( "date_medium", mLocale ), uiFixedLocale );
        } catch ( IllegalArgumentException ee ) {
            String dateFormat=MessageDB.get( "date_time_short", mLocale );
            formatter =  new SimpleDateFormat(dateFormat );
            dateFormat=MessageDB.get( "date_long", mLocale );
            dayOnlyFormatter = new SimpleDateFormat( dateFormat );
        }
	    
        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
        String imageBase = this.getMessage( "ImageURL",  new Object[] { mDocumentBase } );
        Calendar today = Calendar.getInstance( mLocale );
        Calendar delCalendar = Calendar.getInstance( mLocale );
	    
        // Intervals above 720 are read as months, encoded as trashExpireInterval / 1000. For
        // example, 3000 adds 3 months. Smaller values are added as hours.
        boolean tInterval = trashExpireInterval > 720;
        int mInterval = trashExpireInterval / 1000;
	    
        // contruct the trashCanItem
        ArrayList list = new ArrayList();
        for (int x = 0; x < deletedObjectInfoList.size(); x++) {
	        DSDeletedObjectInfo deletedInfo = (DSDeletedObjectInfo)deletedObjectInfoList.get(x);
	        DSHandle dsHandle = (DSHandle)handleList.get(x);
	        String className = dsHandle.getClassName();
		    String originalClassName = this.mDSSession.getDSClass( className ).getOriginalClassName();
	        Date modDate = (Date)deletedInfo.getPropValue("modified_date");
	        Date createDate = (Date)deletedInfo.getPropValue("create_date");
	        String icon = "";

	        String workflowName = (String)deletedInfo.getPropValue( "workflow_name" );
	        // Items created by a property-defined workflow get the ContentRule icon whatever their
	        // class is.
	        if( workflowName != null && workflowName.equals( "_DSPropertyDefinedWorkflow" ) ) {
		        icon = dsConfig.getClassIconPath("ContentRule",mDSSession);
		    } else if (originalClassName.equals("Document")) {
		        String content_type = (String)deletedInfo.getPropValue("content_type");
		        icon = dsConfig.getMimeTypeIcon(content_type,mDSSession);
		    } else if (originalClassName.equals("Version") || originalClassName.equals("Rendition")) {
		        icon = dsConfig.getClassIconPath("Document",mDSSession);
		    } else {
		        // The subclass's own icon is tried first, then the original class's icon.
		        icon = dsConfig.getClassIconPath(className,mDSSession);
		        if( icon == null ) {
		            icon = dsConfig.getClassIconPath(originalClassName,mDSSession);
		        }
		    }

	        // get the size of the item, or the number of its children
	        // any item that is a container will receive a count

	        long size = 0;
	        String sizeValue = null;
	        // Containers show their child count instead of a byte size. This throws if a container
	        // handle has no count entry.
	        if(originalClassName.equals( "Collection" )
		       || originalClassName.equals( "Wiki" )
		       ||originalClassName.equals( "Calendar" ) ) {
		        // its a container so get its count value
		        sizeValue = (String)countMap.get(dsHandle);
		        size = Long.parseLong(sizeValue);
		    }
	        else if (originalClassName.equals("MailMessage")) {
		        // mail message sizes are stored as Integer
		        size = (deletedInfo.getPropValue("size") == null) ? 0 : ((Integer)deletedInfo.getPropValue("size")).intValue();
		        // Sizes are shown as bytes below 1024 and as whole kilobytes above, with "-" for
		        // 0. For example, 2560 becomes "2K".
		        sizeValue = ( size == 0 ? "-" : (size < 1024 ? Long.toString(size) : ((size / 1024) + "K")));
	        } else {
		        // get the size of the object
		        size = (deletedInfo.getPropValue("size") == null) ? 0 : ((Long)deletedInfo.getPropValue("size")).longValue();
		        sizeValue = ( size == 0 ? "-" : (size < 1024 ? Long.toString(size) : ((size / 1024) + "K")));
	        }
	    
	        // determine the about to expire flag
	        delCalendar.setTime(modDate);
	        if(tInterval){
	            delCalendar.add(Calendar.MONTH,mInterval);
	        } else {
	            delCalendar.add(Calendar.HOUR, trashExpireInterval);
	        }

			String spaceName = null;
			String spaceTitle = "";

			if (mHasSpaces) {
				spaceName = (String)deletedInfo.getPropValue("space");
				if (spaceName != null) {
					spaceTitle = this.mDSSession.getSpaceTitle(spaceName);
					if (spaceTitle == null) {
						spaceTitle = spaceName;
					}
				}
			}

            String title = (String)deletedInfo.getPropValue("title");

	        String localized_createDate = formatter.format(createDate);
	        // Literal AM/PM markers in the formatted date are replaced with the locale's messages.
	        if (localized_createDate.indexOf("AM") != -1) {
				localized_createDate = localized_createDate.replaceAll("AM", MessageDB.get("onlinemeeting_am", mLocale));
	        }
	        if (localized_createDate.indexOf("PM") != -1) {
	        	localized_createDate = localized_createDate.replaceAll("PM", MessageDB.get("onlinemeeting_pm", mLocale));
	        }

	        // format the modified date and localize the AM/PM markers
	        String localized_modDate = formatter.format(modDate);
	        if (localized_modDate.indexOf("AM") != -1) {
				localized_modDate = localized_modDate.replaceAll("AM", MessageDB.get("onlinemeeting_am", mLocale));
	        }
	        if (localized_modDate.indexOf("PM") != -1) {
	        	localized_modDate = localized_modDate.replaceAll("PM", MessageDB.get("onlinemeeting_pm", mLocale));
	        }
	        
	        // use xss_safe_value for title
	        TrashCanItem trashitem = new TrashCanItem(
	            dsHandle                // handle
	            ,imageBase + icon       // icon
	            ,AmberUtility.xss_safe_value(title)       // title
	            ,null					// owner handle
		        ,null                   // modified by
	            ,localized_createDate	// created date
		        ,createDate.getTime()   // created date time
	            ,"unknown"              // deleted user
	            ,""                     // delete user handle
	            ,localized_modDate
	            ,dayOnlyFormatter.format(modDate)
	            ,modDate.getTime()
	            ,sizeValue              // size 
		        ,size                   // size
	            ,originalClassName      // class type
	            ,className              // CLASS_NAME
	            ,(trashExpireInterval==0) ? false : delCalendar.before(today) // delete expires
	            ,spaceTitle 
	        );

	        list.add(trashitem);
        }
        return new TrashCanInformation( list, handleList );
    }

    /**
     * Adds source links to the rows found in trashMap. Links for handles outside the current page
     * are ignored.
     */
    private void setSource( DSHandle[] allHandles, HashMap trashMap, boolean deletedSources ) throws DSException {
        // pre-load the deleted source linked objects.
        DSSelectSet selectSet = new DSSelectSet(SELECT_ARGS);
        DSLinkDeletedIterator linkList =
            
                mDSSession.getSourcesLinkPairsDeleted(
                                allHandles
                                ,mDSSession.getContainerLinkTypes()
                                ,false
        						,deletedSources
                                ,null
                                ,selectSet);
        if( linkList != null ) {
            while ( linkList.hasNext() ) {
                DSLinkDeletedItem nextLink = linkList.nextObject();
                if(nextLink.getHandle() == null)
                    continue;
                String trashHandle = nextLink.getHandle().toString();
                //All of the source/destinations objects should be restricted by this collection
                //of trashcan handles
                TrashCanItem item = (TrashCanItem)trashMap.get(trashHandle);
                if(item == null){
                    continue;
                }
                if (nextLink.getLinkedObjectHandle() != null) {
                    
                    item.addSourceElement(AmberUtility.xss_safe_value((String)nextLink.getLinkedObjectPropValue("title")),
                        nextLink.getLinkedObjectHandle().toString(),
                        deletedSources);
                }
            }
        }
    }

    /**
     * Attaches owner and modifiedBy usernames to each matching row. A missing username becomes
     * "unknown" and a missing handle becomes "".
     */
    protected void setOwnerAndModifiedBy( DSHandle[] allHandles, HashMap trashMap ) throws DSException {
        // get the owner and modifiedBy by linked objects, store in TrashCanItem as arrays
        String[] loop_linkTypes = { 
            "owner",
            "modifiedBy"
        };
        DSSelectSet loop_linkSelectSet = new DSSelectSet (
            new String[] {
                "username"
            }
        );
        DSLinkDeletedIterator linkIter =
            mDSSession.getDestinationsLinkPairsDeleted(
                allHandles
                ,loop_linkTypes
                ,0
                ,false
                ,null
                ,loop_linkSelectSet
            );
        while( linkIter.hasNext() ) {
            DSLinkDeletedItem item = linkIter.nextObject();
            String linkType = item.getlinkType();
            String linkedHandle = item.getHandle().toString();
            TrashCanItem trash = (TrashCanItem)trashMap.get(linkedHandle);
            if (trash != null) {
                if ( linkType.equals("owner") ) {
                    // if the username prop value is null display "unknown" and if the handle is null make it ""
                    String owner = (String)item.getLinkedObjectPropValue("username");
                    String ownerHandle = item.getLinkedObjectHandle() == null ? null : item.getLinkedObjectHandle().toString();
                    trash.addOwner( owner == null ? "unknown" : owner,
                                    ownerHandle == null ? "" : ownerHandle );
                } else if ( linkType.equals("modifiedBy") ) {
                    String modifiedBy = (String)item.getLinkedObjectPropValue("username");
                    String modifiedByHandle = item.getLinkedObjectHandle() == null ? null : item.getLinkedObjectHandle().toString();
                    trash.addModifiedBy( modifiedBy == null ? "unknown" : modifiedBy,
                                         modifiedByHandle == null ? "" : modifiedByHandle );
                }
            }
        }
    }
    
    protected String getImage(String icon) {
        return mPNGImageUtility.getImage(icon);
    }

    /**
     * Per-request state is reset because the page object is reused. Sort toggles and breadcrumbs
     * are not reset here.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
        mTrashCanItems = null;
        mEnableTrashcanPaging = false;
        mFilterOn = false;
        mContext = null;
        mTotalCount = 0;
        mPageSize = 0;
        mPageStart = 0;
        mPageEnd = 0;
        mClasses = null;
        mSelectedClass = null;
		mPNGImageUtility = null;
		mHasSpaces = false;
    }


}
