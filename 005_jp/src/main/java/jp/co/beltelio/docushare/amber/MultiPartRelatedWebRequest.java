/*
 * Request wrapper with the same shape as the form-data one: parameter getters read a params map
 * that init fills from parseForm, and accessors expose fileName, fileType and tempFile. close
 * deletes tempFile if it exists. Here parseForm throws a RuntimeException, so init, and with it
 * the constructor, ends in that exception after the superclass init has returned.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * Request wrapper for multipart/related requests
 *
 */
public class MultiPartRelatedWebRequest extends FileUploadWebRequest {

    private Map params;
    private String fileName;
    private String fileType;
    private File tempFile;
    public MultiPartRelatedWebRequest(ServletContext servletContext,
                                       String sessionId,
                                       DSSession session,
                                       HttpServletRequest request,
                                       HttpServletResponse response,
                                       String commandName,
                                       String[] targets,
                                       String filterPath,
                                       VDFManager vdfManager,
                                       Locale locale) throws DSException, DSWebException {
        // init runs the superclass init first and then parseForm, whose RuntimeException
        // propagates out of this constructor.
        init(servletContext, sessionId, session, request, response, commandName, targets, filterPath, vdfManager, locale);
    }

    protected void init(ServletContext servletContext,
                        String sessionId,
                        DSSession session,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        String commandName,
                        String[] targets,
                        String filterPath,
                        VDFManager vdfManager,
                        Locale locale) throws DSException, DSWebException {
        super.init(servletContext, sessionId, session, request, response, commandName, targets, filterPath, vdfManager, locale);
        // The assignment is reached only if parseForm returns, which it does not here.
        this.params = parseForm();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void close() {
        if (tempFile != null && tempFile.exists() ) {
            tempFile.delete();
        }
    }

    protected Map parseForm() throws DSWebException {
        // Throws on every call and reads nothing from the request.
        throw new RuntimeException("Can't parse MultiPartRelatedWebRequest yet");
    }

    /**
     *  Try to strip out anything that looks like a directory or URL
     */
    private String trimFileName(String path) {
        // Same stripping as the form-data request: x:/dir/a.txt becomes /dir/a.txt after the ':'
        // step and a.txt after the '/' step.
        String finalName = path;
        String badCharacters = ":\\/";

        for (int i=0; i<badCharacters.length(); i++) {

            String nextBadCharacter = badCharacters.substring(i, i+1);

            int lastIndex = finalName.lastIndexOf(nextBadCharacter);

            if (lastIndex == finalName.length()-1) {
                finalName = "_"; // No real last name, invalid given path.
            } else if (lastIndex != -1) {
                finalName = finalName.substring( lastIndex+1, finalName.length() );
            }
        }

        return finalName;
    }

    public Iterator getParameterNames() {
        return params.keySet().iterator();
    }

    public Map getParameterMap() {
        return params;
    }

    public String[] getParameterValues(String name) {
        return (String[])params.get(name);
    }

    public String getParameter(String name) {
        String[] val = (String[])params.get(name);
        // Returns the first value, or null for an unknown name.
        return val == null ? null : val[0];
    }
}
