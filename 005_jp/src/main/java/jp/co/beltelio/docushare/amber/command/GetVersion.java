package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFObjectImpl;

/**
 * Sends the bytes of one numbered version of a Document, or of a class cloned from Document.
 * args[1] is the version number. args[2] to args[4] can hold a rendition keyword, the two halves
 * of a mime type, or a preferred file name.
 */
public class GetVersion extends Get {

    public void run(WebRequest request) throws DSWebException, DSException {
        // start with the handle
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        DSSession dssession = request.getDSSession();
        String classname = handle.getClassName();
        DSClass dsclass = dssession.getDSClass(classname);
        DSClass docClass = dssession.getDSClass("Document");
        // make sure it's a document, or a class based on Document.
        // if the object is NOT a Document, we can just call super.
        if (!dsclass.isClonedFrom(docClass)) {
            // Classes not cloned from Document are handled like a plain Get.
            super.run(request);
            return;
        }
        else {
            // we know we have a document or a class based on Document
            String[] args = request.getArguments();
            // One argument means no version number was given.
            if (args.length == 1) {
                throw new DSWebIncompleteException("version_number");
            }
            // handle is valid and we have a version#, find version and return binaries
            DSDocument doc = (DSDocument)dssession.makeEmptyObject(handle);
            // args[1] must be a decimal integer, or Integer.parseInt throws NumberFormatException.
            int versionNumber = Integer.parseInt(args[1]);
            // compare each version number to the given version number
            DSObjectIterator versionIter = doc.getVersions(new DSSelectSet("version_number"));
            // Every path inside a match returns or throws, so only the first version with this
            // number is ever used.
            while (versionIter.hasNext()) {
                DSObject nextVersion = versionIter.nextObject();
                int nextVersionNumber = ((Integer)nextVersion.get("version_number")).intValue();
                if (nextVersionNumber == versionNumber) {
                    // found our rev, getRendition/ContentElements
                    // return the raw bytes of this version.
                    if (args.length == 2) {
                        // Pull just the preferred rendition and send the first
                        // content element from it
                        DSRendition dsren = ((DSVersion)nextVersion).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
                        DSContentElement[] ces = dsren.getContentElements();
                        String componentMimeType = null;
                        // A single-element rendition is sent under the rendition's type. With
                        // several elements, the type comes from the first element itself.
                        if (ces.length == 1) {
                            // Send the mime type and the content
                            // back to the client
                            componentMimeType = dsren.getRenditionType();
                        }
                        else {
                            componentMimeType = request.getMimeType(ces[0]);
                        }
                        // rare case: asking for the back end "docushare/thumbnail" mime type
                        if (componentMimeType.equals("docushare/thumbnail")) {
                            // The back-end thumbnail type is sent to clients as image/jpeg.
                            componentMimeType = "image/jpeg";
                        }
                        request.sendBinary(ces[0], componentMimeType);
                        return;
                    }
                    // else we have more arguments, hopefully rendition type and preferredname
                    else {
                        String mimeType = "";
                        boolean mimeTypeKnown = false;
                        String fileName = null;
                        //first arg is the rendition type, should be one fo the words html, thumb, abstract, text, app, etc.
                        if (args.length >= 3) {
                            // if it's one of our obbvious names, get the appropriate miem type
                            // this is important for getting the thumbnail
                            if (args[2].equals("html")) {
                                mimeType = "text/html";
                                mimeTypeKnown = true;
                            }
                            else if (args[2].equals("thumb")) {
                                mimeType = "docushare/thumbnail";
                                mimeTypeKnown = true;
                            }
                            else if (args[2].equals("abstract")) {
                                mimeType = "docushare/abstract";
                                mimeTypeKnown = true;
                            }
                            else if (args[2].equals("text")) {
                                // this may be urls.txt or the regular rendition.
                                if (args.length == 3) {
                                    mimeType="text/plain";
                                    mimeTypeKnown = true;
                                }
                                else if (args.length == 4 && !args[3].equals("plain")) {
                                    mimeType="text/plain";
                                    //leave mimeTypeKnown == false because we're looking up the content element.
                                    fileName = args[3];
                                }
                            }
                        }
                        //figure out what we are, doc.mimetype or doc.pref?
                        if (!mimeTypeKnown && args.length == 3) {
                            fileName = args[2];
                        }
                        else if (mimeTypeKnown && args.length > 3) {
                            fileName = args[3];
                        }
                        else if (args.length > 3) {
                            // hard case!  should this be mime type or mimatype literal?
                            // doc.application.vnd.ms-powerpoint.pref
                            // versus
                            // doc.application.vnd~ms-powerpoint.pref
                            // We'll switch this one on the based in the real mimetypes defined to the back end server. 
                            DSMimeType[] mimeTypes = (DSMimeType[])dssession.getServerProperty("mimeTypes");
                            String argMime = args[2] + "/" + args[3];
                            for (int i = 0; i < mimeTypes.length; i++) {
                                // do we have a supported mimetype?
                                if (mimeTypes[i].getType().equals(argMime)) {
                                    // hooray, we have a supported mimetype!
                                    mimeType = mimeTypes[i].getType();
                                    mimeTypeKnown = true;
                                    //the next url item is the filename
                                    if (args.length > 4) {
                                        fileName = args[4];
                                    }
                                    break;
                                }
                            }
                        }
                        DSRendition dsren = null;
                        if (mimeTypeKnown) {
                            //getRendition(mimetype) works good, doesn't have to iterate rends.
                            try {
                                // Any failure to fetch the rendition by type is reported as
                                // no_such_version.
                                dsren = ((DSVersion)nextVersion).getRendition(mimeType, DSSelectSet.NO_PROPERTIES);
                            } catch (Exception e) {
                                System.out.println("GetVersion.run: got an exception trying to fetch the rendition " + mimeType + " from a version: " + e.getClass().getName() + " with message " + e.getMessage());
                                throw new DSWebInfoException("no_such_version");
                            }
                        }
                        else {
                            // I can't make any sense out of this before negotiating the mimetype, so just find the preferredname
                            DSObjectIterator renditions;
                            if (fileName == null) {
                                // no filename, just use the preferred rendition
                                dsren = ((DSVersion)nextVersion).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
                            }
                            else {
                                // do we have a name of the preferred content element to use?
                                // iterate the renditions and find the one with a docushare content element with the appropriate preferred file name.
                                renditions = ((DSVersion)nextVersion).getRenditions(DSSelectSet.NO_PROPERTIES);
                                while (renditions.hasNext()) {
                                    DSRendition nextRendition = (DSRendition)renditions.nextObject();
                                    DSContentElement[] contentElements = nextRendition.getContentElements();
                                    // There is no break, so if several renditions hold an element
                                    // with this name, the last one iterated wins.
                                    for (int i = 0; i < contentElements.length; i++) {
                                        if (contentElements[i].getPreferredFileName().equals(fileName)) {
                                            dsren = nextRendition;
                                        }
                                    }
                                }
                            }
                        }
                        if (dsren == null) {
                            throw new DSWebInfoException("no_such_version");
                        }
                        else {
                            // find something to do with the rendition
                            DSContentElement[] ces = dsren.getContentElements();
                            for (int i = 0; i < ces.length; i++) {
                                String pFilename = ces[i].getPreferredFileName();
                                String s = VDFObjectImpl.removePoisonChars(pFilename);
                                // The file name may match the element's name either as stored or
                                // after removePoisonChars. With no file name, the first element is
                                // sent.
                                if (fileName == null || s.equals(fileName) || pFilename.equals(fileName)) {
                                    // Send the mime type and the content
                                    // back to the client
                                    String componentMimeType = null;
                                    if (ces.length == 1) {
                                        // A mime type resolved from the arguments wins over the
                                        // rendition type. "" means none was resolved.
                                        componentMimeType = mimeType.equals("") ? dsren.getRenditionType() : mimeType;
                                    }
                                    else {
                                        componentMimeType = request.getMimeType(ces[i]);
                                    }
                                    // rare case: asking for the back end "docushare/thumbnail" mime type
                                    if (componentMimeType.equals("docushare/thumbnail")) {
                                        componentMimeType = "image/jpeg";
                                    }
                                    request.sendBinary(ces[i], componentMimeType);
                                    return;
                                }
                            }
                            // if we got here, we couldn't find what we were looking for, so throw this badboy
                            throw new DSWebInfoException("no_such_version");
                        }
                    }
                }
            }
            // if we got here, we couldn't find a matching version number.
            throw new DSWebInfoException("no_such_version");
        }
    }

}
