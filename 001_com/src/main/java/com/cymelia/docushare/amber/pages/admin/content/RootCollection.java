package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class used to create a list of collections and a dual
 * select window form to move them to Root Collections for
 * Create Users.
 */

public abstract class RootCollection extends AuthenticatedPage
{
	/**
	 * Constant value definitions for accessing arrays.
	 */
	private static final int ALL = 0;
	/**
	 * Values of the init and select fields of CClass: which list an entry started in and which it
	 * is shown in now.
	 */
	private static final int ROOT = 1;
	
	// Our collections
	private Map collectionMap = Collections.synchronizedMap(new TreeMap());
	
	/**
	 * The multiple page initialization flag.  It is reset to INIT
	 * after the root collections have been submitted.
	 */
	private static final int INIT = 0;
	/**
	 * While RUNNING, process does not reload the collections, so moves made with the arrow buttons
	 * survive across requests until Submit sets INIT again.
	 */
	private static final int RUNNING = 1;
	private int state = INIT;

	protected String refresh = null;
	
	/**
     * Process the view page.
     *
     * @param aRequest  The request to process.
     * @param aResponse The response to write to.
     * @exception ServletException
     */
    @Override
    protected void process(
        HttpServletRequest aRequest,
        HttpServletResponse aResponse)
        throws ServletException
    {		
		if ( state == INIT )
		{
			retrieveCollection( aRequest );
			state = RUNNING;
		}
		// Recomputed on every request because getMessage depends on the current request.
		refresh = getMessage("button.refresh");
    }    

    /**
     * Process the form on this page.  For the first time
     * retrieve all the collection titles.
     * 
     */
    protected void processButtons(HttpServletRequest request )
    	throws ServletException
    {
    	if ( request.getParameter("SubmitButton") != null )
    	{
    		updateSessionRoot( request );
    		// Forces a reload from the repository on the next process call.
    		state = INIT;
    	}
    	else if ( request.getParameter("RefreshButton") != null )
    	{
    		retrieveCollection( request );
    	}
 		else if ( request.getParameter("Initialize") != null )
		{
    		retrieveCollection( request );
		}    	
    	else if ( request.getParameter("RightArrow.x") != null )
    	{
    		String[] choices = request.getParameterValues("AllMenu");
    		if ( choices != null )
    		{
    			for ( int i=0;i<choices.length;i++ )
    			{
    				CClass itemEntry 
    					= (CClass)collectionMap.get(choices[i]);
    				// Only the map entry's select value changes here; the repository is not
    				// updated until Submit. A key missing from the map throws a
    				// NullPointerException.
    				itemEntry.setSelect( ROOT );
    				collectionMap.put(choices[i],itemEntry); 
    			}
    		}
    	}
    	else if ( request.getParameter("LeftArrow.x") != null )
    	{
    		String[] choices = request.getParameterValues("RootMenu");
    		if ( choices != null )
    		{    		
	    		for ( int i=0;i<choices.length;i++ )
	    		{
	    			CClass itemEntry 
	    				= (CClass)collectionMap.get(choices[i]);
	    			itemEntry.setSelect( ALL );
	    			collectionMap.put(choices[i],itemEntry); 
	    		}
    		}
    	}
    	else if ( request.getParameter("ResetButton") != null )
    	{
			CClass itemEntry = null;
			Set keys = collectionMap.keySet();
			
			// Iterating a synchronizedMap's key set must hold the map's lock.
			synchronized (collectionMap) {
				Iterator i = keys.iterator();
				while( i.hasNext() ){
					 itemEntry = (CClass)collectionMap.get( i.next() ); 
					// Reset moves every entry back to where it was at the last load or submit.
					itemEntry.setSelect( itemEntry.getInit() );
				}
			}	    		
    	}
    }

