package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSCalendar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
     * HttpXml resource for a calendar. Adds the <code>memberlength</code>
     * property (the event count).
     * 
     * 
     * @see DSCalendar
     */
    public class HttpXmlCalendarResource extends HttpXmlObjectResource
    {
   	 	/**
   	 	 * This flag is never set to true here, so makePropNames always asks the superclass, even
   	 	 * for a placeholder calendar.
   	 	 */
   	 	private  boolean doLocalPropnamesOnly = false;
        
        /**
         * @param dscalendar
         * @param baseUrl
         * @param resourceManager
         */
        public HttpXmlCalendarResource(DSCalendar dscalendar, String baseUrl, ResourceManager resourceManager) {
			super(dscalendar, baseUrl, resourceManager);
		}

		protected HttpXmlCalendarResource(DSObject dummyObject, String baseUrl, ResourceManager resourceManager) {
			super(dummyObject, baseUrl, resourceManager, true, true);
		}

        @Override
        public String getBaseClassname() {
            
            return "Calendar";
        }


		/**
    	 * Creates the element for the named property. <code>memberlength</code>
    	 * is the event count, taken from the bulk data when bulk handles are
    	 * set; all other properties are delegated to the superclass.
		 *
    	 * @param name	Attribute name
    	 * @param doc	Xml Document we are creating and adding to
       */
        @Override
        public Element get(String name, Document doc) throws DSAuthorizationException, DSException{
            DSObject dsobject = ((ObjectResource)webdavResource).getInnerObject();
            Element element = null;
            
			if (name.equals("memberlength")) {
    	    	element = doc.createElement(name);
    	    	
    	    	int length = 0;
    	    	
    	    	DSHandle[] dshaBulkHandles = this.getBulkHandles();
    	    	// Bulk handles mean many calendars are being listed, so the event counts are
    	    	// fetched once and shared.
    	    	if(dshaBulkHandles != null){
    	    		//Bulk mode: the counts are computed once for all handles
    	        	HashMap hmBulkData = this.getBulkData();
    	        	
    	        	// The counts for all bulk handles are computed on first use and cached in the
    	        	// bulk data.
    	        	if(!hmBulkData.containsKey("memberlength")){
    	        		hmBulkData = processMemberLengthBulkData( dshaBulkHandles, dsobject);
    	        		setBulkData(hmBulkData);
    	        	}
    	        	
    	        	HashMap hmCountItems = (HashMap)hmBulkData.get("memberlength");
    	        	
    	        	DSHandle handle = dsobject.getHandle();
    	        	// This handle has to be among the bulk handles; a missing entry makes the
    	        	// unboxing throw.
    	        	length = ((Integer)hmCountItems.get(handle)).intValue();
    	        	
    	    	}else{
    		    	length = ((DSCalendar)dsobject).getEventCount();
    	    	}
    	    	element.appendChild(doc.createTextNode(String.valueOf(length)));
    	    	

    	    	return element;
            } else {
            	return super.get( name, doc);
            }
        }

        @Override
        public Set makePropNames(boolean excludeInstanceProperties) {
			Set propNameSet = null;
			if (!doLocalPropnamesOnly)
				propNameSet = super.makePropNames(excludeInstanceProperties);

			if (propNameSet == null) {
				propNameSet = new HashSet();
			}

			propNameSet.add("memberlength");
			return propNameSet;
		}
    }
