/*
 * Tests the CMIS file-share service against a temporary folder registered as repository "ds". The
 * first test puts a session into the call context and expects the service to answer with a
 * Set-Cookie-DS header. It then creates a folder and a document, lists the folder and reads the
 * document's content back. The second test expects three refusals: an unknown repository id, an
 * empty password and a user name with two slashes. Call contexts are dynamic proxies over a map,
 * and the response proxy copies each setHeader call into responseHeaders, which is how the tests
 * see headers.
 */
package org.apache.chemistry.opencmis.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cymelia.docushare.opencmis.fileshare.DSSession;
import com.cymelia.docushare.opencmis.fileshare.DocuShareRepositoryMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderList;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisUnauthorizedException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.MutableCallContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CMIS connector: the DocuShare repository map checks the caller, FileShareService serves the
 * repository the call names and hands the server's renewed session cookie back in Set-Cookie-DS.
 */
public class FileShareServiceTest {

    /**
     * A new temporary directory for each test, used as the repository root; tearDown deletes it
     * with everything inside.
     */
    private Path root;
    private DocuShareRepositoryMap repositoryMap;
    /**
     * Filled by the response proxy and read by the assertions. It is a field so the proxy lambdas
     * and the test bodies share one map.
     */
    private final Map<String, String> responseHeaders = new HashMap<String, String>();

    @Before
    public void setUp() throws IOException {
        root = Files.createTempDirectory("cmisroot");
        repositoryMap = new DocuShareRepositoryMap();
        // Only the id "ds" is registered, so any other repository id is unknown to the map.
        repositoryMap.addRepository(new FileShareRepository("ds", root.toString()));
    }

