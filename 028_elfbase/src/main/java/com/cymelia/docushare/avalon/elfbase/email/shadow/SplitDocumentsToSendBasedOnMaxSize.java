/*
 * Answers a GET that groups a comma-separated list of object handles into emails, each holding
 * objects whose total content size fits the megabyte limit given in the URL. Sizes come from one
 * search per handle, and handles with size "0" are logged and skipped. The rest are sorted
 * ascending and packed greedily in that order. Objects individually over the limit are reported in
 * invalidSizeObjects instead, and the XML reply ends with the requested and valid counts.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;

@BaseRoute("/shadow/objects")
@Path("/{handles}/elf/splits/{maxAttachmentSize}")
@Documentation(value="documentation.xml")
public class SplitDocumentsToSendBasedOnMaxSize extends BaseObjectResource {
	private final ShadowAccess shadowAccess;

	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
	
    private final String onBehalfOfToken;	
    
    @Inject
    public SplitDocumentsToSendBasedOnMaxSize(ShadowAccess shadowAccess, 
    								@Named("onBehalfOfToken") MutableProvider<String> onBehalfOfTokenProvider)    	
    {    	
        this.shadowAccess = shadowAccess;
        
        this.onBehalfOfToken = onBehalfOfTokenProvider.get();
    }

	@Get("xml")
	public Representation represent() {
		
		// Retrieve "handles" and "maxAttachmentSize" attributes.
		String handles = (String)getRequest().getAttributes().get("handles");    
		String maxAttachmentSize = (String)getRequest().getAttributes().get("maxAttachmentSize");    
		
		// Step #2: Process document handles
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		List<String> handleList = Arrays.asList(handles.split(","));
		
		int numValidObjectsCanBeSent = 0;
		
		Document docSizeResource = null;
		Iterator<String> iter = handleList.iterator();
		while (iter.hasNext()) {
			String handle = iter.next();
			// Removes all whitespace, including whitespace inside the handle, so " a b " becomes
			// "ab".
			handle = handle.replaceAll("\\s", "");
			handle = handle.trim();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
		
			docSizeResource = shadowAccess.get(String.format("/elf/search?query=/object/%s/elf/content/query", handle));            		
			// Without a first search hit the size defaults to "0", which takes the else branch and
			// is only logged.
			String docSize = JDOMUtil.ref(docSizeResource, "/found/objects/object[1]/ContentBearing/sizeInBytes", "0");
		
			if(!docSize.equals("0")) 
			{
				map.put("handle", handle);
				map.put("size", new Long(docSize));
			
				list.add(map);
			}
			else
			{
				logger.error(String.format("Object %s is not a document", handle));
			}

		}
	
		// Sorting ascending lets each email take the smallest remaining objects first;
		// Collections.sort is stable, so equal sizes keep request order.
		Collections.sort(list, new HashMapComparator2());
	
		// Step #3: Build the XML response
		Element root = new Element("emails");
		
		long maxAttachmentSizeInMBs = Long.valueOf(maxAttachmentSize);
		// The URL value is in megabytes; "5" gives 5 * 1024 * 1024 = 5,242,880 bytes.
		long maxAttachmentSizeInBytes = (maxAttachmentSizeInMBs * 1024 * 1024);
	
		long totalSize = 0;
		String handlesPerEmail = "";
		StringBuilder invalidSizeObjects  = new StringBuilder();
		
		for(int k=0; k<list.size(); k++) {
			String hdl = (String)list.get(k).get("handle");
			long size = (Long)list.get(k).get("size");
			
			// Objects larger than the limit on their own are never packed, so every object packed
			// fits into an empty group.
			if (size <= maxAttachmentSizeInBytes)
			{
				numValidObjectsCanBeSent++;
				
				if ((totalSize + size) <= maxAttachmentSizeInBytes)
				{
					if (totalSize == 0)
					{
						handlesPerEmail = hdl;
					}
					else
					{
						handlesPerEmail = String.format("%s%s%s", handlesPerEmail, ",", hdl);
					}
					
					totalSize += size;
				}
				else
				{
					// No empty check is needed, because an empty group always accepts a packed
					// object. E.g. with a 5 MB limit and sizes of 2, 2 and 3 MB, "a,b" totals 4
					// MB; c would make 7 MB, so "a,b" is emitted and c starts the next group.
					Element email = new Element("email").addContent(handlesPerEmail);
					root.addContent(email);

					// reset
					handlesPerEmail = hdl;
					totalSize = size;
				}
			}
			else
			{
				if (invalidSizeObjects.length() > 0)
				{
					invalidSizeObjects.append(",");
				}
				
				invalidSizeObjects.append(hdl);
			}
		}

		// Writes the last open group, which the loop never emits on its own.
		if (!handlesPerEmail.isEmpty())
		{
			Element email = new Element("email").addContent(handlesPerEmail);
			root.addContent(email);
		}		
		
		// Counts every requested entry, including handles skipped for zero size or listed as too
		// large.
		int numObjectsRequestToBeSent = handleList.size();
		root.addContent(new Element("numObjectsRequestToBeSent").addContent(String.format("%d", numObjectsRequestToBeSent)));
		root.addContent(new Element("numValidObjectsCanBeSent").addContent(String.format("%d", numValidObjectsCanBeSent)));
		root.addContent(new Element("invalidSizeObjects").addContent(invalidSizeObjects.toString()));
		
		JDOMUtil.jdomToString(root);
		
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));		
	}

	/**
	 * Sorts the Step #2 maps by their "size" Long in ascending order; every compared map must hold
	 * a non-null "size".
	 */
	public class HashMapComparator2 implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Long o1Size = (Long)((HashMap<String, Object>)o1).get("size");
			Long o2Size = (Long)((HashMap<String, Object>)o2).get("size");
			
			// Return a negative integer if o1 size is less than o2 size; 0 if they're
			// the same or a positive int if o1 > o2.
			return o1Size.compareTo(o2Size);
		}
		
	}

}
