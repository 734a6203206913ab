package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.ValueNotUnique;
import com.cymelia.docushare.shadow.error.WebRetryableSystemException;
import com.cymelia.docushare.shadow.platform.ViewURL;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Uploads one staged file into a folder hierarchy that is created on demand under the configured
 * root folder.
 */
public class UploadHierarchyTask extends UploadShadowAccessTask
{
    public final static String    REQUEST_XPATH   = "request";
    public final static String    HIERARCHY_XPATH  = "hierarchy";
    public final static String    HIERARCHY_XPATH_CONFIG = "hierarchyPatterns";

    private String parent; // Parent id
    private final Path source; // directory where files are located
    private final Element document; // hierarchy file (JDOM)
    private final Status status; // batch observer

    private final Provider<ViewURL>          viewURLProvider;

    @Inject
    public UploadHierarchyTask(@Assisted("parent") String parent, @Assisted Path source, @Assisted("config") Element config, @Assisted("document") Element document, @Assisted Status status, @Assisted CIMRestartRecovery cimRecovery, @Assisted TaskCompletionObserver completionObserver, @Assisted("token") String token, Provider<ViewURL> viewURLProvider)
    {
        super(config, cimRecovery, completionObserver, token);

        this.parent = parent;
        this.source = source;
        this.document = document;
        this.status = status;
        this.viewURLProvider = viewURLProvider;
        logger.debug("UploadHierarchyTask.<init> ready with task named " + this.getName());
    }

    /**
     * Method to be executed before task execution
     */
    @Override
    public void before()
    {
    }

