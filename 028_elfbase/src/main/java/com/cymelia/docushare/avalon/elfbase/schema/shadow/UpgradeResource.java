/*
 * Lists the configured schema upgrade steps as XML and, on POST, applies them in order to bring
 * the schema document up to date. Both handlers build the step list the same way: they ask every
 * UpgradeManager registered with ConfigMaster to describe its step, then sort those descriptions
 * with the injected UpgradeComparator. POST goes ahead only when the service mode is upgrade and
 * the caller is in the administrators or coordinators group. It then reads the current
 * schemaDocVersion and applies each step with a higher version, as a format replacement, a
 * schema-change post, or a content upgrade post followed by a version bump. The first failure
 * stops the loop and is reported as WebSystemException.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * An upgrade resource that applies KVService upgrade steps found in services.
 */
@BaseRoute("/shadow")
@Path("/elf/upgrade")
@Documentation("documentation.xml")
public class UpgradeResource extends ShadowResource {
    private final ConfigMaster configMaster;
    private final UpgradeComparator upgradeComparator;
    private final ShadowAccess shadowAccess;
    private final SpyglassAccess spyglassAccess;
    private final Schema schema;
    private final Paths paths;
    private final ResourceAccess resourceAccess;
    private final UserAccess userAccess;
    /**
     * Read on every POST rather than cached, so the mode check sees the mode at request time.
     */
    private final MutableProvider<KVService.ServiceMode> modeProvider;

    /**
     * Root element name of the GET response.
     */
    private static final String UPGRADES = "upgrades";
    /**
     * Target of the schemaChanges documents posted by schemaChange-type steps.
     */
    private static final String SCHEMA_RESOURCE = "/elf/schema/classes";

    @Inject
    public UpgradeResource(ConfigMaster configMaster, UpgradeComparator upgradeComparator, ResourceAccess resourceAccess,
                           ShadowAccess shadowAccess, SpyglassAccess spyglassAccess, Paths paths, Schema schema,
                           MutableProvider<KVService.ServiceMode> modeProvider, UserAccess userAccess) {
        this.configMaster = configMaster;
        this.upgradeComparator = upgradeComparator;
        this.resourceAccess = resourceAccess;
        this.shadowAccess = shadowAccess;
        this.spyglassAccess = spyglassAccess;
        this.paths = paths;
        this.schema = schema;
        this.modeProvider = modeProvider;
        this.userAccess = userAccess;
    }

    @Override
    @Get("xml")
    public Representation represent() throws ResourceException {
        // When no UpgradeManager collection is available, the root is still returned, just with no
        // children.
        Element root = new Element(UPGRADES);
        /* get list of upgrades */
        ArrayList<Element> allUpgrades = getSortedUpgradeSteps();
        if (allUpgrades != null) {
            root.addContent(allUpgrades);
        }

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }


