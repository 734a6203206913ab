/*
 * Builds Restlet Finders that get each ServerResource from the Guice injector by key. Each
 * finderFor call returns a new KeyFinder that holds the key and an optional URI pattern. When the
 * router asks the finder for a resource, the injector lookup runs between enter and exit on the
 * URIPatternProvider. RestletModule also binds that provider as the named request URI pattern
 * String.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.cymelia.docushare.shadow.error.WebSystemException;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/**
 * Construct a Restlet Finder so the Restlet router can link to Guice.
 *
 *
 */
public class RestletFinderFactory implements FinderFactory {

    private final Injector injector;
    private final URIPatternProvider uriPatternProvider;

    /**
     * @param injector Injector used to create the resources
     */
    @Inject
    RestletFinderFactory(Injector injector,
            URIPatternProvider uriPatternProvider) {
        this.injector = injector;
        this.uriPatternProvider = uriPatternProvider;
    }


    
    @Override
    public Finder finderFor(Key<? extends ServerResource> key) {
        return new KeyFinder(key);
    }
    
    /**
     * Key.get(aClass) yields an unannotated key, so this overload and the Key overload agree only
     * for unannotated bindings.
     */
    @Override
    public Finder finderFor(Class<? extends ServerResource> aClass) {
        return new KeyFinder(Key.get(aClass));
    }

    @Override
    public Finder finderFor(Key<? extends ServerResource> key, String uriPattern) {
        return new KeyFinder(key, uriPattern);
    }
    
    @Override
    public Finder finderFor(Class<? extends ServerResource> aClass, String uriPattern) {
        return new KeyFinder(Key.get(aClass), uriPattern);
    }


    class KeyFinder extends Finder {

        private final Key<? extends ServerResource> key;
        private final String uriPattern;

        KeyFinder(Key<? extends ServerResource> key) {
            this(key, null);
        }

        KeyFinder(Key<? extends ServerResource> key, String uriPattern) {
            this.key = key;
            this.uriPattern = uriPattern;
        }

        @Override
        public ServerResource find(Request request, Response response) {
            // Enter gets this finder's pattern, which is null when the one-argument constructor
            // was used. Exit gets the value that enter returned.
            String old = uriPatternProvider.enter(uriPattern);
            ServerResource result = getInjector().getInstance(key);
            uriPatternProvider.exit(old);
            return result;
        }

        @Override
        public ServerResource create(Class<? extends ServerResource> targetClass, Request request, Response response) {
            // not sure what a really good situation for this is.
            if ((targetClass != null) && !Key.get(targetClass).equals(key)) {
                throw new WebSystemException(String.format("RestletFinderFactory.createTarget " +
                        "targetClass is %s but Key %s is not equal for this Finder.", targetClass, key));
            }
            return find(request, response); 
        }
        
        private Injector getInjector() {
            if (injector == null) {
                throw new WebSystemException("RestletFinderFactory: " +
                        "no injector");
            }
            return injector;
        }



    }
}
