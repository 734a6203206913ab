/*
 * Wraps a multipart/form-data upload. The constructor runs init, which calls the superclass init
 * and then parseForm; the resulting map from parameter name to String array backs every parameter
 * getter. parseForm reads the body into a Form using the Content-Type boundary, and file parts are
 * written through a TempFileFactory in the configured temp directory. Plain fields go into the
 * map, while a named file part sets fileName, fileType and tempFile. For a null command or the
 * commands Services, interact and sparrow, the body is left unread and the map is empty. close
 * deletes the temp file, so the upload must be used before close.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;
import jp.co.beltelio.formdata.Form;
import jp.co.beltelio.formdata.FormEntry;
import jp.co.beltelio.mime.MediaType;

/**
 * Request wrapper for traditional multipart/formdata requests
 *
 */
public class MultiPartFormDataWebRequest extends FileUploadWebRequest {

    /**
     * Parameter name to String[]; assigned once in init and not null after construction.
     */
    private Map params;
    private String fileName;
    private String fileType;
    private File tempFile;
    public MultiPartFormDataWebRequest(ServletContext servletContext,
                                       String sessionId,
                                       DSSession session,
                                       HttpServletRequest request,
                                       HttpServletResponse response,
                                       String commandName,
                                       String[] targets,
                                       String filterPath,
                                       VDFManager vdfManager,
                                       Locale locale) throws DSException, DSWebException {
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
        // exists() skips a file that is already gone. The result of delete is ignored and the
        // fields keep their values.
        if (tempFile != null && tempFile.exists() ) {
            tempFile.delete();
        }
    }

    protected Map parseForm() throws DSWebException {
        Map paramMap = new HashMap();

        String contentType = request.getContentType();

        // For these commands, and for a null command, the map stays empty, so every parameter
        // lookup returns null.
        if (commandName != null && !commandName.equals("Services") && !commandName.equals("interact") && !commandName.equals("sparrow")) {

            DSConfig dsconfig = getDSConfig();

            try {
                MediaType mediaType = new MediaType(contentType);

                jp.co.beltelio.formdata.FileFactory factory = new TempFileFactory(dsconfig.getTempDirectory());
                Form form = new Form(request.getInputStream(), (String)mediaType.getParameters().get("boundary"), "UTF-8", factory);

//
// Iterate over all the form entries and build the request map of strings.
// For file parts, remember the file name, content type and temp file.
//
                Map formEntries = form.getFormEntries();
                for (Iterator it = formEntries.entrySet().iterator(); it.hasNext();) {

                    Map.Entry ent = (Map.Entry) it.next();
                    String key = (String) ent.getKey();
                    try {
                        FormEntry fe = (FormEntry) ent.getValue();
                        String ct = fe.getContentType();

                        // Entries without a file are plain fields, and their values are read from
                        // the Form by key rather than from the entry.
                        if (fe.getFile() == null) {
                            paramMap.put(key, form.getParameterValues(key));
                        } else {
                            String fname = fe.getFileName();
                            // A file part with no file name adds neither a parameter nor a file.
                            // Each named file part overwrites all three file fields, so after the
                            // loop they describe the last one iterated.
                            if (fname != null) {
                                fileType = ct == null ? "application/octet-stream" : ct;
                                fileName = trimFileName(fname);
                                tempFile = fe.getFile();
                            }
                        }
                    }
                    catch (Exception e) {
                        // An entry whose value is an ArrayList fails the FormEntry cast above and
                        // lands here; its values are then read from the Form by key. Any other
                        // failure is wrapped in DSWebSystemException and ends parsing.
                        if (ent.getValue() instanceof ArrayList) {
                            paramMap.put(key, form.getParameterValues(key));
                        }
                        else {
                            throw new DSWebSystemException(e.getMessage(), e);
                        }
                    }
                }
            } catch (IOException e) {
                throw new DSWebSystemException(e.getMessage(), e);
            }
        }

        return paramMap;
    }

    /**
     *  Try to strip out anything that looks like a directory or URL
     */
    private String trimFileName(String path) {
        // Keeps the text after the last ':', then after the last '\', then after the last '/'. For
        // example, C:\docs\report.pdf becomes \docs\report.pdf and then report.pdf. A name ending
        // in one of these characters, like dir/, becomes "_". So does an empty name, since
        // lastIndexOf gives -1 and length()-1 is also -1.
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
        // Only the first value is returned; an unknown name gives null.
        return val == null ? null : val[0];
    }
}
