package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.db.DbNoSuchObjectException;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* This view bean is used to expunge documents from the trash can
*/
public abstract class ExpungeTrashCanPage extends ServicePage
{
	
	/** Count of objects expunged */
	protected int mCount = 0;

	/**
	 * Set only by expunge all; while true the trash can session list is not trimmed after
	 * expunging.
	 */
	protected boolean mRequery = false;

	protected DSBackgroundJobID jobID = null;
	protected String mBgType = null;
	protected String mBgJobId = null;
	protected int mBgCount = 0;

	
	
	/**
	* Create an expunge list and call expunge method
	* @param aRequest the http servlet request
	* @param aResponse  the http servlet response
	*/
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
		try {
			boolean expungeAll = false;
			boolean expungeExpired = false;
			boolean expungeSelected = false;
			
			// No null check, so a request without "operation" throws and goes to redirect.
			String operation = mRequest.getParameter("operation");
			
			//process the request that comes from the select all delete confirm
			if(operation.equals("expungeAll"))
			{
								
				//get the trashcan
				expungeAll();
				mRequery = true;								
			}
			else if(operation.equals("expungeAllDisplayed"))
			{
				//get the displayed list
				expungeAllDisplayed();
			}
			else if(operation.equals("expungeExpired"))
			{
				expungeExpired();
			}
			else
			{
				//get the selected handles from the selected vars on the page
				expungeSelected("_selected");
            }
		}
		catch ( Exception ex ) 
		{
			throw redirect(ex);
		}
	}

	
	/**
		Expunge every item whose handle is the value of a request
		parameter whose name contains "_handle".
	*/	
	private void expungeAllDisplayed()
		throws Exception 
		{
			//get all the parameters passed
			Enumeration eEnum = mRequest.getParameterNames();
						
			//process the displayed list
			String param = "";									
			ArrayList list = new ArrayList();
			DSHandle dsHandle = null;
			while(eEnum.hasMoreElements())
			{								
				param = (String)eEnum.nextElement();																				
								
				// Matches the suffix anywhere in the name; the parameter value, not the name, is
				// the handle string.
				int exIndex = param.indexOf("_handle");
								
				if(exIndex > -1)
				{					
					dsHandle = new DSHandle(mRequest.getParameter(param));																				
					list.add(dsHandle);				
				}			
			}	
			
			expungeDocuments(list);			
		}
	
	
	private void expungeAll() throws Exception
	{
		ArrayList list = new ArrayList();
		
		//get references to the appropriate variables to make this method cleaner.
		TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
		ArrayList items = tSession.getTrashCanItems();
				
		for(int x=0;x<items.size();x++)
		{
			TrashCanItem item = (TrashCanItem)items.get(x);
			list.add(item.getHandle());			
		}
		
		expungeDocuments(list);
	}
	
	
	/**
		Expunge the items whose handle is the part of a request
		parameter name before the given suffix.
	*/
	private void expungeSelected(String suffix) throws Exception
	{				
		Enumeration eEnum = mRequest.getParameterNames();
		
		//process the selected list
		String param = "";									
		ArrayList list = new ArrayList();
		while(eEnum.hasMoreElements())
		{								
			param = (String)eEnum.nextElement();																				
			
			int exIndex = param.indexOf(suffix);
			
			if(exIndex > -1)
			{
				// Here the handle is the name text before the suffix, e.g. "Document-12_selected"
				// gives "Document-12".
				DSHandle dsHandle = new DSHandle(param.substring(0,exIndex));																			
				list.add(dsHandle);	
			}	
		}		
		
		expungeDocuments(list);	
	}
	
	/**
		Expunge expired objects
	*/
	private void expungeExpired() throws Exception
	{
		ArrayList list = new ArrayList();
			
		TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
		ArrayList items = tSession.getTrashCanItems();
		
		TrashCanItem item = null;
		String selectedClass = (mRequest.getParameter("class")==null?"All":mRequest.getParameter("class"));
		// Any class value other than "All", in any case, filters by exact class name.
		boolean filterOn = !(selectedClass.equalsIgnoreCase("All")?true:false);
			
		for(int x=0;x<items.size();x++)
		{
					
			item = (TrashCanItem)items.get(x);
				
			if(!filterOn || item.getClassName().equals(selectedClass))
			{
				if(item.isExpired())
				{
					list.add(item.getHandle());
				}
			}				
		}
		
		expungeDocuments(list);	
	}
	
	
	/**
	Expunge the given handles and remove them from the trash can session
	*/
	private void expungeDocuments(ArrayList expungeHandles) throws Exception
	{
		// Nothing to do; the count reports zero and the session list is left as it is.
		if(expungeHandles.isEmpty())
		{
			mCount = 0;
			
			return;
		}
		
		DSExpungeReport report = null;	
		boolean ranInBackground = false;
		
		try {							
			DSHandle[] handles = (DSHandle[])expungeHandles.toArray(new DSHandle[expungeHandles.size()]);
									
			// expunge in the background if a collection has been selected
			for (DSHandle thisHandle : handles) {
				if (mDSSession.isTypeOf(thisHandle.getClassName(), "Collection")) {
					String description = MessageDB.get ("expungeDescription", mLocale);
					
					jobID = mDSSession.expungeObjectsBackground(
							handles,true,description);
				
					if(jobID != null)
					{
						DSBackgroundJobInfo info = mDSSession.getBackgroundJobInfo(jobID);
						
						mBgType = info.getDescription();
						mBgJobId = info.getBackgroundID().toString();
					
						// The number of handles submitted, not the number actually expunged.
						mBgCount = handles.length;            
					}
					
					ranInBackground = true;
					break;
				}
            }

			if (!ranInBackground) {
				//expunge selected items
				report = mDSSession.expungeObjects(handles, DSSelectSet.NO_PROPERTIES, true);
				//get number deleted
				mCount = report.expungedObjectCount();
			}
		} 
		catch (DbNoSuchObjectException nex) {
			// A missing object stops the expunge but still trims the session list below.
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Missing object");                
			}
		} catch (DSException ex) {
			throw ex;
		}
			
		if(!mRequery)
		{
			//get references to the appropriate variables to make this method cleaner.
			ArrayList newList = new ArrayList();
			TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
			ArrayList items = tSession.getTrashCanItems();
			
			//remove the expunged items from the display so if we don't go back to the trash
			//can page we don't reget them
			for(int x=0;x<items.size();x++)
			{
							
				TrashCanItem item = (TrashCanItem)items.get(x);
					
				// Relies on DSHandle equality to match session items against the expunged handles.
				if(!expungeHandles.contains(item.getHandle()))
				{
					newList.add(item);
				}
				
			}
			
			tSession.setTrashCanItems(newList);			
		}
		
	}
	
	/**
	* Cleanup method; also resets the expunged count
	*/
	@Override
	protected void cleanup()
	{
		super.cleanup();
		
		//reset the count
		mCount = 0;
	}
}
