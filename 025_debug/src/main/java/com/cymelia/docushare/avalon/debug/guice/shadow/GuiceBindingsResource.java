/*
 * Reports the bindings of the injected Guice injector as XML on GET, with an optional filter taken
 * from a types path segment. represent passes that segment to getBindings. getBindings groups the
 * bindings through sort, drops those whose type lacks the pattern, and writes one binding element
 * per entry, using names from ShortNameFactory shortened by simplifyType. The root element also
 * lists the stripped package prefixes in its imports attribute.
 */
package com.cymelia.docushare.avalon.debug.guice.shadow;

import com.google.common.base.Joiner;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.jdom.JDOMHelper;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Allows access to the guice configuration
 */
@BaseRoute("/shadow")
@Paths(paths = { @Path("/guice/bindings"), @Path("/guice/bindings/{types}") })
@Documentation("documentation.xml")
public class GuiceBindingsResource extends ShadowResource {

    private final ShortNameFactory shortNameFactory;
    private final JDOMHelper jdomHelper;
    private Injector injector;

    private static final String ANNOTATION = "annotation";
    private static final String BINDING = "binding";
    private static final String BINDINGS = "bindings";
    private static final String IMPORTS = "imports";
    private static final String KEY = "key";
    private static final String SOURCE = "source";
    private static final String TYPE = "type";
    private static final String TYPES = "types";

    /**
     * packages from this list are removed from keys, types and sources
     */
    private static final String[] imports = { "java.lang", "java.util",
            "com.google.inject.name", "com.google.inject",
            "com.cymelia.docushare" };

    @Inject
    public GuiceBindingsResource(JDOMHelper jdomHelper, Injector injector,
            ShortNameFactory shortNameFactory) {
        super();
        this.shortNameFactory= shortNameFactory; 
        this.injector = injector;
        this.jdomHelper = jdomHelper;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        // This is null when the request matched the route without a {types} segment, and
        // getBindings then applies no filter.
        String wantedTypes = (String) getRequest().getAttributes().get("types");

        return createJDOMRepresentation(MediaType.APPLICATION_XML,
                getBindings(wantedTypes));
    }

    /**
     * Escapes the dots of a literal for use in a regular expression.
     */
    private String regexpQuote(String str) {
        // The replacement needs four backslashes because replaceAll also treats a backslash
        // specially in the replacement text. For example, java.util becomes java\.util.
        return str.replaceAll("\\.", "\\\\.");
    }

    /**
     * Removes the package part as indicated by the constant "imports."
     */
    private String simplifyType(String string) {

        String result = string;
        for (String item : imports) {
            // Each prefix and its trailing dot is removed everywhere in the string, so
            // java.util.List<java.lang.String> becomes List<String>. Order matters:
            // com.google.inject.name comes before com.google.inject, because stripping the shorter
            // prefix first would leave name.Named.
            result = result.replaceAll(regexpQuote(item + "."), "");
        }
        // Shorten Map$Entry to Map
        result = result.replaceAll("Map\\$Entry", "Map");
        return result;

    }

    /**
     * Returns the short name of the source, falling back to its toString().
     */
    private String getSource(Object source) {
        String result = shortNameFactory.getSourceName(source);
        if ( result != null ) 
            return result;
        return source.toString();
    }

    /**
     * Groups the bindings by the string form of their keys, sorted by that string.
     */
    private Collection<List<Map.Entry<Key<?>, Binding<?>>>> sort(
            Map<Key<?>, Binding<?>> input) {

        // Keys with equal toString forms share one list, so both are kept and neither overwrites
        // the other. The TreeMap orders the groups by that string.
        TreeMap<String, List<Map.Entry<Key<?>, Binding<?>>>> sorted =
            new TreeMap<String, List<Map.Entry<Key<?>, Binding<?>>>>();

        for ( Map.Entry<Key<?>, Binding<?>> entry : input.entrySet() ) {

            String key= entry.getKey().toString();
            List<Map.Entry<Key<?>, Binding<?>>>old = sorted.get(key);
            if ( old == null ) {
                List<Map.Entry<Key<?>, Binding<?>>> single= new ArrayList<Map.Entry<Key<?>, Binding<?>>>();
                single.add(entry);
                sorted.put(key,single);
            } else {
                old.add(entry);
            }
            
        }
        // values() follows the TreeMap key order, so the output is alphabetical by key string.
        return sorted.values();

    }

    /**
     * Lists the injector's bindings, keeping only those whose type contains
     * the pattern unless the pattern is null or "*".
     */
    private Element getBindings(String pattern) throws ResourceException {
        Element bindings = jdomHelper.createRootElement(BINDINGS);

        // The packages are joined with single spaces, as in "java.lang java.util ...", and any
        // square brackets are then removed.
        bindings.setAttribute(IMPORTS,
                Joiner.on(" ").join(imports).replaceAll("[\\[\\]]", ""));

        // Filter by type only when a pattern other than "*" is given.
        boolean optimized = pattern != null && !pattern.equals("*");
        if (optimized) {
            bindings.setAttribute(TYPES, pattern);
        }

        for (List<Map.Entry<Key<?>, Binding<?>>> entries : sort(injector.getBindings())) {
        for (Map.Entry<Key<?>, Binding<?>> entry : entries) {
            Key<?> key = entry.getKey();
            // The filter is a case-sensitive substring test on the full type literal. For example,
            // the pattern List matches java.util.List<java.lang.String>.
            String compare = key.getTypeLiteral().toString();
            if (optimized && compare.indexOf(pattern) == -1) {
                continue;
            }
            Binding<?> binding = entry.getValue();
            Object source = binding.getSource();

            // The element text is the binding's toString followed by a newline.
            Element element = new Element(BINDING)
                    .setAttribute(KEY,
                            simplifyType(shortNameFactory.getAnnotationName(key)))
                    .setAttribute(TYPE,
                            simplifyType(shortNameFactory.getClassName(key)))
                    .setAttribute(SOURCE, simplifyType(getSource(source)))
                    .addContent(binding.toString()).addContent("\n");

            // The annotation attribute is added only for annotated keys, and only if the factory
            // returns a name.
            if (key.getAnnotation() != null) {
                String tmp = shortNameFactory.getAnnotationName(key);
                if (tmp != null) {
                    element.setAttribute(ANNOTATION, simplifyType(tmp));
                }
            }
            bindings.addContent(element);
        }
        }
        return bindings;
    }

}
