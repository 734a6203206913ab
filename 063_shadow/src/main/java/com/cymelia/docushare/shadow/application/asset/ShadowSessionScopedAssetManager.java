/*
 * Holds a session's stored representations for one application, keyed by asset path. Each stored
 * value is wrapped in a ClonedOutputRepresentation, and reads hand back a clone of it, so several
 * requests can read one stored asset. A put replaces any earlier value for the path, and removal
 * reports whether something was there. getAssetsList renders the current entries as an XML
 * listing.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;
import org.jdom.Namespace;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;

/**
 * We need to deep clone the representations put into this otherwise we are going to get a reader that
 * will only read once!
 * 
 */

public class ShadowSessionScopedAssetManager {
    /**
     * Holds every stored representation keyed by asset path; entries last as long as the
     * session-scoped owner. Concurrent, as requests of one session may use it at once.
     */
    private final Map<String, ClonedOutputRepresentation> map = new ConcurrentHashMap<>();
    private final String application;

    @Inject
    ShadowSessionScopedAssetManager(@Assisted("application") final String application) {
        this.application = application;
    }

    public String getApplication() {
        return application;
    }

    /**
     * Dots replace slashes: "forms/edit" becomes "forms.edit". The result is the first segment of
     * listing hrefs.
     */
    public String getPath() {
        return application.replace('/', '.');
    }

    /**
     * Returns null when nothing is stored under the name, otherwise a fresh clone on each call.
     */
    public OutputRepresentation getRepresentation(String name) {
        ClonedOutputRepresentation outputRepresentation = map.get(name);
        if (null == outputRepresentation) {
            return null;
        }
        return outputRepresentation.clone();
    }

    /**
     * Wraps the representation at once, so later reads return clones of the wrapper rather than
     * the caller's object.
     */
    public void putRepresentation(String name, Representation representation) {
        map.put(name, new ClonedOutputRepresentation(representation));
    }

    public boolean removeRepresentation(String name) {
        return map.remove(name) != null;
    }

    /**
     * Builds an "assets" root whose xml:base is baseRef with one trailing slash, then the
     * application and a slash; "/requestscopedasset" and "app" give "/requestscopedasset/app/".
     */
    public Element getAssetsList(String baseRef, String name) {
        String base_attr = endsWithSlash(baseRef) + getApplication() + "/";
        Element root = new Element("assets").setAttribute("base", base_attr, Namespace.XML_NAMESPACE);
        // Each stored entry adds one asset element with href "path/asset", a mime-type and a fixed
        // guest access; the order follows ConcurrentHashMap iteration, not insertion order.
        for (Map.Entry<String, ClonedOutputRepresentation> entry : map.entrySet()) {
            String asset_path = entry.getKey();
            if (asset_path.startsWith(name)) {
                String local_href = getPath() + "/" + asset_path;
                root.addContent(new Element("asset").setAttribute("href", local_href).addContent(
                        new Element("mime-type").addContent(MediaType.APPLICATION_XML.toString())).addContent(
                        new Element("access").addContent("guest")));
            } else {
                ClonedOutputRepresentation value = entry.getValue();
                String local_href = getPath() + "/" + asset_path;
                root.addContent(new Element("asset").setAttribute("href", local_href).addContent(
                        new Element("mime-type").addContent(value.getMediaType().toString())).addContent(
                        new Element("access").addContent("guest")));
            }
        }
        return root;
    }

    private String endsWithSlash(String x) {
        return x.endsWith("/") ? x : x + "/";
    }
}
