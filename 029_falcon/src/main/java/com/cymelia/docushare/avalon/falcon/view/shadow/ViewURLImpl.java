package com.cymelia.docushare.avalon.falcon.view.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.platform.ViewURL;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Session scoped, so each session receives its own instance together with that session's
 * ElfObject.
 */
@ShadowSessionScoped
public class ViewURLImpl implements ViewURL {
    private final String serverBase;
    private final Paths paths;
    private final ElfObject elfObject;

    @Inject
    ViewURLImpl(@Named("com.cymelia.docushare.serverBase") String serverBase, Paths paths, ElfObject elfObject) {
        this.serverBase = serverBase;
        this.paths = paths;
        this.elfObject = elfObject;
    }

    @Override
    public URL get(String handle) {
        try {
            // An unparseable combination of base, command path and handle surfaces as an unchecked
            // WebSystemException.
            return new URL(serverBase + paths.getSpyglassCommandBase() + "falcon/View/" + longHandle(handle));
        } catch (MalformedURLException e) {
            throw new WebSystemException(e);
        }
    }

    private String longHandle(String handle) {
        // A handle that already contains "-" is taken as long and returned unchanged.
        if (handle.indexOf("-") != -1) {
            return handle;
        }

        // Prefer the class type, such as com.cymelia.xcm.falcon.Folder, when known
        String classType = elfObject.getClassType(handle);
        if (classType != null && !classType.isEmpty()) {
            return constructHandle(handle, classType);
        }
        // Otherwise fall back to the object's class to construct the long handle
        String objClass = elfObject.getClass(handle);
        if (objClass != null && !objClass.isEmpty()) {
            return constructHandle(handle, objClass);
        }
        // If neither class type nor class is known, the short handle is used as it stands.
        return handle;
    }

    /**
     * @param handle
     * @param classOrClassType
     * @return the short class name and the handle joined by "-"
     */
    private String constructHandle(String handle, String classOrClassType) {
        // Only the part after the last dot is kept, e.g. "com.cymelia.xcm.falcon.Folder" and "12"
        // give "Folder-12"; a class name without dots is used whole.
        int dotIndex = classOrClassType.lastIndexOf(".");
        return dotIndex == -1 ? (classOrClassType + "-" + handle) : (classOrClassType.substring(dotIndex + 1) + "-" + handle);
    }
}