    /**
     * Answers 204 after the applicable steps have run. Answers 403 when the service is not in
     * upgrade mode or the user is in neither group. Anything a step throws is rethrown wrapped in
     * WebSystemException.
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        KVService.ServiceMode currentMode = modeProvider.get();
        // Allow if in upgrade mode and user is an administrator or a coordinator.
        if (KVService.ServiceMode.upgrade.equals(currentMode)
                && (userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                    || userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)))
        {
            /* get list of upgrades */
            try {
                ArrayList<Element> allUpgrades = getSortedUpgradeSteps();
                Document currSchema = this.schema.getSchema();
                // The baseline is the root schemaDocVersion attribute of the live schema; a
                // non-numeric value makes parseInt throw, and the catch below wraps that.
                int currentVersion = Integer
                        .parseInt(JDOMUtil.ref(currSchema, "/classes/@schemaDocVersion", null));
                // currentVersion advances after each applied step, so the skip test compares
                // against the last applied version. Example: schema at 3 and steps ordered 2,4,5
                // gives skip 2, apply 4, apply 5. If the order were 5,4, step 4 would be skipped
                // once 5 had set currentVersion to 5.
                for (Element upgrade : allUpgrades) {
                    int thisVersion = Integer.parseInt(JDOMUtil.ref(upgrade, "version", null));
                    if (thisVersion <= currentVersion) {
                        // Skip if we're at a higher version of schema then this upgrade.
                        continue;
                    }
                    // Determine if upgrade is to change format of schema doc or is a schema upgrade.
                    String upgradeType = JDOMUtil.ref(upgrade, "upgrade/@type", null);
                    // A format step loads a replacement schema document, stamps its root with this
                    // step's version and rnc reference, and hands it to Schema.
                    if ("format".equals(upgradeType)) {
                        // Change format of the schema doc.
                        String rncResource = JDOMUtil.ref(upgrade, "upgrade/@rnc", null);
                        String newSchemaResource = JDOMUtil.ref(upgrade, "upgrade/@schema", null);
                        // getDocument picks Spyglass or shadow access by the resource's prefix.
                        Document newSchema = getDocument(newSchemaResource);
                        newSchema.getRootElement().setAttribute("schemaDocVersion",
                                Integer.toString(thisVersion));
                        newSchema.getRootElement().setAttribute("rnc", rncResource);
                        this.schema.upgradeSchemaDocumentFormat(newSchema);
                    } else if ("schemaChange".equals(upgradeType)) {
                        // Send the schema change doc to the schema api for processing.
                        String schemaChangeResource = JDOMUtil.ref(upgrade, "upgrade/@resource", null);
                        // The change document is made to carry this step's version, and the
                        // upgradeSchemaDocVersion element is added when absent, before it is
                        // posted.
                        Document schemaChanges = getDocument(schemaChangeResource);
                        Element upgradeSchemaDocVerson = JDOMUtil.selectElement(
                                schemaChanges,
                                "/schemaChanges/upgradeSchemaDocVersion");
                        if (upgradeSchemaDocVerson == null) {
                            upgradeSchemaDocVerson = new Element("upgradeSchemaDocVersion");
                            schemaChanges.getRootElement().addContent(upgradeSchemaDocVerson);
                        }
                        upgradeSchemaDocVerson.setText(Integer.toString(thisVersion));
                        // An error status from the classes resource throws here and ends the loop
                        // before currentVersion moves.
                        postWithErrorCheck(SCHEMA_RESOURCE, schemaChanges);
                    } else
                    /* KV */
                    {
                        /*
                         * Post an upgrade request to the content resource, then record the new
                         * schema doc version.
                         */
                        String contentResource = JDOMUtil.ref(upgrade, "upgrade/@resource", null);
                        // Any other type, including a missing one, is a content upgrade: it posts
                        // a bare upgrade element, then sets the schema version through a
                        // schemaChanges document holding only that version.
                        postDocument(contentResource);
                        Document setVerDoc = constructUpgradeVersionDoc(thisVersion);
                        this.schema.modifySchema(setVerDoc, true);
                    }
                    // Great, we did that version successfully! Update the local reference variable.
                    currentVersion = thisVersion;
                }
            }
            catch (Exception e) {
                // Wraps both parse errors and step failures, so the caller gets a single exception
                // type.
                throw new WebSystemException(e);
            }
        } else {
            // Nothing is read or applied on this path.
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
            return new EmptyRepresentation();
        }

        setStatus(Status.SUCCESS_NO_CONTENT);
        return new EmptyRepresentation();
    }

    /**
     * Resources whose path starts with the configured Spyglass protocol prefix are read through
     * Spyglass; all others are read through shadow access.
     */
    private Document getDocument(String resource) {
        return resource.startsWith(paths.getSpyglassProtocol())
                ? spyglassAccess.get(resource)
                : shadowAccess.get(resource);
    }

    /**
     * Content upgrade targets must be shadow resources; a Spyglass-prefixed path is rejected
     * before anything is posted.
     */
    private void postDocument(String resource) {
        Document postDoc = new Document().addContent(new Element("upgrade"));
        if (resource.startsWith(paths.getSpyglassProtocol())) {
            throw new WebSystemException("Invalid protocol for upgrade resource: " + resource);
        }
        postWithErrorCheck(resource, postDoc);
    }

    // SORTING
    
    private ArrayList<Element> getSortedUpgradeSteps() {
        // A manager whose describe() returns null contributes nothing. Null is returned only when
        // ConfigMaster yields no collection; an empty collection gives an empty list.
        Collection<UpgradeManager> upgrades = configMaster.getManagers(UpgradeManager.class);
        if (upgrades != null) {
            ArrayList<Element> allUpgrades = new ArrayList<Element>();
            for (UpgradeManager step : upgrades) {
                Element e = step.describe();
                if (e != null) {
                    allUpgrades.add(e);
                }
            }

            // The order produced here decides the order in which POST applies the steps.
            Collections.sort(allUpgrades, upgradeComparator);
            return allUpgrades;
        }
        return null;
    }
    
    // REST ACCESS
    private void postWithErrorCheck(String resource, Document d) {
        // Turns an error status into a WebSystemException carrying the status's throwable, which
        // is what halts the upgrade loop.
        Stuple s = resourceAccess.postStuple(resource, d);
        // Fail if the server responded with an error status.
        if (s.status.isError())
            throw new WebSystemException(s.status.getThrowable());
    }

    /**
     * Builds a schemaChanges root with a single upgradeSchemaDocVersion child and no schemaChange
     * entries; for example, newVersion 7 gives the text 7.
     */
    private Document constructUpgradeVersionDoc(int newVersion) {
        Element root = new Element("schemaChanges");
        Element updateVersion = new Element("upgradeSchemaDocVersion")
                .addContent(Integer.toString(newVersion));
        root.addContent(updateVersion);
        return new Document(root);
    }
}
