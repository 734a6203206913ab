package com.cymelia.docushare.opencmis.fileshare;

import java.io.File;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.impl.server.AbstractServiceFactory;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.CmisService;
import org.apache.chemistry.opencmis.fileshare.FileShareRepository;
import org.apache.chemistry.opencmis.fileshare.FileShareService;

/**
 * The CMIS connector's service factory, named by the "class" entry of repository.properties, which
 * the OpenCMIS context listener of the web app reads. "server.url" is the server whose
 * HTTP-XML interface checks the callers; each "repository.<id>" entry is a repository and its
 * folder, relative to the install home. Every call is checked by the repository map (which stores
 * the caller's server session in the call context) before its service serves it.
 */
public class FileShareServiceFactory extends AbstractServiceFactory {

    private final DocuShareRepositoryMap repositoryMap = new DocuShareRepositoryMap();

    @Override
    public void init(Map<String, String> parameters) {
        repositoryMap.setServer(new DSServer(parameters.get("server.url"), RepositoryModel.DOCUSHARE, null, null));
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().startsWith("repository.")) {
                // When the install property is unset, File(null, child) uses the entry value
                // alone, which resolves against the working directory.
                File root = new File(System.getProperty("com.cymelia.docushare.install"), entry.getValue());
                // Creates a missing folder at startup. The result is ignored, so a folder that
                // cannot be made is only noticed when the repository is used.
                root.mkdirs();
                // 11 is the length of "repository.", so "repository.main" gives the repository id
                // "main".
                repositoryMap.addRepository(new FileShareRepository(entry.getKey().substring(11), root.getPath()));
            }
        }
    }

    @Override
    public CmisService getService(CallContext context) {
        // Must run before the service is built: it stores the caller's session in the context that
        // the service then serves from. A new service is made for every call.
        repositoryMap.authenticate(context);
        FileShareService service = new FileShareService(repositoryMap);
        service.setCallContext(context);
        return service;
    }
}
