/*
 * Writes a zip for one folder whose children repeat titles, then reads the archive back and joins
 * its entry names in order. A proxy stands in for ShadowAccess and answers each get with an
 * objects document chosen by the requested path.
 */
package com.cymelia.docushare.shadow.restlet;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * A folder downloaded as a zip archive, with everything below it.
 */
public class ZipOutputRepresentationTest {

    /**
     * Builds one object element with a handle and a title; a document also gets a ContentBearing
     * uri, which a folder lacks.
     */
    private static String object(String handle, String title, boolean document) {
        return "<object handle='" + handle + "'><Displayable><title>" + title + "</title></Displayable>"
                + (document ? "<ContentBearing><uri>file:/x</uri></ContentBearing>" : "") + "</object>";
    }

    /**
     * Methods not named get return the given answer. Paths other than the folder's properties and
     * its children search get an empty objects list, so the two subfolders come out with nothing
     * below them.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("get") ? JDOMUtil.jdomParse("<found><objects>"
                        + (args[0].equals("/object/Collection-1/falcon/properties") ? object("Collection-1", "F", false)
                        : args[0].equals("/falcon/download/Collection-1/children/search?start=0;size=100")
                        ? object("Document-1", "a", true) + object("Document-2", "a", true)
                        + object("Collection-2", "s", false) + object("Collection-3", "s", false) : "")
                        + "</objects></found>") : answer);
    }

    @Test
    public void namesAlikeAreAllKept() throws Exception {
        // Methods of the ObjectOperations stub not named get return this empty temporary file.
        File content = File.createTempFile("content", ".txt");
        content.deleteOnExit();
        ShadowAccess access = stub(ShadowAccess.class, null);
        ZipOutputRepresentation zip = new ZipOutputRepresentation(1000000, 100,
                Collections.singleton("Collection-1"), () -> access, stub(ObjectOperations.class, content), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        zip.write(out);
        StringBuilder names = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                names.append(e.getName()).append('|');
            }
        }
        // Trace: the folder is named after its title F. The first "a" document keeps its title,
        // and the second becomes aDocument-2 with its handle appended. The subfolders titled s
        // become s/ and sCollection-3/.
        assertEquals("F/|F/a|F/aDocument-2|F/s/|F/sCollection-3/|", names.toString());
    }
}
