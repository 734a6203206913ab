package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

@ShadowSessionScoped
public class ObjectOperationsImpl implements ObjectOperations {
    private final ElfSession elfSession;

    @Inject
    public ObjectOperationsImpl(ElfSession elfSession) {
        this.elfSession = elfSession;
    }

    /**
     * Create new objects.
     *
     * @param createDoc
     *            describing the object(s) to be created.
     * @return A list of string handles for the newly created objects.
     */
    @Override
    public List<String> createObjects(Document createDoc) {
        return elfSession.createObjects(createDoc);
    }

    /**
     * @return a URI for writing to the temporary file store
     */
    @Override
    public URI getURIForContent() {
        // Returns the session's temporary path as a URI, to be given back later to getContentFile
        // or removeContentFile.
        return elfSession.getTempPath().toUri();
    }

    /**
     * @param uri
     *            pointing to a file in the temporary file store
     * @return the file pointed to by uri
     */
    @Override
    public File getContentFile(URI uri) {
        return elfSession.getPathFromURI(uri).toFile();
    }

    /**
     * Delete the content file pointed to by a given URI.
     *
     * @param uri
     *            a pointer to a file in the temporary file store
     */
    @Override
    public void removeContentFile(URI uri)
    {
        elfSession.removeContent(uri);
    }

    /**
     * Expunge the objects with the given handles.
     *
     * @param handles
     */
    @Override
    public void directExpunge(List<String> handles) {
        elfSession.directExpunge(handles);
    }

    /**
     * Change properties of an object.
     *
     * @param propertiesDoc
     */
    @Override
    public void set(Document propertiesDoc) {
        // Always passes false for the second saveProperties flag.
        elfSession.saveProperties(propertiesDoc, false);
    }

    @Override
    public void changeClassType(Document propertiesDoc)
    {
        elfSession.changeClassType(propertiesDoc);
    }

    /**
     * Get the ACLs of an object for the given permissions.
     *
     * @param handle of object where start the search.
     * @param permissionCapability comma separated permissions
     */
    @Override
    public List<String> getACLs(String handle, String permissionCapability)
    {
            // The string is split on commas without trimming, so "read, write" gives " write" with
            // a leading space. An empty string gives one empty permission.
            String[] permission = permissionCapability.split(",");
            ArrayList<String> atomicPermission = new ArrayList<String>();
            for (int i = 0; i < permission.length; i ++)
            {
                    atomicPermission.add(permission[i]);
            }
            return elfSession.getACLs(handle, atomicPermission);
    }

}