    /**
     * Create hierarchy and content. Cleanup source and register error if
     * necessary.
     */
    @Override
    public Object taskBody() throws Exception
    {
        // The staged file name identifies this item in the batch status for both success and error
        // reports.
        String id = source.getFileName().toString();
        // The work is done on a clone, so the injected hierarchy element is never modified if the
        // task is retried.
        Element docClone = (Element) document.clone();
        // Stays false until the hierarchy post succeeds; after that, a ValueNotUnique failure is
        // no longer turned into a retry.
        boolean createdHierarchy = false;

        logger.debug("UploadHierarchyTask.taskBody: started on task named " + this.getName());
        try
        {
            Document content = getContent();

            String ref = JDOMUtil.ref(content, "/content/data/@ref", "");
            URI destination = new URI(ref);
            // The content is stored before any objects are created, so a failure from here on
            // leaves the file at the destination URI.
            long size = storeFile(source, destination);

            Element request = JDOMUtil.selectElement(docClone, REQUEST_XPATH);
            logger.debug("UploadHierarchyTask.body: request: \n" + JDOMUtil.jdomToString(request));

            //Add hierarchy to top level
            Element hierarchy = JDOMUtil.selectElement(docClone, HIERARCHY_XPATH);
            String rootFolder = JDOMUtil.ref(getConfig(), "rootFolder", "");
            String ownerHandle = JDOMUtil.ref(getConfig(), "user", "");
            hierarchy.setAttribute("owner", ownerHandle);
            // Get hierarchy configuration, add config ACL and owner to the hierarchy being built
            Element hierarchyConfig = JDOMUtil.selectElement(getConfig(), HIERARCHY_XPATH_CONFIG);
            // This local variable hides the parent field; the new handle is only used for the
            // object and does not change getName().
            String parent = createHierarchy(rootFolder, reConstructHierarchyWithACL(hierarchyConfig, hierarchy, ownerHandle));
            createdHierarchy = true;

            String handle = createObject(parent, ownerHandle, destination, size, request);
            status.success(id, viewURLProvider.get().get(handle).toString(), size);
            
            // Clean up: release memory
            hierarchy = null;
            request = null;
        }
        catch (ResourceException ex)
        {
            logger.info("UploadHierarchy.taskBody in catch: createdHierarchy is " + createdHierarchy + " got exception " + ex.getClass().getName());
            // Only a ValueNotUnique raised while the hierarchy is being created is rethrown as
            // retryable, and in that case the staging file is kept. This case arises when
            // concurrent tasks create the same folder.
            if (!createdHierarchy)
            {
                Throwable cause = ex.getCause();
                if (cause != null && cause instanceof ValueNotUnique)
                {
                    logger.error("UploadHierarchy.taskBody: Recovering from 'Value not unique' exception: " + ex);
                    throw new WebRetryableSystemException(ex);
                }
            }
            // Other failures are reported, the staging file is removed and the error is recorded
            // before rethrowing, so the item is not retried from staging.
            completionObserver.taskFailure(getName(), ex);
            completionObserver.cleanupContent(source); // Cleanup the staging location for this document if we failed
            status.error(id, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error("UploadHierarchyTask.taskBody unspecified error: " + ex);
            completionObserver.taskFailure(getName(), ex);
            completionObserver.cleanupContent(source); // Cleanup the staging location for this document if we failed
            status.error(id, ex);
            throw ex;
        }

        // Reached only on success, because both catch blocks rethrow.
        completionObserver.cleanupContent(source); // Cleanup the staging location for this document if we just successfully ingested it
        return null;
    }

    @Override
    public String getName()
    {
        // This name is also the recovery key checked in UploadTask.body, so it must stay the same
        // across runs for the same file.
        return parent + "/" + source.getFileName().toString();
    }

    private String createHierarchy(String rootFolder, Element hierarchy)
    {
        StopWatch start = StopWatch.start();
        // A clone is posted because a JDOM element that already has a parent cannot be placed in a
        // new Document.
        Document result = getShadowAccess().post(String.format("/object/%s/falcon/hierarchy", rootFolder), new Document((Element) hierarchy.clone()));
        long time = start.time();
        logger.debug("createHierarchy time: " + time);

        String parent = JDOMUtil.ref(result, "/handle", "");
        return parent;
    }
    
    /**
     * Walks the hierarchy levels one after another. For example, levels "a" then "b" are tested as
     * "a/" and "a/b/", so patterns must match the full path with a trailing slash. The first
     * matching pattern decides a level's owner and acl; if the pattern has no owner, the default
     * owner is used.
     */
    private Element reConstructHierarchyWithACL(Element configDoc, Element hierarchyElement, String ownerHandle)
    {
        // For the given hierarchy, check each element in the hierarchy against the configDoc to figure
        // out if I need to override the owner element for said hierarchy based on config
        //
        try
        {
            String pathSoFar = "";
            // Iterate over this root list
            hierarchyElement.setAttribute("owner", ownerHandle);
            List<Element> levelElements = hierarchyElement.getChildren();
            for (Element nextLevelElement : levelElements){
                // A level without a name attribute appends the text "null/" to the path.
                pathSoFar += (nextLevelElement.getAttributeValue("name") + "/");
                //Iterate over each list of configured path patterns
                List<Element> configElements = configDoc.getChildren();
                for (Element nextConfigElement : configElements){
                    // Patterns are compiled on every comparison; an invalid pattern stops the
                    // whole walk through the catch below, and levels already handled keep their
                    // changes.
                    Pattern pattern = Pattern.compile(nextConfigElement.getTextTrim());
                    Matcher matcher = pattern.matcher(pathSoFar);
                    logger.debug("Trying to match pattern " + nextConfigElement.getTextTrim() + " with path level of " + pathSoFar);
                    if (matcher.matches()){
                        if (nextConfigElement.getAttributeValue("owner") != null) nextLevelElement.setAttribute("owner", nextConfigElement.getAttributeValue("owner"));
                        else
                        if (nextConfigElement.getAttributeValue("owner") == null) { // Fall back to the configured owner
                            nextLevelElement.setAttribute("owner", ownerHandle);
                        };
                        if (nextConfigElement.getAttributeValue("acl") != null) nextLevelElement.setAttribute("acl", nextConfigElement.getAttributeValue("acl"));
                        logger.debug("Found my match, and for path level of " + pathSoFar + ", I'm going with " +
                            "owner " + nextConfigElement.getAttributeValue("owner") + " and acl " + nextConfigElement.getAttributeValue("acl"));
                        break; // If I found my match, then leave the loop so I don't overwrite my found match
                    }
                }
            }
        } catch (Exception e)
        {
            logger.debug("Got this exception: " + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();
        }
        
        return hierarchyElement;
    }
}
