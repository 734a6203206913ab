package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
     * HttpXml resource for a bulletin board. Adds the <code>memberlength</code>
     * property (the bulletin count) and validates the <code>expire</code> property.
     * 
     * 
     * @see DSBulletinBoard
     */
    public class HttpXmlBulletinBoardResource extends HttpXmlObjectResource
    {
        private static DSLogger _dscLog   = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    	private static final String LOG_CLASS_NAME = "HttpXmlBulletinBoardResource.";
    	private  boolean doLocalPropnamesOnly = false;
        
        /**
         * @param dsBulletinBoard
         * @param baseUrl
         * @param resourceManager
         */
        public HttpXmlBulletinBoardResource(DSBulletinBoard dsBulletinBoard, String baseUrl, ResourceManager resourceManager) {
			super(dsBulletinBoard, baseUrl, resourceManager);
		}

		/**
		 * This constructor is for a placeholder object: only local property names are listed, and
		 * object property names are left out.
		 */
		protected HttpXmlBulletinBoardResource(DSObject dummyObject, String baseUrl, ResourceManager resourceManager) {
			super(dummyObject, baseUrl, resourceManager, true, true);
			// This class keeps its own copy of this flag for makePropNames.
			doLocalPropnamesOnly = true;
		}

        @Override
        public String getBaseClassname() {
            
            return "BulletinBoard";
        }


		/**
    	 * Creates the element for the named property. <code>memberlength</code>
    	 * is the bulletin count, taken from the bulk data when bulk handles are
    	 * set; all other properties are delegated to the superclass.
		 *
    	 * @param name	Attribute name
    	 * @param doc	Xml Document we are creating and adding to
       */
        @Override
        public Element get(String name, Document doc) throws DSAuthorizationException, DSException{
			final String LOG_HEADER = LOG_CLASS_NAME + "get: ";

            DSObject dsobject = ((ObjectResource)webdavResource).getInnerObject();
            Element element = null;
            
			if (name.equals("memberlength")) {
			
			long startTime = System.currentTimeMillis();

    	    	int length = 0;
    	    	element = doc.createElement(name);
    	    	// Bulk handles mean many boards are being listed, so the counts are fetched once
    	    	// and shared.
    	    	DSHandle[] dshaBulkHandles = this.getBulkHandles();
    	    	if(dshaBulkHandles != null){
    	    		//Bulk mode: the counts are computed once for all handles
    	        	HashMap hmBulkData = this.getBulkData();
    	        	
    	        	// The counts for all bulk handles are computed on first use and cached in the
    	        	// bulk data for later calls.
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
    		    	length = ((DSBulletinBoard)dsobject).getBulletinCount();
    	    	}
    	    	
    	    	element.appendChild(doc.createTextNode(String.valueOf(length)));
    	    	
				// Elapsed time is logged only when it is above zero milliseconds.
				if (_dscLog.isTraceEnabled()) {
					long elapsedTime = System.currentTimeMillis() - startTime;
					if (elapsedTime > 0)
						_dscLog.trace(LOG_HEADER
								+ "Total time to PROCESS LINKS is "
								+ elapsedTime);
				}
    	    	return element;
            } else {
            	return super.get( name, doc);
            }
        }

    	/** See if the property being set is an expire property, and if so verify that
    	 * its value is valid for the expire property. If it is invalid nothing is set.
    	 * @param property
    	 * @return false if the expire value is invalid, otherwise the result of the superclass
    	 */
    	@Override
    	public boolean set(org.w3c.dom.Element property) throws com.cymelia.docushare.DSException, IllegalArgumentException, com.cymelia.docushare.DSAuthorizationException {
			final String LOG_HEADER = "HttpXmlBulletinBoardResource.set: ";

    		@SuppressWarnings("unused")
			Document doc = property.getOwnerDocument();
    		String name = property.getLocalName();
    		if (name == null) name = property.getTagName();

			 if (_dscLog.isDebugEnabled()) {
				 _dscLog.debug(LOG_HEADER + "Attempting to set: " + name);
			 }

    		NodeList valueNodes = property.getChildNodes();

    		if ("expire".equals(name)) {
    			// The expire value must be a single text node; anything else is rejected with an
    			// exception rather than a false result.
    			if (valueNodes.getLength() != 1) throw new IllegalArgumentException();
    			Node valueNode = property.getFirstChild();
    			if (!(valueNode instanceof Text)) throw new IllegalArgumentException();
    			Text text = (Text)valueNode;

    			String value = text.getData();
    			DSObject obj = getInnerObject();
    			DSPropDesc propdesc = obj.getDSClass().getPropDesc("expire");
    			// An invalid expire value returns false before the superclass runs, so nothing is
    			// written.
    			if (!propdesc.isValidValue(value)) {
    				return false;
    			}
    		}
    		return super.set( property);
    	}

        @Override
        public Set makePropNames(boolean excludeInstanceProperties) {
			Set propNameSet = null;
			// For a placeholder object the superclass list is skipped, leaving only memberlength.
			if (!doLocalPropnamesOnly)
				propNameSet = super.makePropNames(excludeInstanceProperties);

			if (propNameSet == null) {
				propNameSet = new HashSet();
			}

			// memberlength is always listed, even when only local names are wanted.
			propNameSet.add("memberlength");
			return propNameSet;
		}
    }
