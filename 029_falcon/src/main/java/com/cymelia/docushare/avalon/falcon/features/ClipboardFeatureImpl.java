/*
 * Keeps a per-user clipboard of object handles in ClipboardStore and carries out paste actions
 * against the repository through ResourceAccess. cut and copyshortcut add posted items to the
 * store, delete removes them, and each of these answers with the whole store rendered by
 * toElement. paste moves the items flagged moved to a destination, either in one property update
 * or, when the summed descendant count exceeds a site limit, as one background job per object in a
 * transaction. pasteshortcut creates Shortcut objects in the destination for the copied items.
 * Both paste paths clear the store only after the server reports success.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.jdom.JDOMHelper;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.transforms.functions.FullHandle;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;

public class ClipboardFeatureImpl implements ClipboardFeature
{
    private static final Logger logger =
            Logger.getLogger("com.cymelia.docushare.shadow");
    /**
     * Class name used as the property-group element that carries an object's parent handle.
     */
    public static final String CONTAINABLE =
    	         "com.cymelia.xcm.falcon.Containable";
    private static final String MESSAGE_FILE = "messages.xml";
    private static final String MESSAGE_PATH = "falcon/features";

    private final JDOMHelper jdomHelper;
    private final ClipboardStore clipboardStore;
    private final ResourceAccess resourceAccess;
    private final RepresentationConvert representationConvert;
    private final MessageFileUtil messageFileUtil;
    private final ElfSession elfSession;
    private final FullHandle fullHandle;

    @Inject
    public ClipboardFeatureImpl(ClipboardStore clipboardStore,
                                JDOMHelper jdomHelper,
                                ResourceAccess resourceAccess,
                                RepresentationConvert representationConvert,
                                MessageFileUtil messageFileUtil,
                               ElfSession elfSession,
                               FullHandle fullHandle)
    {
        this.jdomHelper = jdomHelper;
        this.clipboardStore = clipboardStore;
        this.resourceAccess = resourceAccess;
        this.representationConvert = representationConvert;
        this.messageFileUtil = messageFileUtil;
        this.elfSession = elfSession;
        this.fullHandle = fullHandle;
    }

    /**
     * Builds an item element with a moved flag attribute and a handle child holding the given
     * handle.
     */
    private Element makeItemElement(String handle, boolean moved) {
    	Element item = new Element(ShadowConstants.ITEM);
    	item.setAttribute(ShadowConstants.MOVED, String.valueOf(moved));
    	Element handleElement =new Element(ShadowConstants.HANDLE).addContent(handle);
    	item.addContent(handleElement);
    	return item;
    }

    /**
     * Only items whose moved attribute is exactly 'true' are selected; items without the attribute
     * land in neither this list nor the copy list.
     */
    private List<String> getCutList(Document postedDoc) {
        List<String> list = new ArrayList<String>();
        for (Element text : JDOMUtil.selectElements(postedDoc, "/clipboard/item[@moved='true']/handle")) {
       	   list.add(text.getTextTrim());
        }
        return list;

    }
    private List<String> getCopyList(Document postedDoc) {
        List<String> list = new ArrayList<String>();
        for (Element text : JDOMUtil.selectElements(postedDoc, "/clipboard/item[@moved='false']/handle")) {
       	   list.add(text.getTextTrim());
        }
        return list;

    }

    /**
     * Collapses the stored items to their distinct handles, used to check that a posted handle is
     * really on the clipboard.
     */
    @Override
    public Set<String> getClipboardSet() {
    	Set<String> handles = new HashSet<String>();
    	for (ClipboardItem item : clipboardStore) {
    		handles.add(item.getHandle());
    	}
    	return handles;
    }
    /**
     * For copied handles that are both posted and stored, creates one Shortcut object each in the
     * destination, copying the title and effective ACL id from the search result. With a null
     * destination nothing is posted and an empty list is returned.
     */
    public List<Element> doCopyPaste(Document postedDoc, String destination) {
        List<Element> list = new ArrayList<Element>();
    	if (null != destination) {
            List<String> handleList = getCopyList(postedDoc);
        	Set<String> clipboardSet = getClipboardSet();
        	Element root = new Element(ShadowConstants.REQUEST);
        	Element objects = new Element(ShadowConstants.OBJECTS);
        	root.addContent(objects);
        	// The search uses every posted copy handle; membership in the store is checked
        	// afterwards against the search results.
        	Document search = searchParentTitle(handleList);
    		for (Element obj : JDOMUtil.selectElements(search, "/found/objects/object")) {
    			String handle = JDOMUtil.ref(obj, "@handle", "");
    			// Each entry returned to the caller carries moved set to true.
    			if ( ( (clipboardSet != null)) && ((clipboardSet.contains(handle))) ) {
         			String title = JDOMUtil.ref(obj, "Displayable/title", "");
         			String aclId = JDOMUtil.ref(obj, "AclInternal/effectiveACL", "");

         			Element object = new Element(ShadowConstants.OBJECT).setAttribute(ShadowConstants.CLASS,
							"com.cymelia.xcm.falcon.Shortcut");
          		   Element newProp = new Element("com.cymelia.xcm.falcon.Shortcut").addContent(
          				   new Element("shortcutTo").addContent(handle));
          		   object.addContent(newProp);
          		   newProp =
          		            new Element("com.cymelia.xcm.elf.Displayable").addContent(
          		                new Element("title").addContent(title));
          		   object.addContent(newProp);
          			newProp = new Element("com.cymelia.xcm.elf.AccessControlled").addContent(
				                new Element("aclId").addContent(aclId));
          			object.addContent(newProp);
          		   newProp = new Element(CONTAINABLE).addContent(
          				   new Element("parent").addContent(destination));
          		   object.addContent(newProp);

          		   objects.addContent(object);
    			    list.add(makeItemElement(handle,true));
    			}
    		}

    		JDomRepresentation entity = new JDomRepresentation(MediaType.APPLICATION_XML, new Document(root));
    		Stuple result = resourceAccess.postStuple("/falcon/objects", entity);
            // A failed POST throws and keeps the store; a null status neither throws nor clears
            // it.
            if(result.status != null) {
                if(result.status.isError()) {
                    throw new ResourceException(result.status, String.format("Unable to paste: %s", result.status.getDescription()), result.status.getThrowable());
                } else {
                	clipboardStore.clear();
                }
            }
    	}
        return list;
    }

    /**
     * Moves the posted cut handles that are also in the store to the destination and appends their
     * item elements plus a background flag to clipboardElement. If no posted cut handle is stored,
     * nothing is posted and clipboardElement is left unchanged.
     */
    public void doCutPaste(Element clipboardElement,Document postedDoc, String destination) {
		List<Element> list = new ArrayList<Element>();
    	if (null != destination) {
    		List<String> pasteCutObjs = new ArrayList<String>();
        	List<String> handleList = getCutList(postedDoc);
        	Set<String> clipboardSet = getClipboardSet();
        	for (String nextHandle : handleList) {
        		if ( ( (clipboardSet != null)) && ((clipboardSet.contains(nextHandle))) ) {
        			pasteCutObjs.add(nextHandle);
        		    list.add(makeItemElement(nextHandle,true));
        		}

        	}// for each handle
        	if (!pasteCutObjs.isEmpty()) {
           		Document search = searchParents(pasteCutObjs);
        		// Example: with a limit of 100 and two objects having 30 and 80 descendants, the
        		// total 110 exceeds the limit, so the background path runs and the background
        		// attribute becomes "true".
        		int descendantCount = getDescendantCount(search);
        		int backgroundDescendantsLimit = getDescendantLimit();
        		if ( descendantCount <= backgroundDescendantsLimit) {
               	   Element response = new Element(ShadowConstants.REQUEST);
               	   Element objects = new Element(ShadowConstants.OBJECTS);
               	   response.addContent(objects);

            		for (Element obj : JDOMUtil.selectElements(search, "/found/objects/object")) {
               		   Element object = new Element(ShadowConstants.OBJECT);
               		   String handle = JDOMUtil.ref(obj, "@handle", "");
               		   String objClass = JDOMUtil.ref(obj, "@class", "");
               		   object.setAttribute("handle", handle);
               		   object.setAttribute("class", objClass);

               		   //override parent value.
               		   Element containable =
               		            new Element(CONTAINABLE);
               		   // The parent element from the search result is retargeted and detached into
               		   // the new request, so each found object must carry a Containable/parent
               		   // element.
               		   Element parent =JDOMUtil.selectElement(obj, "Containable/parent");
               		   parent.setText(destination);
               		   containable.addContent(parent.detach());
               		   object.addContent(containable);

               		   objects.addContent(object);
            		}
            		JDomRepresentation entity = new JDomRepresentation(MediaType.APPLICATION_XML, new Document(response));
            		Stuple result = resourceAccess.postStuple("/elf/properties", entity);
                    if(result.status != null) {
                        if(result.status.isError()) {
                            throw new ResourceException(result.status, String.format("Unable to paste: %s", result.status.getDescription()), result.status.getThrowable());
                        } else {
                        	clipboardStore.clear();
                        }
                    }
        		} else {
        	           // Any failure inside, including a ResourceException from one job, is
        	           // rethrown as a WebSystemException; jobs posted before the failure are not
        	           // withdrawn here, and the store is kept.
        	           try {
        	            new WithTransaction()
        	                {
        	                    public Object body()
        	                    throws Exception
        	                    {
                            		// The map is reused across objects: the destination entry
                            		// stays, while objHandle is overwritten for each job title.
                            		HashMap<String,String> args = new HashMap<String,String>();
                            		args.put("parentHandle", fullHandle.constructHandle(destination));
                            		// For each object create job and post it.
                          			for (Element obj : JDOMUtil.selectElements(search, "/found/objects/object")) {
                          				String handle = JDOMUtil.ref(obj, "@handle", "");
                                		args.put("objHandle", fullHandle.constructHandle(handle));
                                		String jobTitle = messageFileUtil.getXMLMessage(
                                        	    MESSAGE_PATH, MESSAGE_FILE, "pasteJobTitle", args);

                                		Element response = new Element(ShadowConstants.REQUEST);
                                        Element objects = new Element(ShadowConstants.OBJECTS);
                                        response.addContent(objects);

                            		   Element object = new Element(ShadowConstants.OBJECT).
                            		             setAttribute("handle", handle);
                            		   objects.addContent(object);
                            		   Element containable =
                            		            new Element(CONTAINABLE);
                            		   object.addContent(containable);
                            		   Element parent = new Element("parent").addContent(
                            				   destination);
                            		   containable.addContent(parent);
                            		   JDomRepresentation entity = new JDomRepresentation(MediaType.APPLICATION_XML, new Document(response));
                            		   // The job title is percent-encoded as a path segment of the resource path.
                            		   String encodedTitle = URLEncoder.encode(jobTitle, "UTF-8").replace("+", "%20");
                            		   // One job per object is posted to that object's
                            		   // background-properties resource, named by the localized
                            		   // job title.
                            		   Stuple result = resourceAccess.postStuple(String.format("/object/%s/elf/properties/background/%s", handle, encodedTitle), entity);
                            	       if (result.status.isError()) {
                            	            throw new ResourceException(result.status, String.format("Unable to paste: %s", result.status.getDescription()), result.status.getThrowable());
                            	       }
                           			}// foreach object
        	                    return null;
        	                    }  // body
        	                }.execute(elfSession);
        	 		        // Reached only after every job was accepted, so the store is cleared
        	 		        // only on full success.
        	 		        clipboardStore.clear();
        	           } catch (Exception e) {
        	        	   throw new WebSystemException(e);
        	           }
        		}// else
        		clipboardElement.addContent(list);
                // The flag records which path ran: "false" for the immediate update, "true" for
                // background jobs.
                clipboardElement.setAttribute("background", Boolean.toString(descendantCount > backgroundDescendantsLimit));
        	}
    	}
    }
    /**
     * Sums descendant counts over all found objects with one request each; a missing count adds 1
     * and any error status aborts the whole paste.
     */
    private int getDescendantCount(Document search) {
    	int count = 0;
		for (Element obj : JDOMUtil.selectElements(search, "/found/objects/object")) {
    		String handle = JDOMUtil.ref(obj, "@handle", "");
            Stuple stuple = resourceAccess.getStuple(String.format("/object/%s/elf/descendants/count", handle));
            if(stuple.status.isError()) {
                throw new ResourceException(stuple.status,
                                            String.format("Unable to paste: %s",
                                                          stuple.status.getDescription()),
                                            stuple.status.getThrowable());
            }
            Document result = representationConvert.toDocument(stuple.representation);
            count += Integer.parseInt(JDOMUtil.ref(result, "/found/count", "1"));
		} // foreach object
		return count;
    }
    /**
     * Reads the site's background-jobs setting; when the value is absent the limit is 1, and a
     * non-numeric value throws NumberFormatException.
     */
    private int getDescendantLimit() {
    	Stuple stuple = resourceAccess.getStuple("/elf/preferences/elfbase.backgroundJobs/settings/site");
        if(stuple.status.isError()) {
            throw new ResourceException(stuple.status,
                                        String.format("Unable to paste: %s",
                                                      stuple.status.getDescription()),
                                        stuple.status.getThrowable());
        }
        Document result = representationConvert.toDocument(stuple.representation);
        return Integer.parseInt(JDOMUtil.ref(result, "/preferences/backgroundJobs/descendantLimit", "1"));
    }

    // Searches the given objects together with their titles and effective ACLs.
    private Document searchParentTitle(List<String> handles) {
		Document result = null;
		String input = getResourceAsString("parentTitle.rq");
		CharSequence sparql = makeFilter(new String(input), handles);
		Representation entity = new StringRepresentation(sparql);
		Stuple stuple = resourceAccess.postStuple("/elf/search", entity);
		result = representationConvert.toDocument(stuple.representation);
		return result;
    }
    /**
     * Loads a query template from the classpath next to this class, substitutes the handle filter
     * and posts it to the search resource; the response is converted without a status check.
     */
    private Document searchParents(List<String> handles) {
		Document result = null;
		String input = getResourceAsString("parent.rq");
		CharSequence sparql = makeFilter(new String(input), handles);
		Representation entity = new StringRepresentation(sparql);
		Stuple stuple = resourceAccess.postStuple("/elf/search", entity);
		result = representationConvert.toDocument(stuple.representation);
		return result;
    }
    /**
     * The "\A" delimiter makes the scanner return the whole stream as a single token.
     */
    private String getResourceAsString(String name) {
    	return new Scanner(getClass().getResourceAsStream(name),
    			"UTF-8").useDelimiter("\\A").next();
    }
    /**
     * For handles [A-1, B-2] the filter is "Handle:A-1,Handle:B-2"; entries equal to the first
     * handle get no leading comma and every other entry is preceded by one. An empty list gives an
     * empty filter.
     */
    private String makeFilter(String query, List<String> handles) {
    	String filter ="";
    	for (String handle : handles) {
    		if (handle.equals(handles.get(0))) {
    			filter += "Handle:"+handle;
    		} else {
    			filter += ",Handle:"+handle;
    		}
    	}
    	return query.replace("%HANDLES%", filter);
    }
    @Override
	public Document paste(Document postedDoc) {
		Element clipboardElement = jdomHelper.createRootElement(ShadowConstants.CLIPBOARD);
  		 // A missing destination attribute yields "", which is passed on as a real destination
  		 // because only null skips the paste.
  		 String destination = JDOMUtil.ref(postedDoc, "/clipboard/@destination", "");
  		 clipboardElement.setAttribute("action", "paste");
		 clipboardElement.setAttribute("destination", destination);
		 doCutPaste(clipboardElement, postedDoc, destination);
		 return new Document(clipboardElement);
	}

	@Override
	public Document pasteshortcut(Document postedDoc) {
		Element clipboardElement = jdomHelper.createRootElement(ShadowConstants.CLIPBOARD);
 		 String destination = JDOMUtil.ref(postedDoc, "/clipboard/@destination", "");
 		 clipboardElement.setAttribute("action", "pasteshortcut");
		 clipboardElement.setAttribute("destination", destination);
		 clipboardElement.addContent(doCopyPaste(postedDoc, destination));
	      return new Document(clipboardElement);
	}

	/**
	 * Both cut and copyshortcut only store the posted items; the moved flag comes from each posted
	 * item, not from which method was called.
	 */
	@Override
	public Document cut(Document postedDoc) {
		copyToStore(postedDoc);
		return new Document(toElement());
	}

	@Override
	public Document copyshortcut(Document postedDoc) {
		copyToStore(postedDoc);
		return new Document(toElement());
	}

	private void copyToStore(Document postedDoc) {
         // Empty the store first when the posted clipboard asks for it.
         boolean clear = Boolean.valueOf(JDOMUtil.ref(postedDoc, "/clipboard/@clear", "false"));
         if (clear) {
        	 clipboardStore.clear();
         }
 		List<ClipboardItem> newItems = new ArrayList<ClipboardItem>();
        for (Element element : JDOMUtil.selectElements(postedDoc, "/clipboard/item")) {
        	// A missing handle element stores a null handle, and a missing moved attribute stores
        	// false.
        	String handle = JDOMUtil.ref(element, "handle", null);
        	boolean moved = Boolean.valueOf(JDOMUtil.ref(element, "@moved", "false"));
        	newItems.add(new ClipboardItem(handle, moved));
        }
       	clipboardStore.addAll(newItems);
	}

	@Override
	public Document delete(Document postedDoc) {
		removeFromStore(postedDoc);
		return new Document(toElement());
	}
	/**
	 * Builds items the same way copyToStore does, so removeAll is given items with a matching
	 * handle and moved flag.
	 */
	private void removeFromStore(Document postedDoc) {
		List<ClipboardItem> deletedItems = new ArrayList<ClipboardItem>();
		for (Element element : JDOMUtil.selectElements(postedDoc, "/clipboard/item")) {
	   	    String handle = JDOMUtil.ref(element, "handle", null);
	   	    boolean moved = Boolean.valueOf(JDOMUtil.ref(element, "@moved", "false"));
	   	    deletedItems.add(new ClipboardItem(handle, moved));
	    }
		clipboardStore.removeAll(deletedItems);
	}

    /* (non-Javadoc)
     * @see com.cymelia.docushare.avalon.falcon.features.ClipboardFeature#isEmpty()
     */
	@Override
    public boolean isEmpty()
    {
        return clipboardStore.isEmpty();
    }

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.avalon.falcon.features.ClipboardFeature#hasMoved()
	 */
	@Override
	public boolean hasMoved()
	{
	   return clipboardStore.hasMoved();
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.avalon.falcon.features.ClipboardFeature#getCount()
	 */
	@Override
	public int getCount()
	{
	   // Counts the collection returned by getClipboard.
	   return clipboardStore.getClipboard().size();
    }



    /* (non-Javadoc)
     * @see com.cymelia.docushare.avalon.falcon.features.ClipboardFeature#toElement()
     */
	@Override
	public Element toElement() {
		// Builds a fresh clipboard root on each call with one element per stored item, in the
		// store's iteration order.
		Element result = jdomHelper.createRootElement(ShadowConstants.CLIPBOARD);
		for (ClipboardItem item : clipboardStore) {
			result.addContent(item.toElement());
		}
		return result;
    }
}