	/**
	 * Get the colection titles and handle identifiers
	 * 
	 * @return String The properly formated string representing all
	 * collection titles and their handles
	 * @exception ServletException
	 */
	protected String getAll() throws ServletException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<SELECT SIZE='8' NAME='AllMenu' MULTIPLE>");
		buf.append(getEntries(ALL));
		buf.append("</SELECT>");
		return buf.toString();
	}

	/**
	 * Get the root colections
	 * 
	 * @return String The properly formated string representing 
	 * root collections
	 * @exception ServletException
	 */
	protected String getCurrentRoot() throws ServletException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<SELECT SIZE='8' NAME='RootMenu' MULTIPLE>");
		buf.append(getEntries(ROOT));
		buf.append("</SELECT>");
		return buf.toString();
	}
	
	/**
	 * Retrieve all collection titles from the repository.
	 * 
	 * @param aRequest The request associated with this page.
	 */
	private void retrieveCollection( HttpServletRequest aRequest )
	{
		DSObjectIterator i = null;
		DSClass classes[] = null;
		String  classname = null;
		DSObject  obj = null;
		
		collectionMap.clear();
		
		try
		{
			mLogger.debug("Retrieve collection instances from session");
			classes = mDSSession.getDSClasses();
			for ( int j=0; j<classes.length; j++ )
			{
				classname = classes[j].getOriginalClassName();
				// Matches on the original class name, so instances of every class derived from
				// Collection are listed under their own class name.
				if ( classname .equals( "Collection" ) )
				{
					i = mDSSession.instances( classes[j].getName(), new DSSelectSet("title" ) );
					while ( i.hasNext() )
					{
						obj = i.nextObject();
						CClass collection = new CClass(obj, ALL, ALL);
						String key = obj.getHandle().toString();
						collectionMap.put(key,collection);
					}
				}
			}
			
			i = mDSSession.rootObjects( new DSSelectSet("title") );
			if ( i == null )
			{
				return;
			}
			while ( i.hasNext() )
			{
				obj = i.nextObject();
				String key = obj.getHandle().toString();
				CClass itemEntry = (CClass)collectionMap.get( key );
				// Every root object is assumed to be in the map; a root that is not a collection
				// instance gives a null entry and the redirect below.
				itemEntry.setInit( ROOT );
				itemEntry.setSelect( ROOT );
				collectionMap.put(key,itemEntry); 
			}	 		
		}
		catch(Exception e)
		{
			throw redirect(aRequest.getRequestURI(), e);
		}
	}

	/**
	 * Get the elements in the tree map
	 * 
	 * @param category A value which identifies the select values to track,
	 * all for collections and root for root collections.
	 * @return String A properly formated string which contains
	 * all the entries in the tree map.
	 */
	private String getEntries(int category)
	{
		String itemKey = "";
		CClass itemEntry = null;
		StringBuffer buf = new StringBuffer();
		Set keys = collectionMap.keySet();
		
		synchronized (collectionMap) {
			Iterator i = keys.iterator();
			while( i.hasNext() ){
				 itemKey = (String)i.next();
				itemEntry = (CClass)collectionMap.get( itemKey ); 
				// Entries are emitted in TreeMap order of the handle strings, not by title.
				if ( itemEntry.getSelect() == category )
				{
					buf.append("<OPTION value=\""); 
					buf.append(itemKey); 
					buf.append("\">"); 
					try
					{
						// Titles are escaped because they are user data inside HTML; the handle
						// key is not escaped.
						buf.append( escapeHtml( String.valueOf( itemEntry.getObj().getTitle() ) ) + " (" + itemKey + ")" );
					}
					catch(Exception e)
					{
						// Recover from title retrieval exception
						buf.append( "(" + itemKey + ")" );
					}
					buf.append("</OPTION>"); 
				}
			}
		}
		return buf.toString(); 
    }

	/**
	 * Encode text for inclusion in HTML content or attribute values.
	 */
	private static String escapeHtml(String text)
	{
		// Covers both element content and single- or double-quoted attribute values.
		StringBuilder out = new StringBuilder(text.length());
		for ( int i=0; i<text.length(); i++ )
		{
			char c = text.charAt(i);
			switch ( c )
			{
			case '&':  out.append("&amp;");  break;
			case '<':  out.append("&lt;");   break;
			case '>':  out.append("&gt;");   break;
			case '"':  out.append("&quot;"); break;
			case '\'': out.append("&#39;");  break;
			default:   out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Update the session with new root collection additions and removes.
	 * 
	 * @param request The request associated with this page
	 * @exception ServletException
	 */
	private void updateSessionRoot( HttpServletRequest request )
		throws ServletException
	{
		CClass itemEntry = null;
		Set keys = null;
		
		try {
			keys = collectionMap.keySet();
			
			synchronized (collectionMap) {
				Iterator i = keys.iterator();
				while( i.hasNext() ){
					 itemEntry = (CClass)collectionMap.get( i.next() );
					// Only entries whose list changed are sent to the repository, and init is
					// updated immediately so a later Submit does not repeat them.
					if ( itemEntry.getInit() == ALL && itemEntry.getSelect() == ROOT )
					{
						mDSSession.getAdminSession().addRoot( itemEntry.getObj() );
						itemEntry.setInit( ROOT );
					}
					else if ( itemEntry.getInit() == ROOT && itemEntry.getSelect() == ALL )
					{
						mDSSession.getAdminSession().removeRoot( itemEntry.getObj() );
						itemEntry.setInit( ALL );
					}
				}
			}
		}
		catch(Exception e)
		{
			throw redirect(request.getRequestURI(), e);
		}
	}
    
	/**
     * Cleanup the page object.
     */
    @Override
    protected void cleanup()
    {
    	super.cleanup();
    }
    
    /**
     * One collection and its positions: init is where it started, select is where it is shown now,
     * each ALL or ROOT.
     */
    class CClass
    {
    	private DSObject obj = null;
    	private int init = 0;
    	private int select = 0;
    	
    	public CClass(DSObject obj, int init, int select)
    	{
    		this.obj = obj;	
    		this.init = init;
    		this.select = select;
    	}
    	
    	public int getSelect()
    	{
    		return select;
    	}
    	
    	public void setSelect(int value)
    	{
    		select = value;
    	}
    	
    	public int getInit()
    	{
    		return init;
    	}
    	
    	public void setInit(int value)
    	{
    		init = value;
    	}
    	
    	public DSObject getObj()
    	{
    		return obj;
    	}
    }
}
