/*
 * Stand-in for org.apache.chemistry.opencmis.fileshare.RepositoryMap, the repository list of the
 * OpenCMIS file-share sample server, which no public registry serves as a library. It keeps the
 * FileShareRepository objects by repository id; authenticate refuses a call that carries no user.
 */
package org.apache.chemistry.opencmis.fileshare;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.server.CallContext;

public class RepositoryMap {

    private final Map<String, FileShareRepository> repositories = new LinkedHashMap<String, FileShareRepository>();

    public void addRepository(FileShareRepository repository) {
        repositories.put(repository.getRepositoryId(), repository);
    }

    /**
     * @throws CmisObjectNotFoundException when no repository has the id
     */
    public FileShareRepository getRepository(String repositoryId) {
        FileShareRepository repository = repositories.get(repositoryId);
        if (repository == null) {
            throw new CmisObjectNotFoundException("Unknown repository '" + repositoryId + "'!");
        }
        return repository;
    }

    public Collection<FileShareRepository> getRepositories() {
        return Collections.unmodifiableCollection(repositories.values());
    }

    /**
     * Checks the caller of the context.
     *
     * @throws CmisPermissionDeniedException when the call carries no user name
     */
    public void authenticate(CallContext context) {
        String user = context.getUsername();
        if (user == null || user.isEmpty()) {
            throw new CmisPermissionDeniedException("No user given");
        }
    }
}
