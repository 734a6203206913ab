/*
 * Builds the upgradeStep description of one configured upgrade from the config element supplied by
 * BaseConfigManager. It copies the version and upgrade children. When description has a resource
 * attribute, it loads a labels document and adds its first label's text as the description. The
 * labels document is fetched through Spyglass when the resource starts with the configured
 * Spyglass protocol prefix, and through shadow access otherwise.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

public class UpgradeManagerImpl extends BaseConfigManager implements UpgradeManager {

    private final static String UPGRADE_STEP = "upgradeStep";
    private final static String VERSION = "version";
    private final static String UPGRADE = "upgrade";
    private final static String DESCRIPTION = "description";
    /**
     * Relative XPath to the resource attribute on the description child.
     */
    private final static String DESCRIPTION_RESOURCE = DESCRIPTION + "/@resource";

    private final Provider<Paths> pathsProvider;
    private final Provider<ShadowAccess> shadowAccessProvider;
    private final Provider<SpyglassAccess> spyglassAccessProvider;

    @Inject
    public UpgradeManagerImpl(Provider<Paths> pathsProvider,

    Provider<ShadowAccess> shadowAccessProvider, Provider<SpyglassAccess> spyglassAccessProvider) {

        this.pathsProvider = pathsProvider;
        this.shadowAccessProvider = shadowAccessProvider;
        this.spyglassAccessProvider = spyglassAccessProvider;
    }

    @Override
    public Element describe() {
        Element e = new Element(UPGRADE_STEP);
        // Copies are added because a JDOM element can have only one parent, and the originals stay
        // in the config element.
        e.addContent(Element.class.cast(JDOMUtil.selectElement(getElement(), VERSION).clone()));
        e.addContent(Element.class.cast(JDOMUtil.selectElement(getElement(), UPGRADE).clone()));

        // With a null default, no description element is added when the attribute is absent.
        String descriptionResource = JDOMUtil.ref(getElement(), DESCRIPTION_RESOURCE, null);
        if (descriptionResource != null) {
            Document labels;
            // A prefix test on the resource string decides which access service loads the labels.
            if (descriptionResource.startsWith(pathsProvider.get().getSpyglassProtocol())) {
                labels = spyglassAccessProvider.get().get(descriptionResource);
            } else {
                labels = shadowAccessProvider.get().get(descriptionResource);
            }

            e.addContent(new Element(DESCRIPTION).addContent(JDOMUtil.ref(labels, "/labels/*[1]", "")));
        }

        return e;
    }

}
