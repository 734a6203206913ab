package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.elf.SessionStore;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;

/**
 * Parse multipart/form-data http content into a Document. The Document contains meta data
 * such as content location, content length and filename, the form fields, and any XML
 * request data which is posted by the client.
 */

public class MultiPartFormData {

    private final ObjectOperations objectOperations;
    private final SessionStore sessionStore;


    @Inject
    public MultiPartFormData(ObjectOperations objectOperations, SessionStore sessionStore) {
        this.objectOperations = objectOperations;
        this.sessionStore = sessionStore;
    }

    public Document parse(Representation entity) {
        Document response = new Document(new Element("multipart"));
        try {
            // Items are created through the Falcon factory so that file parts are written where
            // ObjectOperations places content, which is what gives them a content URI.
            DiskFileItemFactory factory = new FalconDiskFileItemFactory(objectOperations);
            RestletFileUpload upload = new RestletFileUpload(factory);
            List<FileItem> items = upload.parseRepresentation(entity);

            // Elements are appended in the order the parts arrive, so a repeated field name or
            // several file parts yield repeated sibling elements.
            for (FileItem fileItem : items) {
                if ("content".equals(fileItem.getFieldName()) || "file".equals(fileItem.getFieldName())
                        || !fileItem.isFormField()) {
                    // A file part that is not a FalconDiskFileItem adds nothing to the response.
                    if (fileItem instanceof FalconDiskFileItem) {
                        FalconDiskFileItem falconFileItem = (FalconDiskFileItem) fileItem;
                        response.getRootElement().addContent(
                                new Element("content").addContent(falconFileItem.getContentURI().toString()));
                        response.getRootElement()
                                .addContent(new Element("contentLength").addContent(String.valueOf(fileItem.getSize())));
                        // The filename field may contain a full path
                        // TODO this could be wrong for *nix filenames containing "\"
                        String filename = fileItem.getName();
                        // Strip possible Unix path
                        int slashIndex = filename.lastIndexOf('/');
                        // Unix separators are stripped first, so "C:\dir/a\b.txt" ends as "b.txt"
                        // after both passes.
                        if (slashIndex != -1) {
                            filename = filename.substring(slashIndex + 1);
                        }
                        // Strip possible Windows path
                        slashIndex = filename.lastIndexOf('\\');
                        if (slashIndex != -1) {
                            filename = filename.substring(slashIndex + 1);
                        }
                        // A name ending in a separator strips to empty; the raw submitted name is
                        // then kept instead.
                        if (filename.isEmpty()) {
                            filename = fileItem.getName();
                        }
                        response.getRootElement().addContent(new Element("filename").addContent(filename));
                    }
                } else {
                    if ("request".equals(fileItem.getFieldName())) {

                        // The request part's root element is moved into the response, so its
                        // children sit under the new root rather than under "multipart" directly.
                        Document request = processRequest(fileItem);
                        response.getRootElement().addContent(request.getRootElement().detach());
                    } else {
                        String fieldName = fileItem.getFieldName();
                        String value = fileItem.getString("UTF-8");

                        // Process name field to determine if this is a mixin property.  If there
                        // is no "/" found then it is not a mixin property.  Otherwise construct
                        // the mixin name.
                        int slashIndex = fieldName.indexOf("/");
                        // A field such as "title" becomes <title>, while "mixin/prop" becomes
                        // <mixin><prop/></mixin>; only the first "/" splits, so "a/b/c" gives
                        // element "a" with child "b/c".
                        if (slashIndex == -1) {
                            response.getRootElement().addContent(new Element(fieldName).addContent(value));
                        } else {
                            // Only add a mixin if there is a value for the property
                            if (value != null && !value.isEmpty()) {
                                // Construct mixin and property
                                Element classOrMixin = new Element(fieldName.substring(0, slashIndex));
                                Element prop = new Element(fieldName.substring(slashIndex + 1)).addContent(value);
                                classOrMixin.addContent(prop);
                                response.getRootElement().addContent(classOrMixin);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including parse errors and invalid element names from field names,
            // surfaces as a WebSystemException.
            throw new WebSystemException(e);
        }


        return response;
    }

    /**
     * Request XML is always decoded as UTF-8, whatever charset the part declares.
     */
    private Document processRequest(FileItem item) throws JDOMException, IOException {
        return JDOMUtil.jdomParse(item.getString("UTF-8"));
    }
}