    @After
    public void tearDown() throws IOException {
        // Sorting in reverse order puts each path after its parent in the order, so children come
        // first. Each directory is then empty when File::delete reaches it. The try block closes
        // the walk stream, which holds open directory handles.
        try (Stream<Path> paths = Files.walk(root)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void storesAndListsDocumentsAndHandsBackTheSessionCookie() throws IOException {
        FileShareService service = new FileShareService(repositoryMap);
        // This context carries no user name or password; the caller is given by the session object
        // put under "DSSession" on the next line.
        MutableCallContext context = context("ds", null, null);
        // The expected header value, "User-12;c00k1e", is this user id and cookie joined by a
        // semicolon.
        context.put("DSSession", new DSSession(null, "User-12", "c00k1e"));
        service.setCallContext(context);

        // The header is asserted straight after the first service call, so the cookie must be
        // handed back on getRepositoryInfo, before any write.
        String rootId = service.getRepositoryInfo("ds", null).getRootFolderId();
        assertEquals("User-12;c00k1e", responseHeaders.get("Set-Cookie-DS"));

        // The folder is created under the root folder id, and its returned id becomes the parent
        // of the document.
        String folderId = service.createFolder("ds", properties("cmis:folder", "Reports"), rootId, null, null, null, null);
        // The declared length of 7 matches the seven UTF-8 bytes of "figures".
        ContentStream content = new ContentStreamImpl("q1.txt", BigInteger.valueOf(7), "text/plain",
                new ByteArrayInputStream("figures".getBytes(StandardCharsets.UTF_8)));
        String docId = service.createDocument("ds", properties("cmis:document", "q1.txt"), folderId, content,
                null, null, null, null, null);

        // The null and false arguments leave filtering, ordering and paging unset, so the listing
        // should hold exactly the one document just created.
        ObjectInFolderList children = service.getChildren("ds", folderId, null, null, false, null, null, false,
                null, null, null);
        List<String> names = new ArrayList<String>();
        for (ObjectInFolderData child : children.getObjects()) {
            // The name is the first value of the cmis:name property. The cast is needed because
            // the property map holds property data of unknown value type.
            names.add((String) child.getObject().getProperties().getProperties().get(PropertyIds.NAME).getFirstValue());
        }
        assertEquals(java.util.Arrays.asList("q1.txt"), names);
        ContentStream stored = service.getContentStream("ds", docId, null, null, null, null);
        assertEquals("figures", new String(stored.getStream().readAllBytes(), StandardCharsets.UTF_8));
        // The content stream is closed here so the open file does not outlive the test before
        // tearDown deletes the folder.
        stored.getStream().close();
    }

    @Test
    public void refusesUnknownRepositoriesAndIncompleteCredentials() {
        FileShareService service = new FileShareService(repositoryMap);
        // The credentials are filled in, but the id "other" was never added to the repository map.
        service.setCallContext(context("other", "alice", "secret"));
        try {
            service.getRepositoryInfo("other", null);
            fail("unknown repository served");
        } catch (CmisObjectNotFoundException e) {
            // The refusal comes before any cookie is handed back, so no Set-Cookie-DS header may
            // have been set.
            assertNull(responseHeaders.get("Set-Cookie-DS"));
        }
        try {
            // authenticate is called on the map directly, with a known repository and user but an
            // empty password.
            repositoryMap.authenticate(context("ds", "alice", ""));
            fail("no password accepted");
        } catch (CmisUnauthorizedException e) {
            // The unauthorized exception carries the HTTP status 401 as its code.
            assertEquals(BigInteger.valueOf(401), e.getCode());
        }
        try {
            // "a/b/c" holds two slashes, one more than the domain/user form allows.
            repositoryMap.authenticate(context("ds", "a/b/c", "secret"));
            fail("user name with two domains accepted");
        } catch (CmisInvalidArgumentException e) {
            // domain/user is the only form with a slash
        }
    }

    /** The call context as the CMIS servlet fills it: request, response, repository and caller. */
    private MutableCallContext context(String repositoryId, String user, String password) {
        // The one store behind the context proxy; a key never put reads as null.
        final Map<String, Object> values = new HashMap<String, Object>();
        // The request proxy returns null from every method. A method with a primitive return type
        // would therefore throw NullPointerException if the code under test called it.
        values.put(CallContext.HTTP_SERVLET_REQUEST, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null));
        values.put(CallContext.HTTP_SERVLET_RESPONSE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                    // Only setHeader is recorded, so a header sent through any other response
                    // method would not show up in responseHeaders.
                    if (method.getName().equals("setHeader")) {
                        responseHeaders.put((String) args[0], (String) args[1]);
                    }
                    return null;
                }));
        values.put(CallContext.REPOSITORY_ID, repositoryId);
        values.put(CallContext.USERNAME, user);
        values.put(CallContext.PASSWORD, password);
        // Dispatches by method name. get, put and remove go to the map, so the session object put
        // into the context in the first test is what get("DSSession") returns.
        return (MutableCallContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MutableCallContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "get":
                        return values.get(args[0]);
                    case "put":
                        return values.put((String) args[0], args[1]);
                    case "remove":
                        return values.remove(args[0]);
                    case "getRepositoryId":
                        return values.get(CallContext.REPOSITORY_ID);
                    case "getUsername":
                        return values.get(CallContext.USERNAME);
                    case "getPassword":
                        return values.get(CallContext.PASSWORD);
                    case "getBinding":
                        return CallContext.BINDING_BROWSER;
                    // This method returns a primitive boolean, so it answers false here; the
                    // default branch's null would fail for it.
                    case "isObjectInfoRequired":
                        return false;
                    // All other methods return null, which works for object return types only.
                    default:
                        return null;
                    }
                });
    }

    /**
     * Builds the two properties the create calls here need: the object type id and the name.
     */
    private static PropertiesImpl properties(String type, String name) {
        PropertiesImpl properties = new PropertiesImpl();
        properties.addProperty(new PropertyIdImpl(PropertyIds.OBJECT_TYPE_ID, type));
        properties.addProperty(new PropertyStringImpl(PropertyIds.NAME, name));
        return properties;
    }
}
