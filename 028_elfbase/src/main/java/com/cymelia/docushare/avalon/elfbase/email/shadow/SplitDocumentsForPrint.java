/*
 * Answers a GET for a comma-separated list of object handles by grouping the printable ones into
 * emails whose combined content size stays within a byte limit. The limit is the smaller of the
 * email service's maxAttachmentSize and the site print preference, both read through shadowAccess
 * in megabytes. Each handle's size comes from a search query, and zero-size handles are dropped.
 * The rest are sorted ascending by size and packed greedily, with per-object mimetype and size
 * checks deciding which are packed and which are reported as invalid. The XML reply lists the
 * email groups, then the counts and the invalid lists.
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
@Path("/{handles}/elf/print/splits")
@Documentation(value="documentation.xml")
public class SplitDocumentsForPrint extends BaseObjectResource
{
	/**
	 * Every config, preference, search and per-object check read in represent goes through this.
	 */
	private final ShadowAccess shadowAccess;

	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
	
    private final String onBehalfOfToken;	
    
    @Inject
    public SplitDocumentsForPrint(ShadowAccess shadowAccess, 
    							@Named("onBehalfOfToken") MutableProvider<String> onBehalfOfTokenProvider)    	
    {    	
        this.shadowAccess = shadowAccess;
        
        this.onBehalfOfToken = onBehalfOfTokenProvider.get();
    }

	@Get("xml")
	public Representation represent() 
	{	
		// Retrieve "handles" attribute.
		String handles = (String)getRequest().getAttributes().get("handles");    
		
		// Step #1: Get the maximum attachment size (the smaller of the email and print limits)
		Document configDoc = this.shadowAccess.get(String.format("/elf/emailService/config/value/maxAttachmentSize"));
		String s = JDOMUtil.ref(configDoc, "/configInfo/maxAttachmentSize", "");	
		long emailMaxAttachmentSizeInMBs = Long.valueOf(s);
		
		// Converts megabytes to bytes; for example, 10 MB gives 10 * 1024 * 1024 = 10,485,760.
		long emailMaxAttachmentSizeInBytes = (emailMaxAttachmentSizeInMBs * 1024 * 1024);											
				
		Document printPrefsDoc = this.shadowAccess.get(String.format("/elf/preferences/elfbase.email/printPreferences/site"));
		s = JDOMUtil.ref(printPrefsDoc, "/preferences/maxAttachmentSize", "");
		long printMaxAttachmentSizeInMBs = Long.valueOf(s);		
		
		long printMaxAttachmentSizeInBytes = (printMaxAttachmentSizeInMBs * 1024 * 1024);
		
		// With email at 25 MB and print at 10 MB, the print value of 10,485,760 bytes is used; on
		// a tie the email value is taken, which is the same number.
		long maxAttachmentSizeInBytes = emailMaxAttachmentSizeInBytes <= printMaxAttachmentSizeInBytes?
											emailMaxAttachmentSizeInBytes: printMaxAttachmentSizeInBytes;

		
		// Step #2: Process document handles
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Handles are split on commas and each is trimmed below, so "a, b" yields "a" and "b".
		List<String> handleList = Arrays.asList(handles.split(","));
		
		int numValidObjectsCanBeSent = 0;
		
		Document docSizeResource = null;
		Iterator<String> iter = handleList.iterator();
		while (iter.hasNext()) 
		{
			String handle = iter.next().trim();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
		
			docSizeResource = this.shadowAccess.get(String.format("/elf/search?query=/object/%s/elf/content/query", handle));            		
			// The size falls back to "0" when the search has no first hit. Such handles are left
			// out of the list but still count in numObjectsRequestToBeSent.
			String docSize = JDOMUtil.ref(docSizeResource, "/found/objects/object[1]/ContentBearing/sizeInBytes", "0");
			
			if(!docSize.equals("0"))
			{
				map.put("handle", handle);
				map.put("size", new Long(docSize));
				
				list.add(map);
			}
		}
	
		// Ascending order lets the greedy packing below fill each email with the smallest objects
		// first; Collections.sort is stable, so equal sizes keep their request order.
		Collections.sort(list, new HashMapComparator2());
	
		// Step #3: Build the XML response
		Element root = new Element("emails");
	
		long totalSize = 0;
		String handlesPerEmail = "";
		StringBuilder invalidSizeObjects  = new StringBuilder();
		StringBuilder invalidMimetypeObjects  = new StringBuilder();
		for(int k=0; k<list.size(); k++)
		{
			String hdl = (String)list.get(k).get("handle");
			long size = (Long)list.get(k).get("size");
			
			// Step 1: Check document mimeType
			Document mimetypeEnableDoc = shadowAccess.get(String.format("/object/%s/elf/print/mimetype/enable", hdl));						
			String validMimeType = JDOMUtil.ref(mimetypeEnableDoc, "/allowable/printActionEnable", "");

			// Step 2: Check document size
			Document printDocSizeValidationDoc = shadowAccess.get(String.format("/object/%s/elf/print/size/enable", hdl)); 
			String validSize = JDOMUtil.ref(printDocSizeValidationDoc, "/allowable/printActionEnable", "");
			
			// Only the exact text "yes" passes, so any other value, including the empty default
			// when the element is absent, fails the check.
			boolean isValidMimeType = (validMimeType.equals("yes"));
			boolean isValidSize = validSize.equals("yes");
			
			if (isValidMimeType && isValidSize)
			{

				// Counted as valid whether the object joins the current email or starts a new one.
				numValidObjectsCanBeSent++;
						
				// Greedy packing: with a 10 MB limit and sorted sizes of 3, 4 and 5 MB, the first
				// two total 7 MB. Adding 5 would make 12 MB, so "h1,h2" is emitted and h3 starts
				// the next email.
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
					// No per-object limit applies here, so the first valid object can exceed the
					// limit while nothing is collected yet; the guard keeps an empty email from
					// being written. That object then forms its own group, and since later objects
					// are no smaller, each following valid object is also emitted alone.
					if (!handlesPerEmail.isEmpty())
					{
						Element email = new Element("email").addContent(handlesPerEmail);
						root.addContent(email);
					}

					// reset
					handlesPerEmail = hdl;
					totalSize = size;
				}
			}
			else
			{
				// When both checks fail, the handle is added to neither list and is only absent
				// from numValidObjectsCanBeSent.
				if (!isValidSize && isValidMimeType)
				{
					if (invalidSizeObjects.length() > 0)
					{
						invalidSizeObjects.append(",");
					}
									
					invalidSizeObjects.append(hdl);
				}
				else if (isValidSize && !isValidMimeType)
				{
					if (invalidMimetypeObjects.length() > 0)
					{
						invalidMimetypeObjects.append(",");
					}
									
					invalidMimetypeObjects.append(hdl);					
				}
			}
		}

		// The loop only emits a group when the next object overflows it, so the last open group is
		// written here.
		if (!handlesPerEmail.isEmpty())
		{
			Element email = new Element("email").addContent(handlesPerEmail);
			root.addContent(email);
		}		
		
		// Counts every comma-separated entry requested, including those dropped for zero size or
		// rejected by the checks.
		int numObjectsRequestToBeSent = handleList.size();
		root.addContent(new Element("numObjectsRequestToBeSent").addContent(String.format("%d", numObjectsRequestToBeSent)));
		root.addContent(new Element("numValidObjectsCanBeSent").addContent(String.format("%d", numValidObjectsCanBeSent)));
		root.addContent(new Element("invalidSizeObjects").addContent(invalidSizeObjects.toString()));
		root.addContent(new Element("invalidMimetypeObjects").addContent(invalidMimetypeObjects.toString()));
		
		JDOMUtil.jdomToString(root);
		
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));		
	}

	/**
	 * Orders the maps built in Step #2 by their "size" Long, ascending; every compared map must
	 * hold a non-null "size".
	 */
	public class HashMapComparator2 implements Comparator
	{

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
