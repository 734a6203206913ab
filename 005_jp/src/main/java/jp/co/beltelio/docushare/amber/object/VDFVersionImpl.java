/*
 * Wraps a repository version for the web layer and answers URL, icon, size, rendition, parent and
 * status queries from the wrapped DSVersion held in the inherited dsobject field. Most methods
 * cast dsobject to DSVersion and read its preferred rendition, so each call can go back to the
 * server; in this class only the download filename is cached, in a field filled on the first
 * get_url call. Icon and size queries treat error codes 13 and 3 as having no content and return a
 * default icon or zero instead of throwing. Questions that belong to the document, such as the
 * icon of an interact document and routing information, are handed to the owning document's
 * wrapper, obtained through the session.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.routing.DSRouting;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFVersionImpl extends VDFRestfulObjectImpl implements VDFVersion, Restful {

    public VDFVersionImpl(DSVersion v, VDFSession vdfs) throws DSWebException {
        super(v, vdfs);
    }

    /**
     * name of a useful file as returned by the server
     */
    String filename = null;

    /**
     * Builds a download link of the form command base, optional archive prefix, Get/, handle,
     * slash, filename. A remote handle on a local server gets the remote URL instead, and a
     * DSException while handling that handle is logged and answered with an empty string rather
     * than thrown.
     */
    public String get_url() throws DSException {
		try {
			if (!isFromExternalServer() && handleIsRemote()) {
				return make_remote_url();
			}
		} catch (DSException dsex) {
			// dealing with the remote handle caused a problem
			mLogger.error("VDFVersionImpl.get_url got this error dealing with a remote handle: " + dsex.getClass().
						  getName() +" with this message: " + dsex.getMessage());
			return "";
		}
		DSHandle dsHandle = dsobject.getHandle();
		String handle = dsHandle.toString();
        // find the filename...
        if (this.filename == null) {
            // Caches the first preferred file name of the preferred rendition. A server error, or
            // a null rendition or name array, gives "unknown" so that a link can still be built.
            try {
                DSRendition r = ((DSVersion)dsobject).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
                this.filename = r.getPreferredFileNames()[0];
            } catch (DSException e) {
                this.filename = "unknown";
            } catch (NullPointerException e) {
                this.filename = "unknown";
            }
        }
        // The cleaned name is stored back into the field, so later calls start from the already
        // fixed name.
        this.filename = fixSlashInFileName(this.filename);
        String external = "";
        // Objects from an external server are served under an extra dsarchive/ segment, for
        // example base + "dsarchive/Get/" + handle + "/report.pdf" instead of base + "Get/" +
        // handle + "/report.pdf".
        if (isFromExternalServer()) {
        	external = "dsarchive/";
        }
        return session.getCommandBase(dsobject) + external + "Get/" + handle + "/" + removePoisonChars(this.filename);
    }

    /**
     * Interact documents take their icon from the document wrapper. For other documents the icon
     * is looked up by the type of the preferred rendition, which is fetched with only
     * rendition_type selected; error codes 13 or 3 on that lookup give the default icon for a null
     * type.
     */
    public String icon() throws DSException {
        DSDocument d = ((DSVersion)dsobject).getDocument(null);
        try {
            if (d.getIsInteract()) {
                return ((VDFDocumentImpl)session.getVDFObject(d)).icon();
            }
        } catch (DSWebException e) {
            // Session lookup failures are rewrapped as content problems, so the method declares
            // only DSException.
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
        }
        DSRendition drv = null;
        try {
            drv = ((DSVersion)dsobject).getPreferredRendition(new DSSelectSet("rendition_type"));
        } catch (DSException e) {
            if (e.errorCode == 13 ||
                e.errorCode == 3) {
                // fall back to the default icon for these error codes
                return config.getMimeTypeIcon(null);
            }
            throw e;
        }
        String type = drv.getRenditionType();
        return config.getMimeTypeIcon(type);
    }

    /**
     * Follows the same flow as icon, but a resolved rendition type is mapped through the
     * large-icon table.
     */
    public String large_icon() throws DSException {
        DSDocument d = ((DSVersion)dsobject).getDocument(null);
        try {
            if (d.getIsInteract()) {
                return ((VDFDocumentImpl)session.getVDFObject(d)).large_icon();
            }
        } catch (DSWebException e) {
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
        }
        DSRendition r = null;
        try {
            r=((DSVersion)dsobject).getPreferredRendition(new DSSelectSet("rendition_type"));
        } catch (DSException e) {
            if (e.errorCode == 13 ||
                e.errorCode == 3) {
                // fall back to the default icon for these error codes
                return config.getMimeTypeIcon(null);
            }
            throw e;
        }
        String type = r.getRenditionType();
        return config.getLargeMimeTypeIcon(type);
    }

    /**
     * Reads the size of the preferred rendition and requests only the size property. Error codes
     * 13 or 3 are reported as size 0, content element errors are wrapped as a generic content
     * problem, and any other error propagates unchanged.
     */
    public long size() throws DSException {
        try {
            return ((DSVersion)dsobject).getPreferredRendition(new DSSelectSet("size")).getSize();
        }
        catch (DSException e) {
            if (e.errorCode == 13 ||
                e.errorCode == 3) {
                return 0;
            }
            else if (e instanceof DSContentElementException) {
                // wrap content element problems instead of passing them on directly
                throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
            } else throw e;
        }
    }

    public int version() throws DSException {
        return ((DSVersion)this.dsobject).getVersionNumber();
    }

    /**
     * Returns the session's wrapper for the document that owns this version.
     */
    public VDFObject document() throws DSWebException, DSException {
        DSDocument d = ((DSVersion)this.dsobject).getDocument(null);
        return this.session.getVDFObject(d);
    }

    /**
     * Wraps every rendition of this version through createList, passing no select set to the
     * server call.
     */
    public VDFArrayList renditions() throws DSWebException, DSException {
        DSObjectIterator dsoi = ((DSVersion)this.dsobject).getRenditions(null);
        return createList(dsoi);
    }

    public int num_renditions() throws DSException {
        return ((DSVersion)this.dsobject).getRenditionCount();
    }

    /**
     * Counts as latest only when exactly one preferredVersion link points at this version;
     * is_preferred accepts any positive count.
     */
    public boolean is_latest() throws DSException {
        return ((DSVersion)this.dsobject).getSourceCount("preferredVersion", false) == 1;
    }

    /**
     * Published means that no draftVersion link points at this version.
     */
    public boolean is_published() throws DSException {
        return this.dsobject.getSourceCount("draftVersion", false) == 0;
    }

    public boolean is_preferred() throws DSException {
        return this.dsobject.getSourceCount("preferredVersion", false) > 0;
    }
    /**
     * Holds at most one entry, the owning document; a null document gives an empty list.
     */
    public VDFArrayList parents() throws DSWebException, DSException {
        VDFArrayList l = new VDFArrayList();
        DSDocument obj = ((DSVersion)this.dsobject).getDocument(null);
        if (obj != null) {
            l.add(this.session.getVDFObject(obj));
        }
        return l;
    }

    public int num_parents() {
        return 1;
    }

    /**
     * Versions offer no parent choices, so this method and possible_parents always return a new
     * empty list.
     */
    public VDFArrayList modified_parents() {
        return new VDFArrayList();
    }

    public VDFArrayList possible_parents() {
        return new VDFArrayList();
    }


    public boolean has_size() {
        return true;
    }

    /**
     * Looks up the server's MIME type entry that matches the preferred rendition's type. The
     * version is viewable only when that type can be converted to HTML and wants HTML; a type with
     * no entry gives false.
     */
    public boolean is_viewable() throws DSException {
        DSMimeType[] mt = (DSMimeType[])dssession.getServerProperty("mimeTypes");
        DSRendition r =  ((DSVersion)this.dsobject).getPreferredRendition(new DSSelectSet("rendition_type"));
        String type = r.getRenditionType();
        for(int i=0;i<mt.length; i++) {
            if (mt[i].getType().equals(type)) {
                return  mt[i].canMakeHtml() && mt[i].wantHtml();
            }
        }
        return false;
    }

    public boolean is_reducible() { return true; }

    public String version_str() throws DSException {
        return Integer.toString(((DSVersion)this.dsobject).getVersionNumber());
    }

    /**
     * Fetches the preferred rendition with only its title selected and leaves the content reading
     * to that rendition's wrapper.
     */
    public String get_content() throws DSException, DSWebException {
        DSRendition thisRen = ((DSVersion)dsobject).getPreferredRendition(new DSSelectSet("title"));
        VDFRendition thisVDFRen = (VDFRendition)session.getVDFObject(thisRen);
        return thisVDFRen.get_content();
    }
    
	/**
	 * Collects all workflow jobs for this version's handle in the session locale and lets the
	 * owning document's routing_info render them with the caller's args. Web-layer errors become
	 * content problems and RMI errors become network communication problems.
	 */
	public String routing_info(Map args) throws DSException {
		Locale locale = session.getLocale();
		DSRouting routingSlipProcessor = new  DSRouting();
		if(routingSlipProcessor==null){
			return (String) args.get("if_none");
		}
		String htmlstr=null;
	    try{
	    	ArrayList allWFInfoForDocument = routingSlipProcessor.getWorkFlowAllJobsForDocument(this.dsobject.getHandle().toString(), locale);
	    	VDFDocument vdfdoc = (VDFDocument)this.document();
	    	htmlstr = vdfdoc.routing_info(args,allWFInfoForDocument);
	    } catch (DSWebException we) {
	        throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, we);
	    } catch (RemoteException r) {
	        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
	    }
		return htmlstr;
	}
}
